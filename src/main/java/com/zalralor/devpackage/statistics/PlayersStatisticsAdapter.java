/*
 * Fills the frozen left-hand cells of the players statistics table, which show three columns
 * instead of two. The header cell reads matrix row 0, and item cells read the row chosen by
 * getDataRowIndex. The frozen column is made wide enough for three values by overriding getWidth.
 * Views are inflated only when no recycled view is passed in, and each item cell's typeface is set
 * again on every bind.
 */
package com.zalralor.devpackage.statistics;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractStatisticsAdapter;

public class PlayersStatisticsAdapter extends AbstractStatisticsAdapter {


    public PlayersStatisticsAdapter(Context context, String[][] table) {
        super(context, table, 3);
    }


    @Override
    public int getWidth(int column) {
        // column -1 is the frozen header column
        if (column == -1) {
            // The frozen column spans three values, so it takes the triple-item width from
            // resources rather than the base width.
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableTripleItemWidth);
        }
        // Every scrolling column keeps the width the base class gives it.
        return super.getWidth(column);
    }


    @Override
    protected View getFixedHeader(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_statistics_table_players_triple_header, parent, false);
        }

        ViewHolderTripleFreezed vhTripleFreezed = new ViewHolderTripleFreezed(convertView, true, row);
        // Columns 0 to 2 of matrix row 0 hold the three frozen header labels.
        vhTripleFreezed.mVHFirstColumn.mTextItem.setText(mTable[0][0]);
        vhTripleFreezed.mVHSecondColumn.mTextItem.setText(mTable[0][1]);
        vhTripleFreezed.mVHThirdColumn.mTextItem.setText(mTable[0][2]);

        return convertView;
    }


    @Override
    protected View getFixedItem(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_statistics_table_players_triple_item, parent, false);
        }

        ViewHolderTripleFreezed vhTripleFreezed = new ViewHolderTripleFreezed(convertView, false, row);
        // The same matrix row is looked up three times, once per frozen column.
        vhTripleFreezed.mVHFirstColumn.mTextItem.setText(mTable[getDataRowIndex(row)][0]);
        vhTripleFreezed.mVHSecondColumn.mTextItem.setText(mTable[getDataRowIndex(row)][1]);
        vhTripleFreezed.mVHThirdColumn.mTextItem.setText(mTable[getDataRowIndex(row)][2]);

        // Setting the typeface in both branches keeps a recycled view from holding on to an
        // earlier row's style.
        if (isBoldStyle(row)) {
            vhTripleFreezed.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.BOLD);
            vhTripleFreezed.mVHSecondColumn.mTextItem.setTypeface(null, Typeface.BOLD);
            vhTripleFreezed.mVHThirdColumn.mTextItem.setTypeface(null, Typeface.BOLD);
        } else {
            vhTripleFreezed.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
            vhTripleFreezed.mVHSecondColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
            vhTripleFreezed.mVHThirdColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }


    @Override
    protected boolean isBoldStyle(int row) {
        // Always false, so every players row is drawn in the normal typeface.
        return false;
    }

}
