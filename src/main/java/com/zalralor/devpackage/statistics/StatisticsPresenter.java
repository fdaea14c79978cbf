/*
 * Loads statistics for the configured app id, maps them to tables and hands them to the attached
 * view. Attaching a view starts the request and shows progress. On success the first two tables
 * are pushed to the view and progress is hidden. On error the progress is hidden and a network
 * toast is shown.
 */
package com.zalralor.devpackage.statistics;

import android.app.Application;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.Table;
import com.zalralor.model.mapper.StatisticsMapper;
import com.zalralor.source.DataSource;

import java.util.ArrayList;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class StatisticsPresenter extends BaseMvpPresenter<StatisticsView> {

    @Inject
    DataSource mRepo;
    @Inject
    Application context;

    /**
     * Holds the fetch subscription so it can be managed together with any others.
     */
    private CompositeSubscription mSubs = new CompositeSubscription();


    @Inject
    public StatisticsPresenter() {
    }


    @Override
    public void attachView(StatisticsView statisticsView) {
        super.attachView(statisticsView);

        // The request starts before progress is shown, so the result is delivered through the
        // subscription, not inline here.
        getStatistics();
        getView().setProgressVisibility(true);
    }


    private void getStatistics() {
        mSubs.add(mRepo.getStatistics(ConfigManager.get().getAppId())
                .compose(Utils.applySchedulers())
                .filter(event -> isViewAttached() && getView() != null)
                .map(serverStatistics -> StatisticsMapper.map(serverStatistics))
                .subscribe(statistics -> {
                    setTables(statistics);
                    getView().setProgressVisibility(false);
                }, error -> {
                    if (isViewAttached() && getView() != null) {
                        getView().setProgressVisibility(false);
                    }
                    // Uses the application context, so the toast can be shown even with no view
                    // attached.
                    Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
                }));
    }


    /**
     * A null or empty list sets no table, and a one-element list fills only the players table.
     */
    private void setTables(ArrayList<Table> result) {
        if (result != null) {
            if (result.size() > 0) {
                getView().setFirstTable(result.get(0));
            }
            if (result.size() > 1) {
                getView().setSecondTable(result.get(1));
            }
        }
    }


}
