/*
 * Sets ContentUnlockActivity's twitterResultSubject from a Provider, either through an injector
 * instance or through the static injectTwitterResultSubject.
 */
package com.zalralor.devpackage;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.PublishSubject;

public final class ContentUnlockActivity_MembersInjector implements MembersInjector<ContentUnlockActivity> {
  private final Provider<PublishSubject<Long>> twitterResultSubjectProvider;

  public ContentUnlockActivity_MembersInjector(
      Provider<PublishSubject<Long>> twitterResultSubjectProvider) {  
    // The provider must not be null; the assert checks this only when assertions are enabled.
    assert twitterResultSubjectProvider != null;
    this.twitterResultSubjectProvider = twitterResultSubjectProvider;
  }

  public static MembersInjector<ContentUnlockActivity> create(
      Provider<PublishSubject<Long>> twitterResultSubjectProvider) {  
      return new ContentUnlockActivity_MembersInjector(twitterResultSubjectProvider);
  }

  @Override
  public void injectMembers(ContentUnlockActivity instance) {  
    // A null activity is refused before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on each call, so the field receives whatever instance it returns at
    // that moment.
    instance.twitterResultSubject = twitterResultSubjectProvider.get();
  }

  public static void injectTwitterResultSubject(
      ContentUnlockActivity instance, Provider<PublishSubject<Long>> twitterResultSubjectProvider) {
    // Unlike injectMembers, this static form does not check the instance for null.
    instance.twitterResultSubject = twitterResultSubjectProvider.get();  }
}
