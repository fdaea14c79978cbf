/*
 * Shared base for home tasks. It stores the activity, the config and preference singletons, a
 * Handler on the main looper and an optional target Handler. It sets isMoroConnect when the app id
 * resource is one of two fixed values. The lifecycle methods are empty, so subclasses override
 * only what they need.
 */
package com.zalralor.devpackage.home;

import android.os.Handler;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.PreferenceManager;

abstract class HomeTaskAbstract implements IHomeTask {
	
	BaseActivity activity;
	ConfigManager confMan = ConfigManager.get();
	PreferenceManager prefMan = PreferenceManager.get();
	boolean isMoroConnect;
	Handler handler = new Handler(Looper.getMainLooper());
	Handler target;
	
	HomeTaskAbstract(BaseActivity activity) {
		this.activity = activity;
		String appId = activity.getString(R.string.app_id);
		isMoroConnect = "1219".equals(appId) || "10404".equals(appId);
	}
	
	HomeTaskAbstract(BaseActivity activity, Handler target) {
		this(activity);
		this.target = target;
	}

	public void pause() {}
	public void resume() {}
	public void execute() {}
	public void destroy() {}
	
}
