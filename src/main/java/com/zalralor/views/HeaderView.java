/*
 * A header with a title and an optional Divider. It has only XML constructors, so it needs an
 * AttributeSet. initViews inflates view_header into this view, binds the children, gives the title
 * a fixed size and the theme color, and reads the HeaderView styleable attributes.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

import net.manageapps.app_95125.R;

public class HeaderView extends LinearLayout {

    @BindView(R.id.text_title)
    TextView mTextViewTitle;
    @BindView(R.id.divider)
    Divider mDivider;


    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // Obtained before the try, so the finally recycles it even if inflation or binding throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, com.zalralor.devpackage.R.styleable.HeaderView, 0, 0);
        try {
            View rootView = LayoutInflater.from(context)
                    .inflate(R.layout.view_header, this, true);
            ButterKnife.bind(this, rootView);

            // TextView.setTextSize(float) reads the value as sp, so the title is 16 sp.
            mTextViewTitle.setTextSize(16);
            mTextViewTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            // index 0: title text, index 1: divider visibility flag
            final String title = attributes.getString(0);
            mTextViewTitle.setText(Utils.isEmpty(title) ? "" : title);
            // A missing flag defaults to false, so the divider is hidden unless the attribute asks
            // for it.
            mDivider.setVisibility(attributes.getBoolean(1, false) ? VISIBLE : GONE);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * A null or empty text shows a blank title rather than leaving the old one.
     */
    public void setText(String text) {
        mTextViewTitle.setText(Utils.isEmpty(text) ? "" : text);
    }

}
