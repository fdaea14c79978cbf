/*
 * Base listener that routes menu-item clicks, view clicks and adapter item clicks into one
 * abstract execute(). It gives subclasses a Handler, the preference manager, an id-keyed dialog
 * map and the host Activity.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.helpers.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public abstract class MoroActionListener implements MenuItem.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * new Handler() binds to the looper of the thread that constructs the listener, so a listener
     * built on the UI thread can post results back to it from worker threads.
     */
    protected Handler handler = new Handler();
    protected PreferenceManager prefMan = PreferenceManager.get();
    protected Map<Integer, Dialog> dialogs = new HashMap<>();
    protected Activity activity;
    protected MoroActionCallback callback;

    public MoroActionListener(Activity activity) {
        this.activity = activity;
    }

    public MoroActionListener(MoroActionCallback callback, Activity activity) {
        this(activity);
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        execute();
        // Returning false leaves the menu click unconsumed, so the system's normal menu handling
        // still runs after execute().
        return false;
    }

    @Override
    public void onClick(View v) {
        execute();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        execute();
    }

    protected void dismissDialog(int dialogId) {
        Dialog d = dialogs.get(dialogId);
        if (d != null) {
            d.dismiss();
        }
    }

    protected abstract void execute();

}
