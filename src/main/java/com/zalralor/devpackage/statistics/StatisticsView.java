package com.zalralor.devpackage.statistics;

import com.zalralor.model.client.Table;
import com.zalralor.framework.BaseMvpView;

/**
 * The statistics screen: the first two statistics tables.
 */
public interface StatisticsView extends BaseMvpView {

    /**
     * Takes the first statistics table; setSecondTable takes the second one.
     */
    void setFirstTable(Table table);

    void setSecondTable(Table table);

    void setProgressVisibility(boolean visible);
}
