package com.zalralor.devpackage.standings;

import com.zalralor.model.client.Table;
import com.zalralor.framework.BaseMvpView;

/**
 * The standings screen: the first two tables of the standings.
 */
public interface StandingsView extends BaseMvpView {

    /**
     * Takes the first standings table; setSecondTable takes the second one.
     */
    void setFirstTable(Table table);

    void setSecondTable(Table table);

    void setProgressVisibility(boolean visible);
}
