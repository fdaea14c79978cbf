/*
 * Hosts the fan wall as a three-tab pager: wall, map and photos, in that fixed order. onCreate
 * sets up the layout, toolbar, ads and screen tracking, then builds the pager once. The wall tab
 * gets a resolved wall id, and the map and photos tabs get the raw category id. A page-change
 * listener hides the keyboard on the map and photos tabs and reports each tab switch to analytics.
 */
package com.zalralor.devpackage.fanwall;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class FanWallActivity extends BaseSocialActivity {

    public static final String TAG = FanWallActivity.class.getName();
    private TabLayout mTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanwall);
        // An empty title from the base activity falls back to the localized fan wall name.
        title = Utils.isEmpty(title) ? getString(R.string.fan_wall) : title;
        configToolBar();

        ViewBuilder.windowBackground(findViewById(R.id.root_view));
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        initAdNetwork();
        requestAd();
        GATrackingHelper.trackScreen(GAScreen.FAN_WALL);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        viewPager.removeAllViews();
        // A limit of 3 exceeds the two other pages, so all three fragments stay alive while
        // swiping and the map does not reload its comments on each visit.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        final String wallTabCaption = getString(R.string.wall).toUpperCase();
        final String mapTabCaption = getString(R.string.map).toUpperCase();
        final String photosTabCaption = getString(R.string.photos).toUpperCase();

        // The app id is the default wall id; a category id replaces it unless it is empty or "0".
        // For example, "0" gives the app id, while "42" gives "42".
        String fanWallId = confMan.getAppId();
        if (!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
            fanWallId = categoryId;
        }

        final CommentsListFragment fragment = CommentsListFragment.newInstance("fanwall", "FanWallViewController", fanWallId, null, false);
        adapter.addFragment(fragment, wallTabCaption);

        // The map tab receives the category id unresolved and applies the same "0"/empty fallback
        // to the app id itself.
        FanWallMapFragment fragmentMaps = FanWallMapFragment.newInstance(categoryId, "FanWallViewController");
        adapter.addFragment(fragmentMaps, mapTabCaption);

        FanWallPhotosFragment fragmentPhotos = FanWallPhotosFragment.newInstance(categoryId, "FanWallViewController");
        adapter.addFragment(fragmentPhotos, photosTabCaption);

        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);

        // The indicator is hidden because selection is shown by the custom tab views; the wall
        // view starts selected because page 0 is displayed first.
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        View v3 = ViewBuilder.setUpTabView(wallTabCaption, null, context);
        v3.setSelected(true);
        mTabLayout.getTabAt(0).setCustomView(v3);

        View v = ViewBuilder.setUpTabView(mapTabCaption, null, context);
        mTabLayout.getTabAt(1).setCustomView(v);

        View v2 = ViewBuilder.setUpTabView(photosTabCaption, null, context);
        mTabLayout.getTabAt(2).setCustomView(v2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                // Pages are identified by comparing the tab text with the three captions, so the
                // titles given to addFragment must stay equal to these uppercased strings.
                String caption = mTabLayout.getTabAt(position).getText().toString();
                if (photosTabCaption.equals(caption)) {
                    // The keyboard is hidden when moving to the map or photos tab, but not when
                    // returning to the wall tab.
                    ViewBuilder.hideSoftKeyboard(getCurrentFocus());
                    GATrackingHelper.trackScreen(GAScreen.FAN_WALL_PHOTOS_TAB);
                } else if (mapTabCaption.equals(caption)) {
                    ViewBuilder.hideSoftKeyboard(getCurrentFocus());
                    GATrackingHelper.trackScreen(GAScreen.FAN_WALL_MAP_TAB);
                } else if (wallTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.FAN_WALL_WALL_TAB);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        mTabLayout.setPadding(0, 0, 0, 0);

    }

    @Override
    public String getController() {
        return null;
    }
}
