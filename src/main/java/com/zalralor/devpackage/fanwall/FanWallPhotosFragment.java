/*
 * Shows the fan wall's photos in a grid. onCreateView wires the views and starts a load through
 * DataAccess, and this fragment receives the result as the OnDataReadyListener. Each data callback
 * only posts a runnable to a main-looper Handler: photosReady fills the adapter, and error shows
 * the empty view. The refresh spinner starts in getPhotos and stops either on error or when the
 * adapter runs the callback it was given as its photos-finished hook. mPhotos must stay the list
 * the grid shows, because a tap indexes it by grid position to build the gallery intent.
 */
package com.zalralor.devpackage.fanwall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.photos.PhotosGridAdapter;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class FanWallPhotosFragment extends Fragment implements GridView.OnItemClickListener, OnDataReadyListener {
    public static final String TAG = FanWallPhotosFragment.class.getName();

    private PhotosGridAdapter mGridAdapter;
    private GridView mGridView;
    private RelativeLayout mEmptyView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Bound to the main looper so that runnables posted from data callbacks touch views on the UI
     * thread, whichever thread delivers the result.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced wholesale by each successful load. onItemClick reads it by grid position, so it
     * must hold the same rows, in the same order, as the adapter.
     */
    private List<DataRow> mPhotos = new ArrayList<>();
    private String mController;
    private int mSortingType;

    /**
     * Runs for a failed load and for a load that returns zero photos: it shows the empty message
     * and stops the spinner.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            showEmptyView();
            setRefreshState(false);
        }
    };

    /**
     * Given to the adapter as its photos-finished hook. On success, this, not onDataReady, is what
     * ends the refresh spinner.
     */
    private Runnable callback = new Runnable() {
        @Override
        public void run() {
            setRefreshState(false);
        }
    };

    private DataReadyRunnable photosReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            mPhotos.clear();
            // The delivered list becomes mPhotos itself. The clear() above only empties the
            // previous list.
            mPhotos = (List<DataRow>) data;
            mGridAdapter.setItems(mPhotos);
        }
    };

    /**
     * Stores the category id and the controller name as arguments. Only the controller is read
     * back in onCreateView.
     */
    public static FanWallPhotosFragment newInstance(String categoryId, String controller) {
        FanWallPhotosFragment f = new FanWallPhotosFragment();
        Bundle b = new Bundle();
        b.putSerializable("mCategoryId", categoryId);
        b.putSerializable("controller", controller);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fanwall_photos, container, false);
        ViewBuilder.windowBackground(root.findViewById(R.id.window_container));

        Bundle args = getArguments();
        // newInstance puts no sortingType, so fragments it builds use -3. That value also goes
        // into the service URL and the gallery intent.
        mSortingType = args.getInt("sortingType", -3);
        mController = args.getString("controller", "FanWallViewController");

        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh asks for fresh data instead of taking the initial getData
                // path.
                getPhotos(true);
            }
        });

        mGridAdapter = new PhotosGridAdapter(getActivity(), new PhotosHelper());
        mGridAdapter.setPhotosFinishedCallback(callback);
        mGridView = (GridView) root.findViewById(R.id.photos_grid);
        mGridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
        mGridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
        mGridView.setOnItemClickListener(this);
        mGridView.setAdapter(mGridAdapter);

        setUpEmptyView(root);
        setColumns();
        // Runs last, after the adapter, grid and empty view exist, because the callbacks it leads
        // to use all three.
        getPhotos(false);

        return root;
    }

    @Override
    public void onResume() {
        GATrackingHelper.trackScreen(GAScreen.FAN_WALL_PHOTOS_TAB);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A request may finish after the fragment is destroyed, so both runnables that the data
        // callbacks post are switched off first.
        photosReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    private void setUpEmptyView(View v) {
        mEmptyView = (RelativeLayout) v.findViewById(R.id.container);

        int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

        TextView emptyTitle = (TextView) v.findViewById(R.id.title);
        emptyTitle.setTextColor(altColor);

        TextView emptyBody = (TextView) v.findViewById(R.id.body);
        emptyBody.setTextColor(altColor);
    }

    private void getPhotos(boolean isFresh) {
        // Hides any earlier empty message before the spinner starts. Both helpers skip views that
        // are not bound yet.
        hideEmptyView();
        setRefreshState(true);

        // The app id is passed as the fan wall id, together with the fixed "0" argument and
        // mSortingType.
        String fanWallId = ConfigManager.get().getAppId();
        String serviceUrl = ConfigManager.get().getCommentsUrl("fanwall", fanWallId, "0", mSortingType);

        if (isFresh) {
            DataAccess.newInstance().getFreshData(serviceUrl, AppSections.FAN_WALL, this, null);
        } else {
            DataAccess.newInstance().getData(serviceUrl, AppSections.FAN_WALL, this);
        }
    }

    private void setColumns() {
        mGridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void setRefreshState(boolean state) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(state);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexing mPhotos by grid position works because photosReady hands the adapter this same
        // list.
        DataRow row = mPhotos.get(position);

        Intent myIntent = new Intent(getActivity(), PhotosGalleryActivity.class);
        // The gallery receives the tapped row's guid, id and item id, plus the sorting type and
        // controller this list used.
        myIntent.putExtra("guid", row.getValue(R.string.K_GUID));
        myIntent.putExtra("initiator", AppSections.FAN_WALL);
        myIntent.putExtra("sortingType", mSortingType);
        myIntent.putExtra("commentId", row.getValue(R.string.K_ID));
        myIntent.putExtra("itemId", row.getValue(R.string.K_ITEM_ID));
        myIntent.putExtra("controller", mController);
        startActivity(myIntent);
    }

    @Override
    public void onDataError(Exception e) {
        // Only this overload reacts to errors. The overloads with source or params below do
        // nothing.
        mHandler.post(error);
    }

    @Override
    public void onDataError(Exception e, String source) {
    }

    @Override
    public void onDataError(Exception e, String source, Object params) {
    }

    @Override
    public void onDataReady(Object data) {
        // The result is cast to CommentsModel. An empty list is treated like an error, so the
        // empty view shows instead of a blank grid.
        CommentsModel dataModel = (CommentsModel) data;
        List<DataRow> photos = dataModel.getData();
        photosReady.setData(photos);

        if (photos.size() > 0) {
            mHandler.post(photosReady);
        } else {
            mHandler.post(error);
        }
    }

    @Override
    public void onDataReady(Object data, String source) {
    }

    @Override
    public void onDataReady(Object data, String source, Object params) {
    }
}
