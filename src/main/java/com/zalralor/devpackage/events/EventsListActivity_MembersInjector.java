/*
 * Supplies the mSubject field of an EventsListActivity from a Provider held since construction;
 * create or the constructor build the injector, and injectMembers or the static injectMSubject do
 * the assignment.
 */
package com.zalralor.devpackage.events;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.Subject;

public final class EventsListActivity_MembersInjector implements MembersInjector<EventsListActivity> {
  private final Provider<Subject<EventResult, EventResult>> mSubjectProvider;

  public EventsListActivity_MembersInjector(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  
    // Only checked when JVM assertions are enabled.
    assert mSubjectProvider != null;
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<EventsListActivity> create(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  
    return new EventsListActivity_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(EventsListActivity instance) {  
    // The static injectMSubject below has no such null check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether activities share one Subject depends on how it
    // is bound.
    instance.mSubject = mSubjectProvider.get();
  }

  public static void injectMSubject(EventsListActivity instance, Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  
    instance.mSubject = mSubjectProvider.get();
  }
}
