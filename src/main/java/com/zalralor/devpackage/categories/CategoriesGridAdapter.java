/*
 * Builds the cells of the category grid. Each cell shows a row's name and an image loaded with
 * Glide. The "All" row takes its image from the categories model set through setDataModel.
 */
package com.zalralor.devpackage.categories;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

class CategoriesGridAdapter extends AbstractListAdapter {

	private Activity activity;
	private CategoriesModel dataModel;

	CategoriesGridAdapter(CategoriesGridStrategy pStrategy, Activity pActivity, String pController) {
		super(pActivity);
		activity = pActivity;
	}
	
	void setDataModel(CategoriesModel pDataModel) {
		dataModel = pDataModel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = items.get(position);
		return initPhotosGridItem(convertView, parent, row);
	}

	private View initPhotosGridItem(View convertView, ViewGroup parent, DataRow row) {
		View gridView;

		// Recycled cells are reused, so every view in the cell is set again below.
		if (convertView == null) {
			gridView = mInflater.inflate(R.layout.categories_grid_photos, parent, false);
		} else {
			gridView = convertView;
		}

		TextView title = (TextView) gridView.findViewById(R.id.title);
		String titleString = row.getValue(R.string.K_NAME);
		ViewBuilder.contentTitleText(title, titleString);

		ImageView avatar = (ImageView) gridView.findViewById(R.id.category_image);
		
		String imgUrl;
		// The "All" category takes its image from the model
		if (Utils.isEqual(titleString, getString(R.string.all))) {
			imgUrl = dataModel.getAllImage();
		} else {
			imgUrl = row.getValue(R.string.K_ROW_IMAGE);
		}

        // Images bypass Glide's memory cache but are kept on disk, and a failed load shows the
        // placeholder.
        Glide.with(activity)
                .load(imgUrl)
                .centerCrop()
                .crossFade()
                .skipMemoryCache(true)
                .error(Utils.getPlaceholderId())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatar);

		return gridView;
	}

}
