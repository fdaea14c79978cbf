/*
 * Shows a tabbed news list for one category. onCreate requests the feed through DataAccess, and
 * each response arrives in onDataReady, which wraps it in a new NewsReadyRunnable and posts it to
 * the handler. The runnable stores the NewsModel, counts the official, twitter and buzz items and
 * loads an optional featured header image. On the first pass it builds the ViewPager with one tab
 * for each non-empty type. Later passes that carry a Bundle are routed to the requesting tab's
 * fragment through refreshData. The inherited `initialized` flag chooses between building the tabs
 * and refreshing them.
 */
package com.zalralor.devpackage.news;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class NewsActivity extends BaseActivity {

    public static final String TAG = NewsActivity.class.getName();

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    protected NewsModel model;

    /**
     * These counts are written only by NewsReadyRunnable.execute. A count of zero leaves that
     * type's tab out of the pager.
     */
    private int officialCount = 0;
    private int twitterTotalCount = 0;
    private int buzzCount = 0;

    /**
     * Starts with a null bundle so onDestroy always has a runnable to disable, even before any
     * data arrives. onDataReady replaces it on every response, so onDestroy disables only the most
     * recent one.
     */
    private volatile NewsReadyRunnable newsReady = new NewsReadyRunnable(null);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        GATrackingHelper.trackScreen(GAScreen.NEWS);

        // Falls back to the generic news string when no title was supplied.
        title = Utils.isEmpty(title) ? getString(R.string.news) : title;
        configToolBar();

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);
        findViewById(R.id.root).setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        initAdNetwork();
        // A position of -1 builds no Bundle, so this first page-1 response is treated as the
        // initial load rather than a tab refresh.
        getNews(-1, false, 1);
    }

    private void setupViewPager(ViewPager viewPager) {

        viewPager.removeAllViews();

        // A limit of 3 keeps every possible tab (official, tweets, buzz) alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(3);
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        final String officialTabCaption = getString(R.string.official).toUpperCase();
        final String twitterTabCaption = getString(R.string.tweets).toUpperCase();
        final String buzzTabCaption = getString(R.string.buzz).toUpperCase();

        // All three fragments are created, but each is added only when its count is positive.
        // Adapter positions therefore shift. For example, with official 0, twitter 5 and buzz 2,
        // tweets sits at position 0 and buzz at position 1.
        NewsListFragment fragment = NewsListFragment.newInstance(title, NewsModel.NewsTypes.official);
        if (officialCount > 0) {
            adapter.addFragment(fragment, officialTabCaption);
        }

        TwitterListFragment fragmentTwitter = TwitterListFragment.newInstance(title, NewsModel.NewsTypes.twitter);
        if (twitterTotalCount > 0) {
            adapter.addFragment(fragmentTwitter, twitterTabCaption);
        }

        NewsListFragment fragmentBuzz = NewsListFragment.newInstance(title, NewsModel.NewsTypes.buzz);
        if (buzzCount > 0) {
            adapter.addFragment(fragmentBuzz, buzzTabCaption);
        }

        viewPager.setAdapter(adapter);

        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        // index follows those shifted positions, so each custom view lands on the tab that was
        // actually added. Official is marked selected when present; otherwise twitter is marked
        // selected when it comes first.
        int index = 0;

        if (officialCount > 0) {
            View tabOne = ViewBuilder.setUpTabView(officialTabCaption, null, context);
            tabOne.setSelected(true);
            mTabLayout.getTabAt(index).setCustomView(tabOne);
            index++;
        }

        if (twitterTotalCount > 0) {
            View tabTwo = ViewBuilder.setUpTabView(twitterTabCaption, null, context);
            if(index == 0) {
                tabTwo.setSelected(true);
            }
            mTabLayout.getTabAt(index).setCustomView(tabTwo);
            index++;
        }

        if (buzzCount > 0) {
            View tabThree = ViewBuilder.setUpTabView(buzzTabCaption, null, context);
            mTabLayout.getTabAt(index).setCustomView(tabThree);
            index++;
        }

        // With zero or one tab there is nothing to switch between, so the strip is hidden.
        if (index <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        mTabLayout.setPadding(0, 0, 0, 0);
        requestAd();
    }

    /**
     * fragmentPos -1 marks the initial load. Any other value puts the tab position and the
     * forceFresh flag into a Bundle, which DataAccess hands back as the arg of onDataReady so the
     * response can be routed to that tab.
     */
    void getNews(int fragmentPos, boolean forceFresh, int page){
        if(!initialized){
            progress.setVisibility(View.VISIBLE);
        }

        Bundle bundle = null;
        if (fragmentPos != -1) {
            bundle = new Bundle();
            bundle.putInt("FRAGMENT_POSITION_KEY", fragmentPos);
            bundle.putBoolean("ON_REFRESH_KEY", forceFresh);
        }

        final DataAccess dao = DataAccess.newInstance();
        dao.setSkipNetworkCallbackAfterDisk(true);
        // forceFresh chooses getFreshData over getData for the same URL and section.
        if (forceFresh) {
            dao.getFreshData(getUrl(page), AppSections.NEWS, this, bundle);
        } else{
            dao.getData(getUrl(page), AppSections.NEWS, this, bundle);
        }
    }

    /**
     * Also stores the URL in the inherited serviceUrl field as a side effect. The URL is built
     * from the page number and the inherited categoryId.
     */
    String getUrl(int currPage){
        serviceUrl = confMan.getNewsUrl(currPage, categoryId);
        return serviceUrl;
    }

    @Override
    protected void onDestroy(){
        newsReady.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDataReady(final Object data) {
        onDataReady(data, null, null);
    }

    @Override
    public void onDataReady(final Object data, String type, final Object arg) {
        // Any arg that is not a Bundle is dropped. A null bundle means the response cannot be
        // routed to a single tab for refreshing.
        Bundle bundle = (arg!=null && arg instanceof Bundle) ? (Bundle)arg : null;

        // A new runnable is made for each response so that it carries its own bundle. It is not
        // posted once the activity is finishing.
        newsReady = new NewsReadyRunnable(bundle);
        newsReady.setData(data);
        if(!isFinishing()){
            handler.post(newsReady);
        }
    }


    private class NewsReadyRunnable extends DataReadyRunnable{

        final Bundle bundle;
        public NewsReadyRunnable(Bundle bundle){
            this.bundle = bundle;
        }
        @Override
        public void execute() {
            // A null model leaves the counts at their previous values, so the tab decision below
            // uses the old counts.
            model = (NewsModel) data;
            if (model != null) {
                officialCount = model.getNewsCount(NewsModel.NewsTypes.official);
                twitterTotalCount  = model.getNewsCount(NewsModel.NewsTypes.twitter);
                buzzCount = model.getNewsCount(NewsModel.NewsTypes.buzz);

                final String featuredUrl = model.getFeaturedImageUrl();
                if (!Utils.isEmpty(featuredUrl)) {
                    // The header load is posted as a separate step, so it runs after the tab setup
                    // in the rest of this method.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final ImageView categoryHeader = (ImageView) findViewById(R.id.category_header);
                            categoryHeader.setVisibility(View.VISIBLE);
                            Glide.with(NewsActivity.this)
                                    .load(featuredUrl)
                                    .asBitmap()
                                    .centerCrop()
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .listener(new RequestListener<String, Bitmap>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                            // Returning false lets Glide carry on with its default
                                            // handling of the failure.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            categoryHeader.setVisibility(View.VISIBLE);
                                            ViewGroup.LayoutParams layoutParams = categoryHeader.getLayoutParams();
                                            layoutParams.width = Utils.getDeviceWidth();
                                            // Scales the height to the full device width while
                                            // keeping the aspect ratio. For example, a 800x400
                                            // bitmap on a 1080-wide device gives 400*1080/800 =
                                            // 540. Multiplying before dividing keeps integer
                                            // division from truncating early.
                                            layoutParams.height = resource.getHeight() * Utils.getDeviceWidth() / resource.getWidth();
                                            categoryHeader.setLayoutParams(layoutParams);
                                            // Returning false lets Glide still deliver the bitmap
                                            // to the SimpleTarget below, which sets the image.
                                            return false;
                                        }
                                    })
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            categoryHeader.setImageBitmap(bitmap);
                                        }
                                    });
                        }
                    });
                }
            }
            // Tabs are built only while not yet initialized and only when some type has items.
            // Every other response refreshes a tab, and only when it carries a bundle.
            if (!initialized && (officialCount > 0 || twitterTotalCount > 0 || buzzCount > 0)) {
                setupViewPager(mViewPager);
            }
            else{
                if(bundle!=null) {
                    refreshData(bundle);
                }
            }
            progress.setVisibility(View.GONE);
            // Set even when no tabs were built, so later responses never reach setupViewPager.
            initialized = true;
        }
    }

    /**
     * Finds the fragment at the stored position in the current adapter and asks it to refresh,
     * passing the forceFresh flag. The position must match the shifted tab order built in
     * setupViewPager.
     */
    private void refreshData(Bundle bundle) {
        TabPagerAdapter mTabPagerAdapter = (TabPagerAdapter)mViewPager.getAdapter();
        Fragment fragment = mTabPagerAdapter.getItem(bundle.getInt("FRAGMENT_POSITION_KEY"));

        if(fragment instanceof TwitterListFragment){
            ((TwitterListFragment) fragment).refreshData(bundle.getBoolean("ON_REFRESH_KEY"));
        }

        else if(fragment instanceof NewsListFragment){
            ((NewsListFragment) fragment).refreshData(bundle.getBoolean("ON_REFRESH_KEY"));
        }
    }

    /**
     * Reports the currently selected tab position, which matches the adapter position of that tab.
     */
    public int getActiveFragmentPosition() {
        return mTabLayout.getSelectedTabPosition();
    }

    NewsModel getNewsModel() {
        return model;
    }
}
