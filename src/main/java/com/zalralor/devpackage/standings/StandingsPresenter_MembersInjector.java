/*
 * Fills the two injected fields of a StandingsPresenter, mRepo and context, from Dagger providers.
 * injectMembers sets both fields and rejects a null instance. The static injectMRepo and
 * injectContext methods each set one field from the provider they are given.
 */
package com.zalralor.devpackage.standings;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StandingsPresenter_MembersInjector
    implements MembersInjector<StandingsPresenter> {
  private final Provider<DataSource> mRepoProvider;

  private final Provider<Application> contextProvider;

  public StandingsPresenter_MembersInjector(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    assert mRepoProvider != null;
    this.mRepoProvider = mRepoProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<StandingsPresenter> create(
      Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
    return new StandingsPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(StandingsPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether presenters share one DataSource depends on how
    // that provider was configured.
    instance.mRepo = mRepoProvider.get();
    instance.context = contextProvider.get();
  }

  public static void injectMRepo(
      StandingsPresenter instance, Provider<DataSource> mRepoProvider) {
    instance.mRepo = mRepoProvider.get();
  }

  public static void injectContext(
      StandingsPresenter instance, Provider<Application> contextProvider) {
    instance.context = contextProvider.get();
  }
}
