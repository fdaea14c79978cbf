/*
 * Shows a list of tweet rows taken from the hosting NewsActivity's NewsModel, filtered by
 * twitterType. Refresh and load-more requests go to NewsActivity.getNews with this fragment's
 * position. When data is in the model, refreshData copies the rows into items, passes them to the
 * adapter, recomputes the page count and hides the spinner. The fragment is retained, so items and
 * counters survive configuration changes.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.NewsModel.NewsTypes;
import com.zalralor.devpackage.news.NewsModel.TwitterTypes;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class TwitterListFragment extends AbstractListFragment {
	
	public static final String TAG = TwitterListFragment.class.getName();

	private TwitterListAdapter listAdapter;
	
	private int rowsCount = 0;
	
	private int pageCount = 0;
	
	private TwitterTypes twitterType = TwitterTypes.all;
	
	private final List<DataRow> items = new ArrayList<DataRow>();
	
	public static TwitterListFragment newInstance(String name, NewsTypes type) {
		TwitterListFragment fragment = new TwitterListFragment();
		Bundle args = new Bundle();
		args.putSerializable("newsType", type);
		args.putString("title", name);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps items, rowsCount and pageCount when the activity is
		// recreated.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		twitterType = TwitterTypes.all;
		
		// A new adapter is built on every attach because it is bound to the current activity.
		listAdapter = new TwitterListAdapter(getActivity());
		setListAdapter(listAdapter);
		
	}
	
	@Override
	protected void onLoadMore() {
		// currPage is pre-incremented, so the request is for the page after the last one loaded.
		operationRunning(true);
		((NewsActivity)getActivity()).getNews(fragmentPos, false, ++currPage);
	}

	@Override
	protected void onRefreshData() {
		if(getActivity() instanceof NewsActivity) {
			((NewsActivity)getActivity()).getNews(fragmentPos, true, 1);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = getListView();
		lv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		// pageCount is only current after refreshData, so the footer check must come after it.
		refreshData(true);

		if (pageCount > 1)
			addLoadMoreFooter();

		lv = ViewBuilder.listView(lv, listAdapter, null);
	}
	
	void refreshData(boolean onRefresh) {
		if (getActivity() != null) {
			
			NewsModel model = ((NewsActivity)getActivity()).getNewsModel();
			
			items.clear();
			items.addAll(model.getTwitterNews(twitterType));
			listAdapter.setItems(items, currPage);
			rowsCount = model.getNewsCount(NewsTypes.twitter);
			// 50 tweets per page
			pageCount = rowsCount/50 + 1;
			operationRunning(false);
			onDataLoadedSuccessfully(onRefresh);
			initialized = true;
		}
	}
	
	private void operationRunning(boolean running) {
	
		// The spinner is only toggled before the first successful load; once initialized is true
		// it is left alone.
		if(!initialized)
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
	}

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			operationRunning(false);
		}
	};
	
	@Override
	public void onDataError(Exception e) {
		// The spinner reset goes through the handler rather than touching the view from the
		// calling thread.
		handler.post(error);
	}
	
	@Override
	protected String getShareType() {
		return "tweet";
	}
	
}
