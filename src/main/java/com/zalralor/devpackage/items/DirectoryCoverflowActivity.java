/*
 * Shows items of one type in a coverflow, puts the selected item's title below it, and opens a
 * detail screen when an item is clicked. onCreate reads itemType and controller from the intent,
 * sets the title and analytics screen, builds the views, then requests the items. The result
 * arrives in onDataReady and is applied through itemsReady on the handler. A toolbar button
 * switches to the list version of the same directory and closes this screen.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class DirectoryCoverflowActivity extends AbstractSimpleCoverflowActivity {

	public static final String TAG = DirectoryCoverflowActivity.class.getName();

	private String controller = "DirectoryViewController";
	private int itemType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_coverflow);

		// itemType defaults to 6 when the extra is absent. If its extra is absent, controller
		// becomes null, replacing the field's initial value.
		itemType = getIntent().getIntExtra("itemType", 6);
		controller = getIntent().getStringExtra("controller");

		setDefaultTitle();
		configToolBar();
		addFontIconToToolBar(R.string.ic_list_style)
				.setOnClickListener(getOnToggleClickListener());
		setActivityStyle();
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);

		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		coverflowAdapter = new SimpleCoverFlowAdapter(this);
		ViewBuilder.coverFlow(coverFlow, coverflowAdapter,
				new OnCoverFlowItemClick(), new OnCoverFlowItemSelected());
		registerForContextMenu(coverFlow);

		coverflowTitle = (TextView) findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText(coverflowTitle);

		getItems();
	}


	/**
	 * Keeps a title that is already set; otherwise it picks a default by controller and tracks the
	 * matching analytics screen. SpeakersViewController gives people, ItemsViewController gives
	 * books, and any other or empty controller gives directory.
	 */
	protected void setDefaultTitle() {

		if (!Utils.isEmpty(controller)) {
			if (controller.equals("SpeakersViewController")) {
				title = Utils.isEmpty(title) ? getString(R.string.people) : title;
				GATrackingHelper.trackScreen(GAScreen.PEOPLE);
			} else if (controller.equals("ItemsViewController")) {
				title = Utils.isEmpty(title) ? getString(R.string.books) : title;
				GATrackingHelper.trackScreen(GAScreen.REVIEW);
			} else {
				title = Utils.isEmpty(title) ? getString(R.string.directory) : title;
				GATrackingHelper.trackScreen(GAScreen.DIRECTORY);
			}
		} else {
			title = Utils.isEmpty(title) ? getString(R.string.directory) : title;
			GATrackingHelper.trackScreen(GAScreen.DIRECTORY);
		}
	}

	public void setActivityStyle () {

		findViewById(R.id.window_container).setBackgroundColor(getResources().getColor(R.color.black));
		((TextView)findViewById(R.id.title)).setTextColor(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_TITLE_COLOR));
	}

	/* Retrieving Items data from web
	 */
	protected void getItems() {
		// The spinner stays visible until itemsReady hides it once the data has been applied.
		progress.setVisibility(View.VISIBLE);

		serviceUrl = confMan.getItemsUrl(itemType, categoryId);
		// The result comes back to this activity through onDataReady.
		DataAccess.newInstance().getData(serviceUrl, "Items", this);
	}

	@Override
	protected void onDestroy(){
		// itemsReady is switched off before teardown; onDataReady can still post it after this
		// point.
		itemsReady.setEnabled(false);
		super.onDestroy();
	}

	/**
	 * No views are touched here: the data is stored on itemsReady and the work is posted to
	 * handler.
	 */
	@Override
	public void onDataReady(Object data) {
		itemsReady.setData(data);
		handler.post(itemsReady);
	}

	private class OnCoverFlowItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			showDetail(pos);
		}
	}

	private class OnCoverFlowItemSelected extends OnItemSelectedAdapter {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Reads the value through getTitleKey, so a subclass that overrides it chooses what is
			// shown.
			coverflowTitle.setText(items.get(position).getValue(getTitleKey()));
		}
	}

	private DataReadyRunnable itemsReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// getTypedData casts to ItemsModel, so data of any other type throws unless a subclass
			// overrides it. initialized is set only after the items and the adapter have been
			// updated.
			items = getTypedData(data).getData();
			coverflowAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};

	protected AbstractDataRowModel getTypedData(Object data) {
		return (ItemsModel) data;
	}

	/**
	 * Starts appropriate detail activity
	 * @param position
	 */
	protected void showDetail(int position) {
		// Sends the item's guid and the current itemType to the detail screen; position must be a
		// valid index in items.
		Intent intent =  new Intent(context, ItemsDetailActivity.class);
		intent.putExtra("guid", items.get(position).getValue(R.string.K_GUID));
		intent.putExtra("itemType", itemType);
		startActivity(intent);
	}

	protected int getTitleKey() {
		return R.string.K_TITLE;
	}

	protected View.OnClickListener getOnToggleClickListener () {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes controller, category, title and itemType so the list screen shows the
				// same directory, and sets initiator to coverflow. finish() then takes this screen
				// off the back stack.
				Intent intent =  new Intent(context, DirectoryListActivity.class);
				intent.putExtra("controller", controller);
				intent.putExtra("mCategoryId", categoryId);
				intent.putExtra("title", title);
				intent.putExtra("itemType", itemType);
				intent.putExtra("initiator", "coverflow");
				startActivity(intent);
				finish();
			}
		};
	}

}
