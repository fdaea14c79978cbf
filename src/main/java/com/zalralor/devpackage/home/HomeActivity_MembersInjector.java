package com.zalralor.devpackage.home;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.Subject;

@SuppressWarnings("all")
public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<Subject<EventResult, EventResult>> mSubjectProvider;

  /**
   * A null provider trips the assert only when assertions are enabled.
   */
  public HomeActivity_MembersInjector(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  assert mSubjectProvider != null;
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<HomeActivity> create(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  
      return new HomeActivity_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {  
    // injectMembers rejects null. injectMSubject does not check and fails on the field write
    // instead.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on each injection, so whether screens share a subject depends on it.
    instance.mSubject = mSubjectProvider.get();
  }

  public static void injectMSubject(HomeActivity instance, Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    instance.mSubject = mSubjectProvider.get();
  }
}
