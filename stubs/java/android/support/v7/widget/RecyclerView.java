// Stands in for the support library's RecyclerView: binds a view holder for every adapter item (no recycling), re-binds on each notify, and lets its LayoutManager place them; drags scroll it.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

	public static final int NO_POSITION = -1;
	public static final long NO_ID = -1;
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	public abstract static class Adapter<VH extends ViewHolder> {
		private final List<AdapterDataObserver> mObservers = new ArrayList<>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return NO_ID;
		}

		public void registerAdapterDataObserver(AdapterDataObserver observer) {
			mObservers.add(observer);
		}

		public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
			mObservers.remove(observer);
		}

		public final void notifyDataSetChanged() {
			for (AdapterDataObserver o : new ArrayList<>(mObservers)) {
				o.onChanged();
			}
		}

		public final void notifyItemInserted(int position) {
			for (AdapterDataObserver o : new ArrayList<>(mObservers)) {
				o.onItemRangeInserted(position, 1);
			}
		}
	}

	public abstract static class AdapterDataObserver {
		public void onChanged() {
		}

		public void onItemRangeInserted(int positionStart, int itemCount) {
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		int mPosition = NO_POSITION;
		int mItemViewType;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		public final int getAdapterPosition() {
			return mPosition;
		}

		public final int getLayoutPosition() {
			return mPosition;
		}

		@Deprecated
		public final int getPosition() {
			return mPosition;
		}

		public final int getItemViewType() {
			return mItemViewType;
		}
	}

	/** Places the bound item views; the linear and grid managers here are its only kinds. */
	public abstract static class LayoutManager {
		RecyclerView mRecyclerView;

		public boolean getClipToPadding() {
			return mRecyclerView != null && mRecyclerView.getClipToPadding();
		}

		/** Measures the children for the given specs and returns the content size along and across the scroll axis. */
		abstract int[] measureChildren(int widthSpec, int heightSpec);

		abstract void layoutChildren(int scrollOffset);

		abstract boolean isVertical();
	}

	public abstract static class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
		}

		public void onDrawOver(Canvas c, RecyclerView parent, State state) {
		}

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.set(0, 0, 0, 0);
		}
	}

	public abstract static class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	public interface OnItemTouchListener {
		boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

		void onTouchEvent(RecyclerView rv, MotionEvent e);

		void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
	}

	public static class State {
	}

	public static class LayoutParams extends MarginLayoutParams {
		ViewHolder mViewHolder;
		final Rect mDecorInsets = new Rect();

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private Adapter mAdapter;
	private LayoutManager mLayout;
	private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
	private final ArrayList<ItemDecoration> mDecorations = new ArrayList<>();
	private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
	private final State mState = new State();
	private boolean mBinding;
	private boolean mRebindPending;
	private int mScrollOffset;
	private int mContentLength;
	private int mPendingScrollPosition = NO_POSITION;
	private int mFirstVisible = NO_POSITION;
	private int mLastVisible = NO_POSITION;
	private float mLastTouch;
	private boolean mDragging;
	private final int mTouchSlop;

	private final AdapterDataObserver mObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			bindAll();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			bindAll();
		}
	};

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterAdapterDataObserver(mObserver);
		}
		removeAllViews();
		mHolders.clear();
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerAdapterDataObserver(mObserver);
		}
		bindAll();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setLayoutManager(LayoutManager layout) {
		if (mLayout != null) {
			mLayout.mRecyclerView = null;
		}
		mLayout = layout;
		if (layout != null) {
			layout.mRecyclerView = this;
		}
		mScrollOffset = 0;
		requestLayout();
	}

	public LayoutManager getLayoutManager() {
		return mLayout;
	}

	public void addItemDecoration(ItemDecoration decor) {
		mDecorations.add(decor);
		setWillNotDraw(false);
		requestLayout();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		mScrollListeners.add(listener);
	}

	public void removeOnScrollListener(OnScrollListener listener) {
		mScrollListeners.remove(listener);
	}

	public void scrollToPosition(int position) {
		mPendingScrollPosition = position;
		requestLayout();
	}

	public int getChildAdapterPosition(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// A view not bound by this RecyclerView gives NO_POSITION in this stub; RecyclerView
		// throws IllegalArgumentException for a view that is not its child.
		return lp instanceof LayoutParams && ((LayoutParams) lp).mViewHolder != null ? ((LayoutParams) lp).mViewHolder.mPosition : NO_POSITION;
	}

	/** Creates a holder for each position whose view type changed or that is new, binds every position and drops the rest. */
	private void bindAll() {
		// A notify from inside onBindViewHolder reruns the whole pass once this one ends;
		// RecyclerView throws IllegalStateException there instead.
		if (mBinding) {
			mRebindPending = true;
			return;
		}
		mBinding = true;
		try {
			do {
				mRebindPending = false;
				int count = mAdapter != null ? mAdapter.getItemCount() : 0;
				for (int i = 0; i < count; i++) {
					int type = mAdapter.getItemViewType(i);
					ViewHolder holder = i < mHolders.size() ? mHolders.get(i) : null;
					if (holder == null || holder.mItemViewType != type) {
						ViewHolder created = mAdapter.onCreateViewHolder(this, type);
						created.mItemViewType = type;
						ViewGroup.LayoutParams p = created.itemView.getLayoutParams();
						LayoutParams lp = p instanceof LayoutParams ? (LayoutParams) p : p != null ? (LayoutParams) generateLayoutParams(p) : (LayoutParams) generateDefaultLayoutParams();
						lp.mViewHolder = created;
						if (holder != null) {
							removeViewAt(i);
							mHolders.set(i, created);
						} else {
							mHolders.add(created);
						}
						addView(created.itemView, i, lp);
						holder = created;
					}
					holder.mPosition = i;
					mAdapter.onBindViewHolder(holder, i);
				}
				while (mHolders.size() > count) {
					mHolders.remove(count).mPosition = NO_POSITION;
					removeViewAt(count);
				}
			} while (mRebindPending);
		} finally {
			mBinding = false;
		}
		requestLayout();
		invalidate();
	}

	private int viewportLength() {
		return mLayout == null ? 0 : mLayout.isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int maxScrollOffset() {
		return Math.max(0, mContentLength - viewportLength());
	}

	/** Takes each child's decoration insets, then measures the children through the layout manager; returns the content size along and across the scroll axis. */
	private int[] measureContent(int widthSpec, int heightSpec) {
		Rect r = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			lp.mDecorInsets.setEmpty();
			for (ItemDecoration d : mDecorations) {
				d.getItemOffsets(r, child, this, mState);
				lp.mDecorInsets.left += r.left;
				lp.mDecorInsets.top += r.top;
				lp.mDecorInsets.right += r.right;
				lp.mDecorInsets.bottom += r.bottom;
			}
		}
		int[] content = mLayout.measureChildren(widthSpec, heightSpec);
		mContentLength = content[0];
		return content;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (mLayout == null || (MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY)) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
			return;
		}
		int[] content = measureContent(widthSpec, heightSpec);
		boolean vertical = mLayout.isVertical();
		int w = (vertical ? content[1] : content[0]) + getPaddingLeft() + getPaddingRight();
		int h = (vertical ? content[0] : content[1]) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(chooseSize(widthSpec, w), chooseSize(heightSpec, h));
	}

	private static int chooseSize(int spec, int desired) {
		int size = MeasureSpec.getSize(spec);
		switch (MeasureSpec.getMode(spec)) {
			case MeasureSpec.EXACTLY:
				return size;
			case MeasureSpec.AT_MOST:
				return Math.min(size, desired);
			default:
				return desired;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mLayout == null) {
			return;
		}
		measureContent(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		if (mPendingScrollPosition != NO_POSITION && mPendingScrollPosition < getChildCount()) {
			mLayout.layoutChildren(0);
			View target = getChildAt(mPendingScrollPosition);
			LayoutParams lp = (LayoutParams) target.getLayoutParams();
			mScrollOffset = mLayout.isVertical() ? target.getTop() - lp.mDecorInsets.top - lp.topMargin - getPaddingTop()
					: target.getLeft() - lp.mDecorInsets.left - lp.leftMargin - getPaddingLeft();
		}
		mPendingScrollPosition = NO_POSITION;
		mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScrollOffset()));
		mLayout.layoutChildren(mScrollOffset);
		LinearLayoutManager lm = mLayout instanceof LinearLayoutManager ? (LinearLayoutManager) mLayout : null;
		if (lm != null && (lm.findFirstVisibleItemPosition() != mFirstVisible || lm.findLastVisibleItemPosition() != mLastVisible)) {
			mFirstVisible = lm.findFirstVisibleItemPosition();
			mLastVisible = lm.findLastVisibleItemPosition();
			dispatchOnScrolled(0, 0);
		}
	}

	@Override
	public void scrollBy(int x, int y) {
		if (mLayout == null) {
			return;
		}
		boolean vertical = mLayout.isVertical();
		int wanted = vertical ? y : x;
		int applied = Math.max(0, Math.min(mScrollOffset + wanted, maxScrollOffset())) - mScrollOffset;
		if (applied == 0) {
			return;
		}
		mScrollOffset += applied;
		for (int i = 0; i < getChildCount(); i++) {
			if (vertical) {
				getChildAt(i).offsetTopAndBottom(-applied);
			} else {
				getChildAt(i).offsetLeftAndRight(-applied);
			}
		}
		invalidate();
		dispatchOnScrolled(vertical ? 0 : applied, vertical ? applied : 0);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return mLayout != null && mLayout.isVertical() && (direction < 0 ? mScrollOffset > 0 : mScrollOffset < maxScrollOffset());
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return mLayout != null && !mLayout.isVertical() && (direction < 0 ? mScrollOffset > 0 : mScrollOffset < maxScrollOffset());
	}

	private void dispatchOnScrolled(int dx, int dy) {
		for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
			l.onScrolled(this, dx, dy);
		}
	}

	private void setDragging(boolean dragging) {
		if (mDragging != dragging) {
			mDragging = dragging;
			for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
				l.onScrollStateChanged(this, dragging ? SCROLL_STATE_DRAGGING : SCROLL_STATE_IDLE);
			}
		}
	}

	private float axis(MotionEvent e) {
		return mLayout != null && !mLayout.isVertical() ? e.getX() : e.getY();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastTouch = axis(e);
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(axis(e) - mLastTouch) > mTouchSlop) {
			setDragging(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouch = axis(e);
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = Math.round(mLastTouch - axis(e));
				if (mDragging || Math.abs(delta) > mTouchSlop) {
					setDragging(true);
					mLastTouch = axis(e);
					scrollBy(delta, delta);
				}
				break;
			default:
				// No fling follows the release in this stub: the state goes straight to idle,
				// whereas RecyclerView flings and reports SCROLL_STATE_SETTLING.
				setDragging(false);
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		for (ItemDecoration d : mDecorations) {
			d.onDraw(c, this, mState);
		}
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);
		for (ItemDecoration d : mDecorations) {
			d.onDrawOver(c, this, mState);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
}
