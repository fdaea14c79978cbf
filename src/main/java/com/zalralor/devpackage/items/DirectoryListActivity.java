/*
 * Shows a list of directory rows fetched from a remote items URL and opens a detail screen when a
 * row is tapped. onCreate reads intent extras first, then wires the adapter and title, then starts
 * the fetch. The data-access callbacks post runnables to the handler, and dataReady refills the
 * shared values list that both the adapter and the click listener read by position. A toolbar
 * toggle hands the same category, controller, type and title to the coverflow screen and closes
 * this one.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListActivity extends BaseActivity {

	public static final String TAG = DirectoryListActivity.class.getName();
	
	protected AbstractListAdapter listAdapter;
	protected RelativeLayout progress;
	/**
	 * Defaults to the items controller; processExtras replaces it only with a non-empty extra, so
	 * with no extra the title falls back to books.
	 */
	private String controller = "ItemsViewController";
	/**
	 * Stays 1 unless an "itemType" extra is present; it is also forwarded to the detail and
	 * coverflow screens.
	 */
	protected int itemType = 1;
	protected List<DataRow> values = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandable_list_empty_view);

		// Extras must be read before setValues, since the title choice depends on controller.
		processExtras();
        setValues();

        // config toolbar and add the coverflow toggle icon
        configToolBar();
        addFontIconToToolBar(R.string.ic_coverflow_style).setOnClickListener(getOnToggleClickListener());

        initAdNetwork();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		getItems();
    }

    public void setValues() {
    	listAdapter = new DirectoryListAdapter(this);
		
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(listAdapter);
		ViewBuilder.listViewWithoutDivider(listView, listAdapter, new OnDirectoryItemClickListener());

		// Setting correct app section compatible title
		if (!Utils.isEmpty(controller)) {
			// When the controller is speakers and the title is empty, this sets people, and the
			// else branch below keeps it because the title is no longer empty. For example,
			// "SpeakersViewController" with no title ends with people, while any other unknown
			// controller ends with directory.
			if (controller.equals("SpeakersViewController")) {
				title = Utils.isEmpty(title) ? getString(R.string.people) : title;
			}

			if (controller.equals("ItemsViewController")) {
				title = Utils.isEmpty(title) ? getString(R.string.books) : title;
			} else {
				title = Utils.isEmpty(title) ? getString(R.string.directory) : title;
			}
		} else {
			title = Utils.isEmpty(title) ? getString(R.string.directory) : title;
		}
    }
    
    protected void getItems() {
    	progress.setVisibility(View.VISIBLE);

		// categoryId may still be null when no "mCategoryId" extra was passed; confMan builds the
		// URL from both values.
		serviceUrl = confMan.getItemsUrl(itemType, categoryId);
    	
    	DataAccess.newInstance().getFreshData(serviceUrl, "Items", this);
    }
    
    @Override
	protected void processExtras() {
		super.processExtras();
		if (extras != null) {
			if (!Utils.isEmpty(extras.getString("controller")))
				controller = extras.getString("controller");
			
			if (extras.containsKey("itemType"))
				itemType = extras.getInt("itemType");
			
			if (extras.containsKey("mCategoryId"))
				categoryId = extras.getString("mCategoryId");
		}
	}
    
    @Override
	protected void onDestroy() {
		// Disables both runnables before the base teardown, because a fetch started in getItems
		// can still report and post them after the activity is gone.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}

    @Override
	public void onDataError(Exception e) {
		// Only hides the spinner; the list keeps whatever rows it already had.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The callback stores the result in the runnable and posts it, so the list and spinner are
		// updated on the handler's thread rather than inside the data-access callback.
		dataReady.setData(data);
		handler.post(dataReady);
	}
	
	public AbstractDataRowModel getTypedData(Object data) {
		// A result of any other type throws ClassCastException when dataReady runs.
		return (ItemsModel) data;
	}

	protected DataReadyRunnable dataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
			// Clear then addAll keeps the same list instance, which the click listener indexes by
			// row position.
			values.clear();
			values.addAll(getTypedData(data).getData());
			listAdapter.setItems(values);
			requestAd();
			progress.setVisibility(View.GONE);
        }
    };
    
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            progress.setVisibility(View.GONE);
        }
    };
	
	private class OnDirectoryItemClickListener implements AdapterView.OnItemClickListener {
		
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position maps straight into values, so values must stay in the adapter's row order.
            DataRow dr = values.get(position);

        	Intent i = new Intent(context, ItemsDetailActivity.class);
        	i.putExtra("guid", dr.getValue(R.string.K_GUID));
			i.putExtra("itemType", itemType);
        	startActivity(i);

        }
    }

	/**
	 * Returns a click listener that switches to the coverflow view
	 * @return a click handler for the coverflow toggle
	 */
	protected View.OnClickListener getOnToggleClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, DirectoryCoverflowActivity.class);
				intent.putExtra("mCategoryId", categoryId);
				intent.putExtra("controller",  controller);
				intent.putExtra("itemType", itemType);
				intent.putExtra("title", title);
				intent.putExtra("initiator", AppSections.DIRECTORY_LIST);
				startActivity(intent);
				// finish drops this screen from the back stack, so going back from coverflow does
				// not return here.
				finish();
			}
		};
	}
}
