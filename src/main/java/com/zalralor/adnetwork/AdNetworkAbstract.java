/*
 * Shared base for banner ad providers: it finds the ad container in the activity, gives it the
 * theme's content background, and reacts to load results by showing the container, retrying, or
 * hiding it. A subclass overrides requestAd to start the real load and must call super so the
 * attempt counter advances. Its load listener then calls adReceived or adFailed, which post their
 * view changes through the handler. destroy clears the container one second later.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

import net.manageapps.app_95125.R;

abstract class AdNetworkAbstract implements IAdNetwork {
    final static String TAG = AdNetworkAbstract.class.getName();

    /**
     * attempts starts at 1 and each requestAd adds one, so the first request makes it 2. adFailed
     * retries while it is at most MAX_ATTEMPTS, which moves it to 3 and then 4, so there is one
     * initial load plus two retries before the container is hidden.
     */
    private final static int MAX_ATTEMPTS = 3;
    private int attempts = 1;

    /**
     * Created without a Looper argument, so it is bound to the constructing thread, and the posted
     * view changes run on that thread.
     */
    Handler handler = new Handler();
    RelativeLayout adContainer;

    public AdNetworkAbstract(Activity activity) {
        adContainer = (RelativeLayout) activity.findViewById(R.id.ad_container);
        adContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
    }

    @Override
    public void pause() {
        //Pause the Ad Network
    }

    @Override
    public void resume() {
        //Resume the Ad Network
    }

    @Override
    public void requestAd() {
        L.i(TAG, Strings.build("requestAd() being executed for class", "->", getConcreteClass()));
        attempts++;
    }

    @Override
    public void adReceived() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                L.i(TAG, Strings.build("Ad Received for class ", getConcreteClass()));
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void adFailed() {
        L.e(TAG, Strings.build("Ad Failed for class ", getConcreteClass()));
        if (attempts <= MAX_ATTEMPTS) {
            requestAd();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, Strings.build("Ad Failed for class ", getConcreteClass()));
                    if (adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The container is nulled here, which is why every posted runnable checks it
                // before use; an ad result arriving after this runs finds nothing to show or hide.
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer = null;
                }
            }
        }, 1000);
    }

    String getConcreteClass() {
        return getClass().getSimpleName();
    }
}
