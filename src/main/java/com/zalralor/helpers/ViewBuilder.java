/*
 * Styles existing Android views with the app theme and adds themed buttons and tabs to toolbars.
 * Each static method takes a view, sets colors read from ThemeManager.get() or state lists and
 * drawables from FACTORY, then sets sizes, fonts and listeners, and most return the same view so
 * calls can be nested. Many text helpers build on each other: a base style such as titleText or
 * newsTitleText sets color, size, gravity and null-safe text, and a variant calls it and then
 * overrides one property, so the override must run after the base. The toolbar and layout helpers
 * find children by fixed ids and append inflated buttons to button containers. No state is kept
 * between calls; theme colors are looked up again on every call.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.coverflow.AbstractCoverFlowAdapter;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.viewHolders.ProfileViewHolder;
import com.zalralor.views.FontCheckBox;
import com.zalralor.views.FontIcon;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MoroButton;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.Bidi;

import net.manageapps.app_95125.R;

import static com.zalralor.config.ThemeManager.FACTORY;
import static com.zalralor.config.ThemeManager.get;
import static com.zalralor.helpers.Utils.pix;
import static net.manageapps.app_95125.R.string.*;

/**
 * Final and made only of static members, so it acts as a namespace of styling helpers.
 */
public final class ViewBuilder {

    public final static String TAG = ViewBuilder.class.getName();

    /**
     * Sets a dim amount on the dialog's window attributes and turns on FLAG_DIM_BEHIND, which the
     * dim amount needs before it has any visible effect. The dialog must already have a window,
     * because getWindow is used without a null check; the same dialog is returned for chaining.
     */
    public static Dialog dialogDimBehind(Dialog dialogBox) {
        Window window = dialogBox.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dim amount runs from 0 (no dimming) to 1 (fully dark), so 0.7 darkens what lies
        // behind the dialog strongly but not completely.
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialogBox;
    }

    /**
     * A null adapter leaves any adapter already on the list in place. The styling after the
     * listener step runs whatever the arguments are.
     */
    public static ListView listView(ListView list, AbstractListAdapter adapter, AdapterView.OnItemClickListener listener) {
        if (adapter != null)
            list.setAdapter(adapter);
        // An explicit listener takes priority. Otherwise the adapter itself is registered as the
        // item click handler. When both are null, no listener is set and any earlier one stays.
        if (listener != null)
            list.setOnItemClickListener(listener);
        else if (adapter != null)
            list.setOnItemClickListener(adapter);
        list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        // ListView.setDivider resets the divider height to the drawable's intrinsic height, so the
        // 1-pixel height has to be set after it, as the next line does.
        list.setDivider(FACTORY.newDividerHorizontal());
        list.setDividerHeight(1);
        list.setSmoothScrollbarEnabled(true);
        list.setScrollbarFadingEnabled(true);
        list.setVerticalFadingEdgeEnabled(false);
        // The transparent selector hides the list's own press highlight. Rows styled through
        // listViewRow carry their own state-list background instead.
        list.setSelector(FACTORY.newTransparentDrawable());

        return list;
    }

    /**
     * Applies all of the listView styling first, then overrides its 1-pixel divider height with 0.
     * The divider drawable stays set but takes no space.
     */
    public static ListView listViewWithoutDivider(ListView list, AbstractListAdapter adapter,
                                                  AdapterView.OnItemClickListener listener) {
        ListView view = listView(list, adapter, listener);
        view.setDividerHeight(0);
        return view;
    }

    /**
     * Builds a RecyclerView item decoration that draws 1-pixel lines in the theme delimiter color,
     * with no side margins and with a line after the last item as well.
     */
    public static HorizontalDividerItemDecoration recyclerDivider(){
        return new HorizontalDividerItemDecoration.Builder(App.get())
                .color(get().getColor(K_DELIMITER_COLOR))
                .size(1)
                .margin(0, 0)
                .showLastDivider()
                .build();
    }

    /**
     * Sets only the background. Dividers for a RecyclerView come separately, from recyclerDivider.
     */
    public static void recyclerView(RecyclerView list) {
        list.setBackgroundColor(ThemeManager.get().getColor(K_CONTENT_BG_COLOR));
    }

    /**
     * Both shorter overloads delegate to the four-argument form with no click action.
     */
    public static View listViewRow(View row, int position) {
        return listViewRow(row, position, true, null);
    }

    public static View listViewRow(View row, int position, boolean selectable) {
        return listViewRow(row, position, selectable, null);
    }

    /**
     * Gives the row a state-list background from the theme factory so it can change color when
     * pressed. A non-null action is wrapped in a click listener; a null action leaves any click
     * listener already on the row in place.
     */
    public static View listViewRow(View row, int position, boolean selectable, final Runnable action) {
        if (action != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
        row.setBackground(FACTORY.newListColorStates());
        return row;
    }

    /**
     * Applies the same background as a list row, with no click action attached.
     */
    public static View contentRow(View row) {
        return listViewRow(row, -1, false, null);
    }

    /**
     * The text color is a state list rather than a flat color, so it can follow the view's state,
     * for example inside a pressed row. Null text becomes an empty string, and sizes given to
     * setTextSize(float) are in sp.
     */
    public static TextView infoText(TextView textView, String text, boolean caps) {
        textView.setTextColor(FACTORY.newTextColorStates(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        textView.setText(text != null ? text : "");
        textView.setTextSize(13.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Same layout as infoText, but with a flat theme color that ignores view state and a 12 sp
     * size.
     */
    public static TextView timeAgoText(TextView textView, String text) {
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        textView.setText(text != null ? text : "");
        textView.setTextSize(12.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Runs the Unicode bidi algorithm over the current text with left-to-right as the base
     * direction. isLeftToRight is true only when the whole text is left-to-right, so plain Latin
     * text leaves the gravity untouched, while text with any right-to-left run becomes
     * right-aligned and vertically centered. The text must be set before this call, since it reads
     * getText.
     */
    public static TextView RtlText(TextView textView) {
        Bidi bidi = new Bidi(textView.getText().toString(), Bidi.DIRECTION_LEFT_TO_RIGHT);
        if(!bidi.isLeftToRight()) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        return textView;
    }

    /**
     * Base news style, main text color at 16 sp. twitterText and newsBodyText start from this
     * style and then change the size.
     */
    public static TextView newsTitleText(TextView textView, String text) {
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_MAIN_COLOR));
        textView.setTextSize(16.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(text != null ? text : "");
        return textView;
    }

    /**
     * Applies the base style first and then overrides only the color. In the reverse order the
     * main color from newsTitleText would win.
     */
    public static TextView newsContentTitleText(TextView textView, String text) {
        newsTitleText(textView, text);
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TITLE_COLOR));
        return textView;
    }

    /**
     * Starts from newsTitleText and then shrinks the text from 16 sp to 14 sp.
     */
    public static TextView twitterText(TextView textView, String text) {
        TextView view = newsTitleText(textView, text);
        view.setTextSize(14.0F);
        return view;
    }

    /**
     * Chains two levels: newsTitleText sets 16 sp, twitterText changes it to 14, and this method
     * to 12. Only the last size survives, while the color, gravity and null-safe text come from
     * the base.
     */
    public static TextView newsBodyText(TextView textView, String text) {
        TextView view = twitterText(textView, text);
        view.setTextSize(12.0F);
        return view;
    }

    /**
     * Uses the titleText layout and then replaces the main color with the accent color.
     */
    public static TextView price(TextView textView, String text) {
        titleText(textView, text);
        textView.setTextColor(ThemeManager.get().getColor(K_ACCENT_TEXT_COLOR));
        return textView;
    }

    /**
     * Base title style: main color, 16 sp, vertically centered, and null text shown as empty.
     * price, contentTitleText and smallTitleText build on it.
     */
    public static TextView titleText(TextView textView, String text) {
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_MAIN_COLOR));
        textView.setText(text != null ? text : "");
        textView.setTextSize(16.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    public static TextView contentTitleText(TextView textView, String text) {
        titleText(textView, text);
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TITLE_COLOR));
        return textView;
    }

    /**
     * Same as titleText except the size is reduced to 14 sp.
     */
    public static TextView smallTitleText(TextView textView, String text) {
        TextView view = titleText(textView, text);
        view.setTextSize(14.0F);
        return view;
    }

    public static TextView subtitleText(TextView textView, String text) {
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        textView.setText(text != null ? text : "");
        textView.setTextSize(14.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Gives the same result as contentTitleText; no size change is applied on top of it.
     */
    public static TextView contentTitleMediumText(TextView textView, String text) {
        contentTitleText(textView, text);
        return textView;
    }

    /**
     * Sets only color and size. The text and gravity are left as they are, so the caller sets the
     * text, as helpHeaderSectionTitle does afterwards.
     */
    public static TextView sectionText(TextView textView) {
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        textView.setTextSize(18.0F);
        return textView;
    }

    /**
     * Applies the 18 sp section style and then lowers the size to 16 sp.
     */
    public static TextView sectionTextMedium(TextView textView) {
        sectionText(textView);
        textView.setTextSize(16.0F);
        return textView;
    }

    public static TextView sectionContentText(TextView textView) {
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_MAIN_COLOR));
        textView.setTextSize(16.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Paints the delimiter image's background with the theme delimiter color.
     */
    public static ImageView sectionDelimiter(ImageView delimView) {
        delimView.setBackgroundColor(ThemeManager.get().getColor(K_DELIMITER_COLOR));
        return delimView;
    }

    /**
     * Parses the text as HTML, so tags become styled spans and entities are decoded. Plain
     * newlines count as whitespace in HTML, so breaks must be written as tags. setLineSpacing(8,
     * 1) adds 8 pixels between lines and keeps the normal line height multiplier.
     */
    public static TextView contentText(TextView textView, String text) {
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_MAIN_COLOR));
        textView.setText(text != null ? Html.fromHtml(text) : "");
        textView.setTextSize(16.0F);
        textView.setLineSpacing(8, 1);
        return textView;
    }

    /**
     * Switches the view to the icon font, so its text should be an icon glyph rather than readable
     * words.
     */
    public static TextView contentIcon(TextView textView) {
        textView.setTextSize(24.0F);
        textView.setTextColor(ThemeManager.get().getColor(K_CONTENT_ICON_COLOR));
        textView.setTypeface(FontIcon.iconTypeface);
        return textView;
    }

    /**
     * Large centered number whose color is a state list, like infoText, so it can follow the row's
     * pressed state.
     */
    public static TextView rowNumberText(TextView textView, String text) {
        textView.setTextColor(FACTORY.newTextColorStates(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        textView.setText(text != null ? text : "");
        textView.setTextSize(24.0F);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * A null hint becomes empty. The background drawable is tinted with SRC_ATOP, which keeps the
     * drawable's shape and transparency but paints it in the divider color. The EditText must have
     * a background, because getBackground is used without a null check.
     */
    public static EditText editText(EditText textBox, String hintText) {
        textBox.setHint(hintText != null ? hintText : "");
        textBox.setHintTextColor(FACTORY.newTextColorStates(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        textBox.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_MAIN_COLOR));
        textBox.setTextSize(14.0F);
        textBox.getBackground().setColorFilter(
                get().getColor(K_COMMENT_BAR_DIVIDER_COLOR),
                PorterDuff.Mode.SRC_ATOP);
        return textBox;
    }

    /**
     * Same coloring as editText but sets no hint and uses a larger 18 sp size.
     */
    public static EditText birthday(EditText textBox) {
        textBox.setHintTextColor(FACTORY.newTextColorStates(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        textBox.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_MAIN_COLOR));
        textBox.setTextSize(18.0F);
        textBox.getBackground().setColorFilter(get().getColor(K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
        return textBox;
    }

    /**
     * Main-color state list at 12 sp; null text becomes empty.
     */
    public static TextView bodyText(TextView textView, String text) {
        textView.setTextColor(FACTORY.newTextColorStates(K_CONTENT_TEXT_MAIN_COLOR));
        textView.setText(text != null ? text : "");
        textView.setTextSize(12.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Unlike most helpers here, the text must be non-null, because toUpperCase is called on it
     * directly. Upper-casing uses the default locale.
     */
    public static TextView tabText(TextView textView, String text) {
        textView.setText(text.toUpperCase());
        textView.setTextSize(12.0f);
        textView.setTextColor(FACTORY.newTabTextColorStates());
        return textView;
    }

    /**
     * Uses the theme default color plus a shadow for very bright colors (see setDefaultColor),
     * then sets the size and gravity.
     */
    public static TextView coverFlowTitleText(TextView textView) {
        setDefaultColor(textView);
        textView.setTextSize(16.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Returns the view unchanged; no styling is applied.
     */
    public static HeaderTextView expandHeader(HeaderTextView view) {
        return view;
    }

    /**
     * Looks up the title and the divider by ids from two different R classes. Both must exist in
     * the view; the divider only has to exist when withDelim is true. The title's text comes from
     * a string resource, set after sectionText has styled it.
     */
    public static View helpHeaderSectionTitle(View view, @StringRes int resource, boolean withDelim) {
        TextView title = (TextView) view.findViewById(io.rover.R.id.title);
        sectionText(title);
        title.setText(resource);

        if (withDelim) {
            ImageView delim = (ImageView) view.findViewById(R.id.divider);
            sectionDelimiter(delim);
        }
        return view;
    }

    /**
     * The padding is in raw pixels, not converted through pix. The text color comes from the
     * caller rather than the theme.
     */
    public static TextView actionBarText(TextView txtView, int color) {
        txtView.setTextSize(16.0F);
        txtView.setTextColor(color);
        txtView.setGravity(Gravity.LEFT);
        txtView.setGravity(Gravity.CENTER_VERTICAL);
        txtView.setPadding(10, 0, 10, 0);

        return txtView;
    }

    /**
     * A null toolBar makes the call do nothing. The title view is optional, but the up button and
     * its layout must exist, because they are used without null checks. Clicking the up-button
     * layout first hides the soft keyboard for the clicked view's window and then runs the
     * activity's back handling. Elevation is applied last through setElevation.
     */
    public static void toolBar(View toolBar, String title, final Activity activity, int textColor, int iconColor) {
        if (toolBar != null) {
            TextView txtView = (TextView) toolBar.findViewById(R.id.toolbar_title);
            if (txtView != null) {
                txtView.setText(title);
                actionBarText(txtView, textColor);
            }
            toolBar.setBackground(FACTORY.newActionBarBackground(false));
            FontIcon upButton = (FontIcon) toolBar.findViewById(R.id.up_button);
            upButton.setTextColor(iconColor);
            upButton.setTypeface(FontIcon.iconTypeface);
            upButton.setTextSize(14.0F);

            LinearLayout upButtonLayout = (LinearLayout) toolBar.findViewById(R.id.up_button_layout);
            // The anonymous listener keeps a reference to the activity for as long as the toolbar
            // view holds the listener.
            upButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard(v);
                    activity.onBackPressed();
                }
            });

            setElevation(toolBar);
        }
    }

    /**
     * Fills in the theme's navigation bar title and icon colors for the full overload.
     */
    public static void toolBar(View toolBar, String title, final Activity activity) {
        toolBar(toolBar, title, activity, get().getColor(K_NAVIGATION_BAR_TITLE_COLOR),
                ThemeManager.get().getColor(K_NAVIGATION_BAR_ICON_COLOR));
    }

    /**
     * Runs the themed setup and then replaces the up button's glyph with the given string
     * resource. Here toolBar must be non-null: the delegated call tolerates null, but findViewById
     * is then called on it directly.
     */
    public static void toolBar(View toolBar, String title, @StringRes int stringText, final Activity activity) {
        toolBar(toolBar, title, activity);
        FontIcon upIcon = (FontIcon) toolBar.findViewById(R.id.up_button);
        upIcon.setText(App.get().getString(stringText));
    }

    /**
     * Uses one color for both the title and the up icon, then sets the glyph the same way as the
     * overload above. toolBar must be non-null.
     */
    public static void toolBar(View toolBar, String title, @StringRes int stringText, final Activity activity, int color) {
        toolBar(toolBar, title, activity, color, color);
        FontIcon upIcon = (FontIcon) toolBar.findViewById(R.id.up_button);
        upIcon.setText(App.get().getString(stringText));
    }

    /**
     * Hides the whole up-button layout, touch area included, and frees its space with GONE.
     */
    public static void hideToolbarBackBtn(View toolBar) {
        if (toolBar != null) {
            toolBar.findViewById(R.id.up_button_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the theme's navigation bar icon color.
     */
    public static View addFontIconToToolBar(View toolView, int drawableId) {
        return addFontIconToToolBar(toolView, drawableId,
                ThemeManager.get().getColor(K_NAVIGATION_BAR_ICON_COLOR));
    }

    /**
     * Returns null when toolView is null; otherwise the toolbar must contain the buttons layout.
     * Each call appends one more button, so calling it twice with the same icon adds two buttons.
     * The button is returned so the caller can attach a click listener.
     */
    public static View addFontIconToToolBar(View toolView, int drawableId, int color) {
        if (toolView == null)
            return null;
        final LinearLayout buttonsLayout = (LinearLayout) toolView.findViewById(R.id.buttons_layout);

        LayoutInflater layoutInflater = LayoutInflater.from(App.get());
        // Passing the parent with attachToRoot false lets the layout's root use the container's
        // layout params without attaching it yet; addView below then attaches it.
        View button = layoutInflater.inflate(R.layout.icon_toolbar_button, buttonsLayout, false);

        FontIcon btnIcon = (FontIcon) button.findViewById(R.id.icon_toolbar_button);
        btnIcon.setTypeface(FontIcon.iconTypeface);
        btnIcon.setText(App.get().getString(drawableId));
        btnIcon.setTextColor(color);
        // getDimension already returns pixels, so both sizes use COMPLEX_UNIT_PX. The info icon is
        // an exception and gets a fixed 18 px.
        float pixTextSize = toolView.getResources().getDimension(R.dimen.toolbarIconTextSize);
        if (drawableId == R.string.ic_info)
            btnIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0f);
        else
            btnIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixTextSize);
        buttonsLayout.addView(button);
        return button;
    }

    /**
     * Inflating with a null root drops the layout params of the XML root, which is why
     * MATCH_PARENT params are set on the tab explicitly. The counter "0" is treated as no counter:
     * "0" becomes null and the badge is hidden, "" is hidden too, and "3" is shown in the accent
     * color.
     */
    public static View setUpTabView(String label, String counter, Context context) {
        LinearLayout tab = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab, null);
        tab.setBackground(FACTORY.newTabStates());
        TextView tabTitleTV = (TextView) tab.findViewById(R.id.tab_text);
        tabTitleTV.setTextColor(FACTORY.newTabTextColorStates());
        tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tabTitleTV.setText(label);
        TextView tabCounterTV = (TextView) tab.findViewById(R.id.counter_text);
        tabCounterTV.setTextColor(ThemeManager.get().getColor(K_ACCENT_TEXT_COLOR));
        if (counter != null && counter.equals("0")) counter = null;
        tabCounterTV.setText(counter);
        tabCounterTV.setVisibility(TextUtils.isEmpty(counter) ? View.GONE : View.VISIBLE);
        return tab;
    }

    /**
     * Only updates the texts and the counter's visibility, using the same rule that "0" or empty
     * hides the badge. Colors and backgrounds from setUpTabView are not applied again.
     */
    public static View updateTabView(View view, String label, String counter) {
        TextView tabTitleTV = (TextView) view.findViewById(R.id.tab_text);
        tabTitleTV.setText(label);
        TextView tabCounterTV = (TextView) view.findViewById(R.id.counter_text);
        if (counter != null && counter.equals("0")) counter = null;
        tabCounterTV.setText(counter);
        tabCounterTV.setVisibility(TextUtils.isEmpty(counter) ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Works like addFontIconToToolBar but inflates a text button in the normal font at 16 sp. It
     * returns null for a null toolView and appends a new button on each call.
     */
    public static View addTextIconToToolBar(View toolView, int textId) {
        if (toolView == null)
            return null;
        final LinearLayout buttonsLayout = (LinearLayout) toolView.findViewById(R.id.buttons_layout);

        LayoutInflater layoutInflater = LayoutInflater.from(App.get());
        View button = layoutInflater.inflate(R.layout.text_toolbar_button, buttonsLayout, false);

        TextView btnText = (TextView) button.findViewById(R.id.text_toolbar_button);
        btnText.setText(App.get().getString(textId));
        btnText.setTextColor(get().getColor(K_NAVIGATION_BAR_ICON_COLOR));
        btnText.setTextSize(16.0F);
        buttonsLayout.addView(button);
        return button;
    }

    /**
     * A null view is ignored.
     */
    public static void backgroundStyle(View row) {
        if (row != null) {
            row.setBackgroundColor(ThemeManager.get().getColor(K_CONTENT_BG_COLOR));
        }
    }

    /**
     * Paints the layout in the navigation bar background color; a null layout is ignored.
     */
    public static void topLayoutStyle(LinearLayout layout) {
        if (layout != null) {
            layout.setBackgroundColor(get().getColor(K_NAVIGATION_BAR_BG_COLOR));
        }
    }

    /**
     * Returns null when the toolbar is null or has no left button container, so callers must check
     * the result. Otherwise it appends one themed text button per call.
     */
    public static View addLeftButtonToTopLayout(LinearLayout toolbar, int labelId) {
        if (toolbar == null || toolbar.findViewById(R.id.left_buttons_layout) == null)
            return null;
        LayoutInflater layoutInflater = LayoutInflater.from(App.get());
        final LinearLayout buttonsLayout = (LinearLayout) toolbar.findViewById(R.id.left_buttons_layout);
        View button = layoutInflater.inflate(R.layout.text_top_layout_button, buttonsLayout, false);
        TextView buttonText = (TextView) button.findViewById(R.id.top_layout_button_text);
        setTopPanelButtonStyle(buttonText, labelId);
        buttonsLayout.addView(button);
        return button;
    }

    /**
     * Mirror of addLeftButtonToTopLayout for the right container, with the same null result when
     * that container is missing.
     */
    public static View addRightButtonToTopLayout(LinearLayout toolbar, int labelId) {
        if (toolbar == null || toolbar.findViewById(R.id.right_buttons_layout) == null)
            return null;
        LayoutInflater layoutInflater = LayoutInflater.from(App.get());
        final LinearLayout buttonsLayout = (LinearLayout) toolbar.findViewById(R.id.right_buttons_layout);
        View button = layoutInflater.inflate(R.layout.text_top_layout_button, buttonsLayout, false);
        TextView buttonText = (TextView) button.findViewById(R.id.top_layout_button_text);
        setTopPanelButtonStyle(buttonText, labelId);
        buttonsLayout.addView(button);
        return button;
    }

    /**
     * Takes the label from a string resource and uses the navigation bar title color at 16 sp.
     */
    public static void setTopPanelButtonStyle(TextView btnView, int stringId) {
        btnView.setText(App.get().getString(stringId));
        btnView.setTextColor(get().getColor(K_NAVIGATION_BAR_TITLE_COLOR));
        btnView.setTextSize(16.0F);
    }

    /**
     * Width -1 is MATCH_PARENT and the height is pix(42). With indents, the button gets pix(15)
     * margins on all four sides. The text color is the content background color, and long labels
     * are shown in capitals on a single line, cut off with an ellipsis at the end.
     */
    public static void buttonStyle(Button btn, boolean withIndents, int color) {
        ViewGroup.MarginLayoutParams params = getLayoutParams(btn, -1, pix(42));
        if (withIndents) {
            int margin = pix(15);
            params.setMargins(margin, margin, margin, margin);
        }
        btn.setLayoutParams(params);
        btn.setBackgroundColor(color);
        btn.setTextColor(get().getColor(K_CONTENT_BG_COLOR));
        btn.setTextSize(16.0F);
        btn.setSingleLine(true);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setAllCaps(true);
    }

    /**
     * The default fill color is the theme content icon color.
     */
    public static void buttonStyle(Button btn, boolean withIndents) {
        buttonStyle(btn, withIndents, get().getColor(K_CONTENT_ICON_COLOR));
    }

    /**
     * Applies the full button style first and then swaps in params with width 0 and weight 1.
     * Inside a horizontal LinearLayout, each such button gets an equal share of the width; with
     * three buttons, each gets a third.
     */
    public static void multipleButtonStyle(Button btn) {
        buttonStyle(btn, true);
        ViewGroup.MarginLayoutParams params = getLayoutParams(btn, pix(0), pix(42), 1.0f);
        btn.setLayoutParams(params);
    }

    /**
     * Picks the params type from the button's current params. None or LinearLayout params give new
     * LinearLayout params, with weights[0] when a weight is passed. RelativeLayout params give new
     * RelativeLayout params, and any weight is ignored. Any other MarginLayoutParams are returned
     * as the same object, without the given width and height. Anything else gives null.
     * LinearLayout and RelativeLayout params both extend MarginLayoutParams, so they must be
     * checked before the general case.
     */
    public static ViewGroup.MarginLayoutParams getLayoutParams(Button btn, int width, int height, float... weights) {
        ViewGroup.MarginLayoutParams params = null;
        if(btn.getLayoutParams() == null || btn.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            if(weights.length>0)
                params = new LinearLayout.LayoutParams(width, height, weights[0]);
            else
                params = new LinearLayout.LayoutParams(width, height);
        }
        else if(btn.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            params = new RelativeLayout.LayoutParams(width, height);
        }
        else if(btn.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            params = ((ViewGroup.MarginLayoutParams)btn.getLayoutParams());
        }
        return params;
    }

    /**
     * An alpha of 128 draws the background at about half opacity. The button must have a
     * background; enableButton restores full opacity at 255.
     */
    public static void disableButton(Button btn) {
        btn.getBackground().setAlpha(128);
        btn.setEnabled(false);
    }

    public static void enableButton(Button btn) {
        btn.getBackground().setAlpha(255);
        btn.setEnabled(true);
    }

    /**
     * The outline variant: buttonStyle runs first for the size, margins and text settings. Then
     * the text color and background are replaced with a content-background fill and a pix(2)
     * border in the icon color. The background must be set after buttonStyle, because its
     * setBackgroundColor would otherwise overwrite it.
     */
    public static void buttonRevertActionStyle(Button btn) {
        buttonStyle(btn, true);
        btn.setTextColor(get().getColor(K_CONTENT_ICON_COLOR));
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(get().getColor(K_CONTENT_BG_COLOR));
        gd.setStroke(pix(2), get().getColor(K_CONTENT_ICON_COLOR));
        btn.setBackground(gd);
    }

    /**
     * Outline style with the same weighted, zero-width params as multipleButtonStyle.
     */
    public static void multipleRevertButtonStyle(Button btn) {
        buttonRevertActionStyle(btn);
        ViewGroup.MarginLayoutParams params = getLayoutParams(btn, pix(0), pix(42), 1.0f);
        btn.setLayoutParams(params);
    }

    /**
     * setCallbackDuringFling(false) holds selection callbacks until a fling settles. The adapter
     * is always set, even when null, but each listener is set only when it is non-null.
     */
    public static CoverFlow coverFlow(CoverFlow coverFlow, AbstractCoverFlowAdapter adapter, AdapterView.OnItemClickListener itemClickListener, AdapterView.OnItemSelectedListener itemSelectedListener) {
        coverFlow.setCallbackDuringFling(false);
        coverFlow.setAdapter(adapter);
        if (itemClickListener != null)
            coverFlow.setOnItemClickListener(itemClickListener);
        if (itemSelectedListener != null)
            coverFlow.setOnItemSelectedListener(itemSelectedListener);
        return coverFlow;
    }

    /**
     * On API 21 and above the platform button tint is used. Below 21, only an AppCompatCheckBox
     * can be tinted, so a plain CheckBox there stays unstyled.
     */
    public static void checkBox(CheckBox editText) {
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setButtonTintList(FACTORY.newTextColorStates(K_CONTENT_ICON_COLOR));
        } else if (editText instanceof AppCompatCheckBox) {
            AppCompatCheckBox appCheckBox = (AppCompatCheckBox) editText;
            appCheckBox.setSupportButtonTintList(FACTORY.newTextColorStates(K_CONTENT_ICON_COLOR));
        }
    }

    /**
     * Finds its views by position, not by id: child 0 must be a TextView and child 1 a FontIcon,
     * or the casts fail. The count is shown as plain decimal text, so a count of 12 displays "12".
     */
    public static RelativeLayout commentContent(RelativeLayout layout, int commentCount) {
        TextView textView = (TextView) layout.getChildAt(0);
        FontIcon refreshIcon = (FontIcon) layout.getChildAt(1);

        textView.setTextColor(get().getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        textView.setText(String.valueOf(commentCount));
        textView.setTextSize(12.0F);

        refreshIcon.setTextColor(get().getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        refreshIcon.setTextSize(10.0F);
        return layout;
    }

    /**
     * Every id looked up here must exist in layoutView. The click listeners go on the surrounding
     * layouts, not on the icons, so the larger area receives the taps.
     */
    public static void postCommentLayout(View layoutView, View.OnClickListener photoListener,
                                         View.OnClickListener removePhotoListener, View.OnClickListener commentListener) {
        layoutView.setBackgroundColor(get().getColor(K_COMMENT_BAR_BG_COLOR));

        ImageView divider = (ImageView) layoutView.findViewById(R.id.divider);
        divider.setBackgroundColor(get().getColor(K_COMMENT_BAR_DIVIDER_COLOR));
        FontIcon photoIcon = (FontIcon) layoutView.findViewById(R.id.photo_icon);
        photoIcon.setTypeface(FontIcon.iconTypeface);
        photoIcon.setTextColor(get().getColor(K_COMMENT_BAR_ICON_COLOR));
        FontIcon postIcon = (FontIcon) layoutView.findViewById(R.id.post_icon);
        postIcon.setTypeface(FontIcon.iconTypeface);
        postIcon.setTextColor(get().getColor(K_COMMENT_BAR_ICON_COLOR));
        FontIcon closeButtonIcon = (FontIcon) layoutView.findViewById(R.id.close_button_icon);
        closeButtonIcon.setTypeface(FontIcon.iconTypeface);
        closeButtonIcon.setTextColor(get().getColor(K_COMMENT_BAR_ICON_COLOR));

        EditText commentText = (EditText) layoutView.findViewById(R.id.comment_text);
        commentText.setTextColor(get().getColor(K_COMMENT_BAR_TEXT_COLOR));
        commentText.getBackground().setColorFilter(get().getColor(K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
        commentText.setHintTextColor(get().getColor(K_COMMENT_BAR_DIVIDER_COLOR));

        LinearLayout closeButtonLayout = (LinearLayout) layoutView.findViewById(R.id.close_button);
        // This cast requires the close button's background to be a GradientDrawable. The 3-pixel
        // stroke in the bar color sets the button's outline against the bar.
        GradientDrawable drawable = (GradientDrawable) closeButtonLayout.getBackground();
        drawable.setStroke(3, get().getColor(K_COMMENT_BAR_BG_COLOR));

        layoutView.findViewById(R.id.photo_icon_layout).setOnClickListener(photoListener);
        layoutView.findViewById(R.id.photo_attached_layout).setOnClickListener(removePhotoListener);
        layoutView.findViewById(R.id.post_icon_layout).setOnClickListener(commentListener);
    }

    /**
     * Applies the same comment-bar colors as postCommentLayout, without any icons or listeners.
     */
    public static void bottomInputLayout(View layoutView, View divider, EditText searchBox) {
        layoutView.setBackgroundColor(get().getColor(K_COMMENT_BAR_BG_COLOR));
        searchBox.setTextColor(get().getColor(K_COMMENT_BAR_TEXT_COLOR));
        searchBox.getBackground().setColorFilter(get().getColor(K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
        searchBox.setHintTextColor(get().getColor(K_COMMENT_BAR_DIVIDER_COLOR));
        divider.setBackgroundColor(get().getColor(K_COMMENT_BAR_DIVIDER_COLOR));
    }

    /**
     * Reads the current default text color, so it must run after the color is set. When
     * GraphicsHelper reports a brightness of 235 or more, a 1-pixel black shadow offset by (1, 1)
     * is added. Below that, the text is left as it is, including any earlier shadow.
     */
    public static void addTextShadow(TextView textView) {
        int color = textView.getTextColors().getDefaultColor();
        if (GraphicsHelper.getBrightness(color) >= 235) {
            textView.setShadowLayer(1f, 1f, 1f, Color.BLACK);
        }
    }

    /**
     * The color must be set before addTextShadow, which decides on the shadow from that color.
     */
    public static void setDefaultColor(TextView textView) {
        textView.setTextColor(get().getDefaultColor());
        addTextShadow(textView);
    }

    /**
     * Uses the accent color at 14 sp.
     */
    public static void fontCheckbox(FontCheckBox view) {
        view.setTextColor(get().getColor(K_ACCENT_TEXT_COLOR));
        view.setTextSize(14.0F);
    }

    public static void button(MoroButton view, String text) {
        view.setText(text);
    }

    /**
     * Sets the text through the two-argument overload. A null action leaves any existing click
     * listener on the button in place.
     */
    public static void button(MoroButton view, String text, final Runnable action) {
        button(view, text);
        if (action != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            };
            view.setOnClickListener(listener);
        }
    }

    /**
     * The row's tag must be a ProfileViewHolder. The state background is applied only when both
     * syncBgColor and selectable are true. For iconId > 0, the icon is shown and styled; with
     * setIcon false the existing glyph is kept. Two specific icon ids override the theme color
     * with fixed resource colors.
     */
    public static View profileRow(View row, String name, String value, int iconId, boolean setIcon, int position, boolean selectable, boolean syncBgColor) {
        ProfileViewHolder holder = (ProfileViewHolder) row.getTag();
        if (syncBgColor && selectable) {
            row.setBackground(FACTORY.newListColorStates());
        }
        if (iconId > 0) {
            if (setIcon)
                holder.actionIcon.setText(iconId);
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setTypeface(FontIcon.iconTypeface);
            holder.actionIcon.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
            if (iconId == R.string.ic_facebook)
                holder.actionIcon.setTextColor(holder.actionIcon.getResources().getColor(R.color.facebook));
            else if (iconId == R.string.ic_twitter)
                holder.actionIcon.setTextColor(holder.actionIcon.getResources().getColor(R.color.twitter));
            holder.actionIcon.setTextSize(25.0F);
        }

        holder.actionText.setText(name);
        holder.actionText.setTextColor(ThemeManager.get().getColor(K_CONTENT_TITLE_COLOR));

        // actionValue is optional in the holder. Rows without it return here, after the name has
        // been set.
        if (holder.actionValue == null)
            return row;

        // An empty value hides the value view. Otherwise infoText styles it, and the next lines
        // replace infoText's state-list color with a flat color.
        if (!Utils.isEmpty(value)) {
            infoText(holder.actionValue, value, true);
            holder.actionValue.setVisibility(View.VISIBLE);
            holder.actionValue.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        } else {
            holder.actionValue.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Does nothing for a null view and returns it unchanged.
     */
    public static View windowBackground(View rootView) {
        if (rootView != null)
            rootView.setBackgroundColor(get().getColor(K_CONTENT_BG_COLOR));
        return rootView;
    }

    /**
     * The icon colors are inverted: the background gets the secondary text color and the glyph
     * gets the content background color. One icon id gets 14 dip and every other id gets 16 dip.
     * The description uses the small title style with its color overridden afterwards.
     */
    public static void helpContentBox(View contentView, @StringRes int resource, String fieldText) {
        FontIcon icon = (FontIcon) contentView.findViewById(io.rover.R.id.icon);
        ThemeManager tm = ThemeManager.get();
        icon.setBackgroundColor(tm.getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
        icon.setTextColor(tm.getColor(K_CONTENT_BG_COLOR));
        icon.setText(resource);

        if (resource == R.string.ic_earn_points)
            icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        else
            icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);


        TextView earnPointsTxt = (TextView) contentView.findViewById(R.id.desc);
        smallTitleText(earnPointsTxt, fieldText);
        earnPointsTxt.setTextColor(ThemeManager.get().getColor(K_CONTENT_TEXT_ADDITIONAL_COLOR));
    }

    /**
     * ViewCompat.setElevation has no visual effect before API 21, so older devices show no shadow.
     */
    public static void setElevation(View view) {
        ViewCompat.setElevation(view, pix(6));
    }

    /**
     * Uses the view's window token, so the view must be attached to a window. A null view makes
     * the call do nothing.
     */
    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The view generally needs input focus for the show request to take effect; a null view is
     * ignored.
     */
    public static void showSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Paints the divider view in the theme delimiter color.
     */
    public static void divider(View divider){
        int color = get().getColor(K_DELIMITER_COLOR);
        divider.setBackgroundColor(color);
    }

    /**
     * Makes the whole string bold. indexOf of a string within itself is always 0, so the span runs
     * from 0 to the length; for "Total" it covers 0 to 5. SPAN_INCLUSIVE_INCLUSIVE also bolds text
     * inserted later at either end. The input must be non-null.
     */
    public static void setBoldText(TextView view, final String input) {
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        SpannableStringBuilder str = new SpannableStringBuilder(input);
        int start = input.indexOf(input);
        int end = start + input.length();
        str.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(str);
    }
}
