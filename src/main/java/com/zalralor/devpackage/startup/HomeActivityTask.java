/*
 * Startup step that initialises location support, then opens the preroll video if the raw resource
 * has bytes, or the home screen otherwise, and finishes the current activity either way.
 */
package com.zalralor.devpackage.startup;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;

import java.io.InputStream;

class HomeActivityTask extends StartupTaskAbstract {

    final static String TAG = HomeActivityTask.class.getName();

    private FragmentActivity activity;

    HomeActivityTask(FragmentActivity activity, Handler target) {
        super(target);
        this.activity = activity;
    }

    @Override
    public void execute() {
        L.i(TAG, "Starting home activity");
        preHomeSetup();

        //a non-empty preroll video in res/raw is played before the home screen
        InputStream is = activity.getResources().openRawResource(R.raw.preroll);
        // Stays 0 if available() throws, so a read error falls through to the home screen.
        int sizeOfInputStream =0;
        try {
            sizeOfInputStream = is.available();
        }catch (Exception ex){
            L.e(TAG, ex.getMessage(), ex);
        }

        if(sizeOfInputStream>0){
            // This URI names the resource by its numeric id within this package.
            String path = "android.resource://" + activity.getPackageName() + "/" + R.raw.preroll;
            VideoViewActivity.launch(activity, Uri.parse(path));
        }else {
            Intent homeIntent = new Intent(App.get(), HomeActivity.class);
            // Carries the launching intent's extras over to the home screen.
            homeIntent.putExtras(activity.getIntent());
            activity.startActivity(homeIntent);
        }
        // Runs on both branches, so the startup activity closes whichever screen follows.
        activity.finish();
    }


    private void preHomeSetup() {
        LocationHelper.init();
    }
}
