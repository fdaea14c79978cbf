package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This ListAdapter is used to adapt DataRow data for display in a ListFragment
 * or its corresponding activity.</p>
 */
public abstract class AbstractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	protected RoundedBitmapDrawable errorBitmapDrawable;
	protected ConfigManager confMan;
	protected List<DataRow> items = new ArrayList<>();
	protected Activity activity;
	protected Handler handler = new Handler();
	protected LayoutInflater mInflater;
	
	public AbstractListAdapter(Activity act) {
		super();
		activity = act;
		confMan = ConfigManager.get();
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Resources res = activity.getResources();
		// circular placeholder image
		final Bitmap src = BitmapFactory.decodeResource(res, Utils.getPlaceholderId());
		errorBitmapDrawable = RoundedBitmapDrawableFactory.create(res, src);
		errorBitmapDrawable.setCircular(true);
	}

	/**
	 * Method contained in AdapterView.OnItemClickListener interface. Does nothing by default.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Sets the items in this adapter and notifies the ListView to reload the data.
	 * @param items
	 */
	public void setItems(List<DataRow> items) {
		// The contents are copied into the adapter's own list, so clearing it first never clears
		// the caller's list. Passing null throws.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// The null checks are kept even though the field is always assigned when the adapter is
		// constructed.
		return items == null ? 0 : items.size();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Returns the XML-defined string, or an empty string when there is no activity.
     * @param xmlResId the XML string ID
     * @return the string or nothing
     */
    protected String getString(int xmlResId) {
        // Returns an empty string instead of throwing when there is no activity.
        return activity == null ? "" : activity.getString(xmlResId);
    }
}
