/*
 * Reads a color resource through the application context, using the theme-aware overload from
 * Android M on and the older call below it.
 */
package com.zalralor.helpers;

import android.os.Build;

public class ApiUtils {

    public static int getColor(int resource) {
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = App.get().getResources().getColor(resource, null);
        } else {
            color = App.get().getResources().getColor(resource);
        }
        return color;
    }

}
