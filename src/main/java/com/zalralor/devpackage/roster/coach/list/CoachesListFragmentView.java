package com.zalralor.devpackage.roster.coach.list;

import com.zalralor.model.client.Coach;
import com.zalralor.framework.BaseMvpView;

import java.util.ArrayList;

/**
 * The coach list screen, with a progress indicator the presenter toggles.
 */
public interface CoachesListFragmentView extends BaseMvpView {

    void setCoaches(ArrayList<Coach> coaches);

    void setProgressVisibility(boolean visible);
}
