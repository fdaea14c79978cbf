/*
 * Shows one tab of the rankings as a paged list for a single filter. newInstance stores the
 * filter's resource id in the arguments, and onAttach turns it into a key with Keys.get and
 * creates the adapter. onActivityCreated either rebinds the items the instance has retained or
 * fetches page 1. Each fetch goes through DataAccess with this fragment as the callback, and
 * results and errors are applied by runnables posted through handler. Those runnables are switched
 * on and off with the view and attach lifecycle. onLoadMore advances currPage and fetches again.
 */
package com.zalralor.devpackage.topusers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class TopUsersListFragment extends AbstractListFragment {

    public static final String TAG = TopUsersListFragment.class.getName();

    private String filter;
    private TopUsersListAdapter listAdapter;
    /**
     * Accumulates every loaded page and survives activity recreation because the instance is
     * retained.
     */
    private List<DataRow> items = new ArrayList<>();

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            operationRunning(false);
            showErrorLoadingData(false);
        }
    };

    private DataReadyRunnable dataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            TopUsersModel dataModel = (TopUsersModel) data;
            // Page 1 replaces the list and later pages append; for example, 10 rows on page 1 plus
            // 10 on page 2 give 20 items.
            if (currPage == 1) {
                items.clear();
            }

            items.addAll(dataModel.getData());
            listAdapter.setItems(items);

            int count = listAdapter.getCount();
            // The footer is added only on the first successful load, and only when it brought
            // between 9 and 999 rows; a first load of 5 rows gets no footer.
            if (count >= 9 && count < 1000 && !initialized) {
                addLoadMoreFooter();
            }

            onDataLoadedSuccessfully(false);
            operationRunning(false);
            // Set last so that operationRunning(false) just above still hides the first-load
            // spinner; later loads leave the spinner alone.
            initialized = true;
        }
    };

    public static TopUsersListFragment newInstance(int filter) {
        Bundle args = new Bundle();
        args.putInt("filter", filter);
        TopUsersListFragment fragment = new TopUsersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps items, currPage and initialized across recreation, which
        // lets onActivityCreated rebind instead of refetching.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        // dataReady updates the list and adapter, so it is disabled once the view is gone; error
        // stays enabled until detach.
        dataReady.setEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        error.setEnabled(false);
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The int from newInstance is a resource id; Keys.get turns it into the filter value used
        // in the request URL.
        filter = Keys.get(extras.getInt("filter"));
        listAdapter = new TopUsersListAdapter(getActivity());
        setListAdapter(listAdapter);
        error.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Pull-to-refresh is turned off for this list; more rows come only through load-more.
        root.findViewById(R.id.swipe_refresh_layout).setEnabled(false);

        dataReady.setEnabled(true);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv = getListView();
        ViewBuilder.listView(lv, listAdapter, null);
        // When the list has already loaded, the retained items are rebound and no request is sent.
        if (initialized) {
            listAdapter.setItems(items);
        } else {
            getTopUsers();
        }
    }

    private void getTopUsers() {
        operationRunning(true);
        // The URL carries both the filter and the current page, so onLoadMore only has to bump
        // currPage.
        serviceUrl = confMan.getTopUsersUrl(filter, currPage);
        DataAccess.newInstance().getData(serviceUrl, AppSections.TOP_USERS,
                this);
    }

    @Override
    protected void onLoadMore() {
        currPage++;
        getTopUsers();
    }

    @Override
    protected String getShareType() {
        return "";
    }

    private void operationRunning(boolean running) {
        if (!initialized) {
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDataError(Exception e) {
        // A Zero Records message means the end of the list was reached.
        if (e.getMessage() != null && e.getMessage().equals("Zero Records")) {
            zeroRecords = true;
        } else if (currPage > 1) {
            // The failed page is asked for again by the next load-more.
            currPage--;
        }
        // Invoke runnable either way to handle UI updates
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        // The payload is stored on the runnable before posting, and execute reads it back as data.
        dataReady.setData(data);
        handler.post(dataReady);
    }
}
