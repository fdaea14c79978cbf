/*
 * Base for started services. It holds a Handler on the main looper, so posted work runs on the UI
 * thread whatever thread created it, plus the preference manager, the service itself as context,
 * and the config manager, which stays null until onCreate. onBind returns null, so clients cannot
 * bind to it, and the data callbacks are empty defaults for subclasses.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;

public abstract class AbstractService extends Service implements OnDataReadyListener{
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected Context context = this;
	protected ConfigManager confMan;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		confMan = ConfigManager.get();
	}

	@Override
	public void onDataError(Exception ex, String requestName) {}

    @Override
    public void onDataError(Exception ex) {

    }

    @Override
    public void onDataReady(Object result) {

    }

    @Override
    public void onDataError(Exception ex, String requestName, Object data) {

    }

    @Override
    public void onDataReady(Object result, String requestName, Object reqData) {

    }

    @Override
	public void onDataReady(Object result, String requestName) {}
}
