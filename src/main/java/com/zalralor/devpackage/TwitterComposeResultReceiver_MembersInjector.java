/*
 * Dagger members injector for the receiver. It holds a provider of the tweet result subject and,
 * on injectMembers, sets the receiver's field from that provider. The static helper does the same
 * assignment without an instance.
 */
package com.zalralor.devpackage;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.PublishSubject;

public final class TwitterComposeResultReceiver_MembersInjector implements MembersInjector<TwitterComposeResultReceiver> {
  private final Provider<PublishSubject<Long>> twitterResultSubjectProvider;

  public TwitterComposeResultReceiver_MembersInjector(Provider<PublishSubject<Long>> twitterResultSubjectProvider) {  
    // Checked only when Java assertions are enabled.
    assert twitterResultSubjectProvider != null;
    this.twitterResultSubjectProvider = twitterResultSubjectProvider;
  }

  /**
   * Factory used by the component to get an injector bound to this provider.
   */
  public static MembersInjector<TwitterComposeResultReceiver> create(Provider<PublishSubject<Long>> twitterResultSubjectProvider) {  
      return new TwitterComposeResultReceiver_MembersInjector(twitterResultSubjectProvider);
  }

  @Override
  public void injectMembers(TwitterComposeResultReceiver instance) {  
    // A null receiver fails here with a clear message instead of at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.twitterResultSubject = twitterResultSubjectProvider.get();
  }

  /**
   * Sets the field straight from a given provider, without the null check that injectMembers
   * performs.
   */
  public static void injectTwitterResultSubject(TwitterComposeResultReceiver instance, Provider<PublishSubject<Long>> twitterResultSubjectProvider) {
    instance.twitterResultSubject = twitterResultSubjectProvider.get();
  }
}
