package com.zalralor.devpackage.roster.coach.detail;

import com.zalralor.model.client.Coach;
import com.zalralor.framework.BaseMvpView;

/**
 * The coach detail screen; its presenter hands it the coach.
 */
public interface CoachDetailView extends BaseMvpView {

    void setCoach(Coach coach);
}
