/*
 * A toolbar button built only in code that holds either a font-icon glyph or a text label taken
 * from a string resource. The constructor inflates one of two layouts into this frame and binds
 * whichever child exists along with two size dimensions. It then sets that child's text and its
 * theme navigation icon color. setEnable and setTextColor then act on whichever child was bound.
 */
package com.zalralor.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;

import net.manageapps.app_95125.R;

public class ToolbarButtonView extends FrameLayout {

    /**
     * View alpha runs from 0 to 1, so a disabled button's label is drawn at half opacity.
     */
    private static final float ENABLED_ALPHA = 1F;
    private static final float DISABLED_ALPHA = .5F;

    @Nullable
    @BindView(R.id.icon_toolbar_button)
    FontIcon mIconToolbarButton;

    @Nullable
    @BindView(R.id.text_toolbar_button)
    TextView mTextToolbarButton;

    @BindDimen(R.dimen.toolbarIconTextSize)
    int mToolbarIconTextSize;

    @BindDimen(R.dimen.toolbarIconTextSizeLarge)
    int mToolbarIconTextSizeLarge;

    /**
     * If isFontIcon is true, the icon layout is used and textResource is a glyph string; otherwise
     * textResource is the label text.
     */
    public ToolbarButtonView(Context context, @StringRes int textResource, boolean isFontIcon) {
        super(context);

        if (isFontIcon) {
            initFontIconButton(context, textResource);
        } else {
            initStringButton(context, textResource);
        }
    }

    public void setEnable(boolean enable) {
        // Alpha is applied to the child label, while the enabled state is set on this frame.
        final TextView button = getButtonText();
        if (enable) {
            button.setAlpha(ENABLED_ALPHA);
            setEnabled(true);
        } else {
            button.setAlpha(DISABLED_ALPHA);
            setEnabled(false);
        }
    }

    public void setTextColor(int color) {
        getButtonText().setTextColor(color);
    }

    private void initFontIconButton(Context context, @StringRes int fontIconId) {
        final View view = LayoutInflater.from(context).inflate(R.layout.icon_toolbar_button, this, true);
        // Binding must come before setButtonValues and the size calls, which use the fields it
        // fills.
        ButterKnife.bind(this, view);
        setButtonValues(context, mIconToolbarButton, fontIconId);
        // Only the info glyph gets the large size; any other icon id uses mToolbarIconTextSize.
        if (fontIconId == R.string.ic_info) {
            mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSizeLarge);
        } else {
            mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSize);
        }
    }

    private void initStringButton(Context context, @StringRes int textId) {
        final View view = LayoutInflater.from(context).inflate(R.layout.text_toolbar_button, this, true);
        ButterKnife.bind(this, view);
        setButtonValues(context, mTextToolbarButton, textId);
    }

    private void setButtonValues(Context context, TextView button, @StringRes int textValue) {
        button.setText(context.getString(textValue));
        button.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
    }

    private TextView getButtonText() {
        // The text label is preferred, with a fallback to the icon, which is passed as a TextView
        // in setButtonValues.
        return (mTextToolbarButton != null) ? mTextToolbarButton : mIconToolbarButton;
    }
}
