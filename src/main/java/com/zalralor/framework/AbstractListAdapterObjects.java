package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AbstractListAdapter} whose rows are any objects rather than DataRows: its own items
 * list stands in for the DataRow one.
 */
public abstract class AbstractListAdapterObjects extends AbstractListAdapter {

	/**
	 * Stands in for the DataRow list; fill it, then notify the adapter.
	 */
	protected List<Object> items = new ArrayList<>();

	public AbstractListAdapterObjects(Activity act) {
		super(act);
	}

	/**
	 * Does nothing by default.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position out of range throws IndexOutOfBoundsException.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts when the list changes.
		return position;
	}
}
