/*
 * Dagger members injector that fills MessageDialogFragment's mSubject from a Provider. The
 * component calls injectMembers, and every call takes a fresh get() from the provider.
 */
package com.zalralor.views;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.Subject;

@SuppressWarnings("all")
public final class MessageDialogFragment_MembersInjector implements MembersInjector<MessageDialogFragment> {
  private final Provider<Subject<EventResult, EventResult>> mSubjectProvider;

  /**
   * The provider must be non-null; the assert only checks this when assertions are enabled.
   */
  public MessageDialogFragment_MembersInjector(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  assert mSubjectProvider != null;
    this.mSubjectProvider = mSubjectProvider;
  }

  public static MembersInjector<MessageDialogFragment> create(Provider<Subject<EventResult, EventResult>> mSubjectProvider) {  
      return new MessageDialogFragment_MembersInjector(mSubjectProvider);
  }

  @Override
  public void injectMembers(MessageDialogFragment instance) {  
    // A null target fails at once with a NullPointerException instead of later.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSubject = mSubjectProvider.get();
  }

  /**
   * Static form that takes the provider per call and skips the null check.
   */
  public static void injectMSubject(MessageDialogFragment instance, Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
    instance.mSubject = mSubjectProvider.get();
  }
}
