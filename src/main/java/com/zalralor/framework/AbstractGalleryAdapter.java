/*
 * Base adapter for a gallery of DataRow items. Count and items come from its own list, and an
 * item's id equals its position. getView is left to subclasses, which can read the scale type and
 * current view that callers set.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGalleryAdapter extends BaseAdapter {

	protected List<DataRow> items = new ArrayList<DataRow>();
	protected Activity activity;
	protected View currentView;
    protected ImageView.ScaleType scaleType;

	public AbstractGalleryAdapter(Activity activ) {
		super();
		this.activity = activ;
	}

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int index) {
		return this.items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets the photos in this adapter and notifies the view to reload the data.
	 * @param photos
	 */
	public void setItems(List<DataRow> photos) {
		// Clearing and then copying keeps the adapter's own list apart from the caller's.
		// notifyDataSetChanged makes attached views query getCount and getView again.
		items.clear();
		items.addAll(photos);
		notifyDataSetChanged();
	}

	public View getCurrentView() {
		return currentView;
	}
	
	public void setCurrentView(View mCurrentView) {
		currentView = mCurrentView;
	}
}
