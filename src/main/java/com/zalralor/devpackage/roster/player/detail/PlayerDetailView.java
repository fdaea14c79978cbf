package com.zalralor.devpackage.roster.player.detail;

import com.zalralor.model.client.Player;
import com.zalralor.framework.BaseMvpView;

/**
 * The player detail screen; its presenter hands it the player.
 */
public interface PlayerDetailView extends BaseMvpView {

    void setPlayer(Player player);
}
