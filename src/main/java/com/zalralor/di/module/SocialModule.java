/*
 * Dagger module supplying a @Singleton PublishSubject of Long values that injection points reach
 * only through the @Named TWITTER_RESULT_SUBJECT qualifier.
 */
package com.zalralor.di.module;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import rx.subjects.PublishSubject;

@dagger.Module
public class SocialModule {

    public static final String TWITTER_RESULT_SUBJECT = "twitter_result_subject";

    @Provides
    @Singleton
    @Named(TWITTER_RESULT_SUBJECT)
    PublishSubject<Long> provideTwitterResultSubject() {
        return PublishSubject.create();
    }
}
