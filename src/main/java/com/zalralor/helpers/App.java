/*
 * Sets up the third-party SDKs when the process starts and keeps the application context and
 * analytics tracker in static fields, so helpers can reach them through static getters. It also
 * tracks whether the app is in the background. Callers run the background check and the foreground
 * check, and the shared flag changes only on a real transition, which is when every registered
 * observer is told. A call-state listener pauses the shared media streamer while a call rings or
 * is active, and resumes it afterwards.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.devpackage.indoormap.IndoorDataProvider;
import com.zalralor.di.ApplicationComponent;
import com.zalralor.di.DaggerApplicationComponent;
import com.zalralor.di.module.ApplicationModule;
import com.zalralor.mediaplayer.MediaPlayerService;

import io.rover.Rover;
import io.rover.RoverConfig;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.manageapps.app_95125.R;

public class App extends MultiDexApplication {
    private static final String TAG = App.class.getName();
    /**
     * Set in onCreate, so get() returns null until then, and code that runs earlier must not rely
     * on it.
     */
    private static Context context;
    private static Tracker tracker;
    private static boolean appInBackground = false;
    /**
     * A weak reference, so holding the last foreground activity does not keep it alive. It starts
     * empty, so getForegroundActivity returns null before the first foreground check.
     */
    private static WeakReference<Activity> foregroundActivity = new WeakReference<>(null);

    /**
     * A copy-on-write list lets an observer register or unregister during notification without
     * breaking the iteration.
     */
    private static List<IAppStateObserver> applicationStateObservers = new CopyOnWriteArrayList<>();

    private ApplicationComponent mComponent;
    public IndoorDataProvider indoorDataProvider;

    @Override
    public void onCreate() {
        super.onCreate();

        // Rover is set up only when the configured flag string passes Utils.isTrue.
        if (Utils.isTrue(getString(R.string.rover_enabled))) {
            RoverConfig client = new RoverConfig.Builder()
                    .setApplicationToken(getString(R.string.rover_token))
                    .build();
            Rover.setup(this, client);
        }

        FirebaseApp.initializeApp(getApplicationContext());

        // Everything above this line runs while get() still returns null.
        context = getApplicationContext();
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state changes from now on reach MyPhoneStateListener for the life of the process.
        mgr.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

        mComponent = DaggerApplicationComponent.builder()
    		.applicationModule(new ApplicationModule(this))
    		.build();

        FacebookSdk.sdkInitialize(getApplicationContext());

        indoorDataProvider = new IndoorDataProvider(this);
    }

    public ApplicationComponent getComponent() {
    	return mComponent;
    }

    public static Context get() {
        return context;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /**
     * The contains check keeps each observer at most once, so it is notified once per state
     * change.
     */
    public static void registerApplicationStateObserver(IAppStateObserver observer) {
        if (!applicationStateObservers.contains(observer)) {
            applicationStateObservers.add(observer);
        }
    }

    public static void unRegisterApplicationStateObserver(IAppStateObserver observer) {
        if (applicationStateObservers.contains(observer)) {
            applicationStateObservers.remove(observer);
        }
    }

    /**
     * Marks the app as backgrounded only when the top task belongs to another package or, as from
     * 5.0 on the task list holds only the app's own tasks, when its process is no longer in the
     * foreground; an empty task list leaves state unchanged.
     */
    public static void applicationToBackgroundCheck() {
        Context context = get();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(process);
            if (!topActivity.getPackageName().equals(context.getPackageName())
                    || process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                appInBackground = true;
                notifyApplicationStateObservers();
                L.i(TAG, "app going into background");
            }
        }
    }

    /**
     * Records the activity on every call but notifies only when leaving the background, so
     * repeated calls while already in the foreground are silent.
     */
    public static void applicationToForegroundCheck(Activity activity) {
        foregroundActivity = new WeakReference<>(activity);
        if (appInBackground) {
            appInBackground = false;
            L.i(TAG, "app come back to foreground");
            notifyApplicationStateObservers();
        }
    }

    /** The activity that came to the foreground last, for the dialogs of the state observers. */
    public static Activity getForegroundActivity() {
        return foregroundActivity.get();
    }

    public static boolean isApplicationInBackground() {
        return appInBackground;
    }

    /**
     * Each observer gets the current flag: true right after the background check sets it, false
     * after the foreground check clears it.
     */
    private static void notifyApplicationStateObservers() {
        for (IAppStateObserver observer : applicationStateObservers) {
            if (observer != null) {
                observer.handleApplicationsStateChange(appInBackground);
            }
        }
    }

    /**
     * Subtracts the heap in use (total minus free) from the memory class converted from megabytes
     * to bytes; for example, a class of 128 gives 134,217,728 bytes.
     */
    public static long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        int memorySize = memoryClass * 1024 * 1024;

        int currentUsedDMMemory = (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());

        return memorySize - currentUsedDMMemory;

    }

    /**
     * Declared as an inner class, so each instance holds a reference to the App that created it.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            MediaPlayerService mediaStreamer = MediaPlayerTask.getMediaStreamer();
            if (mediaStreamer != null) {
                // Nothing happens while no streamer exists; ringing and off-hook both pause it.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Only a player in the paused state is resumed when the call ends; players
                        // in any other state are left alone.
                        if (mediaStreamer.getPlayerState() == MediaPlayerStates.PAUSED) {
                            mediaStreamer.resume();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        mediaStreamer.pause();

                }
            }
        }
    }

}
