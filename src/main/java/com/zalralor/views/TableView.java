package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.zalralor.config.ThemeManager;

import net.manageapps.app_95125.R;

/**
 * A titled table: the title above a TableFixHeaders showing the adapter's cells.
 */
public class TableView extends LinearLayout {

    private TextView mTitle;
    private TableFixHeaders mTable;

    public TableView(Context context) {
        super(context);
        init();
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The title sits above the table, in a vertical layout.
     */
    private void init() {
        setOrientation(VERTICAL);
        mTitle = new TextView(getContext());
        // ThemeManager must be ready before any TableView is built.
        mTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
        // Given in sp, the unit setTextSize(float) uses.
        mTitle.setTextSize(16);
        addView(mTitle);
        mTable = new TableFixHeaders(getContext());
        // Full width; the height follows the table's content.
        addView(mTable, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(String title, BaseTableAdapter adapter) {
        mTitle.setText(title);
        // A null or empty title hides the title row altogether.
        mTitle.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        mTable.setAdapter(adapter);
    }
}
