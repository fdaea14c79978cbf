/*
 * Shows locations as a scrolling list, taken from a non-empty "locations" list in the launching
 * intent or, failing that, fetched from the locations service for the current category. onCreate
 * builds the toolbar, ad, progress view and RecyclerView, then starts loading. Results reach the
 * screen only through runnables posted to handler, which hide the progress view and then fill the
 * adapter, show a no-data toast, or just stop. A toolbar toggle, or a configured default view
 * other than "list", hands the data and extras to LocationsMapActivity and finishes this screen.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationsListActivity extends BaseActivity {
	public static final String TAG = LocationsListActivity.class.getName();
	
	private LocationsRecyclerViewAdapter locationsRecyclerViewAdapter;
	private List<DataRow> locations = new ArrayList<>();
	private ImageView imageView;
	private String imageUrl;
	private RelativeLayout progress;
	
	/**
	 * Posted when the service returns zero rows. It is a plain Runnable, so onDestroy has nothing
	 * to switch off for it.
	 */
	private Runnable empty = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Runs with the rows given to setData, whether they came from the intent or the service.
	 * Storing them in locations lets the toggle forward exactly what is on screen.
	 */
	private DataReadyRunnable locationsReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			locations = (List<DataRow>)data;
			progress.setVisibility(View.GONE);
			
			// update recycler view
			locationsRecyclerViewAdapter.setItems(locations);
			locationsRecyclerViewAdapter.notifyDataSetChanged();
			
			initialized = true;
			requestAd();
		}
	};
	
	/**
	 * Posted from onDataError. It only hides the progress view and shows no message.
	 */
	private final StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics.
		GATrackingHelper.trackScreen(GAScreen.LOCATIONS);
		

		// Default Location View Option
		String defaultView = confMan.getValue(R.string.K_LOCATION_VIEW_DEFAULT);
		// A configured default such as "map" sends the user to the map first, unless the map
		// launched this screen with fromMap set. finish does not return early, so the rest of
		// onCreate still runs.
		if(!Utils.isEmpty(defaultView) && !defaultView.equals("list")) {
			if (!getIntent().getBooleanExtra("fromMap", false)) {
                Intent intent = new Intent(context, LocationsMapActivity.class);
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                finish();
            }
		}
		
		setContentView(R.layout.activity_locations_list);
		imageUrl = extras.getString("image_url");

		//toolbar set up
		String title = Utils.isEmpty(this.title) ? getString(R.string.locations) : this.title;
		configToolBar(title);
		View toogle = addFontIconToToolBar(R.string.ic_map_style);
		toogle.setOnClickListener(new OnToggleClickListener());
		
		// ad
		initAdNetwork();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		
		imageView = (ImageView)findViewById(R.id.image_view);

		RecyclerView recycleView = (RecyclerView)findViewById(R.id.recycle_view);
		locationsRecyclerViewAdapter = new LocationsRecyclerViewAdapter(this);
		recycleView.setAdapter(locationsRecyclerViewAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recycleView.setLayoutManager(layoutManager);

		getLocations();
		loadTopImage();
	}

	private void loadTopImage() {
		if (!Utils.isEmpty(imageUrl)) {
			Glide.with(this)
					.load(imageUrl)
					.into(imageView);
		}
	}

	/**
	 * With no extras the field keeps its empty list, and a missing key yields null. Either way the
	 * service is queried and answers through onDataReady or onDataError.
	 */
	public void getLocations() {
		if (getIntent().getExtras() != null) {
			locations = (List<DataRow>)getIntent().getExtras().getSerializable("locations");
		}

		if (locations != null && locations.size() != 0) {
			// Locations were passed in through the intent
			locationsReady.setData(locations);
			handler.post(locationsReady);
		} else {
			// Request the locations from the service
			serviceUrl = confMan.getLocationsUrl(null, null, this.categoryId);
			DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
		}
	}
	
	@Override
	public void onDataReady(Object parsedData) {
		LocationsModel locationsModel = (LocationsModel)parsedData;
		
		List<DataRow> locations = locationsModel.getData();
		locationsReady.setData(locations);
		
		// An empty result is never drawn as an empty list; it goes to the empty runnable instead.
		if(!locations.isEmpty()) {
			handler.post(locationsReady);
		} else {
			handler.post(empty);
		}
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override 
	protected void onDestroy() {
		// Both may still be queued on handler and both touch this screen's views.
		locationsReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
	
	private class OnToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocationsMapActivity.class);
			
			Bundle bundle = new Bundle();
			// A non-empty list passed here lets the map skip its own service request.
			bundle.putSerializable("locations", (Serializable)locations);
			intent.putExtras(bundle);
			intent.putExtra("title", title);
			if (!Utils.isEmpty(imageUrl)) {
				intent.putExtra("image_url", imageUrl);
			}
			startActivity(intent);
			finish();
		}
	} 
}
