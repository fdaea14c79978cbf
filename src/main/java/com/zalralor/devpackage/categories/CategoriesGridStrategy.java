/*
 * Grid form of the categories display. init builds the grid once and puts it into the activity's
 * view holder. Each dataReady refills the activity's shared list from the model and gives that
 * list to the adapter.
 */
package com.zalralor.devpackage.categories;

import android.view.LayoutInflater;
import android.widget.GridView;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

import java.util.List;

class CategoriesGridStrategy implements CategoriesInterface {
	private GridView gridView;
	private CategoriesGridAdapter adapter;
	private CategoriesActivity activity;
	private String categoryId;
	
	CategoriesGridStrategy(CategoriesActivity _categoriesActivity) {
		activity = _categoriesActivity;
	}

	@Override
	public void init(String _categoryId) {
		categoryId = _categoryId;
		LayoutInflater mInflater = LayoutInflater.from(activity);
		// The grid is inflated without attaching it, so the holder can be cleared first; the grid
		// then replaces whatever the holder showed.
		gridView = (GridView) mInflater.inflate(R.layout.categories_gridlayout, activity.getViewHolder(), false);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setOnItemClickListener(new OnCategoryClickListener(activity));
		adapter = new CategoriesGridAdapter(this, activity, activity.getController());
		gridView.setAdapter(adapter);
		activity.getViewHolder().removeAllViews();
		activity.getViewHolder().addView(gridView);
	}
	
	@Override
	public void dataReady(List<DataRow> categories, CategoriesModel dataModel) {
		// The two-argument form passes false, and the grid ignores the feature-image flag in
		// either case.
		dataReady(categories, dataModel, false);
	}

	@Override
	public void dataReady(List<DataRow> categories, CategoriesModel dataModel, boolean isRootCategoryFeatureImageShow) {
		// The model is set before the items, because drawing an "All" cell reads it.
		adapter.setDataModel(dataModel);
		// The list belongs to the activity, so it is emptied and refilled in place rather than
		// replaced.
		categories.clear();
		// As in the list, the synthetic "All" row is left out when the in-app purchase key is
		// configured.
		boolean addAll = ConfigManager.get().getData(R.string.K_IA_PURCHASE_ANDROID) == null;
		categories.addAll(dataModel.getCategories(categoryId, addAll));
		adapter.setItems(categories);	
	}

}
