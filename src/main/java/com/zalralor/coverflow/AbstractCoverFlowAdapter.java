package com.zalralor.coverflow;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of the coverflows: the rows shown, and the size every cover is fitted into.
 */
public abstract class AbstractCoverFlowAdapter extends BaseAdapter {

	protected Activity activity;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected int fitInX;
	protected int fitInY;
	protected int defaultImage;

	public AbstractCoverFlowAdapter( Activity act ) {
		activity = act;
		// Every cover is fitted into the same square, Utils.pix( 200 ) on each side.
		fitInX = Utils.pix( 200 );
		fitInY = Utils.pix( 200 );
		defaultImage = Utils.getPlaceholderId();
	}

	public void setItems( List<DataRow> items ) {
		// Keeps the caller's list itself; a null list makes getCount throw.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem( int position ) {
		return items.get( position );
	}

	@Override
	public long getItemId( int position ) {
		// The position is the ID, so IDs are not stable across setItems.
		return position;
	}

}//class: AbstractCoverFlowAdapter
