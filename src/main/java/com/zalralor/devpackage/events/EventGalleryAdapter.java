/*
 * Shows an event's photos as a grid of images and opens a tapped photo in PhotosGalleryActivity.
 * The owning EventPhotosFragment supplies the rows through setItems and handles taps on locked
 * photos. The show id given at construction is sent along with each opened photo.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class EventGalleryAdapter extends RecyclerView.Adapter<EventGalleryAdapter.ViewHolder> {
	protected List<DataRow> items = new ArrayList<DataRow>();
	public static final String TAG = EventGalleryAdapter.class.getName();
	private String id;
	protected ImageView.ScaleType scaleType;
	private Activity activity;
	private EventPhotosFragment fragment;

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;

		public ViewHolder(final View view) {
			super(view);
			mView = view;

		}

	}
	public EventGalleryAdapter(final Activity pActivity, final String pId, final EventPhotosFragment pFragment){
		this.activity = pActivity;
		this.id = pId;
		this.fragment = pFragment;

	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

		// Inflates with the activity rather than the parent's context. attachToRoot is false
		// because RecyclerView attaches the view itself.
		View view = LayoutInflater
				.from(activity)
				.inflate(R.layout.photo_grid_item, parent, false);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		makeImageView(holder, position);
	}

	protected void makeImageView(final ViewHolder holder, final int position) {
		// The root of photo_grid_item must itself be an ImageView, because the holder's whole view
		// is cast here.
		ImageView photoIV = (ImageView) holder.mView;
		final DataRow photo = items.get(position);
		String imageUrl = UrlUtils.getDetailImageUrl(photo);
		// Glide skips its memory cache for these images but keeps both the source and the
		// transformed versions on disk, so a repeated load can come from disk.
		Glide.with(activity)
			.load(imageUrl)
			.centerCrop()
			.crossFade()
			.skipMemoryCache(true)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(photoIV);

		// Each bind sets a new listener that replaces the one from the row the recycled view
		// showed before, so a tap always acts on the photo now bound.
		photoIV.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(final View v) {
				// A locked photo goes to its unlock screen (the fragment's lock check) instead.
				if (new PhotosHelper().isLocked(photo)) {
					fragment.handleLockedItem(photo);
					return;
				}
				Intent i = new Intent(App.get(), PhotosGalleryActivity.class);				
				String initiator ="EventPhotos";
				
				if (Utils.isEqual(initiator, "EventPhotos")) {
					i.putExtra("guid",  photo.getValue(R.string.K_GUID));
				} else {
					i.putExtra("guid",  photo.getValue(R.string.K_GUID));
				}
				
				// The gallery receives the photo's guid, the show id and fixed initiator and
				// controller strings as extras.
				i.putExtra("initiator", initiator);
				i.putExtra("showId", id);
				i.putExtra("controller", "ShowPhotoViewController");				
				activity.startActivity(i);

			}
		});

	}

	/**
	 * Copies the given rows into the adapter's own list, so later changes to the caller's list do
	 * not show until setItems is called again. A null argument makes addAll throw
	 * NullPointerException.
	 */
	public void setItems(final List<DataRow> photos) {
		items.clear();
		items.addAll(photos);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}



}
