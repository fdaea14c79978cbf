package com.zalralor.devpackage;

import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * The favourites list: the same rows as the in-app purchase list, which was made from it.
 */
public class FavoritesListAdapter extends InAppPurchaseListAdapter {

	public interface ItemClickListener {
		void viewFavorite(int position);
	}

	public FavoritesListAdapter(final ItemClickListener itemClickListener) {
		super(itemClickListener::viewFavorite);
	}

	public void clearItems() {
		setItems(new ArrayList<DataRow>());
	}
}
