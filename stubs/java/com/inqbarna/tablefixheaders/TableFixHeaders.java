// Stand-in for tablefixheaders' TableFixHeaders: shows every cell of its adapter; the header row and the fixed column stay put while the other cells scroll under them by dragging.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ViewGroup {
	private static final class Cell extends LayoutParams {
		final int row;
		final int column;

		Cell(int row, int column) {
			super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.row = row;
			this.column = column;
		}
	}

	private final int touchSlop;
	private BaseTableAdapter adapter;
	private int offsetX;
	private int offsetY;
	private float lastX;
	private float lastY;

	public TableFixHeaders(Context context) {
		this(context, null);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaseTableAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseTableAdapter adapter) {
		this.adapter = adapter;
		offsetX = 0;
		offsetY = 0;
		removeAllViews();
		if (adapter != null) {
			// Scrolling cells first, so that the fixed ones are drawn over them.
			for (int row = 0; row < adapter.getRowCount(); row++) {
				for (int column = 0; column < adapter.getColumnCount(); column++) {
					addCell(row, column);
				}
			}
			for (int row = 0; row < adapter.getRowCount(); row++) {
				addCell(row, -1);
			}
			for (int column = -1; column < adapter.getColumnCount(); column++) {
				addCell(-1, column);
			}
		}
		requestLayout();
	}

	/**
	 * A view is made for every cell and convertView is always null, whereas the library makes only
	 * the cells in view and recycles them by view type.
	 */
	private void addCell(int row, int column) {
		addView(adapter.getView(row, column, null, this), new Cell(row, column));
	}

	private int left(int column) {
		int x = 0;
		for (int c = -1; c < column; c++) {
			x += adapter.getWidth(c);
		}
		return column == -1 ? 0 : x - offsetX;
	}

	private int top(int row) {
		int y = 0;
		for (int r = -1; r < row; r++) {
			y += adapter.getHeight(r);
		}
		return row == -1 ? 0 : y - offsetY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (adapter != null) {
			for (int i = 0; i < getChildCount(); i++) {
				Cell cell = (Cell) getChildAt(i).getLayoutParams();
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(adapter.getWidth(cell.column), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(adapter.getHeight(cell.row), MeasureSpec.EXACTLY));
			}
			width = left(adapter.getColumnCount()) + offsetX;
			height = top(adapter.getRowCount()) + offsetY;
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Cell cell = (Cell) child.getLayoutParams();
			int x = left(cell.column);
			int y = top(cell.row);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		Cell cell = (Cell) child.getLayoutParams();
		canvas.save();
		// A cell that scrolls one way is kept out of the fixed strip across that way.
		canvas.clipRect(cell.column == -1 ? 0 : adapter.getWidth(-1), cell.row == -1 ? 0 : adapter.getHeight(-1), getWidth(), getHeight());
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
			return false;
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop);
	}

	/**
	 * The table moves only while dragging and never flings after the finger lifts, as the library
	 * does.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int maxX = Math.max(0, left(adapter.getColumnCount()) + offsetX - getWidth());
			int maxY = Math.max(0, top(adapter.getRowCount()) + offsetY - getHeight());
			offsetX = Math.max(0, Math.min(maxX, offsetX + (int) (lastX - event.getX())));
			offsetY = Math.max(0, Math.min(maxY, offsetY + (int) (lastY - event.getY())));
			requestLayout();
		}
		lastX = event.getX();
		lastY = event.getY();
		return adapter != null;
	}
}
