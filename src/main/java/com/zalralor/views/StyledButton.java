/*
 * A Button that styles itself from the theme when it is inflated with attributes. ThemeManager
 * supplies the background color, text color and font, and a bound dimension supplies the text
 * size. The text is kept to a single line, ellipsized at the end and shown in caps. Disabling the
 * button dims its background rather than changing its colors.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;

import net.manageapps.app_95125.R;

public class StyledButton extends Button {

    public static final int ENABLED_ALPHA = 255;
    public static final int DISABLED_ALPHA = 128;

    @BindDimen(R.dimen.buttonTextSize)
    int mTextSize;

    /**
     * The code-only constructor skips applyStyle, so a button built this way keeps the platform
     * look and mTextSize stays zero.
     */
    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha is on a 0–255 scale, so a disabled button's background is drawn at 128/255, about
        // half opacity.
        getBackground().setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

    private void applyStyle() {
        // Binding fills mTextSize, so it must run before setTextSize below; without it the size
        // would be zero.
        ButterKnife.bind(this);
        final ThemeManager themeManager = ThemeManager.get();
        setBackgroundColor(themeManager.getColor(R.string.K_CONTENT_ICON_COLOR));
        setTextColor(themeManager.getColor(R.string.K_CONTENT_BG_COLOR));
        // getDimensionPixelSize already returned pixels, hence COMPLEX_UNIT_PX rather than a
        // scaled unit.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setAllCaps(true);
        // FontCache is asked for the theme font with the type taken from the current typeface; a
        // null result leaves the existing typeface in place.
        final Typeface customFont = FontCache.get(getContext(), themeManager.getFont(), FontCache.getFontType(getTypeface()));
        if (customFont != null) {
            setTypeface(customFont);
        }
    }
}
