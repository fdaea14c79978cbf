// Stands in for the support library's GridLayoutManager: lays a RecyclerView's items out in lines of spanCount equal cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

	public GridLayoutManager(Context context, int spanCount) {
		super(context);
		// Clamps below 1, where GridLayoutManager throws.
		mSpanCount = Math.max(1, spanCount);
	}
}
