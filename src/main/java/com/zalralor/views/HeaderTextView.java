/*
 * A section header made of a title and a divider. The Activity constructor takes the label
 * directly and flags user account and profile screens. The XML constructor reads android:text.
 * Both end in init, which inflates help_header, fills the title, styles the divider and adds the
 * result. setText can replace the title later.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import net.manageapps.app_95125.R;

public class HeaderTextView extends LinearLayout {

  public static final String TAG = HeaderTextView.class.getName();

  private TextView textView;
  private ImageView divider;
  private String   label          = "";
  private boolean userInfoScreen = false;

  /**
   * An empty label leaves the field at its initial value, so init falls back to the layout's title
   * text.
   */
  public HeaderTextView(Activity context, String label) {
    super(context);
    if (context instanceof UserAccountActivity || context instanceof UserProfileActivity) {
      userInfoScreen = true;
    }
    if (!Utils.isEmpty(label)) {
      this.label = label;
    }
    init();
  }

  public HeaderTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // A one-element array, so index 0 in getString(0) means android:text.
    int[] attrsArray = new int[]{
        android.R.attr.text
    };
    TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);

    label = ta.getString(0);
    init();
  }

  /**
   * The label is always stored, but the shown text changes only when the view exists and s is
   * non-empty. An empty s keeps the old text.
   */
  public void setText(String s) {
    label = s;
    if (textView != null && !Utils.isEmpty(s)) {
      textView.setText(s.toUpperCase());
    }
  }

  private void init() {
    // Uses AbsListView params so the header can sit as a list row, full width and content height.
    setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.TOP | Gravity.LEFT);

    LayoutInflater inflater = LayoutInflater.from(getContext());

    LinearLayout wrapper = (LinearLayout) inflater.inflate(R.layout.help_header, null);
    wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    wrapper.setPadding(0, 0, 0, Utils.pix(10));

    textView = (TextView) wrapper.findViewById(R.id.title);

    if (Utils.isEmpty(label) && textView.getText() != null) {
      label = textView.getText().toString();
    }

    divider = (ImageView) wrapper.findViewById(R.id.divider);
    ViewBuilder.sectionDelimiter(divider);

    // On user screens, headers labelled exactly my_stats, accounts or social get extra top margin
    // on the divider. The match uses the raw label, before any uppercasing.
    if ((label.equals(getResources().getString(R.string.my_stats)) || label.equals(getResources().getString(R.string.accounts)) || label.equals(getResources().getString(R.string.social))) && userInfoScreen) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
      params.setMargins(params.leftMargin, Utils.pix(16), params.rightMargin, params.bottomMargin);
      divider.setLayoutParams(params);
    }

    // The color set next overrides any text color ViewBuilder.newsTitleText applied.
    ViewBuilder.newsTitleText(textView, label);

    textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

    addView(wrapper);
  }

  public void setDividerVisible(boolean visible) {
    divider.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * Requests a redraw after every layout pass.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    invalidate();
  }
}
