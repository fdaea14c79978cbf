/*
 * Supplies PlayerInfoPresenter instances for dependency injection. Each get() builds a presenter
 * with its no-argument constructor and runs it through the stored members injector before
 * returning it.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayerInfoPresenter_Factory implements Factory<PlayerInfoPresenter> {
  private final MembersInjector<PlayerInfoPresenter> playerInfoPresenterMembersInjector;

  public PlayerInfoPresenter_Factory(MembersInjector<PlayerInfoPresenter> playerInfoPresenterMembersInjector) {    
    // A Java assert is only evaluated when assertions are enabled in the runtime.
    assert playerInfoPresenterMembersInjector != null;
    this.playerInfoPresenterMembersInjector = playerInfoPresenterMembersInjector;
  }

  @Override
  public PlayerInfoPresenter get() {    
    // Every call returns a new presenter; this factory caches no instance.
    return MembersInjectors.injectMembers(playerInfoPresenterMembersInjector, new PlayerInfoPresenter());
  }

  public static Factory<PlayerInfoPresenter> create(MembersInjector<PlayerInfoPresenter> playerInfoPresenterMembersInjector) {    
    return new PlayerInfoPresenter_Factory(playerInfoPresenterMembersInjector);
  }
}
