package com.aldavio.sdk.ui.views;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.aldavio.sdk.ui.anim.ViewModifier;

/**
 * A {@link android.view.View.OnTouchListener} that lets the user swipe a view
 * horizontally to dismiss it, and reports touches outside of the view.
 * 
 * <p>
 * If the view lives in a scrolling list, pass the scroll listener returned by
 * {@link #makeScrollListener()} to the list so that this listener is paused
 * while the list is being scrolled.
 * </p>
 */
public class ProximityDialogTouchListener implements View.OnTouchListener {
	// Cached ViewConfiguration and system-wide constant values
	private int mSlop;
	/**
	 * Both fling limits are 16 times the platform values, so a fling must be much faster than a
	 * normal fling to dismiss.
	 */
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private long mAnimationTime;

	// Fixed properties
	private View mView;
	private SwipeCallbacks mCallbacks;
	/**
	 * The width is read lazily on the first touch, because the view may not be laid out yet when
	 * the listener is built.
	 */
	private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero

	// Transient properties
	private float mDownX;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;
	private boolean mPaused;
	
	private static final String TAG = "SwipeViewTouchListener";
	
	public enum Direction {
		DIRECTION_LEFT,
		DIRECTION_RIGHT,
		DIRECTION_UP,
		DIRECTION_DOWN,
		OUTSIDE
	}

	/**
	 * The callback interface used by {@link ProximityDialogTouchListener} to inform its client
	 * about a swipe or a touch outside of the view.
	 */
	public interface SwipeCallbacks {
		/**
		 * Called when the user has swiped the view or touched outside of it.
		 * 
		 * @param direction
		 *            The direction of the swipe
		 */
		void onSwipe(Direction direction);
	}

	/**
	 * The {@link com.aldavio.sdk.ui.anim.ViewModifier} that moves and fades
	 * the view while it is swiped.
	 */
	private ViewModifier mViewModifier = null;	

	/**
	 * Constructs a new swipe-to-dismiss touch listener for the given view.
	 * 
	 * @param view
	 *            The view that should be dismissable.
	 * @param callbacks
	 *            The callback to trigger when the user has swiped the view.
	 */
	public ProximityDialogTouchListener(View view, SwipeCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity() * 16;
		mAnimationTime = view.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
		this.mView = view;
		this.mCallbacks = callbacks;
		
		mViewModifier = new ViewModifier();
	}

	/**
	 * Returns an {@link android.widget.AbsListView.OnScrollListener} that
	 * pauses this {@link ProximityDialogTouchListener} while a list is being
	 * scrolled by touch.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Swipes are ignored only while the list is scrolled by touch. A fling or idle
				// state enables them again.
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Retries until the view reports a width of at least 2, so the placeholder 1 is replaced
		// once layout has happened.
		if (mViewWidth < 2) {
			mViewWidth = mView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (mPaused) {
				return false;
			}

			mDownX = motionEvent.getRawX();
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(motionEvent);
			// Passes the down event to the view itself so it can show its pressed state until a
			// swipe cancels it.
			view.onTouchEvent(motionEvent);
			
			return true;
		}

		case MotionEvent.ACTION_UP: {
			if (mVelocityTracker == null) {
				break;
			}

			float deltaX = motionEvent.getRawX() - mDownX;
			mVelocityTracker.addMovement(motionEvent);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			
			// Integer half-width. For example, a 600-pixel view dismisses after a drag of more
			// than 300 pixels, whatever the speed.
			if (Math.abs(deltaX) > mViewWidth / 2) {
				dismiss = true;
				dismissRight = deltaX > 0;
			} else if (mMinFlingVelocity <= absVelocityX
					&& absVelocityX <= mMaxFlingVelocity
					&& absVelocityY < absVelocityX) {
				// dismiss only if flinging in the same direction as dragging
				dismiss = (velocityX < 0) == (deltaX < 0);
				// The side comes from the fling velocity. Because of the same-direction check, it
				// matches the drag side when dismissing.
				dismissRight = mVelocityTracker.getXVelocity() > 0;
			}
			
			if (dismiss) {
				mCallbacks.onSwipe((dismissRight ? Direction.DIRECTION_RIGHT
						: Direction.DIRECTION_LEFT));
				
			} else {
				// cancel
				mViewModifier.animate(view, 0, 1, mAnimationTime);
			}
			
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
			}
			
			mVelocityTracker = null;
			mDownX = 0;
			mSwiping = false;
			
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (mVelocityTracker == null || mPaused) {
				break;
			}

			mVelocityTracker.addMovement(motionEvent);
			float deltaX = motionEvent.getRawX() - mDownX;

			// After the drag passes the touch slop, the view gets a cancel event once per move so
			// it drops its pressed state.
			if (Math.abs(deltaX) > mSlop) {
				mSwiping = true;

				// Cancel the view's own touch handling (un-highlighting it)
				MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL
						| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				view.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}

			if (mSwiping) {
				mViewModifier.setTranslationX(view, deltaX);
				mViewModifier.setAlpha(
						view,
						deltaX < 0 ? Math.max(0.15f, Math.min(1f,(1 - 2f * Math.abs(deltaX) / mViewWidth))): 1f);
			}
			return true;
		}
 		case MotionEvent.ACTION_CANCEL: {
			if (mVelocityTracker == null) {
				break;
			}

			mViewModifier.animate(view, 0, 1, mAnimationTime);			

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
			}
			
			mVelocityTracker = null;
			mDownX = 0;
			mSwiping = false;
			break;
		}
 		case MotionEvent.ACTION_OUTSIDE: {
 			// Reported even while paused. The view only gets ACTION_OUTSIDE if its window is set
 			// to watch for outside touches.
 			mCallbacks.onSwipe(Direction.OUTSIDE);
 			return true;
 		}
		}

		return false;
	}

	/**
	 * Enables or disables (pauses or resumes) watching for swipe-to-dismiss
	 * gestures.
	 * 
	 * @param enabled
	 *            Whether or not to watch for gestures.
	 */
	public void setEnabled(boolean enabled) {
		mPaused = !enabled;
	}
}
