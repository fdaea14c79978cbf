/*
 * Click handler for avatars. While the network is up, it opens the user's profile screen, or else
 * the Twitter account page in WebActivity.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.user.UserProfileActivity;

import net.manageapps.app_95125.R;

public class OnAvatarClickListener implements View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnLongClickListener {

	private Activity activity;
	private String userId;
	private String twitterProfileId;

	public OnAvatarClickListener(Activity activity, String userId) {
		this.userId = userId;
		this.activity = activity;
	}

	public OnAvatarClickListener(Activity activity, String userId, String twitterProfileId) {
		this.userId = userId;
		this.twitterProfileId = twitterProfileId;
		this.activity = activity;
	}

	/**
	 * A long press does the same as a tap and returns true to consume the event.
	 */
	public boolean onLongClick(View v) {
		onClick(v);
		return true;
	}

	public void onClick(View v) {
		if(!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		Intent intent = null;
		// A non-empty userId wins. twitterProfileId is checked only for null, not for emptiness.
		if(!Utils.isEmpty(userId)) {
			intent  = new Intent(App.get(), UserProfileActivity.class);
			intent.putExtra("userId", userId);
		} else if(twitterProfileId != null) {
			String url = ConfigManager.get().getTwitterAccountUrl(twitterProfileId);
			intent  = new Intent(App.get(), WebActivity.class);
			intent.putExtra("title", "twitter");
			intent.putExtra("url", url);
		}

		// With neither id, or with no activity, the click does nothing beyond the network check.
		if (intent==null || activity==null) return;

		activity.startActivity(intent);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List-row clicks reuse the same logic and ignore position and id, so one listener serves
		// one user.
		onClick(view);

	}

}
