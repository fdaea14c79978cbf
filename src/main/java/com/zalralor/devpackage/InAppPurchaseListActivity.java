/*
 * Lists in-app purchase items and routes each tap by its unlock status. The list is requested once
 * in onCreate, with this activity as the DataAccess callback. onDataReady casts the model and
 * refills items itself, then posts dataReady, which hands the list to the adapter and ends the
 * progress. When an item is tapped, ContentManager is asked whether it is unlocked. An unlocked
 * item opens its purchase URL directly, and a locked one opens InAppPurchasePreviewActivity with
 * the item's details as extras.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.InAppPurchaseListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the in-app purchase items.
 * 
 */
public class InAppPurchaseListActivity extends BaseActivity implements InAppPurchaseListAdapter.ItemClickListener {

	public static final String TAG = InAppPurchaseListActivity.class.getName();
	
	private InAppPurchaseListAdapter listAdapter;
	private InAppPurchaseListModel inAppPurchaseListModel;
	private RelativeLayout progress;
	
	/**
	 * Refilled in onDataReady and handed to the adapter by reference, so the adapter and this
	 * activity hold the same list.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the favorites layout for its recycler view and its progress component.
		setContentView(R.layout.favorites);
		
		configToolBar();
		
		ViewBuilder.windowBackground(findViewById(R.id.content));
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new InAppPurchaseListAdapter(this);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.recyclerView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setAdapter(listAdapter);
		
		// Loaded once per creation; there is no reload in onStart.
		getListData(); 
	}
	
	private void getListData() {
		progressOn(true);
		serviceUrl = confMan.getInAppPurchaseUrl();
		DataAccess.newInstance().getData(serviceUrl, AppSections.INAPPPURCHASELIST, this);
	}
	
	private void progressOn(boolean on) {
		// There are three cases. Off hides both indicators. On after the first load shows only the
		// title-bar indeterminate indicator. On before the first load shows the large progress
		// layout.
		if( !on ) {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		} else if (initialized) {
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		} else {
			progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object obj) {
		// Unlike the posted runnables, the cast and the refill of items run here inside the
		// callback, before dataReady is posted.
		inAppPurchaseListModel = (InAppPurchaseListModel) obj;
		items.clear();
		items.addAll(inAppPurchaseListModel.getData());
		handler.post(dataReady);
	}
	
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			listAdapter.setItems(items);
			progressOn(false);
			// Once this is set, later calls to progressOn(true) show the title-bar indicator and
			// not the large layout.
			initialized = true;
		}
	};
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			// An error only stops the progress; the current list stays as it is and no message is
			// shown.
			progressOn(false);
		}
	};
	
	@Override
	public void viewItem(int position) {
		DataRow row = items.get(position);
		
        String previewUrl = row.getValue(R.string.K_PREVIEW_URL);
        String purchaseUrl = row.getValue(R.string.URL);
		String title = row.getValue(R.string.K_TITLE);
		String productId = row.getValue(R.string.K_ANDROID_PRODUCT);
		
		String term = row.getValue(R.string.K_TERM);
		String price = row.getValue(R.string.K_PRICE);
        
		boolean locked;
		ContentManager lockedMan = ContentManager.newInstance();
		
        // Unlock status is checked using the product id together with the term.
        locked = !lockedMan.isIapUnlocked(productId, term);
        
        if( !locked ) {
        	// Already purchased . . . open link
        	new LaunchActionHelper(this, purchaseUrl, AppSections.INAPPPURCHASELIST, title).run();
        } else {
        	// A locked item goes to the preview screen, which gets the preview URL under "url" and
        	// the purchase URL, title, product id, term and price as further extras.
        	Intent intent = new Intent(context, InAppPurchasePreviewActivity.class);
            intent.putExtra("url", previewUrl);
            intent.putExtra("purchaseUrl", purchaseUrl);
            intent.putExtra("title", title);
            intent.putExtra("productId", productId);
            intent.putExtra("term", term);
            intent.putExtra("price", price);
        	
            startActivity(intent);
        	
        }
        
		
	}

}
