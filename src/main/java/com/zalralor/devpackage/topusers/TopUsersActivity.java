/*
 * Shows a four-tab ranking screen with all-time, monthly, weekly and daily tabs, each a
 * TopUsersListFragment created with its own filter resource id and paged by a ViewPager linked to
 * a TabLayout. onCreate sets the layout, records the screen view, sets the toolbar title, wires
 * the help icon, builds the pager and then starts the ad requests. Selecting a page is matched
 * back to a tab caption so the visited tab can be recorded. The help icon's click lands in
 * onClick, which opens TopUsersHelpActivity.
 */
package com.zalralor.devpackage.topusers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class TopUsersActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = TopUsersActivity.class.getName();
    private TabLayout mTabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);
        GATrackingHelper.trackScreen(GAScreen.TOP_USERS);
        ViewBuilder.windowBackground(findViewById(R.id.root_view));
        // An empty inherited title falls back to the top_guys string; a non-empty title is shown
        // upper-cased.
        configToolBar(Utils.isEmpty(title) ? getString(R.string.top_guys) : title.toUpperCase());

        // The activity is the only click listener it registers, so onClick below handles this icon
        // alone.
        addIconToToolBar(R.string.ic_help).setOnClickListener(this);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Must run after mTabLayout is assigned, because setupViewPager links the tabs to the
        // pager.
        setupViewPager(viewPager);
        initAdNetwork();
        requestAd();
    }

    private void setupViewPager(ViewPager viewPager) {
        viewPager.removeAllViews();
        // With four pages and a limit of 3, every other page is within reach of the current one
        // (from page 0, pages 1 to 3), so no tab's fragment is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        final String allTimeTabCaption = getString(R.string.all_time).toUpperCase();
        final String monthlyTabCaption = getString(R.string.monthly).toUpperCase();
        final String weeklyTabCaption = getString(R.string.weekly).toUpperCase();
        final String dailyTabCaption = getString(R.string.daily).toUpperCase();

        // The order of addFragment calls fixes the tab positions 0 to 3 that getTabAt relies on
        // below.
        TopUsersListFragment fragment = TopUsersListFragment.newInstance(R.string.ALL);
        adapter.addFragment(fragment, allTimeTabCaption);

        fragment = TopUsersListFragment.newInstance(R.string.MONTHLY);
        adapter.addFragment(fragment, monthlyTabCaption);

        fragment = TopUsersListFragment.newInstance(R.string.WEEKLY);
        adapter.addFragment(fragment, weeklyTabCaption);

        fragment = TopUsersListFragment.newInstance(R.string.DAILY);
        adapter.addFragment(fragment, dailyTabCaption);

        viewPager.setAdapter(adapter);

        // The listener below compares each tab's text with the captions passed to addFragment, so
        // the two must stay identical.
        mTabLayout.setupWithViewPager(viewPager);
        // The default underline is hidden, so the custom tab views carry the selection look.
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        View tabView = ViewBuilder.setUpTabView(allTimeTabCaption, null, context);
        // The first tab is marked selected up front to match the pager's starting page 0.
        tabView.setSelected(true);
        mTabLayout.getTabAt(0).setCustomView(tabView);

        tabView = ViewBuilder.setUpTabView(monthlyTabCaption, null, context);
        mTabLayout.getTabAt(1).setCustomView(tabView);

        tabView = ViewBuilder.setUpTabView(weeklyTabCaption, null, context);
        mTabLayout.getTabAt(2).setCustomView(tabView);

        tabView = ViewBuilder.setUpTabView(dailyTabCaption, null, context);
        mTabLayout.getTabAt(3).setCustomView(tabView);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Matching is by caption, not index; a tab whose text matches none of the four
                // captions is simply not recorded.
                String caption = mTabLayout.getTabAt(position).getText().toString();

                if (allTimeTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.TOP_GUYS_ALL_TIME_TAB);
                } else if (monthlyTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.TOP_GUYS_MONTHLY_TAB);
                } else if (weeklyTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.TOP_GUYS_WEEKLY_TAB);
                } else if (dailyTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.TOP_GUYS_DAILY_TAB);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTabLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Uses the inherited context field as the source of the intent.
        Intent intent = new Intent(context, TopUsersHelpActivity.class);
        startActivity(intent);
    }

}
