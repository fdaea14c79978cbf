package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Like {@link AbstractListAdapter}, for lists whose rows are any objects rather than DataRows.
 */
public abstract class AbstractListAdapterObjects extends BaseAdapter implements AdapterView.OnItemClickListener {

	protected List<Object> items = new ArrayList<>();
	protected Activity activity;
	protected LayoutInflater mInflater;

	public AbstractListAdapterObjects(Activity act) {
		super();
		activity = act;
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
