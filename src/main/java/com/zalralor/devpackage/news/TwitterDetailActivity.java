/*
 * Detail screen for a single tweet, identified by the "guid" extra. onCreate lays out the screen
 * and calls getNews, which requests the news detail URL for that guid through DataAccess with this
 * activity as the callback. onDataReady then takes the first row of the returned NewsModel and
 * posts either newsReady or error to the handler. newsReady fills the title, description, image
 * and share values from that row and wires the profile click on the image and texts. It builds the
 * comments pager only on its first run.
 */
package com.zalralor.devpackage.news;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class TwitterDetailActivity extends BaseSocialActivity {
    
    public static final String TAG = TwitterDetailActivity.class.getName();

    private OnAvatarClickListener profileListener;
    private DataRow row;
    
    /**
     * Depends on profileListener, which newsReady creates before it attaches the click listeners
     * that run this.
     */
    private Runnable viewTwitterProfile = new Runnable() {
    	public void run() {
    		profileListener.onClick(thumbnailIV);
    	}
    };
    
    /**
     * Shows a short retry toast. It is posted when loading fails or when the model has no first
     * row.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_detail);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        init();
        initAppBar(false);
        
        // Falls back to the tweet-info string when title is still empty after init.
        title = TextUtils.isEmpty(title) ? getString(R.string.tweet_info) : title;
        
        initAdNetwork();
        requestAd();
        getNews();
        GATrackingHelper.trackScreen(GAScreen.TWITTER_DETAIL);
    }
    
    @Override
    protected void onDestroy() {
    	// Either runnable may still be queued on the handler, so both are disabled before
    	// super.onDestroy runs.
    	newsReady.setEnabled(false);
    	error.setEnabled(false);
    	super.onDestroy();
    }
    
    private void getNews() {
        serviceUrl = confMan.getNewsDetailUrl(getGuid());
        DataAccess.newInstance().getData(serviceUrl, AppSections.TWITTER_DETAIL, this);
    }
    
    @Override
    protected void getDetail() {
        // no detail needed here
    }
    
    @Override
    public String getCommentType() {
        // Concatenating with "" yields the enum name, that is "twitter".
        return ""+NewsModel.NewsTypes.twitter;
    }    
    
    @Override
    public String getGuid() {
        // Read from extras under "guid", the key TwitterListAdapter sets on its intent.
        return extras.getString("guid");
    }
    
    @Override
    public void onDataError(Exception error) {
        handler.post(this.error);
    }

    @Override
    public void onDataReady(Object data) {
        NewsModel model = (NewsModel) data;
        // Only the first row is used. The row is stored in newsReady even when it is null, but
        // newsReady is posted only for a non-null row.
        DataRow row = model.getFirst();
        newsReady.setData(row);
        if (row != null) {
            handler.post(newsReady);
        } else {
            handler.post(error);
        }
    }
 
    private DataReadyRunnable newsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
        	row = (DataRow) data;
        	// The commentType field takes the row's own type value, while setupViewPager still
        	// passes the fixed value from getCommentType.
        	commentType = row.getValue(R.string.K_TYPE);
        	String posted = "";
        	// Without a publish date, posted stays empty, so the description set below ends in a
        	// trailing comma and space.
        	if (!Utils.isEmpty(row.getValue(R.string.K_PUB_DATE))) {
        		posted = Strings.build(getString(R.string.posted), " ", DateUtil.getTimeElapsed(row.getValue(R.string.K_PUB_DATE)));
        	}
        	
        	String itemTitle = row.getValue(R.string.K_FULLPOST);
        	profileListener = new OnAvatarClickListener(TwitterDetailActivity.this, null, row.getValue(R.string.K_TITLE)); 
        	titleTV.setText(itemTitle);
        	setToolbarValue(itemTitle);
        	titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
            descriptionTV.setText(getString(R.string.twitter_sign) + row.getValue(R.string.K_TITLE) + ", " + posted);

            // An empty image URL hides the thumbnail. Otherwise the bitmap is loaded with the
            // share image listener attached, and the same URL feeds the blurred header.
            imageUrl = UrlUtils.getDetailImageUrl(row);
            
            if (Utils.isEmpty(imageUrl)) {
            	thumbnailIV.setVisibility(View.GONE);
            } else {
            	Glide.with(TwitterDetailActivity.this)
	        		.load(imageUrl)
	        		.asBitmap()
	        		.centerCrop()
	        		.skipMemoryCache(false)
	        		.diskCacheStrategy(DiskCacheStrategy.ALL)
	        		.listener(shareClickListener.getShareImageRequestListener())
	        		.into(thumbnailIV);
            	
            	setBlurredHeaderImage(imageUrl);
            }
            
            // One listener serves the image, title and description, so tapping any of them opens
            // the profile through viewTwitterProfile.
            View.OnClickListener listener = new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					 viewTwitterProfile.run();
				}
			};
			
			thumbnailIV.setOnClickListener(listener);
			descriptionTV.setOnClickListener(listener);
			titleTV.setOnClickListener(listener);
            
            // setup viewPager only once
        	if (!initialized)
        		setupViewPager(viewPager);
        	
            // Share values are refreshed on every run, unlike the pager, which is built once.
            shareClickListener.setShareValues(itemTitle, null, imageUrl, null);
            initialized = true;
        }
    };

    
    /**
     * With comments enabled, builds a one-tab adapter holding a CommentsListFragment. The
     * fragment's arguments are the activity's own extras Bundle with comment_type, itemId and
     * controller added, so the fragment and the activity share that Bundle. The tab layout is
     * hidden in both cases.
     */
    private void setupViewPager(ViewPager viewPager) {
        if(confMan.isCommentFeatureEnabled()) {
	        viewPager.removeAllViews();
	        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
	        
	        // comments
	        CommentsListFragment fragment = new CommentsListFragment();
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
	        fragment.setArguments(extras);
	        adapter.addFragment(fragment, getString(R.string.comments).toUpperCase());
	        
	        viewPager.setAdapter(adapter);
	        tabLayout.setupWithViewPager(viewPager);
	        
	        View tab0 = ViewBuilder.setUpTabView(getString(R.string.comments).toUpperCase(), null, context);
	        tab0.setSelected(true);        
	        tabLayout.getTabAt(0).setCustomView(tab0);
	        tabLayout.setPadding(0, 0, 0, 0);
        }
        hideTabLayout(); // no tabs for this detail view
    }

	@Override
	protected String getShareType() {
		return "tweet";
	}


	@Override
	public String getController() {
		return "NewsDetailViewController";
	}

}
