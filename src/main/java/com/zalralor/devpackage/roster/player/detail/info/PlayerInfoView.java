package com.zalralor.devpackage.roster.player.detail.info;

import com.zalralor.model.client.Player;
import com.zalralor.model.client.Table;
import com.zalralor.framework.BaseMvpView;

/**
 * A player's info tab: the player and the first two of its statistics tables.
 */
public interface PlayerInfoView extends BaseMvpView {

    void setPlayer(Player player);

    /**
     * Takes the first statistics table; setSecondTable takes the second one.
     */
    void setFirstTable(Table table);

    void setSecondTable(Table table);
}
