/*
 * Dagger factory for CoachDetailPresenter. Each get() builds a fresh presenter with the
 * no-argument constructor and runs the members injector on it before returning it.
 */
package com.zalralor.devpackage.roster.coach.detail;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class CoachDetailPresenter_Factory implements Factory<CoachDetailPresenter> {
  private final MembersInjector<CoachDetailPresenter> coachDetailPresenterMembersInjector;

  public CoachDetailPresenter_Factory(
      MembersInjector<CoachDetailPresenter> coachDetailPresenterMembersInjector) {
    assert coachDetailPresenterMembersInjector != null;
    this.coachDetailPresenterMembersInjector = coachDetailPresenterMembersInjector;
  }

  @Override
  public CoachDetailPresenter get() {
    // A new instance is made on every call; this factory caches nothing, so any scoping is up to
    // whatever wraps it.
    return MembersInjectors.injectMembers(
        coachDetailPresenterMembersInjector, new CoachDetailPresenter());
  }

  public static Factory<CoachDetailPresenter> create(
      MembersInjector<CoachDetailPresenter> coachDetailPresenterMembersInjector) {
    return new CoachDetailPresenter_Factory(coachDetailPresenterMembersInjector);
  }
}
