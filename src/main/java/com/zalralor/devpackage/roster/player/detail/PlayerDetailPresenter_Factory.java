/*
 * Dagger factory for the player detail presenter. Each get() creates a new PlayerDetailPresenter
 * and runs the supplied members injector on it before returning it, so no instance is shared
 * between calls.
 */
package com.zalralor.devpackage.roster.player.detail;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PlayerDetailPresenter_Factory implements Factory<PlayerDetailPresenter> {
  private final MembersInjector<PlayerDetailPresenter> playerDetailPresenterMembersInjector;

  public PlayerDetailPresenter_Factory(MembersInjector<PlayerDetailPresenter> playerDetailPresenterMembersInjector) {  
    // The assert only runs when Java assertions are enabled; otherwise a null injector is stored
    // without a check.
    assert playerDetailPresenterMembersInjector != null;
    this.playerDetailPresenterMembersInjector = playerDetailPresenterMembersInjector;
  }

  @Override
  public PlayerDetailPresenter get() {  
    return MembersInjectors.injectMembers(
        playerDetailPresenterMembersInjector, new PlayerDetailPresenter());
  }

  public static Factory<PlayerDetailPresenter> create(
      MembersInjector<PlayerDetailPresenter> playerDetailPresenterMembersInjector) {  
    return new PlayerDetailPresenter_Factory(playerDetailPresenterMembersInjector);
  }
}
