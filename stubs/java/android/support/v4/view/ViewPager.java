// Stands in for the support library's ViewPager: keeps the pages around the current one and shows only the current page; setCurrentItem switches at once, without swiping or animation.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private static class ItemInfo {
		final Object object;
		int position;

		ItemInfo(Object object, int position) {
			this.object = object;
			this.position = position;
		}
	}

	private PagerAdapter mAdapter;
	private int mCurItem;
	private int mOffscreenPageLimit = 1;
	private final ArrayList<ItemInfo> mItems = new ArrayList<>();
	private final List<OnPageChangeListener> mListeners = new ArrayList<>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			mAdapter.startUpdate(this);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
			mCurItem = 0;
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		if (item == mCurItem && !mItems.isEmpty()) {
			return;
		}
		mCurItem = item;
		populate();
		// onPageScrollStateChanged is never called in this stub, unlike ViewPager, which reports
		// dragging, settling and idle states.
		for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
			l.onPageSelected(item);
		}
		for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
			l.onPageScrolled(item, 0f, 0);
		}
	}

	public void setOffscreenPageLimit(int limit) {
		mOffscreenPageLimit = Math.max(1, limit);
		populate();
	}

	public int getOffscreenPageLimit() {
		return mOffscreenPageLimit;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.add(listener);
	}

	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.remove(listener);
	}

	private void dataSetChanged() {
		mAdapter.startUpdate(this);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			int newPos = mAdapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_NONE) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			} else if (newPos != PagerAdapter.POSITION_UNCHANGED) {
				// The current page does not follow its object to the new position in this stub;
				// ViewPager moves mCurItem along with it.
				ii.position = newPos;
			}
		}
		mAdapter.finishUpdate(this);
		mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
		populate();
	}

	private void populate() {
		if (mAdapter == null) {
			return;
		}
		// A count that changed without notifyDataSetChanged is not checked here; ViewPager throws
		// IllegalStateException for it.
		int count = mAdapter.getCount();
		int start = Math.max(0, mCurItem - mOffscreenPageLimit);
		int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
		mAdapter.startUpdate(this);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < start || ii.position > end) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		Object primary = null;
		for (int pos = start; pos <= end; pos++) {
			ItemInfo found = null;
			for (ItemInfo ii : mItems) {
				if (ii.position == pos) {
					found = ii;
				}
			}
			if (found == null) {
				found = new ItemInfo(mAdapter.instantiateItem(this, pos), pos);
				mItems.add(found);
			}
			if (pos == mCurItem) {
				primary = found.object;
			}
		}
		if (primary != null) {
			mAdapter.setPrimaryItem(this, mCurItem, primary);
		}
		mAdapter.finishUpdate(this);
		for (int i = 0; i < getChildCount(); i++) {
			showIfCurrent(getChildAt(i));
		}
	}

	private void showIfCurrent(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				child.setVisibility(ii.position == mCurItem ? VISIBLE : INVISIBLE);
				return;
			}
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (mAdapter != null) {
			showIfCurrent(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
		}
	}
}
