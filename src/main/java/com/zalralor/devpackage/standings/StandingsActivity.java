/*
 * Shows two standings tables and a progress indicator, acting as the view that a
 * StandingsPresenter drives. onCreate inflates the layout and binds the fields through ButterKnife
 * before any of them are used. createPresenter takes the presenter from the App component and
 * stores that component, which injectDependencies then reads, so injectDependencies relies on
 * createPresenter having run first. The presenter fills the screen through setFirstTable,
 * setSecondTable and setProgressVisibility.
 */
package com.zalralor.devpackage.standings;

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

/**
 * Displays statistics information in table views.
 */
public class StandingsActivity extends BaseMvpActivity<StandingsView, StandingsPresenter> implements StandingsView {

    @BindView(R.id.layout_root) LinearLayout mLayoutRoot;
    @BindView(R.id.table_pacific_devision) TableView mTablePacific;
    @BindView(R.id.table_western_conference) TableView mTableWestern;
    @BindView(R.id.progress_component_large) RelativeLayout mProgress;

    /**
     * Opens this screen with a plain explicit intent that carries no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, StandingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standings);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; mLayoutRoot is null until this line.
        ButterKnife.bind(this);
        ViewBuilder.backgroundStyle(mLayoutRoot);
    }


    @Override
    protected void injectDependencies() {
        component.inject(this);
    }

    @NonNull
    @Override
    public StandingsPresenter createPresenter() {
        // The cast requires the application class to be App; the component kept here is the one
        // injectDependencies uses.
        component = ((App) getApplicationContext()).getComponent();
        return component.standingsPresenter();
    }

    @Override
    public void setFirstTable(Table table) {
        // Each table gets a new StandingsAdapter built from the Table's matrix and highlighted
        // entries; the first table goes into the Pacific view.
        mTablePacific.setData(table.getTitle(), new StandingsAdapter(this, table.getMatrix(), table.getHighlighted()));
    }

    @Override
    public void setSecondTable(Table table) {
        mTableWestern.setData(table.getTitle(), new StandingsAdapter(this, table.getMatrix(), table.getHighlighted()));
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        // The null check covers a call made while the field is not bound.
        if (mProgress != null) {
            mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
