/*
 * List fragment for one tab of RecentActivitiesListActivity. Its "type" argument picks the adapter
 * and the rows read from the activity's shared model. It fetches nothing itself: refreshData reads
 * the model the activity already holds. A pull-to-refresh asks the activity to reload, and the
 * activity calls refreshData back once data arrives.
 */
package com.zalralor.devpackage.recentactivity;

import android.app.Activity;
import android.os.Bundle;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class RecentActivityListFragment extends AbstractListFragment {
    public static final String TAG = RecentActivityListFragment.class.getName();

    private AbstractListAdapter listAdapter;
    private List<DataRow> dataRows = new ArrayList<>();

    private String type;

    public static RecentActivityListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        RecentActivityListFragment fragment = new RecentActivityListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (extras != null) {
            type = extras.getString("type");
        }

        // Only "official" and "users" create an adapter; any other type leaves listAdapter null.
        if (type != null) {
            if (type.equals("official")) {
                listAdapter = new RecentActivityOfficialListAdapter(getActivity());
            } else if (type.equals("users")) {
                listAdapter = new RecentActivityUserListAdapter(getActivity());
            }

            setListAdapter(listAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        // The users list is laid out with dividers and every other type without.
        if (type != null && type.equals("users")) {
            ViewBuilder.listView(getListView(), listAdapter, null);
        } else {
            ViewBuilder.listViewWithoutDivider(getListView(), listAdapter, null);
        }
        // Safe to read the model here because the activity builds its pager only after mDataModel
        // is set.
        refreshData(true);
    }

    public void refreshData(boolean onRefresh) {
        // Assumes the host is RecentActivitiesListActivity; the type selects which rows of the
        // shared model this tab shows.
        dataRows = ((RecentActivitiesListActivity)getActivity()).getRecentActivityModel()
                                                                .getRecentActivity(type);
        listAdapter.setItems(dataRows);
        onDataLoadedSuccessfully(onRefresh);
        initialized = true;
    }

    @Override
    protected void onRefreshData() {
        // Passing true requests fresh data and sends this tab's position along, so the activity
        // routes the result back to this fragment.
        if (getActivity() instanceof RecentActivitiesListActivity) {
            ((RecentActivitiesListActivity)getActivity()).getRecentActivityData(fragmentPos, true);
        }
    }
}
