/*
 * Shows one news article, with an article tab and, when comments are enabled, a comments tab.
 * onCreate sets up the views and ads, then getNews requests the detail URL for the guid from the
 * launch extras. onDataReady takes the first row of the returned NewsModel. It posts the inherited
 * error runnable when that row is null, and newsReady otherwise. newsReady fills the title, posted
 * date, images and share values. It builds the tabs only on the first delivery, guarded by the
 * inherited initialized flag.
 */
package com.zalralor.devpackage.news;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

public class NewsDetailActivity extends BaseSocialActivity {

    public static final String TAG = NewsDetailActivity.class.getName();

    private DataRow item;

    /**
     * A single final runnable, reused for every response. onDataReady sets its data before posting
     * it.
     */
    private final DataReadyRunnable newsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            item = (DataRow) data;
            // Overwrites the inherited commentType and guid with the values from the loaded row.
            commentType = item.getValue(R.string.K_TYPE);
            guid = item.getValue(R.string.K_GUID);
            String fullPost = item.getValue(R.string.K_FULLPOST);
            String newsTitle = item.getValue(R.string.K_TITLE);

            // Stays empty when there is no publication date, so the description line shows blank.
            String posted = "";
            String val = item.getValue(R.string.K_PUB_DATE);
            if (!Utils.isEmpty(val)) {
                posted = Strings.build(getString(R.string.posted), " ", DateUtil.getFormattedDate(val));
            }

            setToolbarValue(newsTitle);
            titleTV.setText(newsTitle);
            descriptionTV.setText(posted);

            imageUrl = UrlUtils.getDetailImageUrl(item);

            // An empty image URL hides the thumbnail and skips the blurred header. Otherwise the
            // same URL drives both images and the share image listener.
            if(Utils.isEmpty(imageUrl)){
                thumbnailIV.setVisibility(View.GONE);
            }
            else{
                Glide.with(NewsDetailActivity.this)
                        .load(imageUrl)
                        .asBitmap()
                        .centerCrop()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(shareClickListener.getShareImageRequestListener())
                        .into(thumbnailIV);
                setBlurredHeaderImage(imageUrl);
            }

            // The web content and tabs are built only once; later deliveries update only the
            // header fields and share values.
            if (!initialized) {
                String formattedContent = WebHelper.constructWebDetail(fullPost, "htmltemplates/news_detail.html");
                setupViewPager(viewPager, formattedContent);
            }

            shareClickListener.setShareValues(newsTitle, item.getValue(R.string.K_DESCRIPTION), imageUrl, null);

            initialized = true;
        }
    };

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL);
        init();
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        initAppBar(false);
        initAdNetwork();
        requestAd();
        getNews();
    }

    @Override
    protected void onDestroy(){
        newsReady.setEnabled(false);
        super.onDestroy();
    }

    private void getNews(){
        serviceUrl =  confMan.getNewsDetailUrl(getGuid());
        final DataAccess dao = DataAccess.newInstance();
        dao.getData(serviceUrl, AppSections.NEWS_DETAIL, this);
    }

    @Override
    protected void   getDetail()        {  }

    @Override
    public String    getCommentType()   {
        // Falls back to the name of the official enum constant, through string concatenation, when
        // no newsType extra was passed.
        String newsType = extras.getString("newsType");
        if (TextUtils.isEmpty(newsType)) {
            newsType = "" + NewsModel.NewsTypes.official;
        }
        return newsType;
    }
    @Override
    public String    getGuid()      {
        return extras.getString("guid");
    }
    @Override
    public String getController()  { return "NewsDetailViewController"; }

    @Override
    protected String getShareType() {
        return "news";
    }

    @Override
    public void onDataReady(final Object data) {

        // The model is cast and used directly, so it must not be null here.
        final NewsModel model = (NewsModel) data;
        final DataRow item = model.getFirst();
        newsReady.setData(item);

        // A missing first row posts the error runnable instead of rendering the article.
        if(item==null){
            handler.post(error);
        }
        else{
            handler.post(newsReady);
        }
    }

    /**
     * Adds the article tab first, so it always sits at position 0. The comments tab is added at
     * position 1 only when the comment feature is on.
     */
    private void setupViewPager(ViewPager viewPager, String data) {

        viewPager.removeAllViews();
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(WebBasedFragment.newInstance(data, false), getString(R.string.article).toUpperCase());

        if (confMan.isCommentFeatureEnabled()) {
            CommentsListFragment fragment = new CommentsListFragment();
            // The activity's own extras Bundle is reused as the comments fragment's arguments,
            // after the comment type, item id and controller name are added to it.
            extras.putSerializable("comment_type", getCommentType());
            extras.putSerializable("itemId", getGuid());
            extras.putSerializable("controller", getController());
            fragment.setArguments(extras);
            adapter.addFragment(fragment, getString(R.string.comments).toUpperCase());
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        final View tabOne = ViewBuilder.setUpTabView(getString(R.string.article).toUpperCase(), null, context);
        // tabTwo is always built, but it is attached only when the comments tab exists.
        final View tabTwo = ViewBuilder.setUpTabView(getString(R.string.comments).toUpperCase(), null, context);

        tabOne.setSelected(true);
        tabLayout.getTabAt(0).setCustomView(tabOne);
        if (confMan.isCommentFeatureEnabled()) {
            tabLayout.getTabAt(1).setCustomView(tabTwo);
        }
        // The article tab is reported here because onPageSelected is not called for the initially
        // shown page.
        GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL_ARTICLE_TAB);
        tabLayout.setPadding(0, 0, 0, 0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the tab order: 0 is the article and 1 is comments. Any other
                // position is not tracked.
                switch (position) {
                    case 0:
                        GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL_ARTICLE_TAB);
                        break;
                    case 1:
                        GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL_COMMENTS_TAB);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With comments disabled, only the article tab remains, so the tab strip is hidden.
        if (tabLayout.getTabCount() <= 1) {
            hideTabLayout();
        }
    }
}
