/*
 * A Button that draws its own tinted nine-patch background, chosen from its pressed, focused and
 * enabled state. Each constructor applies the same setup: a text size of 14, text color from the
 * theme's content background, a tint from the theme's icon color, a text shadow and the normal
 * background. On every onDraw, while filled in, it chooses the state drawable and tints it before
 * the superclass draws the text. Changes made by setTint or setIsFilledIn show on the next redraw.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ViewBuilder;

import net.manageapps.app_95125.R;

public class MoroButton extends Button {

	/**
	 * Resource ids of the nine-patches for the five visual states.
	 */
	private static int NORMAL_DRAWABLE = R.drawable.btn_default_normal_moro;
	private static int PRESSED_DRAWABLE = R.drawable.btn_default_pressed_moro;
	private static int FOCUSED_DRAWABLE = R.drawable.btn_default_focused_moro;
	private static int DISABLED_DRAWABLE = R.drawable.btn_default_disabled_moro;
	private static int DISABLED_FOCUSED_DRAWABLE = R.drawable.btn_default_disabled_focused_moro;
	
	/**
	 * The -1 default is replaced in every constructor by the theme's content icon color.
	 */
	private int tint = -1;
	
	private boolean isFilledIn = true;

	/**
	 * Instantiates a new moro button.
	 * @param context
	 */
	public MoroButton(Context context) {
		super(context);
		setTextSize(14);
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
		ViewBuilder.addTextShadow(this);
		setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
	}

	public MoroButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(14);
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
		ViewBuilder.addTextShadow(this);
		setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
	}

	public MoroButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextSize(14);
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
		ViewBuilder.addTextShadow(this);
		setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
	}
	
	public void setTint(int pTint) {
		this.tint = pTint;
	}
	
	/**
	 * When false, onDraw stops replacing the background, so the last background set stays.
	 */
	public boolean isFilledIn() {
		return isFilledIn;
	}

	public void setIsFilledIn(boolean isFilledIn) {
		this.isFilledIn = isFilledIn;
	}
	
	@Override
	public void onDraw(Canvas canvas) {


		if (isFilledIn) {
			int drawable;
			boolean pressed = isPressed();
			boolean enabled = isEnabled();
			boolean focused = isFocused();

			// Enabled state checks pressed before focused; disabled state ignores pressed and only
			// checks focused.
			if (enabled) {
				if (pressed) {
					drawable = PRESSED_DRAWABLE;
				} else if (focused) {
					drawable = FOCUSED_DRAWABLE;
				} else {
					drawable = NORMAL_DRAWABLE;
				}
			} else {
				if (focused) {
					drawable = DISABLED_FOCUSED_DRAWABLE;
				} else {
					drawable = DISABLED_DRAWABLE;
				}
			}

			// A new tinted drawable is requested on each draw, so a color passed to setTint
			// appears at the next redraw without further calls.
			setBackgroundDrawable(GraphicsHelper.tintNinePatch(drawable, tint));
		}
		
		// The superclass still draws the text whether or not the background was replaced.
		super.onDraw(canvas);
	}
}
