/*
 * Shows a list of links fetched from a service and opens the tapped one in WebActivity. onCreate
 * builds the themed views and adapter, shows the spinner and calls getData. The request passes
 * this activity as the callback, so the reply arrives in onDataReady or onDataError. Each of these
 * posts a runnable to the handler that either fills the adapter or just hides the spinner.
 * Subclasses can override getData, getTypedData, setDefaultTitle and clickItem to reuse this flow
 * for other data.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.items.BookBuyUrlsModel;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class BaseLinksListActivity extends BaseActivity {

	/**
	 * Starts empty so the adapter made in setupRecyclerView has a list before data arrives;
	 * dataReady later replaces this reference instead of filling it.
	 */
	private ArrayList<DataRow> links = new ArrayList<DataRow>();
	private SimpleStringRecyclerViewAdapter listAdapter;
	private View progress;

	public static final String DATA = "data";


	/**
	 * Runs through the handler after onDataReady stores the response in its data field; the
	 * response is cast by getTypedData, so a subclass returning another model type changes what
	 * gets listed.
	 */
	private DataReadyRunnable dataReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			links = (ArrayList) getTypedData(data).getData();
			listAdapter.setItems(links);
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * The error path only hides the spinner; the list keeps what it held, which is empty on a
	 * first load.
	 */
	private StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links_list);
		// LinksActivity reuses this screen, so only other instances are tracked as the buy-book
		// screen.
		if ( !(this instanceof LinksActivity) ) {
			GATrackingHelper.trackScreen(GAScreen.BUY_BOOK);
		}

		findViewById(R.id.window_container).setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		progress = findViewById(R.id.progress_component_large);

		RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view);
		rv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		setupRecyclerView(rv);
		setDefaultTitle();
		configToolBar();

		// The spinner is shown before the request and hidden by dataReady or by error, depending
		// on how the reply comes back.
		progress.setVisibility(View.VISIBLE);
		getData();
	}

	/**
	 * Keeps a title that is already set and otherwise uses the generic links label; onCreate calls
	 * this just before configToolBar.
	 */
	protected void setDefaultTitle() {
		//title or links
		title = Utils.isEmpty(title) ? getString(R.string.links) : title;
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		listAdapter = new SimpleStringRecyclerViewAdapter(links);
		recyclerView.setAdapter(listAdapter);
	}

	protected void getData() {
		String serviceUrl = ConfigManager.get().getBookExtrasUrl(getIntent().getStringExtra(DATA));
		// This activity is passed as the callback, so the reply comes back through onDataReady or
		// onDataError.
		DataAccess.newInstance().getFreshData(serviceUrl, "BookBuyUrls", this);
	}

	@Override
	public void onDataReady(Object data) {
		dataReady.setData(data);
		handler.post(dataReady);
	}

	/**
	 * Default cast to BookBuyUrlsModel; a response of any other type throws ClassCastException
	 * here, inside dataReady.
	 */
	protected AbstractDataRowModel getTypedData(Object data) {
		return (BookBuyUrlsModel)data;
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	/**
	 * Opens WebActivity with the row's title and the URL stored under the K_MUSIC_URL key.
	 */
	protected void clickItem(DataRow dataItem) {
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("title", dataItem.getValue(R.string.K_TITLE));
		i.putExtra("url", dataItem.getValue(R.string.K_MUSIC_URL));
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		// Disables both runnables before the base teardown, because a reply can still arrive and
		// post them after the views are gone.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}


	public class SimpleStringRecyclerViewAdapter
			extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<DataRow> values;

		public SimpleStringRecyclerViewAdapter(List<DataRow> items) {
			values = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.book_review_item, parent, false);
			ViewBuilder.listViewRow(view, -1);
			return new VHItem(view);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
			final DataRow dataItem = values.get(position);
			VHItem listItem = (VHItem) viewHolder;
			String title = dataItem.getValue(R.string.K_TITLE);
			listItem.mBoundString = title;
			listItem.mTextView.setText(title);

			// A fresh listener is set on each bind and captures this row, so a recycled view opens
			// the item it currently shows.
			listItem.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(dataItem);
				}
			});
		}

		@Override
		public int getItemCount() {
			return values.size();
		}

		/**
		 * Swaps the backing list reference and redraws every row; the list passed in is not
		 * copied.
		 */
		public void setItems(List<DataRow> items) {
			values = items;
			notifyDataSetChanged();
		}

		public class VHItem extends RecyclerView.ViewHolder {
			public final View mView;
			public final TextView mTextView;
			public String mBoundString;

			public VHItem(View view) {
				super(view);
				mView = view;
				mTextView = (TextView) view.findViewById(R.id.review_source_tv);
				mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
			}

			@Override
			public String toString() {
				return super.toString() + " '" + mTextView.getText();
			}
		}
	}
}
