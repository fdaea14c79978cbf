/*
 * AdMob banner provider: the constructor places a full-width banner AdView in the shared container
 * when a unit id is configured. requestAd counts the attempt and loads a fresh request. An inner
 * listener forwards load success or failure to the base class's show, retry or hide logic, and a
 * retry calls back into this class's requestAd.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import net.manageapps.app_95125.R;

public class Admob extends AdNetworkAbstract {
    private AdView adView;
    private MoroAdListener listener = new MoroAdListener();

    public Admob(Activity activity, DataRow drAd) {
        super(activity);
        String unitId = drAd.getValue(R.string.K_PROVIDER_SIDE_IDENTIFIER);
        // With an empty unit id no AdView is made, so requestAd only counts attempts and destroy
        // only clears the container.
        if (!Utils.isEmpty(unitId)) {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(unitId);
            adView.setAdListener(listener);
            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adContainer.addView(adView, params);
        }
    }

    @Override
    public void destroy() {
        // The AdView is destroyed at once, before the base class schedules the delayed container
        // cleanup.
        if (adView != null) {
            adView.destroy();
        }
        super.destroy();
    }

    @Override
    public void requestAd() {
        super.requestAd();
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private class MoroAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            adReceived();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            adFailed();
        }
    }

}
