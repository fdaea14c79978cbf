/*
 * Shows two statistics tables, players and goalies, with a progress overlay while they load.
 * onCreate inflates the layout, binds the four views and styles the root background. The presenter
 * pushes tables into the view through setFirstTable and setSecondTable, and each is wrapped in its
 * own adapter. createPresenter stores the app's component, which injectDependencies then uses.
 */
package com.zalralor.devpackage.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Table;
import com.zalralor.views.TableView;

public class StatisticsActivity extends BaseMvpActivity<StatisticsView, StatisticsPresenter> implements StatisticsView {

    @BindView(R.id.layout_root)
    LinearLayout mLayoutRoot;

    @BindView(R.id.table_players)
    TableView mTablePlayers;
    @BindView(R.id.table_goalies)
    TableView mTableGoalies;

    @BindView(R.id.progress_component_large)
    RelativeLayout mProgress;


    /**
     * The intent carries no extras, since the screen loads all of its data itself.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, StatisticsActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, because binding looks up views inside
        // it.
        setContentView(R.layout.activity_statistics);
        ButterKnife.bind(this);
        ViewBuilder.backgroundStyle(mLayoutRoot);
    }


    @Override
    protected void injectDependencies() {
        component.inject(this);
    }


    @NonNull
    @Override
    public StatisticsPresenter createPresenter() {
        // Assigns component here, and injectDependencies needs it to be set before it can inject.
        component = ((App) getApplicationContext()).getComponent();
        return component.statisticsPresenter();
    }


    @Override
    public void setFirstTable(Table table) {
        // The first table goes to the players view with a three-column frozen adapter.
        mTablePlayers.setData(table.getTitle(), new PlayersStatisticsAdapter(this, table.getMatrix()));
    }


    @Override
    public void setSecondTable(Table table) {
        // The second table goes to the goalies view with a two-column frozen adapter.
        mTableGoalies.setData(table.getTitle(), new GoaliesStatisticsAdapter(this, table.getMatrix()));
    }


    @Override
    public void setProgressVisibility(boolean isVisible) {
        // mProgress is null before binding or after the views are unbound, so a late call does
        // nothing.
        if (mProgress != null) {
            mProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
