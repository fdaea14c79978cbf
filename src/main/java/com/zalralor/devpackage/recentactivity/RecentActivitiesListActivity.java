/*
 * Shows recent activity in tabs: "official" is always present, and "users" is added only when the
 * loaded model reports user activity. onCreate shows a progress view and requests data; DataAccess
 * answers through onDataReady, which posts a DataRunnable to handler. The first result builds the
 * ViewPager. Later results carry a bundle with a fragment position and a refresh flag, and only
 * that fragment rereads the shared mDataModel. Fragments reach the model through
 * getRecentActivityModel, and they ask for reloads through getRecentActivityData.
 */
package com.zalralor.devpackage.recentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.ViewBuilder;

public class RecentActivitiesListActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = RecentActivitiesListActivity.class.getName();

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private RecentActivityModel mDataModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);
        GATrackingHelper.trackScreen(GAScreen.ACTIVITY);

        configToolBar(getString(R.string.recent_activity));
        // The help icon appears only when social features are enabled; its clicks go to onClick,
        // which opens the help screen.
        if (confMan.isSocialEnabled()) {
            addIconToToolBar(R.string.ic_help).setOnClickListener(this);
        }
        ViewBuilder.windowBackground(findViewById(R.id.root_view));

        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);

        initAdNetwork();

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // Position -1 sends no bundle, so the first result only builds the pager and is not routed
        // to a fragment.
        getRecentActivityData(-1, false);
    }

    public int getActiveFragmentPosition() {
        return mTabLayout.getSelectedTabPosition();
    }

    private void setupViewPager(ViewPager viewPager) {
        viewPager.removeAllViews();
        // A limit of 3 is more than the at most two tabs need, so both fragments stay alive when
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        String officialTabCaption = getString(R.string.official).toUpperCase();
        String userTabCaption = getString(R.string.user).toUpperCase();

        // These type strings must match the ones RecentActivityListFragment checks to pick its
        // adapter.
        RecentActivityListFragment fragment = RecentActivityListFragment.newInstance("official");
        adapter.addFragment(fragment, officialTabCaption);

        if (mDataModel.hasUserActivity()) {
            fragment = RecentActivityListFragment.newInstance("users");
            adapter.addFragment(fragment, userTabCaption);
        }

        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);

        // The indicator is hidden because each tab gets a custom view below.
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        View tab0 = ViewBuilder.setUpTabView(officialTabCaption, null, context);
        tab0.setSelected(true);
        mTabLayout.getTabAt(0).setCustomView(tab0);

        if (mDataModel.hasUserActivity()) {
            View tab1 = ViewBuilder.setUpTabView(userTabCaption, null, context);
            mTabLayout.getTabAt(1).setCustomView(tab1);
        } else {
            // With only the official tab, the tab strip is hidden and the single page fills the
            // screen.
            mTabLayout.setVisibility(View.GONE);
        }

        mTabLayout.setPadding(0, 0, 0, 0);

        requestAd();
    }

    /**
     * A fragmentPos other than -1 packs the position and refresh flag into a bundle. That bundle
     * comes back as arg in onDataReady and ends up in refreshData. isFresh selects getFreshData
     * over getData.
     */
    void getRecentActivityData(int fragmentPos, boolean isFresh) {
        Bundle bundle = null;
        if (fragmentPos != -1) {
            bundle = new Bundle();
            bundle.putInt("FRAGMENT_POSITION_KEY", fragmentPos);
            bundle.putBoolean("ON_REFRESH_KEY", isFresh);
        }

        // serviceUrl is an inherited field reassigned on each request.
        serviceUrl = confMan.getRecentActivityUrl();

        if (isFresh) {
            DataAccess.newInstance().getFreshData(serviceUrl, AppSections.RECENT_ACTIVITY, this, bundle);
        } else {
            DataAccess.newInstance().getData(serviceUrl, AppSections.RECENT_ACTIVITY, this, bundle);
        }
    }

    RecentActivityModel getRecentActivityModel() {
        return mDataModel;
    }

    /**
     *
     * @see com.zalralor.framework.BaseActivity#onDataReady(java.lang.Object)
     */
    @Override
    public void onDataReady(Object data) {
        // The one-argument callback carries no arg, so it never triggers a per-fragment refresh.
        onDataReady(data, null, null);
    }

    @Override
    public void onDataReady(Object data, String type, Object arg) {
        Bundle bundle = null;
        // Only a Bundle arg is kept; any other value is treated as no bundle.
        if (arg != null && arg instanceof Bundle) {
            bundle = (Bundle)arg;
        }
        // The latest runnable is kept so onDestroy can disable it; posting to handler defers the
        // view work to that handler's thread.
        dataReady = new DataRunnable(bundle);
        dataReady.setData(data);
        handler.post(dataReady);
    }

    /**
     * The bundle's position indexes the pager adapter's fragments, and only a
     * RecentActivityListFragment is refreshed.
     */
    private void refreshData(Bundle bundle) {
        Fragment fragment = ((TabPagerAdapter) mViewPager.getAdapter())
                                .getItem(bundle.getInt("FRAGMENT_POSITION_KEY"));
        if (fragment instanceof RecentActivityListFragment) {
            ((RecentActivityListFragment) fragment).refreshData(bundle.getBoolean("ON_REFRESH_KEY"));
        }
    }

    private class DataRunnable extends DataReadyRunnable {
        Bundle bundle = null;
        DataRunnable(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void execute() {
            // The model is replaced on every delivery, so fragments reading getRecentActivityModel
            // see the newest data.
            mDataModel = (RecentActivityModel) data;
            // The pager is built only on the first delivery. Later deliveries without a bundle
            // just replace the model and hide the progress view.
            if (!initialized) {
                setupViewPager(mViewPager);
            } else {
                if (bundle != null) {
                    refreshData(bundle);
                }
            }
            progress.setVisibility(View.GONE);
            initialized = true;
        }
    }

    /**
     * volatile makes the latest assignment from onDataReady visible to onDestroy on any thread.
     */
    private volatile DataRunnable dataReady;

    @Override
    protected void onDestroy() {
        // Stays null if no data ever arrived, in which case there is nothing to disable.
        if (dataReady != null) {
            dataReady.setEnabled(false);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, RecentActivityHelpActivity.class);
        startActivity(intent);
    }
}
