/*
 * An ImageView drawn as a themed separator line. Every constructor runs applyStyle, which fills
 * the background with the theme's delimiter color and sets the minimum height from the
 * dividerHeight dimension.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;

import net.manageapps.app_95125.R;

public class Divider extends ImageView {

    @BindDimen(R.dimen.dividerHeight)
    int mMinHeight;

    public Divider(Context context) {
        super(context);
        applyStyle();
    }

    public Divider(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public Divider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void applyStyle(){
        // Must come first, because mMinHeight stays 0 until bound and setMinimumHeight would
        // otherwise set no minimum.
        ButterKnife.bind(this);
        setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
        setMinimumHeight(mMinHeight);
    }
}
