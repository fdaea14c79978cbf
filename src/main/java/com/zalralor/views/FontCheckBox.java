/*
 * A CheckBox whose mark is a glyph of the icon font shown as text instead of the standard
 * drawable. setChecked updates the text first and then the real state.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CheckBox;

import net.manageapps.app_95125.R;

public class FontCheckBox extends CheckBox {

	private String iconChecked;
	private String iconDefault;

	public FontCheckBox(Context context) {
		super(context, null);
		init();
	}

	public FontCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setButtonDrawable(null);
		setTypeface(FontIcon.iconTypeface);

		Resources res = getContext().getResources();
		iconDefault = "";
		iconChecked = res.getString(R.string.ic_checkbox_selected);

		// The icon fields are assigned only after the super constructor returns, so any earlier
		// setChecked call ran with null icons. This resets the text from the actual state.
		setText(isChecked() ? iconChecked : iconDefault);
	}

	@Override
	public void setChecked(boolean checked) {
		setText(checked ? iconChecked : iconDefault);

		super.setChecked(checked);
	}
}
