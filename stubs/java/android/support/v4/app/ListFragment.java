// Stands in for the support library's ListFragment: a fragment whose view holds a ListView with the id android.R.id.list, fed by setListAdapter.
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike the library, this builds no default list view, so onCreateView must supply one.
 */
public class ListFragment extends Fragment {

	private ListAdapter mAdapter;
	private ListView mList;

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (mList != null) {
			mList.setAdapter(adapter);
		}
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	public ListView getListView() {
		ensureList();
		return mList;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ensureList();
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	private void ensureList() {
		if (mList != null) {
			return;
		}
		View view = getView();
		if (view == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		View list = view instanceof ListView ? view : view.findViewById(android.R.id.list);
		if (!(list instanceof ListView)) {
			throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
		}
		mList = (ListView) list;
		if (mAdapter != null) {
			mList.setAdapter(mAdapter);
		}
	}
}
