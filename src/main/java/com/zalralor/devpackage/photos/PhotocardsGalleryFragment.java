/*
 * Shows a two-column grid of photocards for a category fetched through DataAccess. Tapping a card
 * opens PhotocardsCameraActivity with the card's image URL and id, if the device has a camera.
 * Data callbacks are turned into runnables posted to a main-looper handler: photosReady fills the
 * adapter, error hides the spinner and shows the empty view, and photosCached, held by the
 * adapter, hides the spinner. onDestroy disables all three.
 */
package com.zalralor.devpackage.photos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsGalleryFragment extends Fragment implements AdapterView.OnItemClickListener, OnDataReadyListener {
	public static final String TAG = PhotocardsGalleryFragment.class.getName();

	private PhotocardsModel mDataModel;
	private List<DataRow> mPhotos = new ArrayList<>();
	private View mEmptyView;
	private Bundle mArgs;
	private String mCategoryId;

	private RelativeLayout mProgress;
	private PhotocardsGridAdapter mGridAdapter;
	private GridView mGridView;

	/**
	 * Built on the main looper, so the posted runnables run on the UI thread whatever thread the
	 * callbacks arrive on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static PhotocardsGalleryFragment newInstance(String categoryId, String initiator) {
		PhotocardsGalleryFragment fragment = new PhotocardsGalleryFragment();
		Bundle args = new Bundle();
		// Stored with putSerializable but read back with getString, which works because the value
		// is a String.
		args.putSerializable("mCategoryId", categoryId);
		args.putSerializable("initiator", initiator);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_photocards_gallery, container, false);

		ViewBuilder.windowBackground(root.findViewById(R.id.window_container));

		mArgs = getArguments();
		processExtras();

		mProgress = (RelativeLayout) root.findViewById(R.id.progress_component_large);

		mGridView = (GridView) root.findViewById(R.id.photos_grid);
		mGridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
		mGridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setOnItemClickListener(this);
		// The adapter receives photosCached, the only runnable here that hides the spinner on a
		// successful load.
		mGridAdapter = new PhotocardsGridAdapter(getActivity(), photosCached);
		mGridView.setAdapter(mGridAdapter);
		setGridProperties();

		// The request starts before mEmptyView is set, but results arrive through mHandler posts,
		// which run only after onCreateView has returned.
		getPhotocards();

		setUpEmptyView(root);

		return root;
	}


	@Override
	public void onDestroy() {
		// All three runnables can still be queued on mHandler or held by the adapter when the
		// fragment goes away.
		photosReady.setEnabled(false);
		error.setEnabled(false);
		photosCached.setEnabled(false);
		super.onDestroy();
	}

	private void processExtras() {
		if (mArgs != null) {
			mCategoryId = mArgs.getString("mCategoryId");
		}

		// With no arguments or no category, category "0" is requested.
		if (mCategoryId == null)
			mCategoryId = "0";
	}

	private void getPhotocards() {

		mProgress.setVisibility(View.VISIBLE);

		final String serviceUrl = ConfigManager.get().getPhotocardsUrl(mCategoryId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.PHOTOCARDS, this);
	}

	private void setGridProperties() {
		mGridView.setNumColumns(2);
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		if (Utils.isCameraAvailable()) {
			Intent intent = new Intent(getActivity(), PhotocardsCameraActivity.class);
			DataRow photo = mPhotos.get(position);
			// The URL is read from the nested image, urls and one-x children. Positions match the
			// adapter because both use the list set in photosReady.
			intent.putExtra("url", photo.getChild(R.string.K_IMAGE).getChild(R.string.K_URLS).getValue(R.string.K_ONE_X));
            intent.putExtra("id", photo.getValue(R.string.K_ID));
			startActivity(intent);
		}
		else {
			MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
		}
	}

	private void showEmptyView() {
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void setUpEmptyView(View root) {
		mEmptyView = root.findViewById(R.id.container);

		final int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

		TextView emptyTitle = (TextView) root.findViewById(R.id.title);
		emptyTitle.setText(R.string.empty_photocards_title);
		emptyTitle.setTextColor(altColor);

		TextView emptyBody = (TextView) root.findViewById(R.id.body);
		emptyBody.setText(R.string.empty_photocards_desc);
		emptyBody.setTextColor(altColor);
	}

	private StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			mProgress.setVisibility(View.GONE);
			showEmptyView();
		}
	};

	private DataReadyRunnable photosReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// This replaces mPhotos with the same list given to the adapter, keeping click
			// positions in step with the grid.
			mDataModel = (PhotocardsModel) data;
			mPhotos = mDataModel.getCards();
			mGridAdapter.setItems(mPhotos);
		}
	};

	private StateCheckRunnable photosCached = new StateCheckRunnable() {
		@Override
		public void execute() {
			mProgress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(Exception e) {
		mHandler.post(error);
	}

	/**
	 * The typed error and data overloads are ignored, and only the single-argument forms act.
	 */
	@Override
	public void onDataError(Exception e, String type) {}

	@Override
	public void onDataError(Exception e, String type, Object arg) {}

	@Override
	public void onDataReady(Object data) {
		PhotocardsModel dataModel = (PhotocardsModel) data;
		List<DataRow> photos = dataModel.getCards();
		// The data is attached even when empty, but photosReady is posted only for a non-empty
		// list. An empty list goes to error, which shows the empty view.
		photosReady.setData(data);

		if (!Utils.isEmpty(photos)) {
			mHandler.post(photosReady);
		}
		else {
			mHandler.post(error);
		}
	}

	@Override
	public void onDataReady(Object data, String type) {}

	@Override
	public void onDataReady(Object data, String type, Object arg) {}

}
