/*
 * Holds the player shown on the detail screen and forwards it to the view. setPlayer may only be
 * called while a view is attached, since it calls getView() without a check.
 */
package com.zalralor.devpackage.roster.player.detail;

import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.model.client.Player;

import javax.inject.Inject;

public class PlayerDetailPresenter extends BaseMvpPresenter<PlayerDetailView> {

    @Inject
    public PlayerDetailPresenter() {
    }

    @Override
    public void attachView(PlayerDetailView view) {
        super.attachView(view);
    }

    private Player mPlayer;

    public void setPlayer(Player player){
        mPlayer = player;
        getView().setPlayer(player);
    }

}
