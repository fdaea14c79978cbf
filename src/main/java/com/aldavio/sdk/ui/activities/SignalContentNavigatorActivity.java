package com.aldavio.sdk.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.internal.SignalResources;
import com.aldavio.sdk.ui.internal.SignalUIInternal;
import com.aldavio.sdk.ui.internal.adapters.ContentListAdapter;

/**
 * Lists the active web content; a tap opens an item, a long press deletes it.
 */
public class SignalContentNavigatorActivity extends Activity {
	private static final String TAG = "SignalContentNavigatorActivity";
	private static final String LAYOUT_NAVIGATOR = "signal_content_navigator_layout",
			ID_LIST = "signal_content_navigator_list";

	private ContentListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SignalResources resources = SignalUIInternal.getInternal().getResources();
		// Without initialize() there are no resources to inflate, so the screen closes instead of
		// failing on the layout lookup.
		if (resources == null) {
			Log.e(TAG, "Signal UI is not initialized");
			finish();
			return;
		}
		resources.confirmResourcesExist(LAYOUT_NAVIGATOR, ID_LIST);
		setContentView(resources.getResourceLayout(LAYOUT_NAVIGATOR));

		// The client is optional. Decoration runs after setContentView, so it can find and change
		// the layout's views.
		if (SignalUI.get().getClient() != null) {
			SignalUI.get().getClient().decorateContentNavigatorActivity(this);
		}

		mAdapter = new ContentListAdapter(this);
		ListView list = (ListView) findViewById(resources.getResourceId(ID_LIST));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SignalUI.get().showContent(SignalContentNavigatorActivity.this, (SignalActivation) mAdapter.getItem(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				SignalActivation item = (SignalActivation) mAdapter.getItem(position);
				// Only an explicit FALSE keeps the item. Returning false leaves the long press
				// unconsumed, so the list may treat it as a normal press.
				if (SignalUI.get().getClient() != null
						&& Boolean.FALSE.equals(SignalUI.get().getClient().canDeleteListCard(item))) {
					return false;
				}
				mAdapter.deleteItem(position);
				mAdapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onActivityPause in onPause; keep both calls or neither.
		Signal.get().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Signal.get().onActivityPause(this);
	}
}
