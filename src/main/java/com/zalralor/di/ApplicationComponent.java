/*
 * Declares the Dagger component for the app. It lists the three modules whose bindings feed the
 * object graph. It has member-injection methods for screens, dialogs and a receiver that the
 * framework constructs itself, and provision methods that hand out presenters. Callers build the
 * implementation once, then call inject on each object after it exists, or ask the component for a
 * presenter directly.
 */
package com.zalralor.di;

import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.TwitterComposeResultReceiver;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.events.SortTypeAlertDialog;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.roster.StaffListActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailPresenter;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragmentPresenter;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailPresenter;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoPresenter;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.standings.StandingsPresenter;
import com.zalralor.devpackage.statistics.StatisticsActivity;
import com.zalralor.devpackage.statistics.StatisticsPresenter;
import com.zalralor.di.module.ApplicationModule;
import com.zalralor.di.module.NetworkModule;
import com.zalralor.di.module.SocialModule;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;
import com.zalralor.views.MessageDialogFragment;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        NetworkModule.class,
        ApplicationModule.class,
        SocialModule.class
})
public interface ApplicationComponent {

    // Each inject method fills the fields of an object that something else has already
    // constructed; adding a type here requires a matching method in the implementing class.
    void inject(StaffListActivity staffListActivity);
    void inject(HomeActivity homeActivity);
    void inject(StatisticsActivity statisticsActivity);
    void inject(StandingsActivity standingsActivity);
    void inject(PlayerDetailActivity playerDetailActivity);
    void inject(CoachDetailActivity coachDetailActivity);
    void inject(EventsListActivity eventsListActivity);
    void inject(SortTypeAlertDialog sortTypeAlertDialog);
    void inject(MessageDialogFragment messageDialogFragment);
    void inject(TwitterComposeResultReceiver twitterComposeResultReceiver);
    void inject(ContentUnlockActivity contentUnlockActivity);

    //Presenters
    BaseMvpPresenter<BaseMvpView> staffListPresenter();

    // Provision methods return presenters built by the component with their dependencies already
    // supplied, so the caller does not call inject on them.
    PlayerInfoPresenter playerInfoPresenter();

    StatisticsPresenter statisticsPresenter();

    StandingsPresenter standingsPresenter();

    CoachesListFragmentPresenter coachesListFragmentPresenter();

    PlayersListFragmentPresenter playersListFragmentPresenter();

    PlayerDetailPresenter playerDetailPresenter();

    CoachDetailPresenter coachDetailPresenter();
}
