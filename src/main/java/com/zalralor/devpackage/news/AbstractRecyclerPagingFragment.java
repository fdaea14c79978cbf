/*
 * Base for list fragments that show a RecyclerView inside a swipe-to-refresh layout and load
 * further pages as the user scrolls. Subclasses supply the adapter, set up the list and
 * layoutManager, and implement onLoadMore and optionally onRefreshData. This class calls those
 * hooks from the refresh gesture and from the scroll listener that setupOnScrollListener installs.
 * Before each call it sets isRefreshing or isLoadingMore. The listener compares the adapter's size
 * with rowsCount to decide whether more pages exist.
 */
package com.zalralor.devpackage.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;

public abstract class AbstractRecyclerPagingFragment extends StatedFragment implements OnDataReadyListener
{
	protected RecyclerView			    recyclerView;
    protected SwipeRefreshLayout	    refreshLayout;
    protected LinearLayoutManager       layoutManager;

    protected String serviceUrl;
	protected String	detailController;
	protected Context	context;
	/**
	 * Total number of rows available. Paging continues only while the adapter holds fewer items
	 * than this, so while it is 0 no page load is ever triggered.
	 */
	protected int	rowsCount       = 0;
	protected int	pageCount       = 0;
	protected int	currPage        = 1;
	protected boolean	initialized;
	
	protected final ConfigManager confMan	= ConfigManager.get();
	protected final PreferenceManager prefMan	= PreferenceManager.get();
	protected String	commentType		= "";
    protected Handler   handler         = new Handler();

    /**
     * -1 means not yet resolved. initFragmentPos fills it in from the hosting activity.
     */
    protected int fragmentPos   = -1;
    protected Bundle    extras;
    protected String    title;
    protected View      progress;

    protected boolean isRefreshing  = false;
    protected boolean isLoadingMore = false;
    protected boolean listEnd       = false;
    
    /**
     * Called from onCreateView. Implementations attach the adapter and must also assign
     * layoutManager, because the scroll listener does nothing while that field is null.
     */
    abstract void setupRecyclerView(RecyclerView recyclerView);

    /**
     * Called with isLoadingMore already set to true. The scroll listener starts no further page
     * while that flag stays true.
     */
    abstract void onLoadMore();

    protected void onRefreshData()
    {

    }
	
    public abstract 	RecyclerView.Adapter getAdapter();
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        extras  = getArguments();
        // Precondition: arguments must be set before onCreate, or reading the title fails.
        title   = extras.getString("title");
    }
    
	@Override
	@Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.recycler_fragment, container, false);
        
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
		    @Override
		    public void onRefresh()
		    {
                // The flag is set before onRefreshData runs, and nothing in this class resets it.
                isRefreshing = true;

                initFragmentPos();

		        onRefreshData();
		    }
		});
        
        setupRecyclerView(recyclerView);

        root.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        return root;
    }

    /**
     * Resolves the position only from the two known host activities. Under any other host it stays
     * -1 and is tried again on every later call.
     */
    public void initFragmentPos()
    {
        if(fragmentPos == -1) {
            if(getActivity() instanceof NewsActivity) {
                fragmentPos = ((NewsActivity) getActivity()).getActiveFragmentPosition();
            } else if(getActivity() instanceof RecentActivitiesListActivity) {
                fragmentPos = ((RecentActivitiesListActivity) getActivity()).getActiveFragmentPosition();
            }
        }
    }

    /**
     * This class never calls this, so a subclass must call it once recyclerView exists.
     */
    protected void setupOnScrollListener()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            // Top visible row and its offset at the last page request. Later scrolls are compared
            // with these to tell upward movement apart.
            private int firstVisiblePosition;
            private int topOffset           ;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                if(layoutManager != null) {
                    int lastCompletelyVisibleItem   = layoutManager.findLastCompletelyVisibleItemPosition();

                    // Paging applies only when the last item is fully visible and more rows exist.
                    // With 20 items of 45 and item 19 fully visible it qualifies; with 45 of 45 it
                    // does not.
                    if(lastCompletelyVisibleItem >= (getAdapter().getItemCount() - 1)
                            && getAdapter().getItemCount() < rowsCount) {
                        listEnd = true;

                        if (!isLoadingMore) {
                            // scrolling upwards near the end must not trigger loading the next page
                            if (layoutManager.findFirstCompletelyVisibleItemPosition() <= firstVisiblePosition
                                    && recyclerView.getChildAt(0).getTop() > topOffset) {
                                L.e("test", "not in the bottom! -> return ");
                            } else {
                                // The anchor is recorded just before the request, so later upward
                                // scrolls past this point are ignored.
                                topOffset = recyclerView.getChildAt(0).getTop();
                                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                                isLoadingMore = true;

                                initFragmentPos();

                                onLoadMore();
                            }
                        } else {
                            // While a page is already loading, reaching the end resets listEnd and
                            // does not queue another request.
                            listEnd = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty defaults, so subclasses override only the data callbacks they need.
     */
    @Override public void onDataReady(Object resp)
    {
        
    }

    @Override
    public void onDataReady(Object resultObj, String dataType) {}

    @Override
    public void onDataReady(Object resultObj, String dataType, Object extra) {}

    @Override
    public void onDataError(Exception ex, String dataType) {}

    @Override
    public void onDataError(Exception ex, String dataType, Object extra) {}
}
