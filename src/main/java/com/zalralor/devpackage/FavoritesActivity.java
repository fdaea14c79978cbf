/*
 * Shows the user's favorites in a recycler list and opens the chosen one. Each onStart sets the
 * progress and empty view, then requests the favorites URL through DataAccess with this activity
 * as the callback. onDataReady and onDataError do no list work themselves. They post the dataReady
 * or error runnable to handler. dataReady copies the model's rows into items, records each
 * favorite in preferences, switches the empty message and refreshes the adapter. Tapping a row
 * reads that row from items and launches a URL built from its controller and content key.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the user favorites.
 * 
 */
public class FavoritesActivity extends BaseActivity implements FavoritesListAdapter.ItemClickListener {

	public static final String TAG = FavoritesActivity.class.getName();
	
	private FavoritesListAdapter listAdapter;
	private FavoritesModel favoritesModel;
	private RelativeLayout progress;
	private RelativeLayout emptyView;
	
	/**
	 * Kept as one list across loads: dataReady clears and refills it, and viewFavorite indexes it
	 * with the position the adapter reports.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		
		GATrackingHelper.trackScreen(GAScreen.FAVORITES);
		configToolBar(Utils.isEmpty(title) ? getString(R.string.favorites) : title);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		ViewBuilder.windowBackground(findViewById(R.id.content));
		
		listAdapter = new FavoritesListAdapter(this);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.recyclerView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setAdapter(listAdapter);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen reloads the list; it always passes
		// true, so this class only uses the getFreshData branch.
		getFavorites(true);
	}
	
	private void getFavorites(boolean isFresh) {
		operationRunning(true);
		// Hides any empty message left from an earlier result while the new request is running.
		hideEmptyView();
		serviceUrl = confMan.getFavoritesUrl("index", null);
		if (isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.FAVORITES, this);
		} else {
			DataAccess.newInstance().getData(serviceUrl, AppSections.FAVORITES, this);
		}
	}
	
	private void operationRunning(boolean running) {
		// The large progress layout is only toggled until the first successful load sets
		// initialized; after that, reloads leave it hidden.
		if( !initialized ) {
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		} 
	}
	
	private void showEmptyView() {
		// Built lazily on first use: the container is looked up and the title and body text and
		// colour are set once, so later calls only change visibility.
		if (emptyView == null) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
			
			TextView emptyTitle = (TextView) findViewById(R.id.title);
			emptyTitle.setText(getString(R.string.empty_favorites_title));
			emptyTitle.setTextColor(altColor);
			TextView emptyBody = (TextView) findViewById(R.id.body);
			emptyBody.setText(getString(R.string.empty_favorites_body));
			emptyBody.setTextColor(altColor);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
	
	private void hideEmptyView() {
		// Nothing to hide if the empty view has never been shown.
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void onDestroy() {
		// Both runnables are switched off before the base class tears down, because a late data
		// callback can still post them.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The result is stored on the runnable and then posted, so the list and view work in
		// execute runs through handler and not inside the callback.
		dataReady.setData( data );
		handler.post( dataReady );
	}
	
	private DataReadyRunnable dataReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// Throws ClassCastException if the FAVORITES section ever delivers some other model
			// type.
			favoritesModel = (FavoritesModel) data;

			items.clear();
			items.addAll(favoritesModel.getData());
			putFavoritesInSharedPreferences(items);
			if (Utils.isEmpty(items)) {
				showEmptyView();
			} else {
				hideEmptyView();
			}
			listAdapter.setItems(items);
			// Must come before initialized is set, because operationRunning ignores every call
			// once initialized is true, and the large spinner would then stay visible.
			operationRunning(false);
			initialized = true;
		}
	};
	

	private StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			operationRunning(false);
			// A failed load empties the list and shows the same message as having no favorites.
			listAdapter.clearItems();
			showEmptyView();
		}
	};
	
	@Override
	public void viewFavorite(int position) {
		GATrackingHelper.trackFavoritesSelectItem();
		DataRow row = items.get(position);
		String contentId = row.getValue(R.string.K_ID);
        String contentGUID = row.getValue(R.string.K_CONTENT_GUID);
        String dataType = row.getValue(R.string.K_TYPE);
        String controller = row.getValue(R.string.K_CONTROLLER);
        // The body value is the title handed to LaunchActionHelper.
        String sTitle = row.getValue(R.string.K_BODY);
        String showId = row.getValue(R.string.SHOW_ID);

        // Rows with no controller are ignored: no URL is built and nothing is launched.
        if( !Utils.isEmpty(controller) ) {
	        // The GUID is used when present; for example, an empty GUID with id 42 passes 42.
	        String s = Utils.isEmpty(contentGUID) ? contentId : contentGUID;
	    	String moroUrl = UrlUtils.buildMoroUrl( controller, categoryId, s, dataType, showId );
	    	new LaunchActionHelper(this, moroUrl, AppSections.FAVORITES, sTitle).run();
        }
	}
	
	public void putFavoritesInSharedPreferences( List<DataRow> favorites){
		// A null or empty list writes nothing.
		if(null != favorites && favorites.isEmpty() == false){
			String guid,controller;
			for(DataRow favoriteItem : favorites){
				guid = favoriteItem.getValue(R.string.K_CONTENT_GUID);
				controller = favoriteItem.getValue(R.string.K_CONTROLLER);
				
				// The key is favortie_<controller>_<guid>: controller video and guid abc give
				// favortie_video_abc. This method only sets keys to true and never clears the keys
				// of favorites that have left the list.
				String favKey = Strings.build("favortie", "_", controller, "_", guid);
				if(!prefMan.getBoolean(favKey)){
					prefMan.setBoolean(favKey, true);
				}
			}	
		}
	}
	
	
}
