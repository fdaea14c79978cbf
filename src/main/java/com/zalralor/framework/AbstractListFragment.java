/*
 * Base list screen that turns swipe-to-refresh and scrolling to the bottom into the hooks
 * onRefreshData and onLoadMore. Subclasses fill in these hooks and end each one by calling
 * onDataLoadedSuccessfully or showErrorLoadingData. The flags isRefreshing and isLoadingMore are
 * set before a hook runs and cleared only through setRefreshState, so a new load more cannot start
 * until the previous one reports back. Arguments read in onAttach supply the category and title.
 * The footer spinner exists only after a subclass has assigned lv and called addLoadMoreFooter,
 * and the data callbacks are empty defaults to override.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

import net.manageapps.app_95125.R;

public abstract class AbstractListFragment extends ListFragment implements OnDataReadyListener,
                                                                        AbsListView.OnScrollListener,
                                                                        android.widget.AdapterView.OnItemClickListener {
	
	protected Handler handler = new Handler();

	protected View view;
	protected Context context;
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected ConfigManager confMan;
	protected Bundle extras;
	/**
	 * Page counter for subclasses, starting at 1; nothing in this class advances it.
	 */
	protected int currPage = 1;

	protected String categoryId;
	protected String title;
	
	protected boolean initialized;
	protected String serviceUrl;
	protected String detailController;
	protected Drawable listDivider;
	protected View footerView;
	
	protected String commentType = "";

	protected boolean contextMenuEnabled;
	protected boolean isRefreshing = false;
	protected boolean isLoadingMore = false;
	/**
	 * True while the last row is on screen; the load-more scroll listener sets it and
	 * showErrorLoadingData reads it.
	 */
	protected boolean listEnd = false;
	protected boolean isPaused;
	/**
	 * -1 means the host's tab position has not been resolved yet; see initFragmentPos.
	 */
	protected int fragmentPos = -1;
	/**
	 * When set, the next showErrorLoadingData skips its toast and clears the flag, so it silences
	 * one error only.
	 */
	protected boolean zeroRecords = false;
	
	
	protected ListView lv;

    protected RelativeLayout progress;
    protected SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setHasOptionsMenu(false);
		// The context kept here is the one from App.get(), not the attaching activity.
		context = App.get();
		confMan = ConfigManager.get();
		extras = getArguments();
		if(extras != null){
			categoryId = extras.getString("mCategoryId");
			title = extras.getString("title");
		}
		// Both a missing arguments bundle and a missing key fall back to category "0".
		if(categoryId == null) categoryId = "0";
		
		listDivider = ThemeManager.FACTORY.newDividerHorizontal();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.list, container, false);
		
		progress = (RelativeLayout) view.findViewById(R.id.progress_component_large);		
		// The large progress view starts hidden and is hidden again through hideProgress.
		progress.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before onRefreshData so the subclass, and a later
                // setRefreshState(true), see a refresh in progress.
                isRefreshing = true;
                initFragmentPos();
                onRefreshData();
            }
        });
		
		// hideProgress is enabled here and disabled in onDestroyView, which ties it to the
		// lifetime of this view.
		hideProgress.setEnabled(true);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		hideProgress.setEnabled(false);
		super.onDestroyView();
	}

	/**
	 * Reads the host's active tab position once and caches it, so later calls keep the first
	 * value; for any other host activity the field stays -1.
	 */
	public void initFragmentPos() {
		if (fragmentPos == -1) {
			if (getActivity() instanceof NewsActivity) {
				fragmentPos = ((NewsActivity) getActivity()).getActiveFragmentPosition();
			} else if (getActivity() instanceof RecentActivitiesListActivity) {
				fragmentPos = ((RecentActivitiesListActivity) getActivity()).getActiveFragmentPosition();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	/**
	 * Must be called after lv is assigned. The footer is added as non-selectable, and the listener
	 * set here takes the place of any scroll listener already on lv.
	 */
	protected void addLoadMoreFooter() {
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, null);
		lv.addFooterView(footerView, null, false);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Position and top offset of the first row when the last load more started; both start
			// at 0.
			private int topOffset, firstVisiblePosition;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The list counts as at the end when the last visible index reaches the total, for
				// example 10 first plus 5 visible equals 15 items. A total of 0 or 1 never
				// triggers a load.
				if (totalItemCount > 1 && firstVisibleItem + visibleItemCount == totalItemCount) { //user is at the end of the list

					listEnd = true;
					if (!isLoadingMore) {
						//only load more if the list was scrolled further down since the last load
						if (lv.getFirstVisiblePosition() <= firstVisiblePosition && lv.getChildAt(0).getTop() > topOffset) {
	                        L.e("test", "not in the bottom! -> return ");
						} else {
							// Records where this load started so the check above can compare the
							// next trigger against it.
							topOffset = lv.getChildAt(0).getTop();
							firstVisiblePosition = lv.getFirstVisiblePosition();
							isLoadingMore = true;
							initFragmentPos();
							onLoadMore();
						}
					}
				} else {
					listEnd = false;
				}
			}
		});
	}

	/**
	 * to be implemented in subclasses for load more list items if scrolled to bottom
	 */
	protected void onLoadMore() {
		
	}

	/**
	 * to be implemented in subclasses for refresh list items - user used swipe to refresh action
	 */
	protected void onRefreshData() {
		
	}

    /**
     * Subclasses call this when a refresh (true) or a load more (false) has delivered data.
     */
    public void onDataLoadedSuccessfully(boolean onRefresh) {
        setRefreshState(onRefresh);
    }

	/**
     * Set state for refreshing/load more req to finished
     *
     * @param onRefresh true if a refresh finished, false if a load more finished
     */

    public void setRefreshState(boolean onRefresh) {
        // Both outcomes stop the swipe spinner, but only the flag of the finished request is
        // cleared, so a running load more survives a finished refresh.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (onRefresh) {
            isRefreshing = false;
        } else {
            isLoadingMore = false;
        }
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		
	}
	
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	
	}
	
	/**
	 * Hides the large progress view; the null check covers a run before onCreateView has found it.
	 */
	protected StateCheckRunnable hideProgress = new StateCheckRunnable() {
		@Override
		public void execute() {
			if(progress != null) progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(Exception e, String requestName) {
		
	}

    @Override
    public void onDataReady(Object data, String requestName) {

    }

    @Override
    public void onDataError(Exception e) {

    }

    @Override
    public void onDataReady(Object data) {

    }

    @Override
    public void onDataError(Exception e, String requestName, Object data) {

    }

    @Override
    public void onDataReady(Object data, String requestName, Object reqData) {

    }

    public void showErrorLoadingData(boolean onRefresh) {
        // When a load more fails while the list sits at the end, this pushes the content down by
        // the footer's height to move the spinner footer out of view. The post defers the scroll
        // until lv has finished its current layout pass.
        if (initialized && isLoadingMore && listEnd) {
            lv.post(new Runnable() {
                @Override
                public void run() {
                    final View c = lv.getChildAt(0);
                    lv.smoothScrollToPositionFromTop(lv.getFirstVisiblePosition(), c.getTop() + footerView.getHeight());
                }
            });
        }
        setRefreshState(onRefresh);
        // The error toast appears only when zeroRecords is false and Utils.isNetworkUp() returns
        // true.
        if (zeroRecords) {
            zeroRecords = false;
        } else {
            if (Utils.isNetworkUp()) {
                MoroToast.makeText(getString(R.string.error_try_again), Toast.LENGTH_SHORT);
            }
        }
    }

	/**
	 * The default share type is empty; subclasses may override it.
	 */
	protected String getShareType(){
		return "";
	}
	
}
