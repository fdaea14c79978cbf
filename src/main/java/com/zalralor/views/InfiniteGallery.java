/*
 * A Gallery that turns swipes into one-item steps and keeps a page counter in step with a
 * PageControl dot row. The selection listener compares each new adapter position with the last one
 * seen. It moves the page forward or back, wrapping between 0 and numPages - 1, then updates the
 * dots and sends a tracking event. setPageControl supplies the page count and attaches the dots.
 * Fast flings become D-pad key presses with a short animation, while drag scrolls use a longer
 * one.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.zalralor.ga.GATrackingHelper;

public class InfiniteGallery extends Gallery {

	public static final String TAG = InfiniteGallery.class.getName();

	/**
	 * Flings animate in 250 ms; drag scrolls take 250 + 400 = 650 ms.
	 */
	private static final int FLING_ANIM_DURATION = 250;
	private static final int SCROLL_ANIM_DURATION = FLING_ANIM_DURATION + 400;
	private static final int DIRECTION_NONE = 0;

	/**
	 * page is the 0-based index shown by the dots; prevPosition is the last adapter position seen,
	 * with 0 meaning none recorded yet.
	 */
	private int page = 0;
	private int numPages = 0;
	private int prevPosition = 0;
	private PageControl mPageControl;

	public InfiniteGallery(Context context) {
		super(context);
		configure();
	}

	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	public InfiniteGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configure();
	}

	private void configure() {

		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setCallbackDuringFling(false);
		setSpacing(0);
		setUnselectedAlpha(255);

		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A position of 0 only records the position, so the first selection never changes
				// the page.
				if (prevPosition == 0) {
					prevPosition = position;
				} else if (position != prevPosition) {
					// Wrap example: with numPages 3 and page 2, a move from position 500 to 501
					// sets page back to 0.
					if (position > prevPosition) {
						prevPosition = position;
						if (page < numPages - 1) {
							page++;
						} else {
							page = 0;
						}
					} else if (position < prevPosition) {
						// Going backward from page 0 wraps to numPages - 1, e.g. page 2 when there
						// are 3 pages.
						prevPosition = position;
						if (page > 0) {
							page--;
						} else {
							page = numPages - 1;
						}
					}
					// The dots and tracking are touched only after setPageControl has attached a
					// control, which happens only for more than one page.
					if (mPageControl != null) {
						mPageControl.setCurrentPage(page);
						GATrackingHelper.trackHomeSwipeImage();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				//not implemented
			}
		});
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Drag scrolls set the 650 ms duration; onFling switches it back to 250 ms.
		setAnimationDuration(SCROLL_ANIM_DURATION);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Sets page control.
	 * Detect page counts. If 1 or less, hides page control
	*/
	public void setPageControl(PageControl pageControl, final int numPages) {

		if (pageControl == null) {
			return;
		}
		
		// The count is stored even when the dots get hidden, so the wrap logic in the selection
		// listener still uses it.
		this.numPages = numPages;

		if (this.numPages > 1) {
			pageControl.setVisibility(View.VISIBLE);
			mPageControl = pageControl;
			mPageControl.setPageCount(this.numPages);
			mPageControl.setCurrentPage(page);
		} else {
			pageControl.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Horizontal flings slower than 750 are refused with false, and no movement is started
		// here.
		if (Math.abs(velocityX) < 750) {
			return false;
		}

		setAnimationDuration(FLING_ANIM_DURATION);
		// When the finger ends to the right of where it started, this sends DPAD_LEFT, which moves
		// to the previous item.
		int kEvent = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(kEvent, null);

		return true;
	}
}
