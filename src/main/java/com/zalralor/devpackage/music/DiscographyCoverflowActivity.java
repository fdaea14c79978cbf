/*
 * Discography variant of the directory coverflow screen. It supplies the hooks the base activity
 * calls for the default title, data loading, typed data and detail navigation. Items come from the
 * discography service for the current category. Choosing one opens DiscographyDetailActivity, a
 * long press opens the cover image in PhotoViewActivity, and the toggle switches to
 * DiscographyListActivity.
 */
package com.zalralor.devpackage.music;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class DiscographyCoverflowActivity extends DirectoryCoverflowActivity {
	public static final String TAG = DiscographyCoverflowActivity.class.getName();

    @Override
    protected void setDefaultTitle() {
        // A title supplied by the caller wins; only an empty one falls back to the discography
        // string.
        title = Utils.isEmpty(title) ? getString(R.string.discography) : title;
        GATrackingHelper.trackScreen(GAScreen.DISCOGRAPHY);
    }

    @Override
    protected void getItems() {
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getDiscographyUrl(categoryId);
        // This activity is passed as the callback that receives the result.
        DataAccess.newInstance().getData(serviceUrl, AppSections.DISCOGRAPHY, this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No menu is built; a long press instead opens the selected item's detail image full
        // screen, with an empty id.
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("thumbnail", UrlUtils.getDetailImageUrl(items.get((int) coverFlow.getSelectedItemId())));
        intent.putExtra("id", "");
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    protected AbstractDataRowModel getTypedData(Object data) {
        // Data of any other type throws ClassCastException here.
        return (DiscographyModel) data;
    }

	@Override
	protected void showDetail(int idx) {
		DataRow row = items.get(idx);
		Intent intent = new Intent(context, DiscographyDetailActivity.class);
		intent.putExtra("guid", row.getValue(R.string.K_GUID));
        intent.putExtra("title", title);
        startActivity(intent);
	}

	@Override
	protected int getTitleKey() {
		return R.string.K_TITLE;
	}

    @Override
    protected View.OnClickListener getOnToggleClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes the coverflow so that switching views replaces it instead of
                // stacking it; the initiator extra names the coverflow as the source.
                Intent intent = new Intent(context, DiscographyListActivity.class);
                intent.putExtra("mCategoryId", categoryId);
                intent.putExtra("title", title);
                intent.putExtra("initiator", "coverflow");
                startActivity(intent);
                finish();
            }
        };
    }
}
