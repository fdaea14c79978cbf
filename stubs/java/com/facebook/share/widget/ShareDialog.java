// Stand-in for the Facebook SDK's ShareDialog: opens the stand-in FacebookActivity, whose result reaches the callback through the activity's CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
	public static final String EXTRA_CONTENT_URL = "contentUrl";

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
				(resultCode, data) -> {
					if (resultCode == Activity.RESULT_OK && data != null) {
						callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
					} else {
						callback.onCancel();
					}
				});
	}

	public void show(ShareLinkContent content) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
						.putExtra(FacebookActivity.EXTRA_ACTION, "share")
						.putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl())),
				CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
	}
}
