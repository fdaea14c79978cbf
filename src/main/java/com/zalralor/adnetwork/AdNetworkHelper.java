/*
 * Builds the ad provider configured for an activity and returns null unless three things hold: the
 * ad config row names a provider, the layout has an ad_container view, and that provider is admob
 * in any letter case. Callers must handle the null.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.view.View;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import net.manageapps.app_95125.R;

public class AdNetworkHelper {

    public static IAdNetwork getAdNetwork(Activity activity) {
        IAdNetwork adNetwork = null;
        if (hasAdNetwork()) {
            View view = activity.findViewById(R.id.ad_container);
            if (view != null) {
                DataRow row = ConfigManager.get().getData(R.string.K_AD_DATA);
                if (row != null) {
                    String provider = row.getValue(R.string.K_PROVIDER);
                    if (!Utils.isEmpty(provider) && provider.equalsIgnoreCase("admob")) {
                        adNetwork = new Admob(activity, row);
                    }
                }
            }
        }
        return adNetwork;
    }

    /**
     * True only when the ad config row exists and its provider value is non-empty.
     */
    private static boolean hasAdNetwork() {
        DataRow adDr = ConfigManager.get().getData(R.string.K_AD_DATA);
        return adDr != null && !Utils.isEmpty(adDr.getValue(R.string.K_PROVIDER));
    }
}
