/*
 * Shows one feature's detail: a header image and a list of its categories, loaded by
 * getFeaturesDetail through DataAccess for the inherited itemId. onCreate must set up progress and
 * the adapter before the fetch, because the posted featuresSectionsReady runnable fills the
 * adapter, sets the header from the model's item and hides progress. A failed fetch only hides
 * progress and leaves the list as it was.
 */
package com.zalralor.devpackage.features;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class FeaturesDetailActivity extends BaseDetailActivity {
    /**
     * Handed to the adapter at construction. The adapter keeps that list and refills it in
     * setItems.
     */
    private ArrayList<DataRow> categories = new ArrayList<>();
    private FeaturesDetailListAdapter adapter;
    private View progress;

    private DataReadyRunnable featuresSectionsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            FeaturesModel dataModel = (FeaturesModel) data;
            // Reassigning the field does not reach the adapter. setItems below copies the new rows
            // into the list the adapter already holds.
            categories = (ArrayList<DataRow>) dataModel.getCategories();
            adapter.setItems(categories);
            setImage(dataModel.getItem());
            progress.setVisibility(View.GONE);
        }
    };

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            // Unlike the features list, no empty message is shown here; the screen just stops
            // showing progress.
            progress.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features_detail);
        GATrackingHelper.trackScreen(GAScreen.FEATURES_DETAIL);

        ViewBuilder.backgroundStyle(findViewById(R.id.window_container));

        title = Utils.isEmpty(title) ? getString(R.string.features) : title;

        configToolBar();

        progress = findViewById(R.id.progress_component_large);
        // Progress is shown right away and hidden by either posted runnable.
        progress.setVisibility(View.VISIBLE);

        setSectionValues();
        setupRecyclerView();
        getFeaturesDetail();
    }

    private void setSectionValues() {
        ViewBuilder.sectionText((TextView) findViewById(R.id.text_section_label));
        ViewBuilder.sectionDelimiter((ImageView) findViewById(R.id.image_view_section_divider));
    }

    public void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.backgroundStyle(recyclerView);

        // The adapter must exist before getFeaturesDetail runs, since the ready runnable calls
        // adapter.setItems.
        adapter = new FeaturesDetailListAdapter(categories, this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void getFeaturesDetail() {
        serviceUrl = confMan.getFeaturesDetailUrl(itemId);
        // Uses getData rather than getFreshData, unlike the features list.
        DataAccess.newInstance().getData(serviceUrl, AppSections.FEATURES_DETAIL, this);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        featuresSectionsReady.setData(data);
        handler.post(featuresSectionsReady);
    }

    public void setImage(DataRow feature) {
        // The header is hidden when the model has no item or the item has no image URL.
        if (feature != null) {
            String imgUrl = feature.getValue(R.string.K_IMGURL);

            if (!Utils.isEmpty(imgUrl)) {
                // Cancels any earlier load into the header before starting the new one.
                Glide.clear((View) findViewById(R.id.image_header));
                Glide.with(this)
                    .load(imgUrl)
                    .error(Utils.getPlaceholderId())
                    .crossFade()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into((ImageView) findViewById(R.id.image_header));
            } else {
                findViewById(R.id.image_header).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.image_header).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Switches off the posted runnables before destruction, since the fetch may finish later.
        featuresSectionsReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public String getController() {
        return null;
    }
}
