/*
 * Hosts two tabs in a ViewPager, both for the activity's categoryId. The camera tab holds
 * PhotocardsGalleryFragment and the gallery tab holds PhotocardsPhotosFragment. onCreate sets the
 * layout, a default title, the toolbar, ads and screen tracking, then builds the pager. Page
 * changes are tracked by matching the tab text against the two captions.
 */
package com.zalralor.devpackage.photos;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class PhotocardsActivity extends BaseActivity {

	private TabLayout mTabLayout;
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablayout);

		// The title falls back to the photocards string when none was supplied.
		title = Utils.isEmpty(title) ?  getString(R.string.photocards) : title;

		configToolBar();

		ViewBuilder.windowBackground(findViewById(R.id.root_view));

		// mTabLayout must be set before setupViewPager, which uses it.
		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		initAdNetwork();
		requestAd();

        GATrackingHelper.trackScreen(GAScreen.PHOTOCARDS);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(mViewPager);

	}


	private void setupViewPager(ViewPager viewPager) {
		viewPager.removeAllViews();
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		final String cameraTabCaption = getString(R.string.camera).toUpperCase();
		final String galleryTabCaption = getString(R.string.gallery).toUpperCase();

		PhotocardsGalleryFragment fragment = PhotocardsGalleryFragment.newInstance(categoryId, AppSections.PHOTOCARDS);
		// The order of addFragment calls fixes the tab indices 0 and 1 used below.
		adapter.addFragment(fragment, cameraTabCaption);
		PhotocardsPhotosFragment fragmentPhotos = PhotocardsPhotosFragment.newInstance(categoryId, AppSections.PHOTOCARDS);
		adapter.addFragment(fragmentPhotos, galleryTabCaption);

		viewPager.setAdapter(adapter);

		// Tabs are created here, so custom views can only be set on them after this call.
		mTabLayout.setupWithViewPager(viewPager);
		mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

		final View tab0 = ViewBuilder.setUpTabView(cameraTabCaption, null, context);
		// The first page is shown at start, so its tab view is marked selected by hand.
		tab0.setSelected(true);
		mTabLayout.getTabAt(0).setCustomView(tab0);

		final View tab1 = ViewBuilder.setUpTabView(galleryTabCaption, null, context);
		mTabLayout.getTabAt(1).setCustomView(tab1);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// If a tab's text differs from both captions, no screen is tracked.
				final String caption = mTabLayout.getTabAt(position).getText().toString();
				if (cameraTabCaption.equals(caption)) {
					GATrackingHelper.trackScreen(GAScreen.PHOTOCARDS_CAMERA_TAB);

				} else if (galleryTabCaption.equals(caption)) {
					GATrackingHelper.trackScreen(GAScreen.PHOTOCARDS_GALLERY_TAB);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mTabLayout.setPadding(0,0,0,0);
	}

}
