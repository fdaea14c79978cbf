package com.aldavio.sdk.ui;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;

import org.json.JSONObject;

/**
 * The app's hooks into the SDK's screens. A null answer keeps the SDK's own behaviour.
 */
public interface SignalUIClient {
	View getContentNavigatorRowView(View convertView, ViewGroup parent, SignalActivation activation);

	/**
	 * Called in onCreate after the layout is set and before the list gets its adapter.
	 */
	void decorateContentNavigatorActivity(SignalContentNavigatorActivity activity);

	JSONObject decorateCard(JSONObject fields);

	Intent decorateNotificationIntent(Intent intent);

	Notification decorateNotification(Notification notification);

	void decorateContentWebViewActivity(SignalContentWebViewActivity activity);

	int getNotificationIconResourceId();

	/**
	 * Only Boolean.FALSE blocks the delete; null or true lets it go ahead.
	 */
	Boolean canDeleteListCard(SignalActivation activation);

	/** @return null to open the URL, "" to cancel, or another URL to open instead */
	String willExpandSplashCard(SignalActivation activation, String url);

	void didCloseSplashCard(SignalActivation activation, boolean expanded);

	Boolean canActivateContent(SignalActivation activation);
}
