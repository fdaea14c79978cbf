package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Abstract superclass for ImageAdapter types used to provide an 
 * infinitely scrolling gallery of arbitrary data</p>
 */
public abstract class AbstractInfiniteBaseAdapter extends BaseAdapter {

	protected String urlKey = "";
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected Activity mActivity;
	
	public AbstractInfiniteBaseAdapter(Activity activity) {
		super();
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		// a single item does not repeat
		return this.items.size() <= 1 ? this.items.size() : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// This returns the folded position, not the row itself. For example, with 3 items position
		// 7 maps to 1. With an empty list the modulo divides by zero.
		return position >= this.items.size() ?
				position % this.items.size() : position;
	}

	@Override
	public long getItemId(int position) {
		return position >= this.items.size() ?
				position % this.items.size() : position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The subclass receives the folded index, which is always below the item count when there
		// is at least one item.
		return makeImageView(position >= this.items.size() ?
				position % this.items.size() : position);
	}
	
	protected abstract View makeImageView(int pos);

	/**
	 * Sets the config manager attribute used to key the image cache.
	 * @param mUrlKey
	 */
	public void setImageUrlKey(String mUrlKey) {
		this.urlKey = mUrlKey;
	}

	/**
	 * Sets the photos in this adapter and notifies the view to reload the data.
	 * @param photos
	 */
	public void setItems(List<DataRow> photos) {
		this.items.clear();
		this.items.addAll(photos);
		notifyDataSetChanged();
	}
}
