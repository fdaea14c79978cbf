/*
 * Keeps the Player given by the fragment and pushes it to the view. The info rows go first, then
 * up to two tables taken in order from the player's statistics list.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.model.client.Player;
import com.zalralor.model.client.Table;

import java.util.ArrayList;

import javax.inject.Inject;

public class PlayerInfoPresenter extends BaseMvpPresenter<PlayerInfoView> {

    private Player mPlayer;


    @Inject
    public PlayerInfoPresenter() {

    }


    public void setPlayer(Player player) {
        mPlayer = player;
        getView().setPlayer(mPlayer);
        setStatistics(mPlayer.getStatistics());
    }

    /**
     * A null or empty list shows no table. With one table only the first view is filled. With
     * three or more, only indexes 0 and 1 are used.
     */
    public void setStatistics(ArrayList<Table> stats) {
        if (stats != null) {
            if (stats.size() > 0) {
                getView().setFirstTable(stats.get(0));
            }
            if (stats.size() > 1) {
                getView().setSecondTable(stats.get(1));
            }
        }
    }
}
