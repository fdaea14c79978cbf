/*
 * Shows a list of tour or session rows, grouped under long-date headers, in a RecyclerView whose
 * headers stay pinned while scrolling. Type 2 means saved events: the id string saved under
 * "myEvents" drives a fresh fetch, and the reply comes back through onDataReady. Other types take
 * rows from the host activity's tour data model. Each path ends in the dataReady runnable. It
 * refills the shared items list, hands that list to the adapter, and shows the empty view when
 * there is nothing to list. dataReady and error are switched on in onCreateView and off in
 * onDestroyView, around the life of the view.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter calls onChildClick on this fragment when a row is tapped.
 */
public class EventsSessionsListFragment extends AbstractFragment implements EventsSessionsListAdapter.OnChildClickInterface {
    public static final String TAG = EventsSessionsListFragment.class.getName();

    private RelativeLayout emptyView;
    /**
     * 2 selects saved-events mode; any other value is passed to getToursByType as the filter.
     */
    private int type;
    /**
     * The id string read from the "myEvents" preference each time getTours runs in type 2 mode.
     */
    private String myEventIds;

    /**
     * The one list object handed to the adapter; dataReady and error clear and refill it in place,
     * never replace it.
     */
    ArrayList items = new ArrayList();

    private EventsSessionsListAdapter listAdapter;

    public EventsSessionsListFragment() {
    }

    /**
     * The type is boxed into the arguments through putSerializable, and onAttach reads it back
     * with getInt.
     */
    public static EventsSessionsListFragment newInstance(String categoryId, int type) {
        EventsSessionsListFragment f = new EventsSessionsListFragment();

        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putSerializable("mCategoryId", categoryId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        // extras comes from the base fragment; when it is absent, type stays 0, so the
        // activity-model branch of getTours runs.
        if (extras != null) {
            type = extras.getInt("type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance, and so items, type and initialized, across configuration changes;
        // it is set before super.onCreate runs.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        commentType = "show";
        detailController = "SessionsDetailViewController";
        // Loading starts here, after the activity exists, because the non-saved branch reads the
        // activity's data model.
        getTours();
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        view = li.inflate(R.layout.fragment_sessions_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ViewBuilder.recyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        listAdapter = new EventsSessionsListAdapter(this);
        recyclerView.setAdapter(listAdapter);


        // The decoration caches header views, so the observer below clears that cache whenever the
        // adapter reports a full data change.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(listAdapter);
        recyclerView.addItemDecoration(headersDecor);

        listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        // progress must be found before operationRunning, which does nothing while progress is
        // null.
        progress = (RelativeLayout) view.findViewById(R.id.progress_component_large);
        operationRunning(false);

        dataReady.setEnabled(true);
        error.setEnabled(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroyView();
    }

    protected void getTours() {
        // emptyView stays null until showEmptyView first builds it, so a reload only hides it if
        // it was built.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        operationRunning(true);

        if (type == 2) {
            myEventIds = prefMan.getString("myEvents", "");

            // With no saved ids there is nothing to fetch, so dataReady runs at once with no data
            // instead of being posted.
            if (Utils.isEmpty(myEventIds)) {
                dataReady.setData(null);
                dataReady.run();
            } else {
                serviceUrl = confMan.getMyToursUrl(myEventIds);
                // The fragment is passed as the callback, so the response lands in onDataReady or
                // onDataError.
                DataAccess.newInstance().getFreshData(serviceUrl, AppSections.SESSIONS, this, null);
            }
        } else {
            if (getActivity() == null) {
                return;
            }

            if (((EventsListActivity) getActivity()).getTourDataModel() == null) {
                // the ready callback expects a list, so hand it an empty one
                dataReady.setData(new ArrayList<DayEvents>());
                // Posted through the handler rather than run directly, so the adapter update
                // happens in a later message.
                handler.post(dataReady);
            } else {
                // Rows are filtered by type first, then grouped by their K_LONGDATE value for the
                // sticky headers.
                List<DataRow> sessions = ((EventsListActivity) getActivity()).getTourDataModel()
                        .getToursByType(type);

                List dataItems = ((EventsSessionsListActivity) getActivity()).getTourDataModel()
                        .buildGroupedData(R.string.K_LONGDATE, sessions);

                dataReady.setData(dataItems);
                handler.post(dataReady);
            }
        }
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object pendingData) {
        // The network reply is treated as an EventModel, and its rows are grouped exactly like the
        // local path.
        EventModel data = (EventModel) pendingData;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        List dataItems = ((EventsSessionsListActivity) activity).getTourDataModel()
                .buildGroupedData(R.string.K_LONGDATE, data.getData());

        dataReady.setData(dataItems);
        handler.post(dataReady);
    }

    /**
     * Built once and reused; the title text depends on type, and only type 2 makes the body line
     * visible with its own text.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = (RelativeLayout) view.findViewById(R.id.container);
            int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setTextColor(altColor);
            if (type == 2) {
                tv.setText(getString(R.string.empty_my_events_title));
            } else {
                tv.setText(getString(R.string.no_results));
            }

            tv = (TextView) view.findViewById(R.id.body);
            tv.setTextColor(altColor);
            if (type == 2) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.empty_my_events_body));
            }
            tv = (TextView) view.findViewById(R.id.icon_tv);
            tv.setText(R.string.ic_calendar);
            tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            tv.setTypeface(FontIcon.iconTypeface);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void deleteMyEvent(String itemId) {
        // Removes itemId from the id string, lets an EventsListActivity host update its own ids,
        // then reloads the list.
        myEventIds = EventGoingFragment.withoutEventId(myEventIds, itemId);

        if (getActivity() instanceof EventsListActivity) {
            ((EventsListActivity) getActivity()).updateEventIds();
        }

        getTours();
    }

    @Override
    protected String getShareType() {
        return "show";
    }

    @Override
    public void onChildClick(DataRow row) {
        // The row itself travels as "eventItem", and the city goes in as the title; the request
        // code 9876 sends the result to the activity's onActivityResult.
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("guid", row.getValue(R.string.K_GUID));
        intent.putExtra("title", row.getValue(R.string.K_CITY));
        intent.putExtra("initiator", AppSections.SESSIONS);
        intent.putExtra("eventItem", row);
        getActivity().startActivityForResult(intent, 9876);
    }

    private void operationRunning(boolean running) {
        if (getActivity() != null && progress != null) {
            if (!running) {
                progress.setVisibility(View.GONE);
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
            } else {
                // Before the first load finishes, the large overlay shows; after that, the small
                // indeterminate bar in the title is used so the list stays visible.
                if (initialized) {
                    getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Setting initialized here means every later load uses the small progress bar.
     */
    private DataReadyRunnable dataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            List<DayEvents> items = (List<DayEvents>)data ;
            EventsSessionsListFragment.this.items.clear();
            if (!Utils.isEmpty(items)) {
                EventsSessionsListFragment.this.items.addAll(items);
            } else {
                showEmptyView();
            }
            listAdapter.setItems(EventsSessionsListFragment.this.items);
            operationRunning(false);
            initialized = true;
        }
    };


    /**
     * On failure the list is emptied and the empty view is shown in place of stale rows.
     */
    public StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            operationRunning(false);
            items.clear();
            listAdapter.setItems(items);
            showEmptyView();
        }
    };
}
