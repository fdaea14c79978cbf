/*
 * Screen with two tabs, a players list and a coaches list, paged by a ViewPager. onCreate inflates
 * the layout, binds views and strings, styles the root and then builds the pager, in that order,
 * because the pager setup reads the bound fields. createPresenter gets the application component,
 * stores it in component and asks it for the presenter. injectDependencies reads that same field,
 * so it relies on createPresenter having run first.
 */
package com.zalralor.devpackage.roster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragment;
import com.zalralor.devpackage.roster.player.list.PlayersListFragment;
import com.zalralor.framework.BaseMvpActivity;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;

/**
 * Class for Staff List Activity
 *
 * @see BaseMvpActivity
 */
public class StaffListActivity extends BaseMvpActivity<BaseMvpView, BaseMvpPresenter<BaseMvpView>> implements
        BaseMvpView {

    @BindView(R.id.layout_root)
    LinearLayout mLayoutRoot;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindString(R.string.roster_players)
    String mPlayersValue;
    @BindString(R.string.roster_coaches)
    String mCoachesValue;


    /**
     * Starts the screen with no extras, since the screen needs no input.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, StaffListActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);
        // The bound fields stay null until this call, so it must come before the styling and pager
        // setup below.
        ButterKnife.bind(this);
        ViewBuilder.backgroundStyle(mLayoutRoot);
        setupViewPager();
    }

    /**
     * Setup viewPager
     */
    private void setupViewPager() {
        mViewPager.removeAllViews();
        // A limit of 3 is more than the two pages here, so both list fragments stay alive while
        // switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adpter = new TabPagerAdapter(getSupportFragmentManager());
        // The titles are uppercased once and reused for the adapter pages and the custom tab
        // views, so both show the same text.
        String playerTitle = mPlayersValue.toUpperCase();
        String coachesTitle = mCoachesValue.toUpperCase();
        // Fragments
        adpter.addFragment(PlayersListFragment.newInstance(), playerTitle);
        adpter.addFragment(CoachesListFragment.newInstance(), coachesTitle);
        // Viewpager
        mViewPager.setAdapter(adpter);
        // This builds one tab per adapter page. getTabAt(0) and getTabAt(1) below are non-null
        // only because exactly two fragments were added, players first.
        mTabLayout.setupWithViewPager(mViewPager);
        // A transparent indicator hides the underline, so the custom tab views' selected state is
        // the only selection cue.
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        View customTitle = ViewBuilder.setUpTabView(playerTitle, null, this);
        // The first tab is the initial page, so its custom view is marked selected by hand.
        customTitle.setSelected(true);
        mTabLayout.getTabAt(0).setCustomView(customTitle);
        customTitle = ViewBuilder.setUpTabView(coachesTitle, null, this);
        mTabLayout.getTabAt(1).setCustomView(customTitle);
        mTabLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void injectDependencies() {
        component.inject(this);
    }

    @NonNull
    @Override
    public BaseMvpPresenter<BaseMvpView> createPresenter() {
        // This assigns component here, which injectDependencies depends on.
        component = ((App) getApplicationContext()).getComponent();
        return component.staffListPresenter();
    }
}
