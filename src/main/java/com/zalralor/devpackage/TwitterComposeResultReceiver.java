/*
 * Receives broadcasts from the tweet composer and forwards a successful tweet's id to the injected
 * subject, which passes it to any current subscribers. Members are injected from the application's
 * component on each receive, since the system creates the receiver.
 */
package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalralor.helpers.App;

import javax.inject.Inject;
import javax.inject.Named;

import rx.subjects.PublishSubject;

public class TwitterComposeResultReceiver extends BroadcastReceiver {
    /**
     * Set by the members injector; it must not be private so that the injector can assign it.
     */
    @Inject
    @Named("twitter_result_subject")
    PublishSubject<Long> twitterResultSubject;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ((App) (context.getApplicationContext())).getComponent().inject(this);
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            final Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                // -1 is the fallback for a missing id, so only a real id is emitted.
                final long tweetId = intentExtras.getLong("EXTRA_TWEET_ID", -1);
                if (tweetId != -1) {
                    twitterResultSubject.onNext(tweetId);
                }
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {

        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {

        }
    }
}
