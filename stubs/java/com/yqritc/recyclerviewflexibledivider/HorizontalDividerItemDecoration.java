// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration: a line of a colour and size under each item, inset by the margins; under the last item too when asked.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint();
	private final int size;
	private final int leftMargin;
	private final int rightMargin;
	private final boolean showLastDivider;

	private HorizontalDividerItemDecoration(Builder builder) {
		paint.setColor(builder.color);
		size = builder.size;
		leftMargin = builder.leftMargin;
		rightMargin = builder.rightMargin;
		showLastDivider = builder.showLastDivider;
	}

	private boolean hasDivider(View child, RecyclerView parent) {
		int position = parent.getChildAdapterPosition(child);
		return position >= 0 && (showLastDivider || position < parent.getAdapter().getItemCount() - 1);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft() + leftMargin;
		int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (hasDivider(child, parent)) {
				int top = child.getBottom() + (int) child.getTranslationY();
				c.drawRect(left, top, right, top + size, paint);
			}
		}
	}

	public static class Builder {
		/**
		 * The default is black, while the library draws the theme's listDivider drawable when no
		 * colour is given.
		 */
		private int color = 0xff000000;
		private int size = 2;
		private int leftMargin;
		private int rightMargin;
		private boolean showLastDivider;

		public Builder(Context context) {
		}

		public Builder color(int color) {
			this.color = color;
			return this;
		}

		public Builder size(int size) {
			this.size = size;
			return this;
		}

		public Builder margin(int leftMargin, int rightMargin) {
			this.leftMargin = leftMargin;
			this.rightMargin = rightMargin;
			return this;
		}

		public Builder showLastDivider() {
			showLastDivider = true;
			return this;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
