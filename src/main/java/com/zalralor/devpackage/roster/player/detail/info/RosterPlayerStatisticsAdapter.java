/*
 * Adapts a string matrix to a table whose first column stays fixed. Cell [0][0] is the fixed
 * header, and the first cell of each data row fills the fixed column. The matrix's last row is
 * drawn in bold. getDataRowIndex, from the base class, turns an adapter row into a matrix row
 * before each lookup.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractStatisticsAdapter;

public class RosterPlayerStatisticsAdapter extends AbstractStatisticsAdapter {


    public RosterPlayerStatisticsAdapter(Context context, String[][] table) {
        super(context, table, 1);
    }

    @Override
    public int getWidth(int position) {
        // Only the fixed column's position gets the tableSingleItemWidth dimension; every other
        // position keeps the base width.
        if (position == -1) { // fixed first column
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableSingleItemWidth);
        } else {
            return super.getWidth(position);
        }
    }

    @Override
    protected View getFixedHeader(int row, int column, View convertView, ViewGroup parent) {
        ViewHolderSingleFreezed holder;
        // A recycled convertView is reused and only a null one is inflated, though a new holder is
        // still built on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_roster_fixed_header, parent, false);
        }

        holder = new ViewHolderSingleFreezed(convertView, true, row);
        // The header always shows cell [0][0], whatever row or column is passed.
        holder.mVHFirstColumn.mTextItem.setText(mTable[0][0]);
        return convertView;
    }

    @Override
    protected View getFixedItem(int row, int column, View convertView, ViewGroup parent) {
        ViewHolderSingleFreezed holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_roster_fixed_item, parent, false);
        }

        holder = new ViewHolderSingleFreezed(convertView, false, row);
        holder.mVHFirstColumn.mTextItem.setText(mTable[getDataRowIndex(row)][0]);

        // The typeface is set in both branches because a recycled view may still carry bold from
        // an earlier row.
        if (isBoldStyle(row)) {
            holder.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.BOLD);
        } else {
            holder.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    @Override
    protected boolean isBoldStyle(int adapterRow) {
        // For example, with a five-row matrix lastRowIndex is 4, so only the adapter row whose
        // data index is 4 is bold.
        int dataRow = getDataRowIndex(adapterRow);
        int lastRowIndex = mTable.length - 1;
        return dataRow == lastRowIndex;
    }
}
