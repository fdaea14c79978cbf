/*
 * Supplies sizes and scrollable cell views for a statistics table whose layout logic lives in
 * AbstractTableAdapter, using index -1 for the header row and for a wider column. Every cell view,
 * new or recycled, gets a fresh ViewHolderItem, whose constructor binds the text view and paints
 * the row background. The background uses the header colour for the header, the selection colour
 * for rows listed in mSelectedRows, and the content colour otherwise. The Single, Double and
 * Triple holders bind one to three frames, give each its own ViewHolderItem and left-align its
 * text, while subclasses decide which rows are bold.
 */
package com.zalralor.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import net.manageapps.app_95125.R;

public abstract class AbstractStatisticsAdapter extends AbstractTableAdapter {

    /**
     * Holds row indices as strings; it is null when the three-argument constructor is used, which
     * turns selection highlighting off.
     */
    protected List mSelectedRows;

    public AbstractStatisticsAdapter(Context context, String[][] table, int freezedColumnCount) {
        super(context, table, freezedColumnCount);
    }

    public AbstractStatisticsAdapter(Context context, String[][] table, int freezedColumnCount, ArrayList<String> selectedRows) {
        super(context, table, freezedColumnCount);
        mSelectedRows = selectedRows;
    }

    @Override
    public int getHeight(int row) {
        // Row -1 is the header row and gets the header height; every other row gets the item
        // height.
        return row == -1 ? mContext.getResources().getDimensionPixelSize(R.dimen.tableHeaderHeight) : mContext.getResources().getDimensionPixelSize(R.dimen.tableItemHeight);
    }

    @Override
    public int getWidth(int column) {
        // Column -1 gets tableDoubleItemWidth; every other column gets tableItemWidth.
        return column == -1 ? mContext.getResources().getDimensionPixelSize(R.dimen.tableDoubleItemWidth) : mContext.getResources().getDimensionPixelSize(R.dimen.tableItemWidth);
    }

    @Override
    protected View getScrollableHeader(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_scrollable_header, parent, false);

        }
        // A new holder per call also reapplies the header background, so a recycled view never
        // keeps a colour from its last use.
        ViewHolderItem vh = new ViewHolderItem(convertView, true, row);
        vh.mTextItem.setText(getScrollableElementPos(row, column));

        return convertView;
    }

    @Override
    protected View getScrollableItem(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_scrollable_item, parent, false);
        }
        ViewHolderItem vh = new ViewHolderItem(convertView, false, row);
        vh.mTextItem.setText(getScrollableElementPos(row, column));

        // Both branches set the typeface, so a recycled view does not keep bold from an earlier
        // row.
        if (isBoldStyle(row)) {
            vh.mTextItem.setTypeface(null, Typeface.BOLD);
        } else {
            vh.mTextItem.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    protected abstract boolean isBoldStyle(int row);

    protected void setRowBg(View view, boolean header, int row) {
        if (header) {
            view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
        } else {
            // Rows are matched by their string form: row 3 is highlighted only if the list holds
            // "3".
            if (mSelectedRows != null && mSelectedRows.contains(String.valueOf(row))) {
                view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
            } else {
                view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
            }
        }
    }

    private void setLeftAlignment(TextView textView) {
        // Replaces the view's layout params with wrap-content size, vertically centred and
        // left-aligned within a FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        textView.setLayoutParams(layoutParams);
    }

    public class ViewHolderTripleFreezed {
        @Nullable
        @BindView(R.id.layout_first)
        public FrameLayout mLayoutFirst;
        @Nullable
        @BindView(R.id.layout_second)
        public FrameLayout mLayoutSecond;
        @Nullable
        @BindView(R.id.layout_third)
        public FrameLayout mLayoutThird;

        public ViewHolderItem mVHFirstColumn;
        public ViewHolderItem mVHSecondColumn;
        public ViewHolderItem mVHThirdColumn;

        /**
         * Binding must come first because the three frames are null until ButterKnife fills them.
         * Each frame then gets its own ViewHolderItem, so every frozen cell is painted with the
         * row background.
         */
        public ViewHolderTripleFreezed(View view, boolean isHeader, int row) {
            ButterKnife.bind(this, view);

            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, isHeader, row);
            mVHSecondColumn = new ViewHolderItem(mLayoutSecond, isHeader, row);
            mVHThirdColumn = new ViewHolderItem(mLayoutThird, isHeader, row);

            setLeftAlignment(mVHFirstColumn.mTextItem);
            setLeftAlignment(mVHSecondColumn.mTextItem);
            setLeftAlignment(mVHThirdColumn.mTextItem);
        }
    }

    public class ViewHolderDoubleFreezed {
        @Nullable
        @BindView(R.id.layout_first)
        public FrameLayout mLayoutFirst;
        @Nullable
        @BindView(R.id.layout_second)
        public FrameLayout mLayoutSecond;

        public ViewHolderItem mVHFirstColumn;
        public ViewHolderItem mVHSecondColumn;

        public ViewHolderDoubleFreezed(View view, boolean isHeader, int row) {
            ButterKnife.bind(this, view);

            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, isHeader, row);
            mVHSecondColumn = new ViewHolderItem(mLayoutSecond, isHeader, row);

            setLeftAlignment(mVHFirstColumn.mTextItem);
            setLeftAlignment(mVHSecondColumn.mTextItem);
        }
    }

    public class ViewHolderSingleFreezed {
        @Nullable
        @BindView(R.id.layout_first)
        public FrameLayout mLayoutFirst;

        public ViewHolderItem mVHFirstColumn;

        public ViewHolderSingleFreezed(View view, boolean isHeader, int row) {
            ButterKnife.bind(this, view);

            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, isHeader, row);

            setLeftAlignment(mVHFirstColumn.mTextItem);
        }
    }

    public class ViewHolderItem {
        @Nullable
        @BindView(R.id.text_item)
        public TextView mTextItem;

        /**
         * The view is bound and then painted, so passing a frame from a frozen-column holder
         * colours that whole frame, not just the text.
         */
        public ViewHolderItem(View view, boolean isHeader, int row) {
            ButterKnife.bind(this, view);

            setRowBg(view, isHeader, row);
        }
    }
}
