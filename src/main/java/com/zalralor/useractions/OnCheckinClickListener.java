/*
 * Starts a check-in after a chain of gates. Being offline or having the sharing feature disabled
 * ends with a toast, and a stored isLoggedInFoursquare flag opens VenuesActivity directly.
 * Otherwise the user passes the age gate first if no age_gate value is stored, then the login
 * screen.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.devpackage.user.FoursquareLoginActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

import net.manageapps.app_95125.R;

public class OnCheckinClickListener extends MoroActionListener {

    public OnCheckinClickListener(Activity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        if (!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, 0, 215132);
        }
        else if (!ConfigManager.get().isSharingFeatureEnabled()) {
            MoroToast.makeText(R.string.feature_not_supported, 0, 215132);
        }
        else if (prefMan.getBoolean("isLoggedInFoursquare")) {
            Intent intent = new Intent(App.get(), VenuesActivity.class);
            intent.putExtra("type", "foursquare");
            activity.startActivity(intent);
        }
        else if (Utils.isEmpty(prefMan.getString("age_gate"))) {
            ageGate();
        }
        else {
            Intent intentFS = new Intent(App.get(), FoursquareLoginActivity.class);
            // The host activity receives this result under RequestCodes.LOGIN_FOURSQUARE, as it
            // receives the age gate result under RequestCodes.AGE_GATE.
            activity.startActivityForResult(intentFS, RequestCodes.LOGIN_FOURSQUARE);
        }
    }

    private void ageGate() {
        Intent intent = new Intent(activity, AgeGateActivity.class);
        intent.putExtra("resultCode", 11);
        activity.startActivityForResult(intent, RequestCodes.AGE_GATE);
    }

}
