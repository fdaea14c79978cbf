/*
 * Shows the app's bio as an article. The bio text from config becomes a single web-based tab in
 * the ViewPager, and the bio image, when set, becomes the app bar background scaled to the device
 * width. The image is requested only after the first global layout, so toolbar and panel heights
 * are known. A decoded bitmap is resized on a pool thread, then pictureReady is posted to build
 * the layout and set the background. With no image or a failed load, the layout is built at once
 * and the app bar shrinks to toolbar plus action panel height.
 */
package com.zalralor.devpackage;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;

public class TextActivity extends BaseSocialActivity {
	public static final String TAG = TextActivity.class.getName();

	/**
	 * Assigned on a pool thread and read in onDestroy to drop a pending post, hence volatile.
	 */
	private volatile StateCheckRunnable pictureReady;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
        showGradient();
		GATrackingHelper.trackScreen(GAScreen.TEXT);
        init();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Falls back to the generic text label when no title came in.
		title = Utils.isEmpty(title) ? getString(R.string.text) : title;

		setViewTreeObserver();
		shareClickListener.setShareValues(
				title,
				Strings.convertToNonHtml(confMan.getValue(R.string.K_BIO)), confMan.getValue(R.string.K_BIO_IMG),
				null);

		initAdNetwork();
		requestAd();
	}


	/**
	 * Called from each outcome of setImage (resized bitmap ready, load failed, or no URL) to build
	 * the app bar, tabs and content.
	 */
	public void initLayout() {
		initAppBar(true);
		setToolbarValue(title);
		hideViews();
		setValues();

		// #60000000 is black at alpha 0x60 (96 of 255), so the image behind shows through the
		// action panel.
		actionPanel.setBackgroundColor(Color.parseColor("#60000000"));
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(pictureReady);
		super.onDestroy();
	}

	public void setViewTreeObserver() {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.root_view);
		final ViewTreeObserver vto = layout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first call, so setImage runs once no matter how many layout
				// passes follow.
				layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				setImage();
			}
		});
	}

	public void hideViews() {
		titleTV.setVisibility(View.GONE);
		descriptionTV.setVisibility(View.GONE);
		thumbnailIV.setVisibility(View.GONE);
	}

	@Override
	public void setUpActionPanel() {
		ArrayList<ActionButton> buttons = new ArrayList<>();
		// Share is added only when sharing is enabled; like is always present.
		if(confMan.isSharingFeatureEnabled()) {
			buttons.add(actionShare);
		}
		buttons.add(actionLike);
		actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));
	}

	private void setValues() {
		String formattedContent = WebHelper.constructWebDetail(confMan.getValue(R.string.K_BIO));
		setupViewPager(viewPager, formattedContent);
	}

	public void setImage() {
		String url = confMan.getValue(R.string.K_BIO_IMG);
		if (!Utils.isEmpty(url)) {
			Glide.with(this).load(url).asBitmap().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
					.listener(shareClickListener.getShareImageRequestListener()).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Scales to the full device width and keeps the aspect ratio: a
                            // 540x300 image on a 1080-px-wide device gives a ratio of 2.0 and a
                            // height of 600.
                            int scaledWidth = Utils.getDeviceWidth();
                            float ratio = (float) scaledWidth / resource.getWidth();
                            int scaledHeight = Math.round(resource.getHeight() * ratio);
							processImage(resource, scaledWidth, scaledHeight);
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
							initLayout();
							// With no image the app bar collapses to toolbar plus action panel
							// height, and the item data area gets zero height.
							appBarLayout.getLayoutParams().height = toolbar.getHeight() + actionPanel.getHeight();
							itemDataLayout.getLayoutParams().height = 0;
							appBarLayout.requestLayout();
						}
					});
		} else {
			initLayout();
			// Same collapse as on a failed load.
			appBarLayout.getLayoutParams().height = toolbar.getHeight() + actionPanel.getHeight();
			itemDataLayout.getLayoutParams().height = 0;
		}
	}

	/**
	 * Builds a single Article tab holding the formatted bio, gives it a selected custom tab view,
	 * then hides the tab strip.
	 */
	private void setupViewPager(ViewPager viewPager, String data) {
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(WebBasedFragment.newInstance(data, false), getString(R.string.article));
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		View tab0 = ViewBuilder.setUpTabView(getString(R.string.article), null, context);
		tab0.setSelected(true);

		tabLayout.getTabAt(0).setCustomView(tab0);
		tabLayout.setPadding(0, 0, 0, 0);
		hideTabLayout();
	}

	@Override
	public String getController() {
		return "BioViewController";
	}

	@Override
	protected void processExtras() {
		super.processExtras();
		// Runs after the base processing, so the app id replaces whatever item id the extras gave.
		itemId = ConfigManager.get().getAppId();
	}

	private void processImage(final Bitmap bitmap, final int scaledWidth, final int scaledHeight) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
                // Resizing runs on the pool thread so that the main thread is not blocked.
                final Bitmap resizedBitmap = GraphicsHelper.resize(bitmap, scaledWidth, scaledHeight);
				pictureReady = new StateCheckRunnable() {
					@Override
					public void execute() {
						initLayout();
						Drawable drawable = new BitmapDrawable(resizedBitmap);
                        // The app bar's gain in height is added to itemDataLayout too; going from
                        // 200 to 600 px adds 400 px there.
                        int difference = scaledHeight - appBarLayout.getLayoutParams().height;
                        appBarLayout.getLayoutParams().height = scaledHeight;
                        appBarLayout.setBackground(drawable);
                        itemDataLayout.getLayoutParams().height += difference;
                        appBarLayout.requestLayout();
					}
				};
				handler.post(pictureReady);
			}
		});
	}

	@Override
	protected String getShareType() {
		return "app";
	}
}
