/*
 * Shows the home photos in an endlessly scrolling gallery. init binds the gallery to an adapter
 * over the data, links the page control and selects an item near the middle of the adapter's
 * range. Clicks are folded back to a data index before the base class handles them.
 */
package com.zalralor.devpackage.home;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.InfiniteGalleryAdapter;
import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;
import com.zalralor.views.InfiniteGallery;
import com.zalralor.views.PageControl;

import java.util.List;

class InfiniteGalleryStrategy extends AbstractHomeStrategy {
	static final String TAG = InfiniteGalleryStrategy.class.getName();
	
	private InfiniteGallery gallery;
	private InfiniteGalleryAdapter galleryAdapter;
	private FragmentActivity mActivity;
	
	InfiniteGalleryStrategy(FragmentActivity home, List<DataRow> data) {
		super(home, data);
		mActivity = home;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		// The adapter's range can exceed the data, so the position wraps: with 5 items, position
		// 12 becomes 12 % 5 = 2.
		if (position >= data.size())
			position = position  % data.size();
			
		super.onItemClick(arg0, arg1, position, arg3);
	}

	
	@Override
	public void init() {
		gallery = (InfiniteGallery)home.findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setPageControl((PageControl)home.findViewById(R.id.pictures_page_control), data.size());
		gallery.setOnItemClickListener(this);

		galleryAdapter = new InfiniteGalleryAdapter(mActivity);
		galleryAdapter.setImageUrlKey(Keys.get(R.string.K_IMG));
		galleryAdapter.setItems(data);
		gallery.setAdapter(galleryAdapter);
		
		int halfCount = (galleryAdapter.getCount() / 2);
		// Starts near the middle, rounded down to a multiple of three: a count of 1000 gives 500,
		// then 500 − 2 = 498.
		gallery.setSelection(halfCount - (halfCount % 3));
	}

	
	@Override
	public void resume() {
		super.resume();
		// Relies on init having created the adapter first.
		galleryAdapter.notifyDataSetChanged();
	}
}
