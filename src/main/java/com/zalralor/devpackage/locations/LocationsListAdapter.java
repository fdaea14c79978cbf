/*
 * Binds location rows to a two-line list row showing an icon, the name as title and a comma-joined
 * address as subtitle. Tapping a row opens LocationsDetailActivity for that row's id.
 */
package com.zalralor.devpackage.locations;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;

public class LocationsListAdapter extends AbstractListAdapter {
  	public static final String TAG = LocationsListAdapter.class.getName();
	
	public LocationsListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleAvatarRowViewHolder holder;
		DataRow dataRow = items.get(position);
		
		View rowView = convertView;
		
		// Views are looked up once per inflated row and kept in a holder in the tag. Because
		// recycled rows reuse that holder, every field below is set on each call.
		if (rowView == null) {
	        holder = new SimpleAvatarRowViewHolder();
	        rowView = mInflater.inflate(R.layout.two_lines_row, parent, false);
	        holder.title = (TextView) rowView.findViewById(R.id.title);
	        holder.subtitle = (TextView) rowView.findViewById(R.id.sub_title);
	        holder.avatar = (ImageView) rowView.findViewById(R.id.category_image);
	        rowView.setTag(holder);
	      } else {
	        holder = (SimpleAvatarRowViewHolder)rowView.getTag();
	      }
		String imgUrl = dataRow.getValue(R.string.K_ICON_IMGURL);
		// Icons go into Glide's disk cache but skip its memory cache. A failed load shows the app
		// placeholder.
		Glide.with(activity)
				.load(imgUrl)
				.centerCrop()
				.crossFade()
				.skipMemoryCache(true)
				.error(Utils.getPlaceholderId())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.avatar);

		ViewBuilder.contentTitleText(holder.title, dataRow.getValue(R.string.K_NAME));

		String s = buildLocationsAddress(dataRow);
		// The subtitle is shown explicitly again because a recycled row may have hidden it.
		if (Utils.isEmpty(s)) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			ViewBuilder.subtitleText(holder.subtitle, s);
		}

		return ViewBuilder.listViewRow(rowView, position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPreview(position);		
	}
	
	private void showPreview(int position) {
		DataRow dataRow = items.get(position);
		
		Intent intent = new Intent(App.get(), LocationsDetailActivity.class);
		intent.putExtra("guid", dataRow.getValue(R.string.K_ID));
		
		activity.startActivity(intent);
	}

	/**
	 * Joins the non-blank address, city, state and postal code, each followed by ", ", then cuts
	 * the final two characters. For example, "12 Main St" with state "CA" and the other parts
	 * blank becomes "12 Main St, CA, " and then "12 Main St, CA". With every part blank it returns
	 * "".
	 */
	public String buildLocationsAddress(DataRow dataRow) {
		final StringBuilder sb = new StringBuilder("");

		String s = dataRow.getValue(R.string.K_ADDRESS).trim();
		if(!Utils.isEmpty(s)){
			sb.append(s);
			sb.append(",").append(" ");
		}
		
		s = dataRow.getValue(R.string.K_CITY).trim();
		if(!Utils.isEmpty(s)){
			sb.append(s);
			sb.append(",").append(" ");
		}
		
		s = dataRow.getValue(R.string.K_STATE).trim();
		if(!Utils.isEmpty(s)){
			sb.append(s);
			sb.append(",").append(" ");
		}
		
		s = dataRow.getValue(R.string.K_POSTAL_CODE).trim();
		if(!Utils.isEmpty(s)){
			sb.append(s);
			sb.append(",").append(" ");
		}
		
		final int subTitleLength = sb.length();
		
		if(subTitleLength > 2) {
			sb.replace(subTitleLength - 2, subTitleLength, "");
		}
		
		return sb.toString();
	}
}
