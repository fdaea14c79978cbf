/*
 * Loads standings when a view attaches and pushes up to two tables to it. attachView starts the
 * request and shows progress. The result is mapped to a list of Table, and its first and second
 * entries go to setFirstTable and setSecondTable before progress is hidden. A failure hides
 * progress if a view is still attached, and shows a toast either way.
 */
package com.zalralor.devpackage.standings;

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

public class StandingsPresenter extends BaseMvpPresenter<StandingsView> {

    @Inject
    DataSource mRepo;

    @Inject
    Application context;
    private CompositeSubscription mSubs = new CompositeSubscription();

    @Inject
    public StandingsPresenter() {

    }

    @Override
    public void attachView(StandingsView view) {
        super.attachView(view);
        getStatistics();
        getView().setProgressVisibility(true);
    }


    private void getStatistics() {
      mSubs.add(
        mRepo.getStandings(ConfigManager.get().getAppId())
          .compose(Utils.applySchedulers())
          .filter((statistics) -> isViewAttached() && getView() != null)
          .map(serverStatistics -> StatisticsMapper.map(serverStatistics))
          .subscribe(statistics -> {
              setTables(statistics);
              getView().setProgressVisibility(false);
          }, error -> {
              if (isViewAttached() && getView() != null) {
                  getView().setProgressVisibility(false);
              }
              Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
          })
      );
    }

    private void setTables(ArrayList<Table> statistics) {
        if (statistics != null) {
            // The size checks handle short lists. With one table only the first view is filled,
            // with none nothing is set, and entries past the second are ignored.
            if (statistics.size() > 0) {
                getView().setFirstTable(statistics.get(0));
            }
            if (statistics.size() > 1) {
                getView().setSecondTable(statistics.get(1));
            }
        }
    }
}
