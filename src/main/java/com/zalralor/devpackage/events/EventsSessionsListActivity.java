/*
 * The same tabbed events screen as EventsListActivity, but every tab holds an
 * EventsSessionsListFragment, and the base onCreate omits the sort icon for this class.
 */
package com.zalralor.devpackage.events;

import android.support.v4.app.Fragment;

import com.zalralor.framework.TabPagerAdapter;

public class EventsSessionsListActivity extends EventsListActivity {
    public static final String TAG = EventsSessionsListActivity.class.getName();

    @Override
    protected Fragment createListFragment(String categoryId, int showTypeId) {
        return EventsSessionsListFragment.newInstance(categoryId, showTypeId);
    }

    /**
     * Overridden because the base version casts the last tab to EventsSimpleListFragment.
     */
    @Override
    protected void refreshMyTours() {
        // Reload the events of the last tab
        final EventsSessionsListFragment adapter =
                (EventsSessionsListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount -1);
        adapter.getTours();
    }


}
