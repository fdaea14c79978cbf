/*
 * An EditText that themes itself when it is inflated from XML. ThemeManager sets the default text
 * and hint colors, and optional theme keys on the XML tag then override them. The background is
 * tinted with a divider color and the theme font is applied. The text size comes from a bound
 * dimension resource.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;

import net.manageapps.app_95125.R;

public class StyledEditText extends EditText {

    @BindDimen(R.dimen.editTextTextSize)
    int mTextSize;

    /**
     * When the view is built in code, no styling runs and mTextSize stays zero.
     */
    public StyledEditText(Context context) {
        super(context);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttrs(context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomAttrs(context, attrs);
    }

    private void applyCustomAttrs(Context context, AttributeSet attrs) {
        // Binding fills mTextSize, which the next line needs.
        ButterKnife.bind(this);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        final ThemeManager themeManager = ThemeManager.get();
        setTextColor(themeManager.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
        setHintTextColor(themeManager.getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        // These attributes are read from this view's XML tag; indexes 0 and 1 follow the order of
        // the StyledEditText styleable declaration.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.StyledEditText, 0, 0);
        // first attribute: theme key for the text color
        String stringColor = ta.getString(0);
        // An absent or empty key keeps the default theme color set above, so the XML only has to
        // name the colors it overrides.
        if (!TextUtils.isEmpty(stringColor)) {
            int color = themeManager.getColor(stringColor);
            setTextColor(color);
        }
        // second attribute: theme key for the hint color
        stringColor = ta.getString(1);
        if (!TextUtils.isEmpty(stringColor)) {
            int color = themeManager.getColor(stringColor);
            setHintTextColor(color);
        }
        // SRC_ATOP paints the divider color over the background drawable's visible pixels while
        // keeping its shape and transparency.
        getBackground().setColorFilter(themeManager.getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
        // If FontCache returns null, the typeface the view already has is kept.
        final Typeface customFont = FontCache.get(getContext(), themeManager.getFont(), FontCache.getFontType(getTypeface()));
        if (customFont != null) {
            setTypeface(customFont);
        }
    }
}
