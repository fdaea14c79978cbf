/*
 * Builds the home screen when execute runs. It sets the layout, picks the window background, runs
 * a HomeGalleryTask, wires the header buttons, loads an optional full-width background image and
 * sets up the launcher with its page control. start and stop forward to the gallery task, so they
 * only take effect after execute has created it.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.SearchResultsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.devpackage.rover.RoverActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.FontIcon;
import com.zalralor.views.PageControl;
import com.zalralor.views.ScaledImageView;
import com.aldavio.sdk.ui.SignalUI;

import io.rover.Rover;
import io.rover.model.Message;

import java.util.List;

class HomeUserInterfaceTask extends HomeTaskAbstract {
	static final String TAG = HomeUserInterfaceTask.class.getName();

	private RelativeLayout windowContainer;
	private IHomeTask galleryTask;

	HomeUserInterfaceTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		activity.setContentView(R.layout.activity_home);
		windowContainer = (RelativeLayout) activity.findViewById(R.id.home_window_container);
		// The style is compared case-insensitively: "coverflow" gets a plain black window, and any
		// other style gets the themed background.
		boolean coverflow = confMan.getValue(R.string.K_HOME_VIEW_STYLE)
								   .equalsIgnoreCase("coverflow");
		if (coverflow)
			windowContainer.setBackgroundColor(Color.BLACK);
		else
			ViewBuilder.windowBackground(windowContainer);

		// Images Structure
		galleryTask = new HomeGalleryTask(activity);
		galleryTask.execute();
		
		initActionControls();

		String url = ThemeManager.get().getBackgroundUrl(R.string.K_GRID_BG);
		final ScaledImageView gridImage = (ScaledImageView) activity.findViewById(R.id.launcher_bg);

		// An empty URL skips the load, leaving the grid image as the layout declares it.
		if (!Utils.isEmpty(url)) {
			Glide
				.with(activity)
				.load(url)
				.asBitmap()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(final Bitmap result,
							GlideAnimation<? super Bitmap> glideAnimation) {
						//Set height to match the aspect ratio and width to full device size
						int imageWidth = result.getWidth();
						int imageHeight = result.getHeight();
						// Scales the bitmap to full device width and keeps its aspect ratio. For a
						// 1080-pixel-wide device and a 540×300 image, 1080 / 540 × 300 = 600
						// pixels high; the int cast truncates any fraction.
						int newLayoutHeight = (int) ((float) Utils.getDeviceWidth() / (float) imageWidth * (float) imageHeight);
						RelativeLayout.LayoutParams layoutParams =
								(RelativeLayout.LayoutParams) gridImage.getLayoutParams();
						layoutParams.height = newLayoutHeight;
						layoutParams.width = Utils.getDeviceWidth();
						gridImage.setLayoutParams(layoutParams);
						// The view is shown only once a bitmap has arrived and its size has been
						// set.
						gridImage.setVisibility(View.VISIBLE);
						gridImage.requestLayout();
						gridImage.setImageBitmap(result);
					}
				});
		}

		LauncherHorizontalView launcher = (LauncherHorizontalView) activity.findViewById(R.id.launcher);
		launcher.init();
		PageControl pageControl = (PageControl) activity.findViewById(R.id.page_control);

		// These two fixed app ids get a light grey active dot on the page control; other apps keep
		// its default.
		Boolean isHealthyKidsAZ = "119964".equals(activity.getString(R.string.app_id));
		Boolean isNJPACApp = "82879".equals(activity.getString(R.string.app_id));
		if (isHealthyKidsAZ || isNJPACApp)
			pageControl.setActiveColor(Color.LTGRAY);

		launcher.setPageControl(pageControl);
	}

	@Override
	public void destroy() {

	}

	private void initActionControls() {
		FontIcon activityIcon = (FontIcon) activity.findViewById(R.id.recent_activities_icon);
		activityIcon.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
		activity.findViewById(R.id.recent_activities_icon_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.get(), RecentActivitiesListActivity.class);
				activity.startActivity(intent);
			}
		});

		// Visibility follows the rover_enabled string resource, while the click listener below is
		// attached either way.
		activity.findViewById(R.id.rover_icon_layout).setVisibility(Utils.isTrue(App.get().getString(R.string.rover_enabled)) ?
				View.VISIBLE : View.GONE);
		activity.findViewById(R.id.rover_icon_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.get(), RoverActivity.class);
				activity.startActivity(intent);
			}
		});

		// Reloads the inbox asynchronously and shows the count of unread messages as a badge. Zero
		// unread hides the badge, and a failed reload leaves it unchanged.
		Rover.reloadInbox(new Rover.OnInboxReloadListener() {
			@Override
			public void onSuccess(List<Message> messageList) {
				int unseenCount = 0;
				for( Message m : messageList ){
					if(!m.isRead())
						unseenCount++;
				}
				TextView unseenRoverUnread = (TextView) activity.findViewById(R.id.rover_unread_count);
				if(unseenCount > 0) {
					unseenRoverUnread.setVisibility(View.VISIBLE);
					unseenRoverUnread.setText(unseenCount + "");
				} else {
					unseenRoverUnread.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure() {

			}
		});

		View searchIcon = activity.findViewById(R.id.search_icon_layout);
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.get(), SearchResultsActivity.class);
				activity.startActivity(intent);
			}
		});

		View lyftButtonLayout = activity.findViewById(R.id.lyft_btn_layout);
		View lyftButton = activity.findViewById(R.id.lyft_btn);
		// Opens the installed app's deep link with fixed destination coordinates when its package
		// is present, and otherwise a signup web page, both in a new task.
		lyftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent lyftPlayStoreIntent = new Intent(Intent.ACTION_VIEW);
				lyftPlayStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String lyftClientId = "YOUR_LYFT_CLIENT_ID";
				String destinationLatitude = "40.740167";
				String destinationLongitude = "-74.167403";
				if (Utils.isPackageInstalled("me.lyft.android")){
					lyftPlayStoreIntent.setData(Uri.parse("lyft://ridetype?id=lyft" + "&destination[latitude]=" + destinationLatitude + "&destination[longitude]=" + destinationLongitude + "&partner=" + lyftClientId));
				}else {
					lyftPlayStoreIntent.setData(Uri.parse("https://www.lyft.com/signup/SDKSIGNUP?clientId=" + lyftClientId + "&sdkName=android_direct"));
				}
				activity.startActivity(lyftPlayStoreIntent);
			}
		});

		Boolean isNJPACApp = "82879".equals(activity.getString(R.string.app_id));
		// The ride button is shown only for one fixed app id.
		lyftButtonLayout.setVisibility(isNJPACApp ? View.VISIBLE : View.GONE);

		searchIcon.setVisibility(confMan.isSearchFeatureEnabled() ? View.VISIBLE : View.GONE);

		// The activity icon needs both the feed feature and the "app_enabled" preference, which
		// counts as true when unset.
		activityIcon.setVisibility(confMan.isActivityFeedEnabled() &&
				PreferenceManager.get().getBoolean("app_enabled", true) ? View.VISIBLE : View.GONE);

		ViewGroup signal360IconLayout = (ViewGroup) activity.findViewById(R.id.signal360_container);
		// The button is inflated only when the feature is enabled and the prompt has been
		// accepted. The visibility below uses the same two checks, so the container is hidden
		// exactly when nothing was added here.
		if(confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal"))
			signal360IconLayout.addView(activity.
					getLayoutInflater().inflate(R.layout.signal360_button_layout, signal360IconLayout, false));

		signal360IconLayout.setVisibility(!confMan.isSignal360Enabled() || !prefMan.getBoolean("accepted_signal") ?
				View.GONE : View.VISIBLE);
		// The button, added here or when the user accepts the Signal prompt, opens the content heard so far.
		signal360IconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignalUI.get().showContentNavigator(activity);
			}
		});
	}
	
	@Override
	public void start() {
		// galleryTask is null until execute runs, so an earlier start or stop does nothing.
		if (galleryTask != null)
			galleryTask.start();
	}
	@Override
	public void stop() {
		if (galleryTask != null)
			galleryTask.stop();
	}

}
