// Stands in for the design library's TabLayout: a row of equal tabs, one per page of a ViewPager's adapter, titled by getPageTitle; it follows the pager and a clicked tab moves the pager.
package android.support.design.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {

	public final class Tab {
		private final FrameLayout mView;
		private final TextView mTextView;
		private CharSequence mText;
		private View mCustomView;

		Tab() {
			mView = new FrameLayout(getContext());
			mTextView = new TextView(getContext());
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setAllCaps(true);
			mView.addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			mView.setOnClickListener(v -> select());
		}

		public CharSequence getText() {
			return mText;
		}

		public Tab setText(CharSequence text) {
			mText = text;
			mTextView.setText(text);
			return this;
		}

		public View getCustomView() {
			return mCustomView;
		}

		public Tab setCustomView(View view) {
			if (mCustomView != null) {
				mView.removeView(mCustomView);
			}
			mCustomView = view;
			mTextView.setVisibility(view == null ? VISIBLE : GONE);
			if (view != null) {
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				mView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
			return this;
		}

		public int getPosition() {
			return mTabs.indexOf(this);
		}

		public boolean isSelected() {
			return mSelectedTab == this;
		}

		public void select() {
			selectTab(this);
		}
	}

	private final ArrayList<Tab> mTabs = new ArrayList<>();
	private Tab mSelectedTab;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;

	/**
	 * Only page selections are heard, so the indicator jumps, unlike the library's, which follows
	 * the pager's scroll offset.
	 */
	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position < mTabs.size()) {
				selectTab(mTabs.get(position));
			}
		}
	};

	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populateFromPagerAdapter();
		}
	};

	public TabLayout(Context context) {
		this(context, null);
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		TypedValue accent = new TypedValue();
		boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
		mIndicatorPaint.setColor(found && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : 0xFF2196F3);
	}

	public void setupWithViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		if (mPagerAdapter != null) {
			mPagerAdapter.unregisterDataSetObserver(mAdapterObserver);
		}
		mViewPager = viewPager;
		mPagerAdapter = viewPager != null ? viewPager.getAdapter() : null;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageListener);
		}
		if (mPagerAdapter != null) {
			mPagerAdapter.registerDataSetObserver(mAdapterObserver);
		}
		populateFromPagerAdapter();
	}

	private void populateFromPagerAdapter() {
		removeAllViews();
		mTabs.clear();
		mSelectedTab = null;
		if (mPagerAdapter == null) {
			return;
		}
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			Tab tab = new Tab().setText(mPagerAdapter.getPageTitle(i));
			mTabs.add(tab);
			addView(tab.mView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		if (!mTabs.isEmpty()) {
			// The selected tab is the pager's current item, capped at the last tab.
			selectTab(mTabs.get(Math.min(mViewPager.getCurrentItem(), mTabs.size() - 1)));
		}
	}

	private void selectTab(Tab tab) {
		if (mSelectedTab != tab) {
			if (mSelectedTab != null) {
				mSelectedTab.mView.setSelected(false);
			}
			mSelectedTab = tab;
			tab.mView.setSelected(true);
			invalidate();
		}
		// When a tab is clicked the pager moves to match. When the pager moved first, the
		// positions already match and nothing is set.
		if (mViewPager != null && mViewPager.getCurrentItem() != tab.getPosition()) {
			mViewPager.setCurrentItem(tab.getPosition());
		}
	}

	public int getTabCount() {
		return mTabs.size();
	}

	public Tab getTabAt(int index) {
		return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
	}

	public int getSelectedTabPosition() {
		return mSelectedTab != null ? mSelectedTab.getPosition() : -1;
	}

	public void setSelectedTabIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSelectedTab != null) {
			View v = mSelectedTab.mView;
			canvas.drawRect(v.getLeft(), getHeight() - mIndicatorHeight, v.getRight(), getHeight(), mIndicatorPaint);
		}
	}
}
