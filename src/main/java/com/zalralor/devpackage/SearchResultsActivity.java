/*
 * Shows a search bar in the toolbar and lists the results of each submitted query. A submit sets
 * the toolbar title, empties the shown list and, for a non-empty query, calls DataAccess with this
 * activity as the callback. onDataReady and onDataError then post resultsReady or error to the
 * handler, and those refill or clear the shared results list and hide the spinner. Tapping a row
 * builds a link from that row's controller, category and GUID and launches it. Closing the search
 * view finishes the activity.
 */
package com.zalralor.devpackage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.SearchModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = SearchResultsActivity.class.getName();

	private RelativeLayout progress;
	private SearchResultsListAdapter listAdapter;
	/**
	 * Backs both the adapter and onItemClick, so a tapped position is an index into this list; it
	 * is changed only in getSearchResults and the two posted runnables.
	 */
	private List<DataRow> results = new ArrayList<>();
	private SearchView search;
	private TextView titleView;

	/**
	 * Runs on the handler after onDataReady. The list is replaced with the response's rows, so
	 * rows from an earlier response never remain alongside them.
	 */
	private DataReadyRunnable resultsReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			SearchModel model = (SearchModel) data;
			results.clear();
			results.addAll(model.getData());
			if(!Utils.isEmpty(results)) {
				listAdapter.setItems(results);
				requestAd();
			} else {
				MoroToast.makeText(R.string.no_search_results, Toast.LENGTH_SHORT);
			}
			progress.setVisibility(View.GONE);
		}
	};
	/**
	 * Posted on a data failure: drops the rows that onItemClick indexes into, hides the spinner
	 * and shows the same no-results toast as an empty response.
	 */
	private StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			results.clear();
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.no_search_results, Toast.LENGTH_SHORT);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		initAdNetwork();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		// Hides the container view on start; nothing in this class shows it again.
		findViewById(R.id.container).setVisibility(View.GONE);


		listAdapter = new SearchResultsListAdapter(this);

		ListView lv = (ListView)findViewById(android.R.id.list);
		ViewBuilder.listViewWithoutDivider(lv, listAdapter, this);

		// Don't need the results to work - just sets the title
		getSearchResults("");

		setSearchView();
		// Pull-to-refresh is off, so a new request starts only from a query submit.
		findViewById(R.id.swipe_refresh_layout).setEnabled(false);
	}

	@Override
	protected TextView getTitleTextView() {
		return toolbar != null ? (TextView)toolbar.findViewById(R.id.toolbar_title) : null;
	}

	/**
	 * Swaps the toolbar title for an expanded, full-width SearchView coloured from ThemeManager,
	 * and wires its focus, query and close listeners; it does nothing if the toolbar or its search
	 * view is missing.
	 */
	public void setSearchView() {
		if(toolbar != null) {
			search = (SearchView)toolbar.findViewById(R.id.search_view);
			if (search != null) {
				titleView = getTitleTextView();
				titleView.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
				search.setQueryHint(getString(R.string.search));
				search.setIconified(false);
				ViewGroup.LayoutParams searchParams = search.getLayoutParams();
				searchParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				search.setLayoutParams(searchParams);

				int textMainColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
				int iconsColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);

				// The hint uses the title colour at alpha 126 of 255, about half opacity; a white
				// title 0xFFFFFFFF gives a hint colour of 0x7EFFFFFF.
				new SearchViewFormatter().setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
						.setInsideSearchIconVisible(false)
						.setSearchTextColorResource(textMainColor)
						.setSearchHintColorResource(Color.argb(126, Color.red(textMainColor), Color.green(textMainColor), Color.blue(textMainColor)))
						.setSearchCloseColorResource(iconsColor)
						.setSearchIconOutsideColorResource(iconsColor)
						.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
						.format(search);
				// Opens the soft keyboard each time the query field gains focus.
				search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus) {
							ViewBuilder.showSoftKeyboard(search);
						}
					}
				});
				search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						getSearchResults(query);
						// Returning false leaves the SearchView's default submit behaviour in
						// place after the request starts.
						return false;
					}
					@Override
					public boolean onQueryTextChange(String newText) {
						// Erasing the query empties the visible list at once without starting a
						// request.
						if (TextUtils.isEmpty(newText)) {
							listAdapter.clearItems();
						}
						return false;
					}
				});
				search.setOnCloseListener(new SearchView.OnCloseListener() {
					@Override
					public boolean onClose() {
						finish();
						return false;
					}
				});
			}
		}
	}

    /**
     * Sets the title to the query, or to the generic search label when the query is empty, and
     * clears any shown rows before a new request so old results don't stay up while loading. Only
     * a non-empty query builds the search URL through confMan and calls getFreshData; its answer
     * arrives through onDataReady or onDataError.
     */
    private void getSearchResults(final String query) {
	    title = Utils.isEmpty(query) ? getString(R.string.search) : query;
	    configToolBar(title);
		// Pushing the now-empty list to the adapter blanks the screen; this is skipped when
		// nothing is listed yet.
		if(!results.isEmpty()) {
			results.clear();
			listAdapter.setItems(results);
		}
		if(!TextUtils.isEmpty(query)) {
			progress.setVisibility(View.VISIBLE);
			// Stored in the inherited serviceUrl field as well as used for the request.
			serviceUrl = confMan.getSearchUrl(query, null);
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.SEARCH_RESULTS, SearchResultsActivity.this);
		} else {
			progress.setVisibility(View.GONE);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes results, which is the same list handed to the adapter.
		DataRow row = results.get(position);
		String contentGUID = row.getValue(R.string.K_GUID);
		String dataType = row.getValue(R.string.K_TYPE);
		String controller = row.getValue(R.string.K_CONTROLLER);
		// Rows without a controller value do nothing when tapped.
		if(!Utils.isEmpty(controller)) {
			String moroUrl = UrlUtils.buildMoroUrl(controller, categoryId, contentGUID, dataType);
			new LaunchActionHelper(this, moroUrl, AppSections.SEARCH_RESULTS).run();
		}
	}

	/**
	 * Both data callbacks only post a runnable, so the list and view changes happen in the
	 * runnables' execute methods.
	 */
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(final Object data) {
		// The data is stored on the runnable before the post, so execute can read it.
		resultsReady.setData(data);
		handler.post(resultsReady);
	}

	@Override
	protected void onDestroy() {
		resultsReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}

}
