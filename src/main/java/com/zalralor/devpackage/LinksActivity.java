package com.zalralor.devpackage;

import android.os.Bundle;

import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.LinksModel;

/**
 * The links section (ProfileViewController): the category's links (links_url); a tapped link
 * opens as any link of the app does.
 */
public class LinksActivity extends BaseLinksListActivity {

	/**
	 * Names this screen in logs; it is the full class name.
	 */
	public static final String TAG = LinksActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATrackingHelper.trackScreen(GAScreen.LINKS);
	}

	@Override
	protected void getData() {
		// The URL depends on categoryId, so each category asks for its own links.
		serviceUrl = confMan.getLinksUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Links", this);
	}

	@Override
	protected AbstractDataRowModel getTypedData(Object data) {
		// Throws ClassCastException unless the data is a LinksModel.
		return (LinksModel) data;
	}

	@Override
	protected void clickItem(DataRow dataItem) {
		GATrackingHelper.trackLinksSelectItem();
		// Tracking runs first, so the tap is counted even if opening the link fails.
		new LaunchActionHelper(this, dataItem.getValue(LinksModel.LINK), null,
				dataItem.getValue(LinksModel.TITLE)).run();
	}
}
