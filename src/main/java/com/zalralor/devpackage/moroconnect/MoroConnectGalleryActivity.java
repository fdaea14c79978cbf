/*
 * Shows a swipeable gallery of app entries passed in through the "moroConnectItems" intent extra,
 * with a page indicator and the selected app's name, and starts Main for the tapped app. onCreate
 * wires up the gallery, the adapter and the toolbar. setValues then hands the list to the adapter
 * and swaps the progress view for the content. Selection events keep currentPosition, the page
 * indicator and the name label in step, and click events go through launchApp.
 */
package com.zalralor.devpackage.moroconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroGallery;
import com.zalralor.views.PageControl;

import java.util.ArrayList;
import java.util.List;

public class MoroConnectGalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	public static final String TAG = MoroConnectGalleryActivity.class.getName();
	
	private List<DataRow> items = new ArrayList<>();
	protected AbstractGalleryAdapter galleryAdapter;
	private RelativeLayout progress;
	private RelativeLayout contentWrapper;
	
	private PageControl pageControl;
	private TextView appName;
	
	private int currentPosition = 0;
	private MoroGallery gallery;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_moro_connect_gallery);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		contentWrapper = (RelativeLayout) findViewById(R.id.content_wrapper);
		pageControl = (PageControl) findViewById(R.id.page_control);
		gallery = (MoroGallery) findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(new OnAppSelectedListener());
		galleryAdapter = new MoroConnectGalleryAdapter(this);
		galleryAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
		gallery.setAdapter(galleryAdapter);
		
		appName = (TextView) findViewById(R.id.app_name);
		
		initToolBar();
		hideToolbarBackBtn();
				
		// The toolbar's logout button only triggers normal back navigation, which leaves this
		// screen.
		View logoutBtn = addTextButtonToToolBar(R.string.logout);
		((TextView)logoutBtn.findViewById(R.id.text_toolbar_button) ).setTextColor(0xFFFFFFFF);
		logoutBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});
		
		toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		// extras is inherited from BaseActivity; when it is null, setValues is not called and the
		// gallery is given no items here.
		if (extras != null) {
			// The extra must hold an ArrayList of DataRow; the cast is unchecked, so the element
			// types are not verified here.
			items = (ArrayList<DataRow>) extras.get("moroConnectItems");
			setValues();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		launchApp(position);
	}
	
	/**
	 * Clears the DataAccess cache, then starts Main with the selected row's id, name, tier and
	 * loader image. Any exception, such as a position outside items, is logged and shown as a
	 * short error toast.
	 */
	private void launchApp(int position) {
		try {
			DataAccess.clearCache();
			
			DataRow dr = items.get(position);
			
			Intent intent = new Intent(context, Main.class);
			intent.putExtra("appId", dr.getValue(R.string.K_ID));
			intent.putExtra("name", dr.getValue(R.string.K_NAME));
			intent.putExtra("tier", dr.getValue(R.string.K_TIER));
			intent.putExtra("splash_url", dr.getValue(R.string.K_LOADER_IMG));
			startActivity(intent);
			
		} catch (Exception ex) {
			L.e(TAG, "", ex);
			MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
		}
	}
	
	private void setValues() {
		galleryAdapter.setItems(items);
		int totApps = items.size();
		// The page indicator is set up only for two or more apps. With 3 items it gets 3 pages and
		// starts at page 0, while a single app leaves it as the layout configured it.
		if (totApps > 1) {
			pageControl.setPageCount(totApps);
			pageControl.setCurrentPage(0);
		}
		progress.setVisibility(View.GONE);
		contentWrapper.setVisibility(View.VISIBLE);
	}
	
	private class OnAppSelectedListener extends OnItemSelectedAdapter {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			// Only the first selected view is recorded as the adapter's current view; later
			// selections leave it unchanged.
			if (galleryAdapter.getCurrentView() == null) {
				galleryAdapter.setCurrentView(view);
			}
			
			currentPosition = position;
			pageControl.setCurrentPage(currentPosition);
			
			DataRow app = items.get(position);
			appName.setText(app.getValue(R.string.K_NAME));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			currentPosition = 0;
		}
		
	}
	
}
