/*
 * Shows a list of event rows in a RecyclerView and lets the user sort them, open one in a detail
 * screen, or remove one from a saved list. getTours picks the source by type: type 2 reads saved
 * ids from preferences and fetches matching rows from a service, and any other type reads rows
 * from the hosting EventsListActivity's data model. Each path hands its list to the toursReady
 * runnable, which stores it in tours and pushes it to the adapter. The layout must be inflated and
 * the adapter created before that runnable fires, so loading starts at the end of
 * onActivityCreated. sort, showTourDetail and onContextItemSelected all work on the same tours
 * list the adapter shows.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventsSimpleListFragment extends AbstractFragment
    implements EventsSimpleListAdapter.ItemClickListener {
    public static final String TAG = EventsSimpleListFragment.class.getName();

    private EventsSimpleListAdapter listAdapter;
    /**
     * Shared by the adapter, sort and the click handlers; it is replaced by toursReady whenever
     * new data arrives, so positions refer to the latest load.
     */
    private List<DataRow> tours = new ArrayList<>();
    private String myEventIds;
    /**
     * Selects the data source in getTours; 2 means the saved-events list, any other value is
     * passed to the activity's model as a filter.
     */
    private int type;
    private RelativeLayout emptyView;

    /**
     * Common end point for every load path: it updates tours, hides progress and refreshes the
     * adapter, so listAdapter must already exist when it runs.
     */
    private DataReadyRunnable toursReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // Both null and an empty list land here, which is how getTours signals that there are
            // no saved ids.
            if(Utils.isEmpty((List) data)) {
                tours.clear();
                showEmptyView();
            }
            else {
                // The received list becomes the adapter's backing list, so later sorts reorder it
                // in place.
                tours = (List<DataRow>) data;
            }
            operationRunning(false);
            listAdapter.setItems(tours);

            // After the first load, operationRunning uses the title bar spinner instead of the
            // full-size progress view.
            EventsSimpleListFragment.this.initialized = true;
        }
    };

    /**
     * Stores type and category id in the arguments bundle; type is read back in onAttach.
     */
    public static EventsSimpleListFragment newInstance(String categoryId, int type) {
        EventsSimpleListFragment fragment = new EventsSimpleListFragment();

        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putSerializable("mCategoryId", categoryId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // extras comes from the base class; type keeps its default of 0 when it is null.
        if(extras != null) {
            type = extras.getInt("type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps tours, type and myEventIds across configuration changes.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Disabled with the view and enabled again in onCreateView, tying the runnable to the
        // current view's lifetime.
        toursReady.setEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        ViewBuilder.recyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The fragment is the adapter's click listener, so row clicks arrive in showTourDetail.
        listAdapter = new EventsSimpleListAdapter(this);
        recyclerView.setAdapter(listAdapter);

        detailController = "TourBusDetailViewController";
        commentType = "show";

        // Runs last, after the adapter exists, because toursReady calls listAdapter.setItems.
        getTours();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_empty_view, container, false);

        progress = (RelativeLayout) view.findViewById(R.id.progress_component_large);
        operationRunning(false);

        toursReady.setEnabled(true);

        return view;
    }

    /**
     * Also used to reload after deleteMyEvent; it first hides any empty view left by a previous
     * empty result.
     */
    protected void getTours() {
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        // type 2 lists the user's saved events, loaded by id from the server
        if(type == 2) {
            myEventIds = prefMan.getString("myEvents","");
            if(Utils.isEmpty(myEventIds)) {
                // No ids means nothing to fetch, so the runnable runs at once on the calling
                // thread with null data, which leads to the empty view.
                toursReady.setData(null);
                toursReady.run();
            }
            else {
                // The saved ids go into the request URL; the result comes back through onDataReady
                // or onDataError.
                serviceUrl = confMan.getMyToursUrl(myEventIds);
                DataAccess.newInstance().getFreshData(serviceUrl, AppSections.TOUR, this, null);
            }
        }
        else {
            List<DataRow> tours = ((EventsListActivity) getActivity()).getTourDataModel().getToursByType(type);
            toursReady.setData(tours);

            // Posted through the handler rather than run directly, so the list is applied in a
            // later message-loop pass.
            handler.post(toursReady);
        }
    }

    /**
     * Sorts tours in place and redraws; sortType values other than 0, 1 and 2 do nothing.
     */
    public void sort(int sortType) {
        if(listAdapter != null && tours != null) {
            switch (sortType) {
                // Oldest first, by parsed timestamp.
                case 0:
                    Collections.sort(tours, new Comparator<DataRow>() {
                        @Override
                        public int compare(DataRow lhs, DataRow rhs) {
                            return DateUtil.getDateFromDateStr(lhs.getValue(R.string.K_TIMESTAMP))
                                    .compareTo(DateUtil.getDateFromDateStr(rhs.getValue(R.string.K_TIMESTAMP)));
                        }
                    });
                    listAdapter.notifyDataSetChanged();
                    break;

                case 1:
                    Collections.sort(tours, new Comparator<DataRow>() {
                        @Override
                        public int compare(DataRow lhs, DataRow rhs) {
                            // The key joins title, city and state, with an empty title treated as
                            // "", so a row titled Tour in Austin, TX sorts by "TourAustinTX" and
                            // an untitled one by "AustinTX".
                            final String lhsTitle = (TextUtils.isEmpty(lhs.getValue(R.string.K_TITLE)) ? "": lhs.getValue(R.string.K_TITLE)) + lhs.getValue(R.string.K_CITY) + lhs.getValue(R.string.K_STATE);
                            final String rhsTitle = (TextUtils.isEmpty(rhs.getValue(R.string.K_TITLE)) ? "": rhs.getValue(R.string.K_TITLE)) + rhs.getValue(R.string.K_CITY) + rhs.getValue(R.string.K_STATE);
                            return lhsTitle.compareTo(rhsTitle);
                        }
                    });
                    listAdapter.notifyDataSetChanged();
                    break;

                // Newest first: the same comparison as case 0 with the operands swapped.
                case 2:
                    Collections.sort(tours, new Comparator<DataRow>() {
                        @Override
                        public int compare(DataRow lhs, DataRow rhs) {
                            return DateUtil.getDateFromDateStr(rhs.getValue(R.string.K_TIMESTAMP))
                                    .compareTo(DateUtil.getDateFromDateStr(lhs.getValue(R.string.K_TIMESTAMP)));
                        }
                    });
                    listAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDataReady(Object data) {
        // The service result for AppSections.TOUR is cast to EventModel; its rows go through the
        // same runnable as the other paths.
        EventModel dataModel = (EventModel) data;
        final List<DataRow> tours = dataModel.getData();

        toursReady.setData(tours);
        handler.post(toursReady);
    }

    @Override
    public void onDataError(Exception e) {
        // On a failed fetch only the progress is hidden; the current list stays as it is.
        handler.post(hideProgress);
    }

    @Override
    public void showTourDetail(final int position) {
        // The position indexes tours, so it must match what the adapter currently shows.
        DataRow row = tours.get(position);

        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("guid", row.getValue(R.string.K_GUID));
        intent.putExtra("position", position);
        intent.putExtra("initiator", AppSections.TOUR);
        // Started through the activity, so the result with this request code goes to the
        // activity's onActivityResult, not the fragment's.
        getActivity().startActivityForResult(intent, 9876);
    }

    private void showEmptyView() {
        // The empty view is looked up and styled once, then cached; later calls only make it
        // visible again.
        if(emptyView == null) {
            emptyView = (RelativeLayout) view.findViewById(R.id.container);

            int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

            TextView emptyTitle = (TextView) view.findViewById(R.id.title);
            emptyTitle.setText(getString(R.string.empty_my_events_title));
            emptyTitle.setTextColor(altColor);

            TextView emptyBody = (TextView) view.findViewById(R.id.body);
            emptyBody.setText(getString(R.string.empty_my_events_body));
            emptyBody.setTextColor(altColor);

            TextView iconTV = (TextView) view.findViewById(R.id.icon_tv);
            iconTV.setText(R.string.ic_calendar);
            iconTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            iconTV.setTypeface(FontIcon.iconTypeface);
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row's guid is read before the switch, so it is looked up for every menu item, not
        // just delete.
        String itemId = tours.get(info.position).getValue(R.string.K_GUID);

        switch (item.getItemId()) {
            case 5:
                deleteMyEvent(itemId);
                break;

            default:
                break;
        }
        return false;
    }

    public void deleteMyEvent(String itemId) {
        // Removes the id from the locally held id string, then asks the activity to update its ids
        // before reloading.
        myEventIds = EventGoingFragment.withoutEventId(myEventIds, itemId);

        if(getActivity() instanceof EventsListActivity) {
            ((EventsListActivity) getActivity()).updateEventIds();
        }

        // Reloads the list; for type 2 this rereads the ids from preferences.
        getTours();
    }

    private void operationRunning(boolean running) {
        // Skips all view changes once the activity is gone or finishing.
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if(!running) {
            progress.setVisibility(View.GONE);
            getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
        }
        else {
            // The first load uses the large in-layout progress view; later loads use the
            // activity's title bar spinner.
            if(initialized) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }
            else {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected String getShareType() {
        return "show";
    }
}
