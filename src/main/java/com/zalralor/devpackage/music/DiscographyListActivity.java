/*
 * Lists the discography albums of one category. getItems shows the progress bar and requests that
 * category's discography URL, and getTypedData casts the returned data to DiscographyModel.
 * setValues wires the adapter and the row click listener. Tapping a row opens the album detail,
 * and the toggle button switches to the coverflow view.
 */
package com.zalralor.devpackage.music;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * <b>File:</b> DiscographyListActivity.java <br>
 * <b>Project:</b> devpackage <br>
 * 
 * A list of Discography Items
 */

public class DiscographyListActivity extends DirectoryListActivity {
	
	public static final String TAG = DiscographyListActivity.class.getName();
	
	@Override
	public void setValues() {
		listAdapter = new DiscographyListAdapter(this);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(listAdapter);
		ViewBuilder.listViewWithoutDivider(listView, listAdapter, new OnDiscClickListener());
		// Falls back to the discography label when no title was passed in.
		title = Utils.isEmpty(title) ? getString(R.string.discography) : title;
	}

	@Override
	protected void getItems() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getDiscographyUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.DISCOGRAPHY, this);
	}
	
	@Override
	public AbstractDataRowModel getTypedData(Object data) {
		return (DiscographyModel) data;
	}
	
	@Override
	protected View.OnClickListener getOnToggleClickListener() {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, DiscographyCoverflowActivity.class);
				i.putExtra("mCategoryId", categoryId);
				i.putExtra("title", title);
				i.putExtra("initiator", AppSections.DISCOGRAPHY_LIST);
				startActivity(i);
				// Finishing here replaces the list with the coverflow, so the two views do not
				// stack.
				finish();
			}
		};
	}
	
	
	private class OnDiscClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			
			Intent i = new Intent(context, DiscographyDetailActivity.class);
			// The row is looked up in values by its list position, and its guid is passed on as
			// "guid".
			i.putExtra("guid", values.get(position).getValue(R.string.K_GUID));
			i.putExtra("title", title);
			
			startActivity(i);
		}
	};

}
