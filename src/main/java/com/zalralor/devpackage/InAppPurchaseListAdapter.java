/*
 * Binds DataRow items to recycler rows that show each row's title, and reports taps to an
 * ItemClickListener by position. The list comes from setItems, which keeps the caller's reference
 * and redraws the whole list.
 */
package com.zalralor.devpackage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private List<DataRow> items = new ArrayList<DataRow>();
	private ItemClickListener itemClickListener;
	
	public interface ItemClickListener {
		void viewItem(int position);
	}
	
	public InAppPurchaseListAdapter(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_app_item_row, parent, false);
    	ViewBuilder.listViewRow(view, -1);
        return new VHItem(view);
    }

	@Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		DataRow row = getItem(position);
		VHItem holder = (VHItem) viewHolder;
		String title = row.getValue(R.string.K_TITLE);
		ViewBuilder.titleText(holder.body, title);
		// A new listener is set on each bind and reports the position this bind received back to
		// the activity.
		holder.listView.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
				itemClickListener.viewItem(position);
			}
		});
	}
	
	private DataRow getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public int getItemCount() {
		// Handles null, because setItems stores whatever it is given, including null.
		return items == null ? 0 : items.size();
	}
	
	public void setItems( List<DataRow> items ) {
		// Keeps the caller's list and does not copy it, so the owning activity and this adapter
		// share one instance.
		this.items = items;
		notifyDataSetChanged();
	}

	private static class VHItem extends RecyclerView.ViewHolder {
		public View listView;
		public TextView body;
		
		public VHItem(View view) {
			super(view);
			this.listView = view;
			this.body = (TextView) view.findViewById(R.id.favorite_body);
			// Each row gets a minimum height of Utils.dips(72).
			body.setMinimumHeight(Utils.dips(72));
		}
	}
}
