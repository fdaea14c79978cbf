/*
 * Handles a chosen category: it records the selection for analytics, then either opens a nested
 * CategoriesActivity or launches the category's content through LaunchActionHelper. It serves
 * AdapterView item clicks, which look up the row by position, and plain view clicks, which use the
 * row passed to the constructor.
 */
package com.zalralor.devpackage.categories;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class OnCategoryClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {

	private CategoriesActivity activity;
	private DataRow row;

	/**
	 * Leaves row unset; only onItemClick fills it, so this form suits item clicks rather than
	 * onClick.
	 */
	public OnCategoryClickListener(CategoriesActivity _activity) {
		activity = _activity;
	}

	public OnCategoryClickListener(CategoriesActivity _activity, DataRow _row) {
		activity = _activity;
		row = _row;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the activity's current category list.
		row = activity.getCategories().get(position);
		execute();
	}

	private void execute() {
		String sTitle = row.getValue(R.string.K_NAME);
		String sUrl = row.getValue(R.string.K_URL);
		String sCategoryImage = row.getValue(R.string.K_FEATURED_IMAGE);

		String id = row.getValue(R.string.K_ID);
		int childCnt = row.getInt(R.string.K_CHILDREN);

        GATrackingHelper.trackCategorySelected(activity.getController());

		//more than one child opens a nested category list, otherwise the category content is launched
		if(childCnt > 1) {
			// The child screen receives the controller, title, id and image through extras.
			Intent intent = new Intent(activity, CategoriesActivity.class);
			intent.putExtra("controller", activity.getController());
			intent.putExtra("title", sTitle);

			intent.putExtra("mCategoryId", row.getValue(R.string.K_ID));
			intent.putExtra("image_url", sCategoryImage);
			intent.putExtra("mCategoryId", id);
			activity.startActivity(intent);
		} else {
			// When the row has no URL, one is built from the controller and id, using the image
			// variant if the row has a featured image.
			if(Utils.isEmpty(sUrl)) {
				if(Utils.isEmpty(sCategoryImage)) {
					sUrl = UrlUtils.buildMoroUrl(activity.getController(), row.getValue(R.string.K_ID), null, null);
				} else {
					sUrl = UrlUtils.buildMoroUrlWithImage(activity.getController(), row.getValue(R.string.K_ID), null, null, sCategoryImage);
				}
			}

			new LaunchActionHelper(activity, sUrl, AppSections.CATEGORIES, sTitle).run();
		}
	}

	@Override
	public void onClick(View v) {
		execute();
	}
}
