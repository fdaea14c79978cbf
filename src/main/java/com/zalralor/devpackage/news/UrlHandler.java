package com.zalralor.devpackage.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalralor.helpers.L;

/**
 * Hands links that a web view must not load itself on to other apps.
 */
public class UrlHandler {

    public static final String TAG = UrlHandler.class.getName();

    /**
     * Static helpers only.
     */
    private UrlHandler() {}

    /**
     * Opens a mail app on a mailto: link; its address, subject and body come with the link.
     */
    public static void openMailActivity(Activity activity, String mailto) {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps.
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto)));
    }

    /**
     * Opens the link in the app that handles it; when no app is installed for it, the app's page
     * in the store is opened instead.
     */
    public static void openInThirdPartApplication(Activity activity, String url, String marketUrl) {
        // Only this first start is left uncaught by start. If the store link also has no handler,
        // start catches it.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        }
    }

    /**
     * Opens the link in the default browser.
     */
    public static void openDefaultActivity(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A missing handler is caught so the activity doesn't crash. Other exceptions still propagate.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e(TAG, "No activity for " + intent.getData(), e);
        }
    }
}
