/*
 * A row with a title, a smaller description and a checkbox, laid out from view_two_lines_checkbox
 * and colored from ThemeManager. initViews inflates the layout into this view, binds the fields,
 * and fills the title, description and initial checked state from XML attributes. Check changes
 * arrive through onCheckedChanged and go to at most one listener, set by setCheckChangeListener.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import net.manageapps.app_95125.R;

public class TwoLinesCheckBoxView extends LinearLayout {

    @BindView(R.id.text_title)
    TextView mTextViewTitle;

    @BindView(R.id.text_description)
    TextView mTextViewDescription;

    @BindView(io.rover.R.id.checkbox)
    CheckBox mCheckBoxView;

    /**
     * Null until setCheckChangeListener is called; a later call replaces the earlier listener.
     */
    private OnCheckChangedListener mListener;

    public TwoLinesCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public TwoLinesCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // Recycled in the finally block even if inflating or binding throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView, 0, 0);

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.view_two_lines_checkbox, this, true);
            // With attachToRoot true, rootView is this view, so the content background below is
            // set on the row itself.
            ButterKnife.bind(this, rootView);

            int colorBg = ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR);
            rootView.setBackgroundColor(colorBg);

            // setTextSize treats the plain number as scaled pixels: 16 for the title here and 12
            // for the description.
            mTextViewTitle.setTextSize(16);
            mTextViewTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
            // styleable index 0: title
            String title = typedArray.getString(0);
            // Null or empty attribute values become empty text.
            mTextViewTitle.setText(Utils.isEmpty(title) ? "" : title);

            mTextViewDescription.setTextSize(12);
            mTextViewDescription.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            // styleable index 1: description
            String description = typedArray.getString(1);
            mTextViewDescription.setText(Utils.isEmpty(description) ? "" : description);


            ViewBuilder.checkBox(mCheckBoxView);
            // styleable index 2: initially checked
            boolean defaultValueSelected = typedArray.getBoolean(2, false);
            // Defaults to unchecked when the attribute is absent. Binding has already attached the
            // change listener, so this call can reach onCheckedChanged, but mListener is still
            // null then and nothing is reported.
            mCheckBoxView.setChecked(defaultValueSelected);

        } finally {
            typedArray.recycle();
        }
    }

    public void setCheckChangeListener(OnCheckChangedListener listener) {
        mListener = listener;
    }

    /**
     * The boolean is the new state; with no listener set the change is dropped.
     */
    @OnCheckedChanged(io.rover.R.id.checkbox)
    void onCheckedChanged(boolean isChecked) {
        if (mListener != null) {
            mListener.onCheckChanged(isChecked);
        }
    }

    /**
     * Callback that receives the checkbox's new checked state.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(boolean isSet);
    }

}
