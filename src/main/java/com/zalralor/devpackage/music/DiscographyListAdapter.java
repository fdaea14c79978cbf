package com.zalralor.devpackage.music;

import android.app.Activity;
import android.text.TextUtils;

import com.zalralor.devpackage.items.DirectoryListAdapter;
import com.zalralor.models.DataRow;

/**
 * Discography rows: the album's cover and title, with its release year and record label below.
 */
public class DiscographyListAdapter extends DirectoryListAdapter {

	public DiscographyListAdapter(Activity context) {
		super(context);
	}

	@Override
	protected String getSubTitle(DataRow dr) {
		// Gives "1999 - Label", just the year, or just the label. When the year is empty the label
		// is returned as it is, even if empty.
		String year = dr.getValue(DiscographyModel.RELEASE_YEAR);
		String label = dr.getValue(DiscographyModel.RECORD_LABEL);
		if (TextUtils.isEmpty(year))
			return label;
		return TextUtils.isEmpty(label) ? year : year + " - " + label;
	}
}
