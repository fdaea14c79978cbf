/*
 * Loads the coach list for the configured app id as soon as a view attaches, passes it to the
 * view, and shows progress while the request runs. The repository and application context are
 * field-injected after construction, so they can only be used once the members injector has run.
 * Each request subscription is added to the one composite the presenter holds.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.app.Application;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.helpers.Utils;
import com.zalralor.source.DataSource;

import java.util.ArrayList;

import javax.inject.Inject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class CoachesListFragmentPresenter extends BaseMvpPresenter<CoachesListFragmentView> {

    @Inject
    DataSource mRepo;
    @Inject
    Application context;

    private CompositeSubscription mSubs = new CompositeSubscription();

    @Inject
    public CoachesListFragmentPresenter() {
    }

    @Override
    public void attachView(CoachesListFragmentView view) {
        super.attachView(view);

        getCoaches();

        // Progress is switched on after the request is subscribed, and each callback below
        // switches it off again.
        getView().setProgressVisibility(true);
    }

    private void getCoaches(){
        // The filter drops results that arrive after the view has detached; an error skips the
        // filter, so the error callback checks the view itself.
        Subscription subscription = mRepo.getCoaches(ConfigManager.get().getAppId())
                .compose(Utils.applySchedulers())
                .filter(event -> isViewAttached() && getView() != null)
                .subscribe(coaches -> {
                    getView().setCoaches(coaches);
                    getView().setProgressVisibility(false);
                }, error -> {
                    // The toast uses the application context, so it can be shown even when no view
                    // is attached.
                    Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
                    if (isViewAttached() && getView() != null) {
                        getView().setProgressVisibility(false);
                    }
                });
        // Keeping the subscription in mSubs lets it be cancelled together with the presenter's
        // other subscriptions.
        mSubs.add(subscription);
    }
}
