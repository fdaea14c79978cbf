// Stands in for the support library's LinearLayoutManager: stacks a RecyclerView's items in a vertical or horizontal line (or, for GridLayoutManager, in lines of spanCount cells).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation = VERTICAL;
	int mSpanCount = 1;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
		// Any value other than VERTICAL lays out horizontally in this stub; LinearLayoutManager
		// throws IllegalArgumentException for it.
		mOrientation = orientation;
		if (mRecyclerView != null) {
			mRecyclerView.requestLayout();
		}
	}

	public int getOrientation() {
		return mOrientation;
	}

	public boolean getReverseLayout() {
		return false;
	}

	@Override
	boolean isVertical() {
		return mOrientation == VERTICAL;
	}

	private static int scrollAxisSpec(int size, int mode, int used, int dimension) {
		if (dimension >= 0) {
			return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
		}
		if (dimension == ViewGroup.LayoutParams.MATCH_PARENT && mode != MeasureSpec.UNSPECIFIED) {
			return MeasureSpec.makeMeasureSpec(Math.max(0, size - used), mode);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private int alongUsed(View child) {
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
		Rect ins = lp.mDecorInsets;
		return isVertical() ? ins.top + ins.bottom + lp.topMargin + lp.bottomMargin : ins.left + ins.right + lp.leftMargin + lp.rightMargin;
	}

	private int crossUsed(View child) {
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
		Rect ins = lp.mDecorInsets;
		return isVertical() ? ins.left + ins.right + lp.leftMargin + lp.rightMargin : ins.top + ins.bottom + lp.topMargin + lp.bottomMargin;
	}

	@Override
	int[] measureChildren(int widthSpec, int heightSpec) {
		RecyclerView rv = mRecyclerView;
		boolean vertical = isVertical();
		int crossSpec = vertical ? widthSpec : heightSpec;
		int alongSpec = vertical ? heightSpec : widthSpec;
		int crossPadding = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
		int alongPadding = vertical ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
		boolean crossKnown = MeasureSpec.getMode(crossSpec) != MeasureSpec.UNSPECIFIED;
		// Integer division drops the remainder: 1000 px over 3 spans gives 333-px cells and leaves
		// 1 px unused, where GridLayoutManager spreads it over the cells.
		int cell = crossKnown ? Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / mSpanCount : 0;
		int along = 0;
		int line = 0;
		int maxCross = 0;
		int count = rv.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = rv.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int childCrossSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, crossKnown ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
					crossUsed(child), vertical ? lp.width : lp.height);
			int childAlongSpec = scrollAxisSpec(MeasureSpec.getSize(alongSpec) - alongPadding, MeasureSpec.getMode(alongSpec), alongUsed(child), vertical ? lp.height : lp.width);
			child.measure(vertical ? childCrossSpec : childAlongSpec, vertical ? childAlongSpec : childCrossSpec);
			line = Math.max(line, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + alongUsed(child));
			maxCross = Math.max(maxCross, (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossUsed(child));
			if (i % mSpanCount == mSpanCount - 1 || i == count - 1) {
				along += line;
				line = 0;
			}
		}
		return new int[] { along, crossKnown ? cell * mSpanCount : maxCross * mSpanCount };
	}

	@Override
	void layoutChildren(int scrollOffset) {
		RecyclerView rv = mRecyclerView;
		boolean vertical = isVertical();
		int crossStart = vertical ? rv.getPaddingLeft() : rv.getPaddingTop();
		int cell = (vertical ? rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight() : rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()) / mSpanCount;
		int along = (vertical ? rv.getPaddingTop() : rv.getPaddingLeft()) - scrollOffset;
		int line = 0;
		int count = rv.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = rv.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			Rect ins = lp.mDecorInsets;
			int cross = crossStart + (i % mSpanCount) * cell + (vertical ? ins.left + lp.leftMargin : ins.top + lp.topMargin);
			int start = along + (vertical ? ins.top + lp.topMargin : ins.left + lp.leftMargin);
			if (vertical) {
				child.layout(cross, start, cross + child.getMeasuredWidth(), start + child.getMeasuredHeight());
			} else {
				child.layout(start, cross, start + child.getMeasuredWidth(), cross + child.getMeasuredHeight());
			}
			line = Math.max(line, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + alongUsed(child));
			if (i % mSpanCount == mSpanCount - 1 || i == count - 1) {
				along += line;
				line = 0;
			}
		}
	}

	/** The adapter position of the first (or last) child lying wholly (or partly) inside the padded viewport. */
	private int findVisible(boolean first, boolean completely) {
		RecyclerView rv = mRecyclerView;
		if (rv == null) {
			return RecyclerView.NO_POSITION;
		}
		boolean vertical = isVertical();
		int start = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
		int end = vertical ? rv.getHeight() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingRight();
		int count = rv.getChildCount();
		for (int k = 0; k < count; k++) {
			View child = rv.getChildAt(first ? k : count - 1 - k);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int childStart = vertical ? child.getTop() - lp.mDecorInsets.top - lp.topMargin : child.getLeft() - lp.mDecorInsets.left - lp.leftMargin;
			int childEnd = childStart + (vertical ? child.getHeight() : child.getWidth()) + alongUsed(child);
			if (completely ? childStart >= start && childEnd <= end : childStart < end && childEnd > start) {
				return rv.getChildAdapterPosition(child);
			}
		}
		return RecyclerView.NO_POSITION;
	}

	public int findFirstVisibleItemPosition() {
		return findVisible(true, false);
	}

	public int findFirstCompletelyVisibleItemPosition() {
		return findVisible(true, true);
	}

	public int findLastVisibleItemPosition() {
		return findVisible(false, false);
	}

	public int findLastCompletelyVisibleItemPosition() {
		return findVisible(false, true);
	}
}
