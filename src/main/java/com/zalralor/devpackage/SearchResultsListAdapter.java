/*
 * Builds each search result row. The row's image URL is loaded into the thumbnail through Glide,
 * with the app placeholder shown while loading and on failure. The body text is styled by
 * ViewBuilder, and the row's type picks a font-icon glyph. Views are recycled through a ViewHolder
 * stored as the view's tag, so makeView runs only when the list has no view to reuse.
 */
package com.zalralor.devpackage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

class SearchResultsListAdapter extends AbstractListAdapter {
	static final String TAG = SearchResultsListAdapter.class.getName();

	SearchResultsListAdapter(Activity activity){
		super(activity);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		DataRow row = items.get(position);
		ViewHolder holder;
		// A null v means there is nothing to recycle; otherwise its tag is the holder set in
		// makeView.
		if (v == null){
			holder = new ViewHolder();
			v = makeView(parent, holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}

		String val = row.getValue(R.string.K_IMGURL);
        // Loading into a recycled ImageView replaces that view's earlier Glide request, so a
        // reused row does not show the previous row's image; with DiskCacheStrategy.ALL both the
        // source and the cropped result are kept on disk.
        Glide.with(activity).load(val)
		        .centerCrop()
		        .crossFade()
		        .error(Utils.getPlaceholderId())
		        .placeholder(Utils.getPlaceholderId())
		        .skipMemoryCache(false)
		        .diskCacheStrategy(DiskCacheStrategy.ALL)
		        .into(holder.avatar);
		ViewBuilder.newsTitleText(holder.body, row.getValue(R.string.K_BODY));
		holder.typeIcon.setText(getSearchFontIcon(row.getValue(R.string.K_TYPE)));

        return ViewBuilder.listViewRow(v, position, true);
	}

	// Maps a search result type to its font icon string resource; the fan wall icon when no type is given
	private int getSearchFontIcon(String type) {
		if (type == null) {
			return R.string.ic_fanwall_posts;
		}
		// "photos" and "showphotos" share the photo icon, and any unrecognised type falls to the
		// default.
		switch (type) {
			case "music":
				return R.string.ic_activity_audio;
			case "news":
				return R.string.ic_activity_news;
			case "photos":
			case "showphotos":
				return R.string.ic_activity_photo;
			case "shows":
				return R.string.ic_activity_event;
			case "videos":
				return R.string.ic_activity_video;
			default:
				return R.string.ic_fanwall_posts;
		}
	}

	/**
	 * Inflates without attaching to the parent, looks up the three child views once, and sets the
	 * icon font and colour, which are the same for every row.
	 */
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View v = mInflater.inflate(R.layout.search_result_item_row, parent, false);
		holder.body = (TextView)v.findViewById(R.id.body);
		holder.avatar = (ImageView)v.findViewById(R.id.image);
		holder.typeIcon = (TextView)v.findViewById(R.id.type);
		holder.typeIcon.setTypeface(FontIcon.iconTypeface);
		holder.typeIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		v.setTag(holder);
		return v;
	}

	/**
	 * Caches the child view lookups for one row view.
	 */
	private static class ViewHolder {
		TextView body;
		ImageView avatar;
		TextView  typeIcon;
	}
}
