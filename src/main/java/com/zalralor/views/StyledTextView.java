/*
 * A TextView that, when inflated with attributes, reads an optional theme key for its text color
 * from XML and switches to the theme font. If the key is absent, the color already set by the XML
 * or the platform stays.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.FontCache;

public class StyledTextView extends TextView {

    /**
     * A view built in code gets no theme color or font.
     */
    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttrs(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomAttrs(context, attrs);
    }

    private void applyCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StyledTextView, 0, 0);
        // first attribute: theme key for the text color
        String stringColor = ta.getString(0);
        // Only a missing attribute is skipped here; an empty string is still passed on to
        // getColor.
        if (stringColor != null) {
            int color = ThemeManager.get().getColor(stringColor);
            setTextColor(color);
        }
        // If FontCache returns null, the current typeface stays.
        final Typeface customFont = FontCache.get(getContext(), ThemeManager.get().getFont(), FontCache.getFontType(getTypeface()));
        if (customFont != null) {
            setTypeface(customFont);
        }
    }
}
