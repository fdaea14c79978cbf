package com.zalralor.devpackage.categories;

import com.zalralor.models.DataRow;

import java.util.List;

/**
 * How CategoriesActivity shows a category tree: as a grid or as a list.
 */
interface CategoriesInterface {

	/** Builds the views, for the category whose children are shown. */
	void init(String categoryId);

	/**
	 * The overload with the flag also says whether the root category's feature image is shown.
	 */
	void dataReady(List<DataRow> categories, CategoriesModel dataModel);

	void dataReady(List<DataRow> categories, CategoriesModel dataModel, boolean isRootCategoryFeatureImageShow);
}
