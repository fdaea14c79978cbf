/*
 * Lists features in a RecyclerView. onCreate sets up the toolbar, ads and list, then getFeatures
 * fetches the list from a URL built from the inherited categoryId. The data callbacks post
 * runnables to the inherited handler. dataReady copies the model's rows into items, while an error
 * or an empty result hides the progress view and shows the empty message. A tap arrives from
 * FeaturesListAdapter as a position that indexes items, so items must stay the list the adapter
 * holds.
 */
package com.zalralor.devpackage.features;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class FeaturesActivity extends BaseActivity implements FeaturesListAdapter.ItemClickListener {
    public static final String TAG = FeaturesActivity.class.getName();

    private RelativeLayout progress, emptyView;
    private FeaturesListAdapter listAdapter;
    /**
     * Handed to the adapter by reference in dataReady, so the adapter and onItemClick index the
     * same rows.
     */
    private List<DataRow> items = new ArrayList<>();

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            progress.setVisibility(View.GONE);
            showEmptyView();
        }
    };

    private DataReadyRunnable dataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            FeaturesModel model = (FeaturesModel) data;

            // items is refilled in place rather than replaced, which keeps the list shared with
            // the adapter.
            items.clear();
            items.addAll(model.getData());

            listAdapter.setItems(items);
            progress.setVisibility(View.GONE);

            // An ad is requested only when at least one feature arrived.
            if (Utils.isEmpty(items)) {
                showEmptyView();
            } else {
                requestAd();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_with_toolbar);
        GATrackingHelper.trackScreen(GAScreen.FEATURES);

        // Falls back to the features string when no title is set.
        title = TextUtils.isEmpty(title) ? getString(R.string.features) : title;

        configToolBar();
        initAdNetwork();
        ViewBuilder.windowBackground(findViewById(R.id.content));
        ViewBuilder.setElevation(toolbar);

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        listAdapter = new FeaturesListAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        ViewBuilder.recyclerView(recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(listAdapter);

        // Comes last in onCreate because the ready and error runnables use progress and
        // listAdapter.
        getFeatures();
    }

    private void getFeatures() {
        progress.setVisibility(View.VISIBLE);
        // Always requests fresh data, unlike the detail screen, which calls getData.
        serviceUrl = confMan.getFeaturesUrl(categoryId);
        DataAccess.newInstance().getFreshData(serviceUrl, AppSections.FEATURES, this);
    }

    private void showEmptyView() {
        // The empty view is looked up and styled once, on first use. Later calls only make it
        // visible.
        if (emptyView == null) {
            emptyView = (RelativeLayout) findViewById(R.id.container);
            emptyView.setBackground(ThemeManager.FACTORY.newTransparentDrawable());

            int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

            TextView emptyTitle = (TextView) findViewById(R.id.title);
            emptyTitle.setText(getString(R.string.empty_content_title));
            emptyTitle.setTextColor(altColor);

            TextView emptyBody = (TextView) findViewById(R.id.body);
            emptyBody.setText(getString(R.string.empty_content_body));
            emptyBody.setTextColor(altColor);
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        dataReady.setData(data);
        handler.post(dataReady);
    }

    @Override
    protected void onDestroy() {
        // Switches off both posted runnables first, since a fetch can complete after the activity
        // is destroyed.
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        GATrackingHelper.trackFeaturesSelectItem();

        DataRow item = items.get(position);
        // A row without a simple URL ignores the tap. A row with one launches its URL with an
        // empty label.
        if (item.getValue(R.string.K_SIMPLE_URL) != null) {
            String url = item.getValue(R.string.K_SIMPLE_URL);
            new LaunchActionHelper(this, url, AppSections.FEATURES, "").run();
        }
    }
}
