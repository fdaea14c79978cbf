/*
 * Fills the two injected fields of the presenter from providers. injectMembers reads both
 * providers on each call and writes the package-visible fields directly, which is why it shares
 * the presenter's package. The static helpers set one field at a time from a given provider.
 */
package com.zalralor.devpackage.roster.player.list;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayersListFragmentPresenter_MembersInjector implements MembersInjector<PlayersListFragmentPresenter> {
  private final Provider<DataSource> mRepoProvider;
  private final Provider<Application> contextProvider;

  public PlayersListFragmentPresenter_MembersInjector(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {  
    assert mRepoProvider != null;
    this.mRepoProvider = mRepoProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<PlayersListFragmentPresenter> create(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {    
      return new PlayersListFragmentPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(PlayersListFragmentPresenter instance) {  
    // A null presenter is rejected up front with a message, instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mRepo = mRepoProvider.get();
    instance.context = contextProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do not check the instance for null.
   */
  public static void injectMRepo(PlayersListFragmentPresenter instance, Provider<DataSource> mRepoProvider) {
    instance.mRepo = mRepoProvider.get();
  }

  public static void injectContext(PlayersListFragmentPresenter instance, Provider<Application> contextProvider) {
    instance.context = contextProvider.get();
  }
}
