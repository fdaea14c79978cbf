/*
 * Builds StatisticsPresenter instances for dependency injection. get makes a new presenter on
 * every call and fills its injected fields through the stored members injector.
 */
package com.zalralor.devpackage.statistics;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class StatisticsPresenter_Factory implements Factory<StatisticsPresenter> {
    private final MembersInjector<StatisticsPresenter> statisticsPresenterMembersInjector;

    public StatisticsPresenter_Factory(MembersInjector<StatisticsPresenter> statisticsPresenterMembersInjector) {
        // This check runs only when Java assertions are enabled.
        assert statisticsPresenterMembersInjector != null;
        this.statisticsPresenterMembersInjector = statisticsPresenterMembersInjector;
    }

    @Override
    public StatisticsPresenter get() {
        // Each call gives a fresh presenter with its fields injected, never a shared one.
        return MembersInjectors.injectMembers(statisticsPresenterMembersInjector, new StatisticsPresenter());
    }

    public static Factory<StatisticsPresenter> create(MembersInjector<StatisticsPresenter> statisticsPresenterMembersInjector) {
        return new StatisticsPresenter_Factory(statisticsPresenterMembersInjector);
    }
}
