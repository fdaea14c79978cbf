package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.zalralor.config.ThemeManager;

import net.manageapps.app_95125.R;

/**
 * A titled table: every cell of a table adapter, its header row (-1) and first column (-1)
 * included, laid out in rows that scroll sideways together.
 */
public class TableView extends LinearLayout {

    private TextView mTitle;
    private LinearLayout mRows;

    public TableView(Context context) {
        super(context);
        init();
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mTitle = new TextView(getContext());
        mTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
        mTitle.setTextSize(16);
        addView(mTitle);
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        mRows = new LinearLayout(getContext());
        mRows.setOrientation(VERTICAL);
        scroll.addView(mRows);
        addView(scroll);
    }

    public void setData(String title, BaseTableAdapter adapter) {
        mTitle.setText(title);
        mTitle.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        mRows.removeAllViews();
        for (int row = -1; row < adapter.getRowCount(); row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            for (int column = -1; column < adapter.getColumnCount(); column++) {
                View cell = adapter.getView(row, column, null, rowLayout);
                rowLayout.addView(cell, new LayoutParams(adapter.getWidth(column), adapter.getHeight(row)));
            }
            mRows.addView(rowLayout);
        }
    }
}
