package com.zalralor.devpackage.home;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.L;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Home pictures as a slide show in the gallery's place: each picture stays for the idle duration,
 * then the next comes in with the configured transition (a HomeModel.TransitionType name) over the
 * transition duration; both durations are in seconds. A tap opens the picture's link.
 */
class SlideShowStrategy extends AbstractHomeStrategy {
	static final String TAG = SlideShowStrategy.class.getName();

	/**
	 * Used when the configured value is not a number.
	 */
	private static final float DEFAULT_TRANSITION_SECONDS = 1f;
	private static final float DEFAULT_IDLE_SECONDS = 4f;

	private ImageSwitcher switcher;
	/**
	 * Index into data of the picture on screen; it starts at 0.
	 */
	private int current;
	private long idleMillis;
	/**
	 * True while a step is posted. It keeps resume from starting a second chain.
	 */
	private boolean running;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// With one picture, or after pause, the chain stops, and nothing posts again until
			// resume.
			if (running && data.size() > 1) {
				// With three pictures the order runs 0, 1, 2, 0.
				current = (current + 1) % data.size();
				show(current);
				handler.postDelayed(this, idleMillis);
			}
		}
	};

	SlideShowStrategy(FragmentActivity activity, List<DataRow> data) {
		super(activity, data);
	}

	@Override
	public void init() {
		ConfigManager confMan = ConfigManager.get();
		// A value of "1.5" gives 1500 ms. A non-numeric value gives the default: 1000 ms here,
		// 4000 ms below.
		long transitionMillis = seconds(confMan.getValue(R.string.K_TRANSITION_DURATION), DEFAULT_TRANSITION_SECONDS);
		idleMillis = seconds(confMan.getValue(R.string.K_IDLE_DURATION), DEFAULT_IDLE_SECONDS);
		HomeModel.TransitionType type = HomeModel.TransitionType.DefaultFade;
		try {
			// A name that matches no TransitionType keeps the fade.
			type = HomeModel.TransitionType.valueOf(confMan.getValue(R.string.K_TRANSITION_STYLE));
		} catch (IllegalArgumentException e) {
			L.w(TAG, "Unknown transition style, fading");
		}

		// The switcher takes the gallery's index and layout params. The gallery is hidden, not
		// removed.
		View gallery = home.findViewById(R.id.gallery);
		ViewGroup parent = (ViewGroup) gallery.getParent();
		switcher = new ImageSwitcher(home);
		switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView image = new ImageView(home);
				image.setScaleType(scaleType);
				image.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return image;
			}
		});
		switcher.setInAnimation(animation(type, true, transitionMillis));
		switcher.setOutAnimation(animation(type, false, transitionMillis));
		switcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the link of whichever picture is on screen at the time of the tap.
				launchURL(data.get(current).getValue(R.string.K_MUSIC_URL));
			}
		});
		parent.addView(switcher, parent.indexOfChild(gallery), gallery.getLayoutParams());
		gallery.setVisibility(View.GONE);

		// The first picture shows at once; resume then waits one idle period before the second.
		show(current);
		resume();
	}

	@Override
	public void pause() {
		super.pause();
		running = false;
		// Removing the callback cancels the posted step. Setting running to false also stops a
		// step already under way from posting again.
		handler.removeCallbacks(next);
	}

	@Override
	public void resume() {
		super.resume();
		// Before init there is no switcher, so this does nothing. running prevents two chains.
		if (switcher != null && !running) {
			running = true;
			handler.postDelayed(next, idleMillis);
		}
	}

	private void show(int position) {
		// The hidden view gets the picture and then comes in with the set animations.
		ImageView image = (ImageView) switcher.getNextView();
		Glide.with(home).load(data.get(position).getValue(R.string.K_IMG)).into(image);
		switcher.showNext();
	}

	private static long seconds(String value, float defaultSeconds) {
		try {
			// The result is truncated to whole milliseconds: "0.0004" gives 0.
			return (long) (Float.parseFloat(value) * 1000);
		} catch (NumberFormatException e) {
			return (long) (defaultSeconds * 1000);
		}
	}

	/**
	 * The incoming (in) or outgoing picture's animation: Shift moves both, MoveIn brings the new
	 * one over the old, Reveal moves the old one off the new, Launch zooms.
	 */
	private static Animation animation(HomeModel.TransitionType type, boolean in, long duration) {
		Animation animation;
		switch (type) {
			// Offsets are fractions of the parent. ShiftLeft brings the new picture from one width
			// to the right and sends the old one one width to the left.
			case ShiftLeft: animation = in ? slide(1, 0, 0, 0) : slide(0, -1, 0, 0); break;
			case ShiftRight: animation = in ? slide(-1, 0, 0, 0) : slide(0, 1, 0, 0); break;
			case MoveInFromLeft: animation = in ? slide(-1, 0, 0, 0) : still(); break;
			case MoveInFromRight: animation = in ? slide(1, 0, 0, 0) : still(); break;
			case MoveInFromTop: animation = in ? slide(0, 0, -1, 0) : still(); break;
			case MoveInFromBottom: animation = in ? slide(0, 0, 1, 0) : still(); break;
			case RevealFromLeft: animation = in ? still() : slide(0, 1, 0, 0); break;
			case RevealFromRight: animation = in ? still() : slide(0, -1, 0, 0); break;
			case RevealFromTop: animation = in ? still() : slide(0, 0, 0, 1); break;
			case RevealFromBottom: animation = in ? still() : slide(0, 0, 0, -1); break;
			case LaunchOpen: animation = in ? zoom(0.5f, 1f) : new AlphaAnimation(1f, 0f); break;
			case LaunchClose: animation = in ? new AlphaAnimation(0f, 1f) : zoom(1f, 0.5f); break;
			default: animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f); break;
		}
		// In and out share one duration, so they end together.
		animation.setDuration(duration);
		return animation;
	}

	private static Animation slide(float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
	}

	private static Animation still() {
		// Keeps the other picture fully visible while the moving one animates.
		return new AlphaAnimation(1f, 1f);
	}

	private static Animation zoom(float from, float to) {
		// Scales about the view's centre. For example, 0.5 to 1 grows the picture from half size.
		return new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}
}
