/*
 * Builds presenters for Dagger. Each get() call makes a new CoachesListFragmentPresenter with its
 * no-argument constructor and then runs the members injector on it, so the repository and context
 * fields are set before the instance is returned.
 */
package com.zalralor.devpackage.roster.coach.list;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class CoachesListFragmentPresenter_Factory implements Factory<CoachesListFragmentPresenter> {
  private final MembersInjector<CoachesListFragmentPresenter> coachesListFragmentPresenterMembersInjector;

  public CoachesListFragmentPresenter_Factory(MembersInjector<CoachesListFragmentPresenter> coachesListFragmentPresenterMembersInjector) {  
    // The assert only runs when Java assertions are enabled; otherwise a null injector is stored
    // without a check.
    assert coachesListFragmentPresenterMembersInjector != null;
    this.coachesListFragmentPresenterMembersInjector = coachesListFragmentPresenterMembersInjector;
  }

  @Override
  public CoachesListFragmentPresenter get() {  
    return MembersInjectors.injectMembers(
        coachesListFragmentPresenterMembersInjector, new CoachesListFragmentPresenter());
  }

  public static Factory<CoachesListFragmentPresenter> create(
      MembersInjector<CoachesListFragmentPresenter> coachesListFragmentPresenterMembersInjector) {  
    return new CoachesListFragmentPresenter_Factory(coachesListFragmentPresenterMembersInjector);
  }
}
