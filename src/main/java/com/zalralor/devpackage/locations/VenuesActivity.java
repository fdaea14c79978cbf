/*
 * Shows a list of nearby venues to check in at, taken from a service chosen by the "type" extra,
 * with foursquare as the default. getVenues needs a recent device location. With a location, it
 * posts the coordinates, the service type and, for foursquare only, a stored token to the check-in
 * URL on a new thread, then builds a VenuesModel from the reply. Without a location, it shows the
 * empty state and registers a listener whose first update calls getVenues again. Results and
 * failures come back through onDataReady and onDataError, which post runnables to the inherited
 * handler; a failure is retried three times, 500 ms apart, before the empty state is shown.
 * Choosing a venue opens VenuesDetailActivity for a result, and a successful check-in also closes
 * this screen.
 */
package com.zalralor.devpackage.locations;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.R;
import com.zalralor.events.LocationAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * Presents nearby check-in venues.
 */
public class VenuesActivity extends BaseActivity
        implements VenuesListAdapter.ItemClickListener {

    public static final String TAG = VenuesActivity.class.getName();
    private VenuesModel dataModel;
    private RelativeLayout emptyView;
    private RelativeLayout progress;
    private VenuesListAdapter listAdapter;
    /**
     * processExtras replaces this value when a non-empty "type" extra is supplied. The value also
     * decides whether the token parameter is sent.
     */
    private String serviceType = "foursquare";
    /**
     * Counts the retries made by the error runnable. Nothing in this class resets it after a
     * successful fetch.
     */
    private int numAttempts = 0;

    /**
     * Kept next to the adapter's copy so that showVenueDetail can map a clicked position back to
     * its row.
     */
    private List<DataRow> venues = new ArrayList<>();

    /**
     * Registered only when no recent location exists. Its first update starts a fetch, and
     * getVenues then removes it.
     */
    private LocationListener venuesListener = new LocationAdapter(getClass().getSimpleName()) {
        @Override
        public void onLocationChanged(Location loc) {
            super.onLocationChanged(loc);
            getVenues();
        }
    };

    private DataReadyRunnable venuesReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // When data is null, nothing happens, and the progress indicator stays visible.
            if (data != null) {
                dataModel = (VenuesModel) data;
                venues = dataModel.getData();
                //set the compare key
                for (DataRow dataRow : venues) {
                    // Each row gets the name key as its compare key before the rows are handed to
                    // the adapter.
                    dataRow.setCompareKey(Keys.get(R.string.K_NAME));
                }

                listAdapter.setItems(venues);
                onContentChanged();
                progress.setVisibility(View.GONE);
            }
        }
    };

    private Runnable error = new Runnable() {
        @Override
        public void run() {
            // Trace: the first failure sees 0 and retries, the second sees 1 and the third sees 2;
            // the fourth sees 3 and gives up. That makes at most four requests while a location
            // stays available.
            if (numAttempts < 3) {
                L.w(TAG, "Could not retrieve venues. Retrying...");
                numAttempts++;
                // The delayed call runs getVenues again, which reads the recent location again. If
                // that location is now null, the empty-state path is taken instead.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getVenues();
                    }
                }, 500);

            } else {
                L.e(TAG, "Could not retrieve venues. Aborting");
                noVenues();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_with_toolbar);

        GATrackingHelper.trackScreen(GAScreen.NEARBY_PLACES);

        if (TextUtils.isEmpty(title)) title = getString(R.string.checkin_list_title);

        configToolBar(title);
        ViewBuilder.setElevation(toolbar);
        ViewBuilder.windowBackground(findViewById(R.id.content));

        // progress must be assigned before getVenues runs, because both of its branches change the
        // visibility of progress.
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        listAdapter = new VenuesListAdapter(this);
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.recyclerView(rv);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(listAdapter);

        // First fetch. With no location yet, this shows the empty state and waits for the
        // listener.
        getVenues();
    }


    @Override
    protected void processExtras() {
        super.processExtras();
        if (TextUtils.isEmpty(title)) title = getString(R.string.checkin_list_title);
        if (extras != null && !Utils.isEmpty(extras.getString("type"))) {
            serviceType = extras.getString("type");
        }
    }


    private void getVenues() {
        Location location = LocationHelper.getRecentLocation();
        if (location != null) {
            L.i(TAG, "Retrieving venues from service...  location: " +
                    LocationHelper.latLonString(location));
            // Once a location exists the listener is removed, so a later location change cannot
            // start a second fetch.
            LocationHelper.removeListener(venuesListener);
            progress.setVisibility(View.VISIBLE);
            // emptyView stays null until showEmptyView first runs, so it is hidden here only after
            // a previous empty result.
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            // serviceUrl is an inherited field, and the worker thread reads it when it runs.
            serviceUrl = confMan.getCheckinLocationsUrl(serviceType, "100");
            final HttpClient httpClient = HttpClient.get();
            final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", ""));
            // Only the foursquare service gets the stored token.
            if ("foursquare".equalsIgnoreCase(serviceType))
                params.add(new BasicNameValuePair("token", prefMan.getString("token")));
            params.add(new BasicNameValuePair("lat", Double.toString(location.getLatitude())));
            params.add(new BasicNameValuePair("lon", Double.toString(location.getLongitude())));
            params.add(new BasicNameValuePair("service_type", serviceType));

            // Only exceptions thrown while building VenuesModel are caught. Those are sent to
            // onDataError and so to the retry logic.
            final Runnable getter = new Runnable() {
                @Override
                public void run() {
                    byte[] result = httpClient.postRequestGetBytes(serviceUrl, params);
                    try {
                        VenuesModel vm = new VenuesModel(result);
                        onDataReady(vm);
                    } catch (Exception e) {
                        L.e(TAG, "", e);
                        onDataError(e);
                    }
                }
            };

            Thread t = ThreadFactory.newThread(getter, Strings.build(TAG, "->", "getVenues()"));
            t.start();

        } else {
            L.w(TAG, "Location is null. Registering a listener for updates.");
            noVenues();
            LocationHelper.addListener(venuesListener);
        }
    }

    /**
     * Looks up and styles the empty-state views on the first call only. Later calls just make the
     * container visible again.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = (RelativeLayout) findViewById(R.id.container);

            ThemeManager tm = ThemeManager.get();
            int altColor = tm.getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

            TextView emptyTitle = (TextView) findViewById(R.id.title);
            emptyTitle.setTextColor(altColor);
            emptyTitle.setText(getString(R.string.no_results));

            TextView emptyBody = (TextView) findViewById(R.id.body);
            emptyBody.setTextColor(altColor);
            emptyBody.setText(getString(R.string.no_results_found_body_invite));
        }
        emptyView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        // The data runnable is disabled, and the listener is removed so no location update calls
        // getVenues after destruction.
        venuesReady.setEnabled(false);
        LocationHelper.removeListener(venuesListener);
        super.onDestroy();
    }

    @Override
    public void onDataError(Exception e) {
        // Called on the fetch thread. Posting moves the retry decision to the handler.
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        // The result is stored on the runnable before posting, so execute finds it in its data
        // field.
        venuesReady.setData(data);
        handler.post(venuesReady);
    }

    @Override
    public void showVenueDetail(int position) {
        // position indexes venues, the same list given to the adapter. The row's keys and values
        // go to the detail screen as two parallel string lists, and the casts throw if DataRow
        // returns other List types.
        Intent venuesDetail = new Intent(context, VenuesDetailActivity.class);
        DataRow dr = venues.get(position);
        // SimpleList labels and values for detail view
        List<String> keys = dr.getArrayListKeys();
        List<String> vals = dr.getArrayListValues();
        venuesDetail.putExtra("keys", (ArrayList<String>) keys);
        venuesDetail.putExtra("values", (ArrayList<String>) vals);
        venuesDetail.putExtra("type", serviceType);
        startActivityForResult(venuesDetail, RequestCodes.CHECKIN_REQUEST);
    }

    private void noVenues() {
        onContentChanged();
        progress.setVisibility(View.GONE);
        showEmptyView();
        MoroToast.makeText(R.string.error_getting_venues, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful check-in on the detail screen closes this list too.
        if (requestCode == RequestCodes.CHECKIN_REQUEST && resultCode == Activity.RESULT_OK) finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
