/*
 * Shows a category's videos in three tabs. onCreate sets up the toolbar and requests the list for
 * categoryId through DataAccess while a progress view is visible; onDataReady and onDataError post
 * dataReady or error to the handler, and both hide the progress view. The first result builds the
 * pager with Featured, Popular and Recent VideosListFragment pages, and getVideosList hands out a
 * copy of the loaded rows.
 */
package com.zalralor.devpackage.videos;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity {

	public static final String TAG = VideoListActivity.class.getName();

	private RelativeLayout mProgress;
	/**
	 * Starts empty so getVideosList returns an empty list before any data arrives.
	 */
	private List<DataRow> mVideosList = new ArrayList<>();
	private TabLayout mTabLayout;
	private ViewPager mViewPager;
	
	
	private StateCheckRunnable error = 
			new StateCheckRunnable() {
				@Override
				public void execute() {
					mProgress.setVisibility(View.GONE);
				}
			};

	private DataReadyRunnable dataReady = 
			new DataReadyRunnable() {
				
				@Override
				public void execute() {
					// Data of another type keeps the previous list but still builds the pager and
					// hides progress.
					if(data instanceof VideosModel) {
						VideosModel videosModel = (VideosModel)data;
						mVideosList = videosModel.getVideos();
					} 
					// The pager is built only once; later results only replace mVideosList.
					if (!initialized) {
						setupViewPager(mViewPager);
					}
					mProgress.setVisibility(View.GONE);
					
					initialized = true;
				}
			};
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablayout);
		GATrackingHelper.trackScreen(GAScreen.VIDEOS);
		// Falls back to the videos string when no title was supplied.
		title = Utils.isEmpty(title) ? getString(R.string.videos): title;
		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		ViewBuilder.toolBar(findViewById(R.id.toolbar), title, this);
		ViewBuilder.windowBackground(findViewById(R.id.root_view));
		mProgress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		initAdNetwork();
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		getVideos();
	}
	
	/**
	 * Make call to get video items
	 */
	private void getVideos() {
		mProgress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getVideosUrl(categoryId);
		String appSection = AppSections.VIDEOS;
		DataAccess.newInstance().getData(serviceUrl, appSection, this);
	}
	
	private void setupViewPager(ViewPager viewPager) {
        viewPager.removeAllViews();
		// With three pages, a limit of 3 keeps every tab's fragment alive while switching.
		viewPager.setOffscreenPageLimit(3);
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		
        final String featuredTabCaption = getString(R.string.featured).toUpperCase();
        final String popularTabCaption = getString(R.string.popular).toUpperCase();
		final String recentTabCaption = getString(R.string.recent).toUpperCase();
		
        // The integer differs from tab position: Featured gets 0, Popular 2 and Recent 1, while
        // the tabs sit at 0, 1 and 2; the getTabAt calls below rely on this add order.
        VideosListFragment videoFeaturedListFragment = VideosListFragment.newInstance(0, categoryId);
        adapter.addFragment(videoFeaturedListFragment, featuredTabCaption);
        
        VideosListFragment videoPopularListFragment = VideosListFragment.newInstance(2, categoryId);
        adapter.addFragment(videoPopularListFragment, popularTabCaption);

        VideosListFragment videoRecentListFragment = VideosListFragment.newInstance(1, categoryId);
        adapter.addFragment(videoRecentListFragment, recentTabCaption);
        
        viewPager.setAdapter(adapter);
        
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        
		View featuredTabView = ViewBuilder.setUpTabView(featuredTabCaption, null, context);
		featuredTabView.setSelected(true);
		mTabLayout.getTabAt(0).setCustomView(featuredTabView);
		
		View popularTabView = ViewBuilder.setUpTabView(popularTabCaption, null, context);
		mTabLayout.getTabAt(1).setCustomView(popularTabView);
		View recentTabView = ViewBuilder.setUpTabView(recentTabCaption, null, context);
		mTabLayout.getTabAt(2).setCustomView(recentTabView);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageScrollStateChanged(int p1){}
			public void onPageScrolled(int p1, float p2, int p3){}
			public void onPageSelected(int pageNum){            	
				final String caption = mTabLayout.getTabAt(pageNum).getText().toString();
				if (featuredTabCaption.equals(caption)) {
					GATrackingHelper.trackScreen(GAScreen.VIDEOS_FEATURED_TAB);
				} else if (popularTabCaption.equals(caption)) {
					GATrackingHelper.trackScreen(GAScreen.VIDEOS_POPULAR_TAB);
				} else if (recentTabCaption.equals(caption)) {
					GATrackingHelper.trackScreen(GAScreen.VIDEOS_RECENT_TAB);
				}
			}
		});
		mTabLayout.setPadding(0, 0, 0, 0);
	}

	List<DataRow> getVideosList() {
		// A new list is built on each call, so a caller adding or removing rows leaves mVideosList
		// unchanged; the row objects themselves are shared.
		ArrayList<DataRow> dataRowsList = new ArrayList<DataRow>();
		for (DataRow row : mVideosList) {
			dataRowsList.add(row);
		}
		return dataRowsList;
	}
	
	@Override
	protected void onDestroy() {
		// Both runnables can still be queued on the handler at destroy; they are disabled before
		// the base teardown.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
	
	@Override 
	public void onDataError(Exception ex) {    		
		handler.post(error);   	
	}

	@Override
	public void onDataReady(Object data) {
		dataReady.setData(data);
		handler.post(dataReady);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 130 is acted on: every adapter page is cast to VideosListFragment and
		// refreshed. The casts hold because setupViewPager adds only such pages, and the adapter
		// exists only after the first data result.
		switch(resultCode) {
			case 130:
				TabPagerAdapter fragmentAdapter = (TabPagerAdapter) mViewPager.getAdapter();
				for (int i = 0; i < fragmentAdapter.getCount(); i++) {
					final VideosListFragment ePage = (VideosListFragment) fragmentAdapter.getItem(i);
					if (ePage != null) {
						ePage.refreshView();
					}
				}
			break;
		}
	}
}
