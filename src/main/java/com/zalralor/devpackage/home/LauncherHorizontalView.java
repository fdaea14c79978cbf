/*
 * Builds a paged, horizontally scrolling grid of launcher buttons from the configured tab list and
 * snaps scrolling to whole pages. init reads the screen size and launcher settings, derives the
 * grid geometry, runs buttonSetup to build one table per page, and installs the touch listener. It
 * must run before setPageControl, which relies on the page count it computes. During a touch, a
 * GestureDetector records scroll direction and fling speed in shared fields, and
 * OnViewTouchListener uses them on release to choose a page, scroll to it and update the page
 * indicator.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnGestureAdapter;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;
import com.zalralor.views.PageControl;

import java.util.List;

public class LauncherHorizontalView extends HorizontalScrollView {
	public static final String TAG = LauncherHorizontalView.class.getName();
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT = -1;
	private static final float VELOCITY_CRITICAL_POINT = 350;
	private static final int DEFAULT_COLS = 3;
	private static final int DEFAULT_ROWS = 2;
	
	private Activity activity;
	private GestureDetector mGestureDetector;
	private PageControl mPageControl;
	private int cols = DEFAULT_COLS;
	private int rows = 3;
	private int wrap = LayoutParams.WRAP_CONTENT;
	private int numPages, totalNumButtons, pageNumButtons, buttonHeight;
	/**
	 * direction and velocity are written by the gesture callbacks and read when the touch ends;
	 * page is the zero-based current page and scrollX the offset captured at release.
	 */
	private int direction, page=0, scrollX, displayWidth;
	private int numAdditionalButtons;
	private float velocity;
	private DataRow launcherData;
	
	/**
	 * Puts all the stuff like rows, cols into a LinearLayout of TableLayouts
	 * for easy dynamic generation.
	 */
	private Runnable buttonSetup = new Runnable() {
		@Override
		public void run() {
			L.i(TAG, "Executing button setup");
			
			LinearLayout ll = new LinearLayout(activity);
			ll.setLayoutParams(new FrameLayout.LayoutParams(wrap, wrap));

			// Each page is exactly displayWidth wide, so page n starts at scroll offset n *
			// displayWidth, which the page snapping depends on.
			for (int pageCount=0; pageCount < numPages; pageCount++) {
				
				RelativeLayout rl = new RelativeLayout(activity);
				rl.setLayoutParams(new FrameLayout.LayoutParams(displayWidth, wrap));

				TableLayout tl = (TableLayout) LayoutInflater
						.from(getContext())
						.inflate(R.layout.launcher_grid, rl, false);
				tl.setShrinkAllColumns(true);

				int offset = pageCount * pageNumButtons;
				LauncherButton lb;
				TableRow tr = new TableRow(activity);
				List<DataRow> tabsData = ConfigManager.get().getTabData(); 
				
				for (int pos=offset; pos<(pageNumButtons + offset); pos++) {
					lb = new LauncherButton(activity, buttonHeight);

					// Positions past the real tabs become empty containers. For example, 8 tabs
					// with 9 total buttons and 1 additional button leave positions 8 to 11 on page
					// two empty.
					if (pos < (totalNumButtons - numAdditionalButtons)) {
						
						DataRow row = tabsData.get(pos);
						if (pos < tabsData.size()) {
							lb.setOnClickListener(new OnLauncherClickListener(activity, pos));
							lb.init(row);
						} else {
							lb.addContainer();
						}
					
					} else {
						lb.addContainer();
					}

					tr.addView(lb);

	                // Closes a row after every cols buttons. Since pos counts across all pages,
	                // this stays aligned per page because pageNumButtons is cols * rows, a
	                // multiple of cols.
	                if ((pos + 1) % cols == 0) {
	                    tl.addView(tr);
	                    tr = new TableRow(activity);
	                }
				}
                tl.addView(tr);
				rl.addView(tl);
				ll.addView(rl);
			}
			addView(ll);
		}
	};
	
	/**
	 * The context must be an Activity, since it is cast here and later used to build views and
	 * find the recent activities icon.
	 */
	public LauncherHorizontalView(Context activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = (Activity) activity;
		
	}
	
	void init() {
		
		mGestureDetector = new GestureDetector(new OnGestureAdapter() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// A positive distanceX means the scroll offset is increasing; it is recorded as
				// DIRECTION_LEFT, which the touch listener turns into a move to the next page.
				if (distanceX > 0)
					direction = DIRECTION_LEFT;
				else if (distanceX < 0)
					direction = DIRECTION_RIGHT;
				else
					direction = DIRECTION_NONE;
				
				// If the gesture's latest event is a release and the page nearest to scrollX
				// differs from the current page, a fixed-speed fling is started.
				if (e2.getAction() == MotionEvent.ACTION_UP
						&& page != (scrollX + (displayWidth/2)) / displayWidth) {
					L.w(TAG, "FLINGING WITH 2500");
					fling(2500);
				}
				return false;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				velocity = Math.abs(velocityX);
				return false;
			}
		});

		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		
		//Display resolution information
		WindowManager winMgr = (WindowManager)App.get().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        winMgr.getDefaultDisplay().getMetrics(dm);
        int buttonsLayoutHeight;
        // Uses the shorter screen side as the page width and the longer side as the available
        // height, whatever the current orientation.
        if (dm.widthPixels < dm.heightPixels) {
            displayWidth = dm.widthPixels;
            buttonsLayoutHeight = dm.heightPixels;
        } else {
            displayWidth = dm.heightPixels;
        	buttonsLayoutHeight = dm.widthPixels;
        }

        ConfigManager confMan = ConfigManager.get();
        launcherData = confMan.getData(R.string.K_LAUNCHER_DATA);
        List<DataRow> tabsData = confMan.getTabData(); 

        //Home Offset information
		int insetTop = 0;
		if (null != launcherData)
			insetTop = launcherData.getInt(R.string.INSET_TOP);
		int insetBottom = 0;
		if (null != launcherData)
			insetBottom = launcherData.getInt(R.string.INSET_BOTTOM);
        Point scaledInsets = Utils.deviceSizeConversion(new Point(insetTop, insetBottom));
        insetTop = Utils.pix(scaledInsets.x);
        insetBottom = Utils.pix(scaledInsets.y);
        setPadding(0, insetTop, 0, insetBottom);
        
        int rgba = 0;
        if (null != launcherData)
        	rgba = launcherData.getInt(R.string.GRID_BACK_RGBA);
        if (rgba > -1)
            setBackgroundColor(rgba);
        
        cols = DEFAULT_COLS;
    	if (null != launcherData)
    		cols = launcherData.getInt(R.string.COLUMNS);
    	rows = DEFAULT_ROWS;
    	if (null != launcherData)
    		rows = launcherData.getInt(R.string.ROWS);
	    // With scaling off, buttonHeight keeps its default of 0. Example: height 1920, insets 100
	    // and 200, and 2 rows give (1920 - 300) / 2 = 810.
	    if (confMan.isScaleHomeButtonEnabled())
	    	buttonHeight = (buttonsLayoutHeight - insetTop - insetBottom)/rows;

        //Grid information
        pageNumButtons = cols * rows;
        totalNumButtons = tabsData.size(); 
        // Example: 8 tabs with 3 columns and 2 rows give 6 buttons per page and 2 pages; 2 icons
        // on the last page mean 1 additional button, for 9 in total.
        numPages = (int)Math.ceil((double)totalNumButtons / (double)pageNumButtons);
        int lastPageNumIcons = totalNumButtons % pageNumButtons;
        if (lastPageNumIcons < cols)
        	numAdditionalButtons = cols - lastPageNumIcons;
        totalNumButtons = totalNumButtons + numAdditionalButtons;

        checkBackgroundsForUniques();
        setOnTouchListener(new OnViewTouchListener());

        //Recent Activity icon
		FontIcon activityIcon = (FontIcon) activity.findViewById(R.id.recent_activities_icon);
		// The icon is shown only when the activity feed is enabled in config and the app_enabled
		// preference, which defaults to true, is set.
		activityIcon.setVisibility(confMan.isActivityFeedEnabled() && PreferenceManager.get().getBoolean("app_enabled", true) ? View.VISIBLE : View.GONE);
		
	}

	private void checkBackgroundsForUniques() {
		
		buttonSetup.run();
	}

	/**
	 * Sets the scroll pager.
	 *
	 * @param pageControl the new page control
	 */
	void setPageControl(PageControl pageControl) {
		// With a single page no indicator is stored, so later touches neither update nor track it.
		if(numPages > 1){
			this.mPageControl = pageControl;
			pageControl.setPageCount(numPages);
			pageControl.setCurrentPage(page);
		}
	}
	
	
	/**
	 * Snaps the scroll position to a whole page when a touch ends.
	 */
	private class OnViewTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// velocity is cleared before the detector sees the event, so it is non-zero only when
			// this same event completes a fling.
			velocity = 0f;
			mGestureDetector.onTouchEvent(event);

			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				scrollX = getScrollX();
				// A fast fling moves exactly one page in its direction, clamped to the first and
				// last page. A slow release snaps to the nearest page: width 1080 and scrollX 600
				// give (600 + 540) / 1080 = page 1.
				if (velocity >= VELOCITY_CRITICAL_POINT) {
					if (direction == DIRECTION_LEFT) { 
						if (page < (numPages - 1)) page++;
					} else if (direction == DIRECTION_RIGHT) {
						if (page > 0) page--;
					}
				} else {
					if (page != (scrollX + (displayWidth/2)) / displayWidth)
						page = (scrollX + (displayWidth/2)) / displayWidth;
				} 
				smoothScrollTo(page * displayWidth, 0);
				if (null != mPageControl) {
					GATrackingHelper.trackHomeSwipeMenu();
					mPageControl.setCurrentPage(page);
					return true;
				}
				// Returning true consumes release and cancel events, so the scroll view's own
				// handling does not run for them; other events return false and scroll normally.
				return true;
			}
			return false;
		}
	}
	
}
