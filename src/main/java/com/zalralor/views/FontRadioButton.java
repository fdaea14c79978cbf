/*
 * A RadioButton that shows its state as an icon-font glyph. init registers
 * InternalCheckedChangeListener with super so the glyph follows every check change. The overridden
 * setOnCheckedChangeListener stores the caller's listener inside that wrapper instead of replacing
 * it, so the glyph keeps updating.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import net.manageapps.app_95125.R;

public class FontRadioButton extends RadioButton {

	private String iconChecked;
	private String iconDefault;
    InternalCheckedChangeListener internalCheckedChangeListener = new InternalCheckedChangeListener();

	public FontRadioButton(Context context) {
		super(context);
		init();
	}

	public FontRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setButtonDrawable(null);
		setTypeface(FontIcon.iconTypeface);

		Resources res = getContext().getResources();
		iconDefault = res.getString(R.string.ic_not_checked);
		iconChecked = res.getString(R.string.ic_checked);

		// Sets the initial glyph from the current state, because the listener fires only on later
		// changes.
		setText(isChecked() ? iconChecked : iconDefault);
        super.setOnCheckedChangeListener(internalCheckedChangeListener);
	}

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Only one external listener is held; a new call replaces it and null removes it.
        internalCheckedChangeListener.listener = listener;
    }

    private class InternalCheckedChangeListener implements OnCheckedChangeListener {

        OnCheckedChangeListener listener;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The glyph is updated before forwarding, so the external listener already sees the
            // new text.
            FontRadioButton.this.setText(isChecked ? iconChecked : iconDefault);
            if (listener != null) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        }
    }
}
