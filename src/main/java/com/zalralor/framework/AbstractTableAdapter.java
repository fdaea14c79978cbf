/*
 * Adapts a string grid to the fixed-header table adapter. Row 0 holds headers and the first
 * FREEZED_COLUMN_COUNT columns stay fixed. getView classifies each cell with getItemViewType,
 * where row -1 means the header row and column -1 means the fixed column. It then hands the cell
 * to one of four abstract builders that subclasses implement, and getScrollableElementPos maps
 * adapter coordinates back into the array.
 */
package com.zalralor.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public abstract class AbstractTableAdapter extends BaseTableAdapter {

    private final int FIXED_HEADER_TYPE = 0;
    private final int SCROLLABLE_HEADER_TYPE = 1;
    private final int FIXED_ITEM_TYPE = 2;
    private final int SCROLLABLE_ITEM_TYPE = 3;
    protected final Context mContext;
    /**
     * Row 0 is the header row, and the other rows are indexed with the same column offsets as the
     * header.
     */
    protected String[][] mTable;
    protected final int FREEZED_COLUMN_COUNT;

    public AbstractTableAdapter(Context context, String[][] table, int freezedColumn) {
        super();
        mContext = context;
        mTable = table;
        FREEZED_COLUMN_COUNT = freezedColumn;
    }

    @Override
    public int getRowCount() {
        // Excludes the header row, so a 6-row array gives 5 body rows.
        return mTable.length - 1;
    }

    @Override
    public int getColumnCount() {
        // Counts only the scrollable columns of the header row: 5 cells with 1 frozen gives 4. The
        // array needs at least one row, or mTable[0] throws.
        return mTable[0].length - FREEZED_COLUMN_COUNT;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(row, column)) {
            case FIXED_HEADER_TYPE:
                view = getFixedHeader(row, column, convertView, parent);
                break;
            case SCROLLABLE_HEADER_TYPE:
                view = getScrollableHeader(row, column, convertView, parent);
                break;
            case FIXED_ITEM_TYPE:
                view = getFixedItem(row, column, convertView, parent);
                break;
            case SCROLLABLE_ITEM_TYPE:
                view = getScrollableItem(row, column, convertView, parent);
                break;

            default:
                // Reached only if an override of getItemViewType returns something other than the
                // four type constants.
                throw new RuntimeException("Unknown item type in AbstractTableAdapter");
        }
        return view;
    }

    @Override
    public int getItemViewType(int row, int column) {
        int rtn;
        // The corner is checked first so that it is not taken for a plain header or fixed cell.
        if (row == -1 && column == -1) {
            rtn = FIXED_HEADER_TYPE; //left top corner
        } else if (row == -1) {
            rtn = SCROLLABLE_HEADER_TYPE; //the first row of table
        } else if (column == -1) {
            rtn = FIXED_ITEM_TYPE; //the freezed column
        } else {
            rtn = SCROLLABLE_ITEM_TYPE;
        } // all the other table elements
        
        return rtn;
    }

    protected String getScrollableElementPos(int row, int column) {
        // Skips past the header row and the frozen columns. With one frozen column, row 0 column 2
        // reads mTable[1][3], and row -1 reads the header row mTable[0].
        return mTable[getDataRowIndex(row)][FREEZED_COLUMN_COUNT + column];
    }

    protected int getDataRowIndex(int row) {
        return row + 1; // + 1 because the first row is a header
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four type constants, which run from 0 to 3.
        return 4;
    }

    protected abstract View getFixedHeader(int row, int column, View convertView,
                                                  ViewGroup parent);

    protected abstract View getFixedItem(int row, int column, View convertView,
                                                 ViewGroup parent);

    protected abstract View getScrollableHeader(int row, int column, View convertView,
                                                       ViewGroup parent);

    protected abstract View getScrollableItem(int row, int column, View convertView,
                                                     ViewGroup parent);
}
