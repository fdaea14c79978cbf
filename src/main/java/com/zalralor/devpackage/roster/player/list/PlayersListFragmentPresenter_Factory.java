/*
 * Supplies presenter instances to the dependency graph. Each get call builds a new presenter with
 * its no-argument constructor, then hands it to the stored members injector to fill mRepo and
 * context. A presenter from get is fully injected, unlike one built with new alone.
 */
package com.zalralor.devpackage.roster.player.list;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayersListFragmentPresenter_Factory implements Factory<PlayersListFragmentPresenter> {
  private final MembersInjector<PlayersListFragmentPresenter> playersListFragmentPresenterMembersInjector;

  public PlayersListFragmentPresenter_Factory(MembersInjector<PlayersListFragmentPresenter> playersListFragmentPresenterMembersInjector) {  
    // The assert runs only when the JVM has assertions enabled; otherwise a null injector is
    // stored without a check.
    assert playersListFragmentPresenterMembersInjector != null;
    this.playersListFragmentPresenterMembersInjector = playersListFragmentPresenterMembersInjector;
  }

  @Override
  public PlayersListFragmentPresenter get() {  
    return MembersInjectors.injectMembers(
        playersListFragmentPresenterMembersInjector, new PlayersListFragmentPresenter());
  }

  public static Factory<PlayersListFragmentPresenter> create(MembersInjector<PlayersListFragmentPresenter> playersListFragmentPresenterMembersInjector) {    
      return new PlayersListFragmentPresenter_Factory(playersListFragmentPresenterMembersInjector);
  }
}
