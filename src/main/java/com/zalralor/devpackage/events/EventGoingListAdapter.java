/*
 * Lists the users going to an event, each as a round avatar with a nickname, and passes a tapped
 * row's user id to an OnAvatarClickListener. EventGoingFragment creates the adapter and feeds it
 * rows through setItems. Each row's image, nickname and id are read from the row under the
 * matching string resource ids.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class EventGoingListAdapter extends RecyclerView.Adapter<EventGoingListAdapter.ViewHolder> {

	public class ViewHolder extends RecyclerView.ViewHolder {

		public final View mView;
		public final ImageView pictureIV;
		public final TextView textTV;

		public ViewHolder(final View view) {
			super(view);
			mView = view;
			pictureIV = (ImageView) view.findViewById(R.id.picture_iv);
			textTV = (TextView) view.findViewById(R.id.text_tv);
		}

		@Override
		public String toString() {
			// Appends the nickname shown in the row to the default holder description.
			return super.toString() + " '" + textTV.getText();
		}
	}

	public static final String TAG = EventGoingListAdapter.class.getName();
	protected List<DataRow> mValues = new ArrayList<DataRow>();
	private final TypedValue mTypedValue = new TypedValue();
	private int mBackground;
	private Activity activity;

	public EventGoingListAdapter(final Activity pActivity) {
		this.activity = pActivity;
		// Resolves the theme's selectableItemBackground attribute once, following references, and
		// keeps its resource id for every row created later.
		pActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
		mBackground = mTypedValue.resourceId;

	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_event_going, parent, false);
		view.setBackgroundResource(mBackground);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final DataRow row = mValues.get(position);
		// Rows with no profile image get the placeholder scaled to fit. Other rows load their
		// image as a bitmap cropped to fill the view.
		if(Utils.isEmpty(row.getValue(R.string.K_PROFILE_IMAGE))) {
			Glide.with(holder.pictureIV.getContext())
				.load(Utils.getPlaceholderId())
				.fitCenter()
				.into(holder.pictureIV);

		} else {
			Glide.with(activity)
				.load(row.getValue(R.string.K_PROFILE_IMAGE))
				.asBitmap()
				.centerCrop()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new BitmapImageViewTarget(holder.pictureIV) {
					// Wraps the loaded bitmap in a circular drawable instead of setting it
					// directly, which is what makes the avatar round.
					@Override
					protected void setResource(final Bitmap resource) {
						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(
										activity.getResources(),
										resource);
						circularBitmapDrawable.setCircular(true);
						holder.pictureIV.setImageDrawable(circularBitmapDrawable);

					}
				});
		}
		ViewBuilder.contentTitleText(holder.textTV, row.getValue(R.string.K_NICKNAME));


		holder.mView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				// A new listener on each bind ties the tap to this row's id.
				new OnAvatarClickListener(
						activity,
						String.valueOf(row.getValue(R.string.K_ID))).onClick(v);
			}
		});

		ViewBuilder.listViewRow(holder.mView, position);
	}

	@Override
	public int getItemCount() {
		// The null check is needed because setItems stores whatever list it is given, including
		// null.
		return mValues == null ? 0 : mValues.size();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
	 * list appear at the next rebind or notify.
	 */
	public void setItems(final List<DataRow> items) {
		this.mValues = items;
		notifyDataSetChanged();

	}

}
