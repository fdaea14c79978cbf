/*
 * Loads the player list for the configured app id when a view attaches, and hands the players or a
 * failure notice to that view. attachView starts the request and turns the spinner on; the
 * subscription kept in mSubs later delivers the players or an error. Emitted lists are dropped
 * while no view is attached, so a late result does not reach a detached view.
 */
package com.zalralor.devpackage.roster.player.list;

import android.app.Application;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.helpers.Utils;
import com.zalralor.source.DataSource;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class PlayersListFragmentPresenter extends BaseMvpPresenter<PlayersListFragmentView> {

    @Inject DataSource mRepo;
    @Inject Application context;

    /**
     * Holds each request subscription this presenter starts; the constructor creates it, so it
     * exists before attachView can add to it.
     */
    private CompositeSubscription mSubs;

    @Inject
    public PlayersListFragmentPresenter() {
        mSubs = new CompositeSubscription();
    }

    @Override
    public void attachView(PlayersListFragmentView mvpView) {
        super.attachView(mvpView);

        // super.attachView has already attached the view, so getView is usable for the progress
        // call that follows.
        getPlayers();
        getView().setProgressVisibility(true);
    }

    private void getPlayers() {
        mSubs.add(mRepo.getPlayers(ConfigManager.get().getAppId())
                .compose(Utils.applySchedulers())
                .filter(event -> isViewAttached() && getView()!= null)
                .subscribe(players -> {
                            getView().setPlayers(players);
                            getView().setProgressVisibility(false);
                        },
                        throwable -> {
                            // On any load error the spinner is hidden while the view is attached, and
                            // a toast uses the application context, which stays valid after the view
                            // goes away.
                            if (isViewAttached() && getView() != null) {
                                getView().setProgressVisibility(false);
                            }
                            Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
                        }));
    }
}
