/*
 * A StyledTextView that always renders in iconTypeface. The typeface is loaded from assets once,
 * when the class initializes, through App.get(), so that object must be ready before the first
 * FontIcon is used. The two-argument setTypeface override discards the requested typeface and
 * keeps only the style.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.zalralor.helpers.App;

public class FontIcon extends StyledTextView {

    public static Typeface iconTypeface =
            Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf");

    public FontIcon(Context context) {
        super(context);
        setTypeface(iconTypeface);
    }

    public FontIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(iconTypeface);
    }

    public FontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(iconTypeface);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(iconTypeface, style);
    }
}
