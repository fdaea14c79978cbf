/*
 * Shows a grid of photos for a category, a show or the photocard gallery, chosen by the initiator
 * argument. onCreateView reads the arguments, wires a PhotosGridAdapter into the grid, shows a
 * progress view and asks DataAccess for fresh data, with this fragment as listener. onDataReady
 * pulls the photo list out of the returned model and posts either photosReady or error to the main
 * thread. photosReady hands the list to the adapter, and the adapter's finished callback hides the
 * progress view. Tapping a cell opens the gallery, or the unlock screen when the helper reports
 * the row as locked.
 */
package com.zalralor.devpackage.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.events.EventPhotosModel;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsPhotosFragment extends Fragment
		implements AdapterView.OnItemClickListener, OnDataReadyListener {
	
	public static final String TAG = PhotocardsPhotosFragment.class.getName();
	
	private String mShowId;

	private String mCategoryId;
	private Bundle mArgs;
	/**
	 * Holds the same list that is given to the adapter, so onItemClick positions index straight
	 * into it.
	 */
	private List<DataRow> mPhotos = new ArrayList<>();
	private String mInitiator;
	private PhotosHelper mHelper = new PhotosHelper();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private RelativeLayout mProgress;
	private GridView mGridView;
	private PhotosGridAdapter mGridAdapter;
	
	/**
	 * Use this factory method to create a new instance of this fragment
	 *
	 * @return A new instance of fragment PhotocardsPhotosFragment.
	 */
	public static PhotocardsPhotosFragment newInstance(String categoryId, String initiator) {
		PhotocardsPhotosFragment fragment = new PhotocardsPhotosFragment();
		Bundle args = new Bundle();
		// processExtras reads these keys back with getString, which accepts them because the
		// values are Strings.
		args.putSerializable("mCategoryId", categoryId);
		args.putSerializable("initiator", initiator);
		fragment.setArguments(args);
		return fragment;
	}

	public PhotocardsPhotosFragment() {
		// Required empty public constructor
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_photos, container, false);
		
		// processExtras must run before getPhotos, which branches on the initiator, show and
		// category it sets.
		mArgs = getArguments();
		processExtras();
		GATrackingHelper.trackScreen(GAScreen.PHOTOS);

		ViewBuilder.windowBackground(rootView.findViewById(R.id.window_container));

		mProgress = (RelativeLayout) rootView.findViewById(R.id.progress_component_large);
		mGridAdapter = new PhotosGridAdapter(getActivity(), mHelper);
		// The progress view is hidden by this adapter callback once photos have been handed over,
		// or by error.
		mGridAdapter.setPhotosFinishedCallback(photosFinished);

		mGridView = (GridView) rootView.findViewById(R.id.photos_grid);
		mGridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
		mGridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mGridAdapter);
		setGridProperties();
		getPhotos();


		return rootView;
	}

	@Override
	public void onDestroy() {
		// Disables both runnables that the data callbacks post to the main handler, since one may
		// still be queued when the fragment is destroyed.
		photosReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}

	private void processExtras() {
		if (mArgs != null) {
			mInitiator = mArgs.getString("initiator");
			// newInstance never sets showId; it arrives only when the caller's arguments carry it.
			mShowId = mArgs.getString("showId");
			mCategoryId = mArgs.getString("mCategoryId");
		} 
		
		// A missing category falls back to "0", so each URL builder gets a value.
		if (mCategoryId == null){
			mCategoryId = "0";
		}
		
	}
	
	private void getPhotos() {
		mProgress.setVisibility(View.VISIBLE);
				
		String serviceUrl;
		String type = AppSections.PHOTOS;

		// EventPhotos requests a show's photos with its own type, and the photocards initiator
		// uses the photocard gallery URL. Anything else, a null initiator included, gets the
		// general photos list for the category.
		if (Utils.isEqual(mInitiator, "EventPhotos")) {
			// When loading the photos from a specific show
			serviceUrl = ConfigManager.get().getTourPhotosUrl(mShowId);
			type = "EventPhotos";
		} else if (Utils.isEqual(mInitiator, AppSections.PHOTOCARDS)){
			// When getting photos from the photocard category
			serviceUrl = ConfigManager.get().getPhotocardsGalleryUrl(mCategoryId);
			type = AppSections.PHOTOS;
		} else {
			// When loading the general photos list
			serviceUrl = ConfigManager.get().getPhotosUrl(mCategoryId);
		}

		
		DataAccess.newInstance().getFreshData(serviceUrl, type, this);
	}
	
	private void setGridProperties() {
		mGridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		DataRow row = mPhotos.get(position);
		// Locked rows go to the unlock flow instead of the gallery.
		if (mHelper.isLocked(row)) {
			handleLockedItem(row);
		} else {
			Intent intent = new Intent(getActivity(), PhotosGalleryActivity.class);
			if (Utils.isEqual(mInitiator, "EventPhotos")) {
				intent.putExtra("guid", row.getValue(R.string.K_GUID));
			} else {
				intent.putExtra("guid", row.getValue(R.string.K_GUID));
			}
			intent.putExtra("initiator", mInitiator);
			intent.putExtra("showId", mShowId);
			intent.putExtra("mCategoryId", mCategoryId);
            startActivity(intent);
		}

	}
	
	private void handleLockedItem(DataRow row) {
		// Rows without an unlock method default to "qr".
		String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
		if(Utils.isEmpty(lockType)) {
			lockType = "qr";
		}
		// The intent is built on the application context but started through the fragment, so the
		// result comes back to this fragment's onActivityResult.
		Context appCtx = App.get();
		Intent intent = new Intent(appCtx, ContentUnlockActivity.class);
		populateIntent(intent, row, lockType);
		intent.putExtra("dataRow", row);
		startActivityForResult(intent, RequestCodes.UNLOCK);
	}
	
	private void populateIntent(Intent intent, DataRow row, String lockType) {
		intent.putExtra("guid", row.getValue(R.string.K_GUID));
		intent.putExtra("title", row.getValue(R.string.K_CAPTION));
		intent.putExtra("image",  UrlUtils.getListImageUrl(row));  
		intent.putExtra("groupId", row.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra("lockType", lockType);  
		intent.putExtra("section", AppSections.PHOTOS);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 130 makes the helper refresh its content state, and the grid then redraws
		// with that state.
		if (resultCode == 130) {
			mHelper.refreshContentManager();
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDataError(Exception e) {
		mHandler.post(error);
	}
	
	@Override
	public void onDataError(Exception e, String tag) {
		// not used
		
	}

	@Override
	public void onDataError(Exception e, String string, Object object) {
		// not used
	}


	@Override
	public void onDataReady(final Object data) {
		// Any other model type leaves photos null; that is treated like an empty list and posts
		// error.
		List<DataRow> photos = null;

		if (data instanceof EventPhotosModel) {
			EventPhotosModel dataModel = (EventPhotosModel) data;
			photos = dataModel.getData();
		} else if (data instanceof PhotosModel) {
			PhotosModel dataModel = (PhotosModel) data;
			photos = dataModel.getData();
		}
		
		// The list is stored on the runnable before posting, so it is delivered on the main
		// thread.
		photosReady.setData(photos);
		
		if(!Utils.isEmpty(photos)){
			mHandler.post(photosReady);
		} else {
			mHandler.post(error);
		}

	}
	
	@Override
	public void onDataReady(Object data, String tag) {
		// This is not used
		
	}

	@Override
	public void onDataReady(Object dataObj, String string, Object object) {
		// This is not used
		
	}


	private Runnable photosFinished = new Runnable(){
		@Override
		public void run() {
			mProgress.setVisibility(View.GONE);
		}};
		
	private StateCheckRunnable error = new StateCheckRunnable(){
		@Override
		public void execute() {
			mProgress.setVisibility(View.GONE);
		}};
		
	private DataReadyRunnable photosReady = new DataReadyRunnable(){
		@Override
		public void execute() {
			// Assigned before setItems, so clicks and the adapter agree on positions.
			mPhotos = (List<DataRow>) data;
			mGridAdapter.setItems(mPhotos);
		}};

}
