/*
 * A launcher button: a LinearLayout wrapping a fixed-size container that holds the inflated icon
 * and label. The constructor reads launcher sizing from config and converts it to device pixels.
 * init then fills in one shortcut's text, icon, background and overlay and attaches the container.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class LauncherButton extends LinearLayout {
	public static final String TAG 				 = LauncherButton.class.getName();

	public static final int DEFAULT_ICON_HEIGTH = 40;
	public static final int DEFAULT_ICON_WIDTH  = 40;
	public static final int DEFAULT_BUTTON_HEIGTH = 80;
	public static final int DEFAULT_BUTTON_WIDTH  = 80;
	
	private int iconHeight;
	private int iconWidth;
	private int newButtonWidth;
	private int newButtonHeight;
	private LauncherButtonContainerLayout container;
	private DataRow row;
	
	public LauncherButton(Activity context, int height) {
		super(context);
		initialize(height);
	}

	
	public void addContainer() {
		addView(container);
	}
	
	
	/**
	 * Call init once per button. The container is added to this view at the end, and adding it a
	 * second time fails because it already has a parent.
	 */
	public void init(DataRow shortcut) {
		// Inflate The View
		LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.launcher_button, this, false);

		// Text
		TextView text = (TextView) view.findViewById(R.id.text);
		String iconText = shortcut.getValue(R.string.ICON_TEXT).trim();
		if (!Utils.isEmpty(iconText)) {
			int textColor = shortcut.getInt(R.string.TAB_ICON_TEXT_RGBA);
			text.setTextColor(textColor);
			// The shadow uses the text colour itself, offset one pixel right and down with radius
			// 1.
			text.setShadowLayer(1, 1, 1, textColor);
			text.setText(iconText);
		} else {
			text.setVisibility(View.GONE);
		}

		// Icon Image
		LauncherImageView icon = (LauncherImageView) view.findViewById(R.id.icon);
		icon.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		icon.setLayoutParams(iconParams);
		icon.requestLayout();
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String iconUrl = shortcut.getValue(R.string.TAB_ICON_IMAGE_URL);
		if (!Utils.isEmpty(iconUrl))
			icon.setImageUrl(iconUrl);

		// Button
		String buttonBackgroundUrl = shortcut.getValue(R.string.TAB_BUTTON_IMAGE_URL);
		if (!Utils.isEmpty(buttonBackgroundUrl))
			container.setBackgroundUrl(buttonBackgroundUrl, newButtonWidth, newButtonHeight);

		// Button Overlay
		int overlay = shortcut.getInt(R.string.TAB_BUTTON_OVERLAY_RGBA);
		// A value of -1 means no overlay. The overlay is added before the inflated view, so it
		// covers the background while the icon and text draw above it.
		if (overlay != -1)
			container.setOverlay(overlay);
		
		// Add Icon To The Structure
		container.addView(view);
		
		// Add The Container To The LauncherButton
		addContainer();
	}
	
	
	private void initialize(int height) {
		row = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
		
		int _iconWidth   = DEFAULT_ICON_WIDTH;
		int _iconHeight  = DEFAULT_ICON_HEIGTH;
		int _buttonWidth = DEFAULT_BUTTON_WIDTH;
		int _buttonHeight = DEFAULT_BUTTON_HEIGTH;
		int buttonMarginX = 0;
		int buttonMarginY = 0;
				
		// With a launcher row present, every size and margin is read from it; the 40 and 80
		// defaults apply only when config has no row.
		if (row != null) {
			_iconWidth    = row.getInt(R.string.ICON_WIDTH); 
			_iconHeight   = row.getInt(R.string.ICON_HEIGHT);
			_buttonWidth  = row.getInt(R.string.BUTTON_WIDTH);
			_buttonHeight = row.getInt(R.string.BUTTON_HEIGHT);
			buttonMarginX = row.getInt(R.string.BUTTON_MARGIN_X);
			buttonMarginY = row.getInt(R.string.BUTTON_MARGIN_Y);
		}


		Point convertedIcon = Utils.deviceSizeConversion(new Point(_iconWidth, _iconHeight));
		iconWidth   = Utils.pix(convertedIcon.x);
		iconHeight  = Utils.pix(convertedIcon.y);
		// The button size is converted against the height passed to the constructor, unlike the
		// icon and the margins, which use plain device conversion.
		Point convertedButton = Utils.deviceSizeConversionWithHeight(new Point(_buttonWidth, _buttonHeight), height);
		newButtonWidth = Utils.pix(convertedButton.x);
		newButtonHeight = Utils.pix(convertedButton.y);

		Point convertedMargins = Utils.deviceSizeConversion(new Point(buttonMarginX, buttonMarginY));
		int marginX = Utils.pix(convertedMargins.x);
		int marginY = Utils.pix(convertedMargins.y);
		
		// The converted margins become top and right padding on the button itself.
		setPadding(0, marginY, marginX, 0);

		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(newButtonWidth, newButtonHeight);

		container = new LauncherButtonContainerLayout((Activity)getContext());

		container.setLayoutParams(containerParams);
		container.setGravity(Gravity.CENTER);
		// init never shows the container. setBackgroundUrl makes it visible once its image
		// arrives, so a shortcut without a background URL leaves it invisible.
		container.setVisibility(View.INVISIBLE);
	}
}
