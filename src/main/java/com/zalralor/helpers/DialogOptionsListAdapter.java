package com.zalralor.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a choice dialog: a caption each, with an icon before it when one is given.
 */
public class DialogOptionsListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * setItems keeps the caller's list itself, not a copy. Changes made to it later need
	 * notifyDataSetChanged, and a null list makes getCount throw.
	 */
	private List<OptionItem> items = new ArrayList<OptionItem>();

	public class OptionItem {
		public String caption;
		public Integer iconRes;

		public OptionItem( String caption, Integer iconRes ) {
			this.caption = caption;
			this.iconRes = iconRes;
		}
	}


	public DialogOptionsListAdapter( Activity activity ) {
		inflater = LayoutInflater.from( activity );
	}

	public void setItems( List<OptionItem> items ) {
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
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// Rows are recycled. The cast holds because every row comes from simple_list_item_1, whose
		// root is a TextView.
		TextView row = (TextView) ( convertView != null ? convertView
				: inflater.inflate( android.R.layout.simple_list_item_1, parent, false ) );
		OptionItem item = items.get( position );
		row.setText( item.caption );
		// A null or non-positive icon becomes 0, which also clears an icon left on a recycled row.
		int icon = item.iconRes != null && item.iconRes > 0 ? item.iconRes : 0;
		row.setCompoundDrawablesWithIntrinsicBounds( icon, 0, 0, 0 );
		// 8 dips between the icon and the caption, for example 16 pixels at density 2.
		row.setCompoundDrawablePadding( Utils.pix( 8 ) );
		return row;
	}//method: get view

}//class: DialogOptionsListAdapter
