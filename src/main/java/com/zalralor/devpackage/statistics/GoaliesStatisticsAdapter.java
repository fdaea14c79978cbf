/*
 * Fills the frozen left-hand cells of the goalies statistics table from a string matrix. Row 0 of
 * the matrix supplies the frozen header, and every other displayed row is read through
 * getDataRowIndex. Both header and item cells reuse a recycled view when one is given and inflate
 * a two-column layout otherwise. Each item cell's typeface is reset on every bind, so a recycled
 * view never keeps an earlier style.
 */
package com.zalralor.devpackage.statistics;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractStatisticsAdapter;

import java.util.ArrayList;

public class GoaliesStatisticsAdapter extends AbstractStatisticsAdapter {

    public GoaliesStatisticsAdapter(Context context, String[][] table) {
        super(context, table, 2);
    }

    /**
     * Same as the two-argument constructor, but also hands the row list to the base class.
     */
    public GoaliesStatisticsAdapter(Context context, String[][] table, ArrayList<String> rows) {
        super(context, table, 2, rows);
    }


    @Override
    protected View getFixedHeader(int row, int column, View convertView, ViewGroup parent) {
        // Inflating only when convertView is null lets the table reuse cell views as they scroll.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_statistics_table_goalies_double_header, parent, false);
        }

        setDoubleHeaderValues(convertView, row);
        return convertView;
    }


    protected void setDoubleHeaderValues(View convertView, int row) {
        ViewHolderDoubleFreezed holderDoubleFreezed = new ViewHolderDoubleFreezed(convertView, true, row);

        // The header always reads matrix row 0, whatever row number it is called with.
        holderDoubleFreezed.mVHFirstColumn.mTextItem.setText(mTable[0][0]);
        holderDoubleFreezed.mVHSecondColumn.mTextItem.setText(mTable[0][1]);
    }


    @Override
    protected View getFixedItem(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_statistics_table_goalies_double_item, parent, false);
        }

        setDoubleItemValues(convertView, row);
        return convertView;
    }


    protected void setDoubleItemValues(View convertView, int row) {
        ViewHolderDoubleFreezed holderDoubleFreezed = new ViewHolderDoubleFreezed(convertView, false, row);

        // getDataRowIndex turns the displayed row into the matrix row to read; columns 0 and 1 are
        // the two frozen values.
        holderDoubleFreezed.mVHFirstColumn.mTextItem.setText(mTable[getDataRowIndex(row)][0]);
        holderDoubleFreezed.mVHSecondColumn.mTextItem.setText(mTable[getDataRowIndex(row)][1]);

        // Both branches set the typeface so a reused view is always restyled for its new row.
        if (isBoldStyle(row)) {
            holderDoubleFreezed.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.BOLD);
            holderDoubleFreezed.mVHSecondColumn.mTextItem.setTypeface(null, Typeface.BOLD);
        } else {
            holderDoubleFreezed.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
            holderDoubleFreezed.mVHSecondColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
        }
    }


    @Override
    protected boolean isBoldStyle(int row) {
        // No goalie row is bold, so setDoubleItemValues always takes the NORMAL branch.
        return false;
    }
}
