/*
 * Supplies StandingsPresenter instances for Dagger. Each get call creates a new presenter with the
 * no-argument constructor and hands it to the members injector, which fills its injected fields.
 * create is a static shortcut for the constructor.
 */
package com.zalralor.devpackage.standings;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class StandingsPresenter_Factory implements Factory<StandingsPresenter> {
  private final MembersInjector<StandingsPresenter> standingsPresenterMembersInjector;

  public StandingsPresenter_Factory(
      MembersInjector<StandingsPresenter> standingsPresenterMembersInjector) {
    assert standingsPresenterMembersInjector != null;
    this.standingsPresenterMembersInjector = standingsPresenterMembersInjector;
  }

  @Override
  public StandingsPresenter get() {
    return MembersInjectors.injectMembers(
        standingsPresenterMembersInjector, new StandingsPresenter());
  }

  public static Factory<StandingsPresenter> create(
      MembersInjector<StandingsPresenter> standingsPresenterMembersInjector) {
    return new StandingsPresenter_Factory(standingsPresenterMembersInjector);
  }
}
