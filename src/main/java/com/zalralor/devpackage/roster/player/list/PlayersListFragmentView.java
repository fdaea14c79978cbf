package com.zalralor.devpackage.roster.player.list;

import com.zalralor.model.client.Player;
import com.zalralor.framework.BaseMvpView;

import java.util.ArrayList;

/**
 * The player list screen, with a progress indicator the presenter toggles.
 */
public interface PlayersListFragmentView extends BaseMvpView {

    void setPlayers(ArrayList<Player> players);

    void setProgressVisibility(boolean visible);
}
