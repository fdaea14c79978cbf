/*
 * Restyles a stock progress bar with theme colours once, at construction: a faint tinted
 * background layer and a solid fill that is horizontally clipped from the left. Each constructor
 * calls updateProgressBar after the superclass has built its layered drawable, so the default
 * layers can be swapped in place. setProgress also forces a redraw after every change.
 */
package com.zalralor.devpackage.polls;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.GraphicsHelper;

public class PollResultsProgressView extends ProgressBar {

	/**
	 * Guards the layer swap so that it runs at most once per instance.
	 */
	private boolean initialized = false;


	public PollResultsProgressView(Context context) {
		super(context);
		updateProgressBar();
	}


	public PollResultsProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateProgressBar();
	}


	public PollResultsProgressView(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		updateProgressBar();
	}



	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		invalidate();
	}


	private void updateProgressBar() {
		if (!initialized) {
			Drawable progressDrawable = getProgressDrawable();
			// Only a LayerDrawable has background and progress layers to replace. With any other
			// drawable the stock look stays, but the flag is still set.
			if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
				LayerDrawable layerProgressDrawable = (LayerDrawable) progressDrawable;
				Drawable background = newRowBackground();
				layerProgressDrawable.setDrawableByLayerId(android.R.id.background, background);
				background.setBounds(progressDrawable.getBounds());
				Drawable progress = layerProgressDrawable.findDrawableByLayerId(android.R.id.progress);
				Drawable newProgressShape = newProgressBar();
				// Copies the old layer's level so that the current progress survives the swap. On
				// the ClipDrawable's 0–10000 scale, a level of 2500 shows the left quarter.
				newProgressShape.setLevel(progress.getLevel());
				layerProgressDrawable.setDrawableByLayerId(android.R.id.progress, newProgressShape);
			}
			initialized = true;
		}
	}


	private GradientDrawable newRowBackground() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(GraphicsHelper.changeAlpha(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR), 26));
		return drawable;
	}


	private Drawable newProgressBar() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		// With LEFT gravity and HORIZONTAL clipping, a level of 5000 draws only the left half of
		// the coloured rectangle.
		ClipDrawable progress = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		return progress;
	}

}
