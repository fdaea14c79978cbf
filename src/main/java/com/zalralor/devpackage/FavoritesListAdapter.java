package com.zalralor.devpackage;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites list: the same rows as the in-app purchase list, which was made from it; a
 * favourite's row shows its body, the title FavoritesActivity opens it under.
 */
public class FavoritesListAdapter extends InAppPurchaseListAdapter {

	private List<DataRow> rows = new ArrayList<DataRow>();

	public interface ItemClickListener {
		void viewFavorite(int position);
	}

	public FavoritesListAdapter(final ItemClickListener itemClickListener) {
		// A favourite's click goes to the parent's listener as viewFavorite.
		super(itemClickListener::viewFavorite);
	}

	@Override
	public void setItems(List<DataRow> items) {
		// Kept for onBindViewHolder and set before super.setItems, so both lists are the same when
		// the parent notifies.
		rows = items;
		super.setItems(items);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		super.onBindViewHolder(viewHolder, position);
		// Bound after the parent's bind, so the body text is the last thing set on the row.
		ViewBuilder.titleText((TextView) viewHolder.itemView.findViewById(R.id.favorite_body), rows.get(position).getValue(R.string.K_BODY));
	}

	public void clearItems() {
		setItems(new ArrayList<DataRow>());
	}
}
