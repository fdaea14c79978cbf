/*
 * Shows one video's detail screen. onCreate requests the item by itemId through DataAccess;
 * onDataReady takes the first row of the returned VideosModel and posts either the error runnable
 * or newsReady to the handler. newsReady fills the toolbar, header image, like counter, buy button
 * and share values, and on its first run builds an Info tab plus, when comments are enabled, a
 * Comments tab. Tapping the app bar hands the item to VideosHelper.playVideo, and onStart restores
 * the favorite button from preferences.
 */
package com.zalralor.devpackage.videos;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;

public class VideoDetailActivity extends BaseSocialActivity {

	public static final String TAG = VideoDetailActivity.class.getName();
	private DataRow item;
	private String commentsTabCaption;
	private String infoTabCaption;
	/**
	 * Overwritten in onCreate from the ShowLikes extra, which defaults to true when absent;
	 * setUpActionPanel reads it to decide whether the like button is offered.
	 */
	private boolean showLikes = false;
	private VideosHelper helper;
	
	/**
	 * Runs on the handler with the row given to setData in onDataReady. The initialized flag stops
	 * the view pager from being rebuilt on a later run, while toolbar, image, likes, buy button
	 * and share values are refreshed every time.
	 */
	private final DataReadyRunnable newsReady = 
			new DataReadyRunnable() {
				@Override
				public void execute() {
					VideoDetailActivity.this.item = (DataRow)data;
					String guid = item.getValue(R.string.K_GUID);
					VideoDetailActivity.this.guid = guid;
					String fullPost = item.getValue(R.string.K_DESCRIPTION);
					// An empty likes value hides the like button instead of showing a count.
					if (item.getValue(R.string.K_LIKES).isEmpty()) 
						actionLike.setVisibility(View.GONE);
					else
						actionLike.setCounterValue(item.getValue(R.string.K_LIKES));
					
					String postDate = "";
					String created = item.getValue(R.string.K_CREATED);
					String formattedCreated = DateUtil.getFormattedDate(created);
					
					// postDate stays empty when the created value cannot be formatted, so the Info
					// tab then gets no date.
					if (!Utils.isEmpty(formattedCreated))
						postDate = Strings.build(getString(R.string.posted), " ", formattedCreated);
					
					String title = item.getValue(R.string.K_TITLE);
					
					setToolbarValue(title);
					
					String imageUrl = UrlUtils.getDetailImageUrl(item);
					
					thumbnailIV.setVisibility(View.GONE);
					
					setHeaderImage(imageUrl);
					
					// helper is assigned at the end of onCreate, after getDetail; it is read only
					// on a tap.
					appBarLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									helper.playVideo(item);
								}
							});
					
					if (!initialized) {
						String content = WebHelper.constructWebDetail(fullPost);
						
						setupViewPager(viewPager, content, title, postDate);
						
						// Prefers the K_GOOGLE_URL value and falls back to K_BUY_URL when it is
						// empty.
						buyButton = setupBuyButton(TextUtils.isEmpty(item.getValue(R.string.K_GOOGLE_URL)) ? 
										item.getValue(R.string.K_BUY_URL) : 
										item.getValue(R.string.K_GOOGLE_URL), 
								R.string.buy_video, 
								GAAction.BUY_VIDEO);
						
					} else {
						// On a repeat run the earlier button is hidden before its replacement is
						// created and stored in buyButton.
						if (buyButton != null)
							buyButton.setVisibility(View.GONE);
						
						buyButton = setupBuyButton(TextUtils.isEmpty(item.getValue(R.string.K_GOOGLE_URL)) ? 
												item.getValue(R.string.K_BUY_URL) : 
												item.getValue(R.string.K_GOOGLE_URL), 
										R.string.buy_video, 
										GAAction.BUY_VIDEO);
					}
					
					// Share text is "date, description" when both exist, else whichever is
					// non-empty, else empty; a formatted date D and description X give "D, X".
					StringBuilder shareDesc = new StringBuilder("");
					
					if (!Utils.isEmpty(formattedCreated)) {
						shareDesc.append(formattedCreated);
						
						if (!Utils.isEmpty(fullPost))
							shareDesc.append(", ").append(fullPost);
						
					} else if (!Utils.isEmpty(fullPost)) {
						shareDesc.append(fullPost);
					}
					
					shareClickListener.setShareValues(title, 
											shareDesc.toString(), 
											imageUrl, 
											item.getValue(R.string.URL));
					
					initialized = true;
				}
			};
	
	@Override
	protected void setUpActionPanel() {
		ArrayList<ActionButton> actions = new ArrayList<ActionButton>();
		
		// Added in display order: share when sharing is enabled, favorite always, like when
		// showLikes, comment when comments are enabled.
		if (confMan.isSharingFeatureEnabled())
			actions.add(actionShare);
		
		actions.add(actionFavorite);
		
		if (showLikes)
			actions.add(actionLike);
		
		if (confMan.isCommentFeatureEnabled())
			actions.add(actionComment);
	
		actionPanel.setUpActionButtons(actions.toArray(new ActionButton[]{}));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);	
		showLikes = getIntent().getBooleanExtra("ShowLikes", true);
		GATrackingHelper.trackScreen(GAScreen.VIDEO_DETAIL);
		controller = "VideoDetailViewController";
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		
		initAppBar(false);
		setPlayButton();
		getDetail();	
		helper = new VideosHelper(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Literal prefix, controller name and guid joined by underscores; prefMan is queried with
		// exactly this string.
		final String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());
		
		if (actionFavorite != null)
			actionFavorite.setSelected(prefMan.getBoolean(favKey));
	}
	
	private void setPlayButton() {
		(findViewById(R.id.play_video)).setVisibility(View.VISIBLE);
		TextView indicator = (TextView)findViewById(R.id.video_indicator);
		indicator.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
		// The cast requires the play button's background to be a GradientDrawable; it takes the
		// accent colour while the indicator text takes the content background colour.
		GradientDrawable bg = (GradientDrawable) findViewById(R.id.play_video).getBackground();
		bg.setColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
	}
	
	@Override
	protected void onDestroy() {
		// newsReady may still be queued on the handler; it is disabled before the base teardown.
		newsReady.setEnabled(false);
		super.onDestroy();
	}
	
	@Override
	protected void getDetail() {
		serviceUrl = confMan.getVideosDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.VIDEOS_DETAIL, this);
	}
	
	@Override
	public String getCommentType() {
		return "video";	
	}

	@Override
	public String getGuid() {
		// Taken from the launch extras, not the loaded item, so onStart can use it before the
		// detail arrives.
		return extras.getString("guid");
	}
	
	@Override
	public String getController() {
		return "VideoDetailViewController";
	}

	@Override
	protected String getShareType() {
		return "video";
	}
	
	@Override
	public void onDataReady(Object data) {
		// Only the first row is used; if getFirst returns null the error runnable is posted
		// instead.
		VideosModel m = (VideosModel)data;
		DataRow item = m.getFirst();
		newsReady.setData(item);
		if (item == null) 
			handler.post(error);
		else
			handler.post(newsReady);
	}
	
	private void setupViewPager(ViewPager viewPager, String data, String title, String date) {
        viewPager.removeAllViews();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        
        commentsTabCaption = getString(R.string.comments).toUpperCase();
        infoTabCaption = getString(R.string.info).toUpperCase();
        
        adapter.addFragment(WebBasedFragment.newInstance(data, false, title, date, null), infoTabCaption);
        
        if (confMan.isCommentFeatureEnabled()) {
			final CommentsListFragment commentsList = new CommentsListFragment();
			// The activity's shared extras bundle gains comment type, guid and controller and is
			// handed to the fragment as its arguments.
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			commentsList.setArguments(extras);
			adapter.addFragment(commentsList, commentsTabCaption);
		}

        viewPager.setAdapter(adapter);
        
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        
		// Tab 0 is always Info; tab 1 exists only when comments are enabled, matching the fragment
		// add order above.
		View infoTab = ViewBuilder.setUpTabView(infoTabCaption, null, context);
		infoTab.setSelected(true);
		tabLayout.getTabAt(0).setCustomView(infoTab);
		
		if (confMan.isCommentFeatureEnabled()) {
			View commentsTab = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
			tabLayout.getTabAt(1).setCustomView(commentsTab);
		}
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageScrollStateChanged(int p1){}
			public void onPageScrolled(int p1, float p2, int p3){}
			public void onPageSelected(int pageNum){
				final String caption = tabLayout.getTabAt(pageNum).getText().toString();
				trackTabByCaption(caption);
			}
		});
		
        // With comments disabled only the Info tab exists, so the tab strip is hidden.
        if (tabLayout.getTabCount() <= 1) {
        	hideTabLayout();
        }
		
        tabLayout.setPadding(0, 0, 0, 0);
    }
	
	/**
	 * Text matching neither stored caption is not tracked.
	 */
	private void trackTabByCaption(final String caption) {
		if (infoTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.VIDEO_DETAIL_INFO_TAB);
		} else if (commentsTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.VIDEO_DETAIL_COMMENTS_TAB);
		}
	}
}
