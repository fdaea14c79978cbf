/*
 * Keeps the coach it is given and forwards it to the attached view. setCoach calls getView()
 * directly, so the view must already be attached; CoachDetailActivity calls it from onCreate after
 * the presenter is created.
 */
package com.zalralor.devpackage.roster.coach.detail;

import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.model.client.Coach;

import javax.inject.Inject;

/**
 * Coach Detail Presenter
 *
 * @see BaseMvpPresenter
 */
public class CoachDetailPresenter extends BaseMvpPresenter<CoachDetailView> {

    private Coach mCoach;

    @Inject
    public CoachDetailPresenter() {
        super();
    }

    @Override
    public void attachView(CoachDetailView view) {
        super.attachView(view);
    }

    /**
     * Set coach
     * @param coach Coach
     */
    public void setCoach(Coach coach) {
        mCoach = coach;
        getView().setCoach(coach);
    }
}
