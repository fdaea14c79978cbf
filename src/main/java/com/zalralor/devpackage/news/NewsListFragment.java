/*
 * Shows one news category as a paged vertical list whose rows come from the hosting NewsActivity's
 * NewsModel. The activity drives loading: refresh and load-more ask NewsActivity.getNews for a
 * page. refreshData then copies the model's rows for this fragment's newsType into the adapter and
 * decides whether the footer progress stays visible. setupRecyclerView has to run before
 * refreshData, because it creates the footer and sets progress. The initialized flag limits the
 * progress toggling in operationRunning to the first load.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends AbstractRecyclerPagingFragment {
    
    public static final String TAG = NewsActivity.class.getName();
    
    private NewsListAdapter listAdapter;
    private NewsModel.NewsTypes newsType;
    
    private List<DataRow> items = new ArrayList<>();   
    
    /**
     * Posted to the handler by onDataError. While nothing has loaded yet, it hides the footer
     * progress.
     */
    private Runnable error = new Runnable() {
        public void run() {
            operationRunning(false);
        }
    };    
      
    /**
     * The category is stored under "newsType", the same key onCreate reads from extras.
     */
    public static NewsListFragment newInstance(String title, NewsModel.NewsTypes newsType) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("newsType", newsType);
        args.putString("title", title);
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        detailController = "NewsDetailViewController";
        listAdapter = new NewsListAdapter((NewsActivity) getActivity(), this);
    }
    
    /**
     * The spinner is stopped in both cases. Only the flag for the operation that finished, refresh
     * or load-more, is cleared.
     */
    public void setRefreshState(boolean onRefresh) {
    	if(refreshLayout != null) {
    		refreshLayout.setRefreshing(false);
    	}
    	
    	if (onRefresh) {
    	    isRefreshing = false;
    	} else
    	    isLoadingMore = false;	    
    }
    
    @Override
    protected void onLoadMore() {
    	// currPage is pre-incremented, so the request is for the next page, for example page 2
    	// after the first.
    	operationRunning(true);
    	((NewsActivity) getActivity()).getNews(fragmentPos, false, ++currPage);
    }
    
    @Override
    protected void onRefreshData() {
    	if (getActivity() instanceof NewsActivity) {
    		((NewsActivity) getActivity()).getNews(fragmentPos, true, 1);
    	}
    }  
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	this.refreshData(true);
    }
    
    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
    	layoutManager = new LinearLayoutManager(recyclerView.getContext());
    	recyclerView.setLayoutManager(layoutManager);
    	recyclerView.addItemDecoration(ViewBuilder.recyclerDivider());
    	
    	// Replaces the adapter made in onAttach, so the adapter that gets the footer is the one
    	// attached to the list.
    	listAdapter = new NewsListAdapter((NewsActivity) getActivity(), this);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, recyclerView, false);
    	listAdapter.addFooter(footerView);
    	
    	recyclerView.setAdapter(listAdapter);
    	// progress is the footer's spinner. refreshData and operationRunning use it without a null
    	// check, so this line must have run before either is called.
    	progress = footerView.findViewById(R.id.load_more_progress);
    	footerView.findViewById(R.id.space).setVisibility(View.VISIBLE);
    	
    	setupOnScrollListener();
    }    
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(extras != null){
            newsType = (NewsModel.NewsTypes) extras.getSerializable("newsType");  
            commentType = newsType.toString();
        }
    }

	@Override
	public RecyclerView.Adapter getAdapter() {
		return listAdapter;
	}
    
    void refreshData(boolean onRefresh) {    	
    	if (getActivity() != null) {
    		boolean hideMore;
    		
    	    NewsModel model = ((NewsActivity) getActivity()).getNewsModel();
    	    // A refresh restarts paging at page 1, while load-more keeps the currPage set in
    	    // onLoadMore.
    	    if(onRefresh) currPage = 1;

    	    items.clear();
    	    items.addAll(model.getNews(newsType));
    	    rowsCount = model.getNewsCount(newsType);
    		
    		// Pages hold 50 rows, and the count is rowsCount / 50 + 1. For example, 120 rows give
    		// pageCount 3 and 40 rows give pageCount 1.
    		pageCount = rowsCount / 50 + 1;
    	    // More is offered only when there are several pages, the current page is not the last,
    	    // the adapter shows fewer than 1000 items and the count is non-zero. With 120 rows and
    	    // currPage 1, hideMore is false and the footer spinner shows. With 40 rows, pageCount
    	    // is 1 and the spinner is hidden.
    	    hideMore = pageCount > 1 && currPage != pageCount && listAdapter.getItemCount() < 1000 && rowsCount != 0 ? false : true;
    	    listAdapter.setItems(items, !hideMore, currPage);

    	    progress.setVisibility(hideMore ? View.GONE : View.VISIBLE);
    	    operationRunning(false);
    	    onDataLoadedSuccessfully(onRefresh);
    	    // Set last, so later operationRunning calls no longer touch the footer.
    	    initialized = true;
    	} 	
    }
    
    public void onDataLoadedSuccessfully(boolean onRefresh) {
        setRefreshState(onRefresh);
    }    
    
    private void operationRunning(boolean running) {
        // Acts only before the first successful refreshData. After that, refreshData controls the
        // footer visibility.
        if (!initialized)
            progress.setVisibility(running ? View.VISIBLE : View.GONE);        
    }
    
    String getTitleString() {
        return title;
    }
    
    @Override
    public void onDataError(Exception error) {
        handler.post(this.error);
    }
}
