/*
 * A toolbar row that inflates its own layout, takes its colors from ThemeManager, and offers a
 * title and subtitle, an up button, added action buttons, a collapsible search field and a sliding
 * error banner. Both constructors run initViews, which inflates view_toolbar into this view, binds
 * the fields through ButterKnife and reads the title and subtitle from XML attributes. The
 * banner's starting offset is recorded there and reused by showMessageError as its hidden
 * position, so the other methods assume initViews has already run. Buttons added later live in
 * mLayoutButtons, which clearIcons and setIconsColor walk.
 */
package com.zalralor.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import net.manageapps.app_95125.R;

/**
 * general header
 *
 */
public class ToolbarView extends LinearLayout {

    /**
     * Both legs of the banner slide take this many milliseconds, so with the delay below a banner
     * spends 250 + 2000 + 250 = 2500 ms from the start of showing to fully hidden.
     */
    private final int ERROR_MESSAGE_DURATION = 250;
    /**
     * Time the banner stays fully shown before it starts to slide back.
     */
    private final int ERROR_MESSAGE_DELAY = 2000;
    /**
     * Alpha applied to the title color to make the search hint; 126 of 255 is about half opacity,
     * so a white title 0xFFFFFFFF gives a hint color of 0x7EFFFFFF.
     */
    private final int SEARCH_ALPHA = 126;
    /**
     * Offset the hide slide returns to. It is the message layout's starting translationY, read in
     * initViews.
     */
    private int mMessageLayoutTranslationY;

    /**
     * Filled by ButterKnife.bind in initViews; null before that call and after unbinding.
     */
    @BindView(R.id.layout_toolbar) LinearLayout mLayoutToolbar;
    @BindView(R.id.layout_title) LinearLayout mLayoutTitle;
    @BindView(R.id.toolbar_title) TextView mTextTitle;
    @BindView(R.id.toolbar_subtitle) TextView mTextSubtitle;
    @BindView(R.id.search_view) SearchView mSearchView;
    @BindView(R.id.up_button_layout) LinearLayout mLayoutUpButton;
    @BindView(R.id.up_button) FontIcon mIconUp;
    @BindView(R.id.buttons_layout) LinearLayout mLayoutButtons;

    @BindView(R.id.layout_message_error) FrameLayout mLayoutMessage;
    @BindView(R.id.text_message_error) TextView mTextMessage;

    /**
     * Query hint that addSearchView places in the search field.
     */
    @BindString(R.string.search) String searchValue;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // The zero default style attribute and resource mean only the XML attributes and the theme
        // supply values.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.ToolbarView, 0, 0);

        try {

            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true the layout's views become children of this LinearLayout and
            // the returned rootView is this view, so binding against it finds every id.
            View rootView = inflater.inflate(R.layout.view_toolbar, this, true);
            ButterKnife.bind(this, rootView);
            // Must follow bind: the banner's translation in the layout is its hidden position, and
            // it is stored before any animation moves it.
            mMessageLayoutTranslationY = (int) mLayoutMessage.getTranslationY();

            mLayoutToolbar.setBackground(new ColorDrawable(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR)));

            // styleable index 1: title
            String title = typedArray.getString(1);
            // A missing title attribute reads as null and becomes empty text.
            mTextTitle.setText(title != null ? title : "");
            mTextTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));

            // styleable index 0: subtitle
            String subtitle = typedArray.getString(0);
            // The subtitle is made visible only when a non-empty value is given; otherwise it
            // keeps the visibility set by the layout.
            if (!TextUtils.isEmpty(subtitle)) {
                mTextSubtitle.setVisibility(VISIBLE);
                mTextSubtitle.setText(subtitle);
            }
            mTextSubtitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));

            mIconUp.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
            // Hides the soft keyboard first, then treats the click as a back press; this requires
            // the view's context to be an Activity.
            mLayoutUpButton.setOnClickListener(view -> {
                ViewBuilder.hideSoftKeyboard(view);
                ((Activity) view.getContext()).onBackPressed();
            });

            ViewCompat.setElevation(mLayoutToolbar, Utils.pix(6));
        } finally {
            // Recycled in finally so the TypedArray is released even if inflating or binding
            // throws.
            typedArray.recycle();
        }
    }

    /**
     * Icon and text buttons differ only in the flag passed to ToolbarButtonView; both are appended
     * after any existing buttons.
     */
    public ToolbarButtonView addIconButton(int iconRes) {
        ToolbarButtonView button = new ToolbarButtonView(getContext(), iconRes, true);
        return addButton(button);
    }

    public ToolbarButtonView addTextButton(int strRes) {
        ToolbarButtonView button = new ToolbarButtonView(getContext(), strRes, false);
        return addButton(button);
    }

    private ToolbarButtonView addButton(ToolbarButtonView button) {
        mLayoutButtons.addView(button);
        return button;
    }

    /**
     * Removes every added button; the up button lives in another layout and stays.
     */
    public void clearIcons() {
        mLayoutButtons.removeAllViews();
    }

    public void setTitle(int strRes) {
        mTextTitle.setText(getContext().getString(strRes));
    }

    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    /**
     * A null or empty subtitle is ignored, so this cannot hide or blank a subtitle already shown.
     */
    public void setSubtitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            mTextSubtitle.setVisibility(VISIBLE);
            mTextSubtitle.setText(subTitle);
        }
    }

    /**
     * sets up button resource string(may be icon or text)
     */
    public View setUpButtonResource(int upButtonResource) {
        // -1 means no up button: the layout is hidden and the icon text is left as it was. Any
        // other value must be a string resource id.
        if (upButtonResource == -1) {
            mLayoutUpButton.setVisibility(GONE);
        } else {
            mLayoutUpButton.setVisibility(VISIBLE);
            mIconUp.setText(getContext().getString(upButtonResource));
        }
        // The layout is returned in both cases so the caller can reach the clickable container.
        return mLayoutUpButton;
    }

    public FontIcon getIconUp() {
        return mIconUp;
    }

    public void setIconsColor(int color) {
        // Only ToolbarButtonView children are recolored; any other view in the buttons row keeps
        // its color.
        for (int i = 0; i < mLayoutButtons.getChildCount(); i++) {
            if (mLayoutButtons.getChildAt(i) instanceof ToolbarButtonView) {
                ((ToolbarButtonView) mLayoutButtons.getChildAt(i)).setTextColor(color);
            }
        }
        mIconUp.setTextColor(color);
    }

    public void setBg(Drawable drawable) {
        mLayoutToolbar.setBackground(drawable);
    }

    public void showMessageError(String message) {
        mTextMessage.setText(message);
        // Slides the banner to translation 0; the end listener then chains the return slide. The
        // start delay is reset to 0 because animate() hands back the view's same animator, which
        // still holds the 2000 ms delay from the previous hide.
        mLayoutMessage.animate()
                .setStartDelay(0)
                .translationY(0)
                .setDuration(ERROR_MESSAGE_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared first because the animator is shared: left in
                        // place, the end of this hide slide would run this method again and keep
                        // starting new hides. The slide returns to the offset recorded in
                        // initViews after the banner has stayed visible for ERROR_MESSAGE_DELAY.
                        mLayoutMessage.animate()
                                .setListener(null)
                                .translationY(mMessageLayoutTranslationY)
                                .setDuration(ERROR_MESSAGE_DURATION)
                                .setStartDelay(ERROR_MESSAGE_DELAY)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    /**
     * Reveals the search field, styles it from the theme colors and returns it so the caller can
     * attach query listeners.
     */
    public SearchView addSearchView() {
        mSearchView.setVisibility(VISIBLE);
        mSearchView.setQueryHint(searchValue);

        int textColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
        int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);

        SearchViewFormatter searchViewFormatter = new SearchViewFormatter();
        // The hint reuses the title color's red, green and blue with SEARCH_ALPHA, so it follows
        // the theme but reads fainter than typed text; text suggestions are turned off for the
        // input.
        searchViewFormatter.setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
                .setInsideSearchIconVisible(false)
                .setSearchTextColorResource(textColor)
                .setSearchHintColorResource(Color.argb(SEARCH_ALPHA, Color.red(textColor), Color.green(textColor),
                        Color.blue(textColor)))
                .setSearchCloseColorResource(iconColor)
                .setSearchIconOutsideColorResource(iconColor)
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .format(mSearchView);


        // while searching, the search view takes the title's place
        mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            // Width 0 with weight 1 makes the search field take all the space left in the row once
            // the title is gone.
            if (hasFocus) {
                mLayoutTitle.setVisibility(GONE);
                LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                mSearchView.setLayoutParams(layoutParams);
            } else {
                mLayoutTitle.setVisibility(VISIBLE);
                // Wrap width and weight 0 undo that, and setIconified(true) collapses the field
                // back to its icon.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
                mSearchView.setLayoutParams(layoutParams);
                mSearchView.setIconified(true);
            }
        });

        return mSearchView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Shows a short toast when the hardware keyboard becomes available or hidden; an undefined
        // keyboard state shows nothing.
        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ) {
            Toast.makeText(getContext(), "TB!  keyboard visible", Toast.LENGTH_SHORT).show();
        }
        else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)  {
            Toast.makeText(getContext(), "TB! keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

}
