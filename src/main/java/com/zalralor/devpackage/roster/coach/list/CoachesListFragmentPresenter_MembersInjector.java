/*
 * Fills the presenter's injected fields from two providers. injectMembers sets both the repository
 * and the application context, while each static helper sets one field from a provider the caller
 * passes in. Every call asks the provider again, so whether an instance is reused depends on how
 * that provider is scoped.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoachesListFragmentPresenter_MembersInjector implements MembersInjector<CoachesListFragmentPresenter> {
  private final Provider<DataSource> mRepoProvider;
  private final Provider<Application> contextProvider;

  public CoachesListFragmentPresenter_MembersInjector(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {  
    assert mRepoProvider != null;
    this.mRepoProvider = mRepoProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<CoachesListFragmentPresenter> create(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {  
      return new CoachesListFragmentPresenter_MembersInjector(mRepoProvider, contextProvider);
  }

  @Override
  public void injectMembers(CoachesListFragmentPresenter instance) {  
    // A null target fails fast, before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mRepo = mRepoProvider.get();
    instance.context = contextProvider.get();
  }

  /**
   * These static setters skip the null check and leave the other field untouched.
   */
  public static void injectMRepo(CoachesListFragmentPresenter instance, Provider<DataSource> mRepoProvider) {
    instance.mRepo = mRepoProvider.get();
  }

  public static void injectContext(CoachesListFragmentPresenter instance, Provider<Application> contextProvider) {
    instance.context = contextProvider.get();
  }
}
