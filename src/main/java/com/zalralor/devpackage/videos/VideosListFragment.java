/*
 * Shows the videos held by the hosting VideoListActivity in a chosen sort order. onAttach reads
 * the group id and sort type from extras and creates the adapter. onActivityCreated then wires the
 * list view and fills it, so the adapter always exists before getVideos runs. getVideos copies the
 * activity's list, sorts the copy, gives the adapter the group id that decides between preview and
 * direct play, and marks the fragment initialized.
 */
package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.os.Bundle;

import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This allows for drilldown into the {@link VideoDetailActivity}
 */
public class VideosListFragment extends AbstractListFragment {
    public static final String TAG = VideosListFragment.class.getName();
    private List<DataRow> mVideosList = new ArrayList<DataRow>();
    private VideosListAdapterAbstract mListAdapter;
    private int mSortType;
    private String mGroupId;

    public static VideosListFragment newInstance(int type, String categoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt("sortingType", type);
        bundle.putString("mCategoryId", categoryId);
        VideosListFragment videosListFragment = new VideosListFragment();
        videosListFragment.setArguments(bundle);
        return videosListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With no extras, mGroupId stays null and mSortType stays 0, so the list is sorted by
        // featured order and a tap opens the preview.
        if (extras != null) {
            mGroupId = extras.getString("groupId");
            mSortType = extras.getInt("sortingType");
        }

        detailController = "VideoDetailViewController";
        commentType = "video";
        contextMenuEnabled = true;
        // The adapter constructor casts getActivity() to VideoListActivity, so this fragment only
        // works inside that activity.
        mListAdapter = new VideosListAdapterEnhanced(getActivity());
        setListAdapter(mListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv = ViewBuilder.listView(getListView(), mListAdapter, null);
        getVideos();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pull-to-refresh is switched off, leaving getVideos and refreshView as the only ways the
        // list changes.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    private void getVideos() {
        // Copying the references into this fragment's own list means the sort below reorders only
        // this list and leaves the activity's list untouched.
        mVideosList.clear();
        mVideosList.addAll(((VideoListActivity) getActivity()).getVideosList());
        // Case 0 and case 2 match VideosModel's SORT_FEATURED and SORT_POPULAR; any other value,
        // including SORT_RECENT (1), falls through to newest first.
        switch (mSortType) {
            case 0:
                Collections.sort(mVideosList, new VideosModel.FeaturedComparator());
                break;
            case 2:
                Collections.sort(mVideosList, new VideosModel.PopularComparator());
                break;
            default:
                Collections.sort(mVideosList, new VideosModel.RecentComparator());
                break;
        }
        mListAdapter.setGroupId(mGroupId);
        mListAdapter.setItems(mVideosList);
        initialized = true;
    }

    @Override
    public void onDestroy() {
        mVideosList.clear();
        mListAdapter.clearItems();
        // After this, refreshView has no adapter to call, so it must not run once the fragment is
        // destroyed.
        mListAdapter = null;
        super.onDestroy();
    }

    @Override
    protected String getShareType() {
        return "video";
    }

    protected void refreshView() {
        mListAdapter.refreshView();
    }
}
