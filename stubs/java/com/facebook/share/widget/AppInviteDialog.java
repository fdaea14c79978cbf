// Stand-in for the Facebook SDK's AppInviteDialog: opens the stand-in FacebookActivity, whose result reaches the callback through the CallbackManager the host activity hands it to.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {
	public static final String EXTRA_APPLINK_URL = "applinkUrl";

	public static final class Result {
		Result() {
		}
	}

	private final Activity activity;

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Always true here; the real dialog checks that the Facebook app can show it.
	 */
	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		new AppInviteDialog(activity).show(content);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(),
				(resultCode, data) -> {
					if (resultCode == Activity.RESULT_OK) {
						callback.onSuccess(new Result());
					} else {
						callback.onCancel();
					}
				});
	}

	public void show(AppInviteContent content) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
						.putExtra(FacebookActivity.EXTRA_ACTION, "invite")
						.putExtra(EXTRA_APPLINK_URL, content.getApplinkUrl()),
				CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode());
	}
}
