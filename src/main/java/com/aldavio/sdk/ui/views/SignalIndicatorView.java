package com.aldavio.sdk.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.ui.anim.IndicatorAnimation;
import com.aldavio.sdk.ui.internal.SignalResources;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

/**
 * Shows a semi-transparent indicator that lets the user know that the
 * device has heard a sonic signal
 */
public class SignalIndicatorView extends FrameLayout {

	/** The logging tag */
	private static final String TAG = "SignalIndicatorView";
	
	/** The drawable ID of the on indicator */
	private static final String DRAWABLE_INDICATOR_ON = "signal_indicator";		
	
	/** The drawable ID of the on indicator when pressed */
	private static final String DRAWABLE_INDICATOR_PRESSED = "signal_indicator";
	
	/** The drawable ID of the off indicator */
	private static final String DRAWABLE_INDICATOR_OFF = "signal_indicator";

	/** The indicator for on mode */
	private Drawable mDrawableOn = null;
	
	/** Animation that this view is currently running */
	private Animation mAnimation = null;
	
	/** The context of this view */
	private Context mContext = null;
	
	/** 
	 * The broadcast receiver that handles private intents indicating that we
	 * have heard a signal 
	 */
	private BroadcastReceiver mSignalReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			flash();
        }
	};
	
	/**
	 * Recounts the badge whenever activations are received or deactivated.
	 */
	private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			updateBadgeView();
        }
	};
	
	/** The animation listener that we pass to the animation to clean up */
	private Animation.AnimationListener mFlashListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {}
        public void onAnimationRepeat(Animation animation) {}

        // Clearing the animation allows the next flash. Until the animation ends, further flash
        // calls do nothing.
        public void onAnimationEnd(Animation animation) {
        	Log.v(TAG, "Animation ended");
        	mAnimation = null;
        }
	};
	
	private ImageView imageView;
	private BadgeView badgeView;
	private boolean badgeDisabled;
	
	/**
	 * Create the view in the given context
	 * 
	 * @param context The creating context
	 */
	public SignalIndicatorView(Context context) {
		super(context);		
		mContext = context;
		configure();
	}	

	/**
	 * Create the view in the given context with an XML attribute set
	 * 
	 * @param context The creating context
	 * @param attrs The XML attribute set to apply to this view
	 */
	public SignalIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		mContext = context;		
		configure();
	}	
	
	/**
	 * Create the view in the given context with an XML attribute set and a 
	 * default style
	 * 
	 * @param context The creating context
	 * @param attrs The XML attribute set to apply to this view
	 * @param defStyle The default style to apply
	 */
	public SignalIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		configure();
	}	
	
	private void updateBadgeView() {
		if (badgeView == null) {
			return;
		}
		
		// The badge counts every active content item, not only URL content, and reads the count
		// synchronously on the calling thread.
		int unseenContentCount = Signal.get().getAllActiveContent().size();

		if ((unseenContentCount > 0) && !badgeDisabled) {
			// Update the badge		
			if (unseenContentCount > 9) {
				// Counts above 9 show as "9+" to keep the badge to two characters.
				badgeView.setText("9+");
			} else {
				badgeView.setText(String.valueOf(unseenContentCount));		
			}

			badgeView.setBadgeMargin(0, 0);

			// Make the badge background black
			badgeView.setBadgeBackgroundColor(Color.parseColor("#000000"));

			// Position code 2 is passed to BadgeView unchanged.
			badgeView.setBadgePosition(2);
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}

	/**
	 * Configure the view for rendering 
	 */
	protected void configure() {
		Log.d(TAG, "configure() ");
		
		// The guards make configure safe to repeat: the image view and badge are created only
		// once.
		if (mDrawableOn == null) {
			// Check for resources
			SignalResources resources = SignalUIInternal.getInternal().getResources();
			resources.confirmResourcesExist(DRAWABLE_INDICATOR_OFF, 
											DRAWABLE_INDICATOR_ON, 
											DRAWABLE_INDICATOR_PRESSED);

			// No resource shortages.  Load them
			mDrawableOn = getResources().getDrawable(resources.getResourceDrawable(DRAWABLE_INDICATOR_ON));

			imageView = new ImageView(mContext);

			imageView.setImageDrawable(mDrawableOn);
			imageView.setPadding(5, 5, 5, 5);

			addView(imageView);
		}

		if (badgeView == null) {
			// The badge is attached to the image view, so the image view must already exist at
			// this point.
			badgeView = new BadgeView(mContext, imageView);
			updateBadgeView();
		}
	}

	/**
	 * Briefly flash the view.
	 */
	public void flash() {
		if (mAnimation != null) {
			// We're already flashing.  Don't do this again
			Log.v(TAG, "Already flashing");
		} else {
			mAnimation = IndicatorAnimation.fadeInAndOut();
			mAnimation.setAnimationListener(mFlashListener);	
			startAnimation(mAnimation);
		}
	}
	
	/**
	 * Check whether the view is flashing.
	 * 
	 * @return True if the view is flashing
	 */
	public boolean isFlashing() {
		return mAnimation != null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();	
		
		IntentFilter signalFilter = new IntentFilter();
		signalFilter.addAction("com.aldavio.sdk.ACTION_SIGNAL_HEARD_INTENT");
		signalFilter.addAction("com.aldavio.sdk.ACTION_CUSTOM_PAYLOAD_RECEIVED");
		// Receivers are registered on attach and removed on detach. Each attach must be paired
		// with a detach, or unregisterReceiver throws.
		mContext.registerReceiver(mSignalReceiver, signalFilter);
		
		IntentFilter badgeFilter = new IntentFilter();
		badgeFilter.addAction("com.aldavio.sdk.ACTION_ACTIVATION_DEACTIVATED");
		badgeFilter.addAction("com.aldavio.sdk.ACTION_ACTIVATIONS_RECEIVED");
		mContext.registerReceiver(badgeReceiver, badgeFilter);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mContext.unregisterReceiver(mSignalReceiver);
		mContext.unregisterReceiver(badgeReceiver);
	}

	/**
	 * Sets badgeColor
	 * @param badgeColor
	 */
	public void setBadgeColor(int badgeColor) {
		// Color changes before configure has made the badge are dropped. A later updateBadgeView
		// also resets the color to black.
		if (badgeView != null)
			badgeView.setBadgeBackgroundColor(badgeColor);
	}
	
	/**
	 * Enable or disable the badge.
	 */
	public void setBadgeEnabled(boolean enabled) {
		badgeDisabled = !enabled;
		// Applies the change at once, so disabling hides a badge that is already showing.
		updateBadgeView();
	}
	
	/**
	 * 
	 * @param x Horizontal margin of the badge
	 * @param y Vertical margin of the badge
	 */
	public void setBadgeMargin(int x, int y) {
		if (badgeView != null)
			badgeView.setBadgeMargin(x, y);
	}
}
