/*
 * Shows a category's events as tabbed lists in a ViewPager, built after a single asynchronous tour
 * fetch. onCreate wires the views, injects mSubject and subscribes to sort events, then getTours
 * starts the fetch. onDataReady hands the result to the showsReady runnable on the handler, which
 * stores the EventModel, builds the tabs and sets initialized. The sort subscriptions,
 * refreshMyTours and onActivityResult reach fragments through the ViewPager's TabPagerAdapter, and
 * the last two act on the page at index totalTabCount - 1. Subclasses change the list type through
 * createListFragment.
 */
package com.zalralor.devpackage.events;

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
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import javax.inject.Inject;

import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

public class EventsListActivity extends BaseActivity {
    public static final String TAG = EventsListActivity.class.getName();
    /**
     * These codes are also the result codes filtered on mSubject; SORT_TYPE_DATE_DESC is never
     * filtered as an event, only passed to the past tab's fragment.
     */
    public static final int SORT_TYPE_DATE      = 0;
    public static final int SORT_TYPE_AZ        = 1;
    public static final int SORT_TYPE_DATE_DESC = 2;
    
    /**
     * Checked in onActivityResult; a RESULT_OK reply with an "itemId" extra removes that event
     * from the last tab's list.
     */
    public static final int REQUEST_CODE_CANCEL_GOING = 9876;


    protected RelativeLayout progress;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected int totalTabCount;
    private EventModel dataModel;
    /**
     * Snapshot of the "myEvents" preference; onResume compares it with the current value to decide
     * whether to reload the last tab.
     */
    private String myEventIds;
    private TabLayout mTabLayout;
    /**
     * Set in setupViewPager; stays -1 when there is no past tab, so no page matches it during a
     * date sort.
     */
    private int mPastTabIndex = -1;

    @Inject Subject<EventResult, EventResult> mSubject;
    private CompositeSubscription mSubs = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);

        GATrackingHelper.trackScreen(GAScreen.EVENT);
        
        // title is inherited; a preset non-empty value is kept, otherwise the events string is
        // used.
        title = Utils.isEmpty(title) ? getString(R.string.events) : title;
        configToolBar(title);

		// The sort icon is added only for this class itself; the sessions subclass gets no icon,
		// though it still registers the sort subscriptions below.
		if(!(this instanceof EventsSessionsListActivity)) {
			addFontIconToToolBar(R.string.ic_sort).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    SortTypeAlertDialog.newInstance().show(getSupportFragmentManager(), "");
				}
			});
		}

        // Read here so onResume has a value to compare against.
        myEventIds = prefMan.getString("myEvents", "");

        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        ((App) getApplication()).getComponent().inject(this);

        // Date sort orders every simple list page ascending except the past tab, which goes
        // descending. Example: with past at index 0 and my events at index 1, page 0 gets
        // SORT_TYPE_DATE_DESC and page 1 gets SORT_TYPE_DATE.
        mSubs.add(
                mSubject
                        .filter(event -> event.getResultCode() == SORT_TYPE_DATE)
                        .subscribe(event -> {

                            // The adapter is only set once tour data arrives, so a sort event
                            // before then is ignored.
                            if (viewPager.getAdapter() == null) {
                                return;
                            }
                            // Pages that are not EventsSimpleListFragment, such as session lists,
                            // are left unsorted.
                            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                                if (((TabPagerAdapter) viewPager.getAdapter()).getItem(i) instanceof EventsSimpleListFragment) {
                                    ((EventsSimpleListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(i))
                                            .sort(i == mPastTabIndex ? SORT_TYPE_DATE_DESC : SORT_TYPE_DATE);
                                }
                            }

                        })
        );

        // A-Z sort applies the same order to every simple list page, past tab included.
        mSubs.add(
                mSubject
                        .filter(event -> event.getResultCode() == SORT_TYPE_AZ)
                        .subscribe(event -> {
                            if (viewPager.getAdapter() == null) {
                                return;
                            }

                            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                                if (((TabPagerAdapter) viewPager.getAdapter()).getItem(i) instanceof EventsSimpleListFragment) {
                                    ((EventsSimpleListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(i))
                                            .sort(SORT_TYPE_AZ);
                                }
                            }

                        })
        );

        initAdNetwork();
        getTours();
    }

    
    /**
     * Shows the spinner and requests the tour URL for categoryId; the answer arrives through
     * onDataReady or onDataError, which both lead to the spinner being hidden via the handler.
     */
    protected void getTours() {
        progress.setVisibility(View.VISIBLE);

        serviceUrl = confMan.getToursUrl(categoryId);

        DataAccess.newInstance().getData(serviceUrl, AppSections.TOUR, this);
    }


    /**
     * Casts the last page to EventsSimpleListFragment, which is why the sessions subclass
     * overrides this with its own fragment type. It is called from onResume only after
     * initialized, when the adapter exists.
     */
    protected void refreshMyTours() {
        // Reload the events of the last tab
        final EventsSimpleListFragment adapter =
                (EventsSimpleListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount -1);
        adapter.getTours();
    }

    
    public EventModel getTourDataModel() {
        return dataModel;
    }
    

    /**
     * Builds up to three tabs in fixed order (upcoming, past, my events), each only if its
     * condition holds, so indices shift. Example: no future shows, past shows and social enabled
     * gives past at 0, my events at 1 and totalTabCount 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPager.removeAllViews();
        viewPager.setOffscreenPageLimit(3);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        final String upcomingTabCaption = getString(R.string.upcoming_shows).toUpperCase();
        final String pastTabCaption = getString(R.string.past_shows).toUpperCase();
        final String myEventsTabCaption = getString(R.string.my_events).toUpperCase();

        // These conditions must match the ones further down, since custom views are attached by
        // counting tabs in the same order.
        if (dataModel.hasFutureShows()) {
            adapter.addFragment(createListFragment(categoryId, 1), upcomingTabCaption);
        }
        
        if (dataModel.hasPastShows()) {
            adapter.addFragment(createListFragment(categoryId, SORT_TYPE_DATE), pastTabCaption);
        }

        if (confMan.isSocialEnabled()) {
            adapter.addFragment(createListFragment(categoryId, 2), myEventsTabCaption);
        }

        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);

        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        // Index of the next tab to decorate; the first tab created is the one marked selected.
        int tabCount = 0;

        if (dataModel.hasFutureShows()) {
            final View tabView1 = ViewBuilder.setUpTabView(upcomingTabCaption, null, context);
            tabView1.setSelected(true);
            mTabLayout.getTabAt(tabCount).setCustomView(tabView1);
            tabCount++;
        }

        if (dataModel.hasPastShows()) {
            final View tabView2 = ViewBuilder.setUpTabView(pastTabCaption, null, context);
            if (tabCount == 0) {
                tabView2.setSelected(true);
            }
            mPastTabIndex = tabCount;
            mTabLayout.getTabAt(tabCount).setCustomView(tabView2);
            tabCount++;
        }

        if (confMan.isSocialEnabled()) {
            final View tabView3 = ViewBuilder.setUpTabView(myEventsTabCaption, null, context);
            mTabLayout.getTabAt(tabCount).setCustomView(tabView3);
            tabCount++;
        }

        totalTabCount = tabCount;

        // With one tab or none the tab strip is hidden.
        if (totalTabCount <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        // track the selected tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Matches on caption text rather than position because positions depend on which
                // tabs exist.
                String caption = mTabLayout.getTabAt(position).getText().toString();
                if (upcomingTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.EVENTS_UPCOMING_TAB);
                } else if (pastTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.EVENTS_PAST_TAB);
                } else if (myEventsTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.EVENTS_MY_EVENTS_TAB);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mTabLayout.setPadding(0, 0, 0, 0);

        requestAd();
    }


    /**
     * Hook for the tab list type; the sessions subclass returns EventsSessionsListFragment here.
     */
    protected Fragment createListFragment(String categoryId, int showTypeId) {
        return EventsSimpleListFragment.newInstance(categoryId, showTypeId);
    }

    
    @Override
    protected void onResume() {
        super.onResume();

        final String newMyEventIds = prefMan.getString("myEvents", "");
        final boolean isMyEventsChanged = !newMyEventIds.equals(myEventIds);

        // initialized is set only once the tabs are built, so the reload never runs without an
        // adapter; the snapshot is updated only in that case too, so a change seen before data
        // arrives is still detected on a later resume.
        if (initialized && isMyEventsChanged) {
            myEventIds = newMyEventIds;
            refreshMyTours();
        }
    }

    
    /**
     * Resyncing the snapshot means the next onResume sees no difference and skips refreshMyTours.
     */
    public void updateEventIds() {
        myEventIds = prefMan.getString("myEvents", "");
    }

    
    @Override
    protected void onDestroy() {
        // Both runnables may still be queued on handler; they are disabled before the
        // subscriptions are released and the activity is torn down.
        showsReady.setEnabled(false);
        hideProgress.setEnabled(false);

        mSubs.unsubscribe();
        super.onDestroy();
    }


    @Override
    public void onDataError(Exception ex) {
        // On error only the spinner is hidden; no tabs are built and initialized stays false, so
        // onResume never reloads.
        handler.post(hideProgress);
    }


    @Override
    public void onDataReady(Object data) {
        // The data rides on the runnable and is read in execute when the handler runs it.
        showsReady.setData(data);
        handler.post(showsReady);
    }


    private DataReadyRunnable showsReady = new DataReadyRunnable() {
        public void execute() {
            // Assumes the TOUR section delivers an EventModel.
            dataModel = ((EventModel) data);
            setupViewPager(viewPager);
            handler.postAtTime(hideProgress, 1500);

            // Set last, after the adapter exists; onResume depends on this order.
            initialized = true;
        }
    };


    private StateCheckRunnable hideProgress = new StateCheckRunnable() {
        public void execute() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CANCEL_GOING:
                if (resultCode == RESULT_OK) {
                    // The last tab is taken as the list to update; both fragment types are handled
                    // so the sessions subclass is covered too.
                    final Fragment adapter =
                            ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount - 1);

                    if (adapter instanceof EventsSimpleListFragment) {
                        ((EventsSimpleListFragment) adapter).deleteMyEvent(data.getStringExtra("itemId"));
                    } else if (adapter instanceof EventsSessionsListFragment) {
                        ((EventsSessionsListFragment) adapter).deleteMyEvent(data.getStringExtra("itemId"));
                    }
                }
                break;
        }
    }

}
