/*
 * Binds a list of DataRow menu entries to RecyclerView rows, each showing an image, a name and an
 * optional price, and opens MenusItemDetailActivity for the tapped entry. The list passed to the
 * constructor becomes the adapter's own list. setItems later rewrites that same list object, and
 * getItemCount and getItem read from it. onBindViewHolder fills one recycled VHItem per position
 * and installs a click listener that reads the row's guid and name for the detail screen.
 */
package com.zalralor.devpackage.menus;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collection;

class MenusSectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private static final String TAG = MenusSectionListAdapter.class.getName();
	
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private Activity activity;
	
	/**
	 * Stores the given list itself, not a copy, so changes made through setItems also show up in
	 * the caller's list.
	 */
	public MenusSectionListAdapter (ArrayList<DataRow> collection, Activity activity) {
		this.items = collection;
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.menu_list_item, parent, false);
		return new VHItem(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		
		DataRow item = getItem(position);
		VHItem vh = (VHItem) holder;
		ViewBuilder.listViewRow(vh.view, -1);

		vh.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Retrieve the data-row and check the guid exists
				final DataRow row = items.get(position);
				final String guid = row.getValue(R.string.K_GUID);
				// A row without a guid does nothing when tapped, and no activity is started.
				if (Utils.isEmpty(guid))
					return;

				// Launch the detail activity
				Intent intent = new Intent(App.get(), MenusItemDetailActivity.class);
				intent.putExtra("guid", guid);
				intent.putExtra("title", row.getValue(R.string.K_NAME));
				activity.startActivity(intent);
			}

		});

		// Show the image and load it using Glide:
		final String imageUrl = UrlUtils.getListImageUrl(item);
		vh.imageIV.setVisibility(View.VISIBLE);

		// Glide loads the image asynchronously into the recycled ImageView, cropping it to fill
		// the view and showing the placeholder resource if the load fails. DiskCacheStrategy.ALL
		// keeps both the source and the transformed image on disk.
		Glide.with(activity)
				.load(imageUrl)
				.centerCrop()
				.crossFade()
				.error(Utils.getPlaceholderId())
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(vh.imageIV);

		ViewBuilder.contentTitleText(vh.titleTV, item.getValue(R.string.K_NAME));

		String price = item.getValue(R.string.K_PRICE);
		// Visibility is set in both branches because rows are recycled: a row that last showed a
		// priced item must hide its price view when the new item has none.
		if (!Utils.isEmpty(price)) {
			price = Strings.build(new String[] { item.getValue(R.string.K_CURRENCY), price });
			ViewBuilder.price(vh.priceTV, price);
			vh.priceTV.setVisibility(View.VISIBLE);
		} else {
			vh.priceTV.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setItems(Collection<? extends DataRow> collection) {
		if (collection != null) {
			// Copying first keeps the contents when the argument is the adapter's own list:
			// clearing first would empty the source before addAll. A null argument leaves the list
			// and the view unchanged.
			ArrayList<DataRow> copy = new ArrayList<>(collection);
			items.clear();
			items.addAll(copy);
			notifyDataSetChanged();
		}
	}

	public DataRow getItem(int position) {
		return items.get(position);
	}

	public class VHItem extends RecyclerView.ViewHolder {
		public final View view;
		public final ImageView imageIV;
		public final TextView titleTV;
		public final TextView priceTV;

		public VHItem(View view) {
			super(view);
			this.view = view;
			this.imageIV = (ImageView) view.findViewById(R.id.image);
			this.titleTV = (TextView) view.findViewById(R.id.title);
			this.priceTV = (TextView) view.findViewById(R.id.price);
		}
	}
	
	
}
