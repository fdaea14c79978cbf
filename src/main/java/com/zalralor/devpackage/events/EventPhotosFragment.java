/*
 * Shows the photos of one item, whose id comes from newInstance's arguments, in a three-column
 * grid, and lets age-verified users start a photo upload. getItems asks DataAccess for an
 * EventPhotosModel with this fragment as listener. onDataReady and onDataError hand results to the
 * photosReady and error runnables, which are posted on a Handler so the grid and spinner change on
 * its thread. Tapping a photo opens the gallery, or for a locked photo opens the unlock screen for
 * a result.
 */
package com.zalralor.devpackage.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class EventPhotosFragment extends Fragment implements AdapterView.OnItemClickListener, OnDataReadyListener {

	public static final String TAG = EventPhotosFragment.class.getName();

	private EventGalleryAdapter gridAdapter;
	private PhotosHelper helper = new PhotosHelper();

	/**
	 * Created along with the fragment, so posts run on the looper of the thread that built it.
	 */
	protected Handler handler = new Handler();
	
	protected String serviceUrl;

	private View progress;
	private RecyclerView gridView;
	/**
	 * Replaced by each delivered list; onItemClick indexes into it, so it must stay the same list
	 * the adapter shows.
	 */
	private List<DataRow> photos = new ArrayList<>();
	private String id;
	private boolean ageVerified;
	
	public static EventPhotosFragment newInstance(String itemId) {

		Bundle args = new Bundle();
		args.putString("id", itemId);

		EventPhotosFragment f = new EventPhotosFragment();
		f.setArguments(args);

		return f;
	}

	private DataReadyRunnable photosReady = new DataReadyRunnable() {

		@Override
		public void execute() {

			// data is the row list that onDataReady stored with setData.
			photos = (List<DataRow>) data;
			gridAdapter.setItems(photos);
			progress.setVisibility(View.GONE);

		}
	};

	private StateCheckRunnable error = new StateCheckRunnable() {

		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_event_photos, container, false);

		view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		progress = view.findViewById(R.id.progress_component_large);

		gridView = view.findViewById(R.id.photos_grid);
		
		// The upload button appears only when the stored "age_gate" value is exactly "passed"; a
		// missing value hides it.
		ageVerified = "passed".equals(PreferenceManager.get().getString("age_gate"));
		Button uploadPhotosButton = view.findViewById(R.id.upload_photo_button);
		
		if (!ageVerified) {	uploadPhotosButton.setVisibility(Button.GONE); 	}
		else {
			
			uploadPhotosButton.setVisibility(Button.VISIBLE);
			
			ViewBuilder.buttonStyle(uploadPhotosButton, true);
			
			uploadPhotosButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	
					GATrackingHelper.trackEventUploadPhoto();
					
					if (! Utils.isNetworkUp()) {
						MoroToast.makeText(R.string.not_available_offline, 0, 215132);
					}
					
					// Asks the host activity, not this fragment, to show its dialog with id 2.
					getActivity().showDialog(2);
				}
			});

		}
		
		id = getArguments().getString("id");
		gridAdapter = new EventGalleryAdapter(getActivity(), id, this);

        gridView.setLayoutManager(new GridLayoutManager(getContext(),3));
		gridView.setAdapter(gridAdapter);

		// Enabled before getItems starts the load and disabled again in onDestroyView, so the
		// flags span this view's lifetime.
		photosReady.setEnabled(true);
		error.setEnabled(true);

		getItems(false);

		return view;
	}
	
	@Override
	public void onDestroyView() {

		photosReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroyView();
	}
	
	/**
	 * A fresh request skips the spinner, while the default request shows it until photosReady or
	 * error hides it; both report back to this fragment under the type "EventPhotos".
	 */
	public void getItems(boolean isFresh) {

		serviceUrl = ConfigManager.get().getTourPhotosUrl(id);
		if (isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, "EventPhotos", this, null);
        }

        else {
			progress.setVisibility(View.VISIBLE);
			DataAccess.newInstance().getData(serviceUrl, "EventPhotos", this);
		}

	}

	/**
	 * The typed callback overloads do nothing; only onDataReady(Object) and onDataError(Exception)
	 * update the screen.
	 */
	@Override
	public void onDataError(Exception e, String type) {
	}

	@Override
	public void onDataError(Exception e) {

		handler.post(error);
		
	}

	@Override
	public void onDataError(Exception e, String type, Object arg) {
	}

	@Override
	public void onDataReady(Object data) {

		// Expects an EventPhotosModel; any other object throws ClassCastException here.
		EventPhotosModel dataModel = (EventPhotosModel) data;
		List<DataRow> photos = dataModel.getData();

		photosReady.setData(photos);
		handler.post(photosReady);
	}

	@Override
	public void onDataReady(Object data, String type) {
	}

	@Override
	public void onDataReady(Object data, String type, Object arg) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		DataRow row = photos.get(position);
		
		if (helper.isLocked(row)) {
			handleLockedItem(row);

		} else {
            // Unlocked photos open the gallery with the photo's guid, the "EventPhotos" initiator
            // and this item's id.
            Intent intent = new Intent(App.get(), PhotosGalleryActivity.class);
            String initiator = "EventPhotos";
            if (Utils.isEqual(initiator, "EventPhotos")) {

            	intent.putExtra("guid", row.getValue(R.string.K_GUID));
            } else {
            	intent.putExtra("guid", row.getValue(R.string.K_GUID));
            }

			intent.putExtra("initiator", initiator);
			intent.putExtra("showId", this.id);
			startActivity(intent);
		}
	}
	
	public void handleLockedItem(DataRow row) {
		
		// Rows without an unlock method default to "qr".
		String lockType = row.getValue(R.string.K_UNLOCK_METHOD);

		
		if( Utils.isEmpty(lockType)){
			lockType = "qr";
		}
			
		final Context appCtx = App.get();
		Intent intent = new Intent(appCtx, ContentUnlockActivity.class);

		populateIntent(intent, row, lockType);

		intent.putExtra("dataRow", row);
       
        // The unlock screen gets the row itself plus the extras from populateIntent, and reports
        // back under RequestCodes.UNLOCK.
        startActivityForResult(intent, RequestCodes.UNLOCK);
	}
	
	private void populateIntent(Intent intent, DataRow row, String lockType) {

		intent.putExtra("guid", row.getValue(R.string.K_GUID));
		intent.putExtra("title", row.getValue(R.string.K_CAPTION));
		intent.putExtra("image", UrlUtils.getListImageUrl(row));
		intent.putExtra("groupId", row.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra("lockType", lockType);
		intent.putExtra("section", AppSections.PHOTOS);
	}

}
