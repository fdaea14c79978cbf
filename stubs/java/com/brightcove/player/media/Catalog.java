// Stand-in for Brightcove's Catalog: no media server; finds a video for any id asked with a token (its properties are the id and token) and reports an error when either is missing.
package com.brightcove.player.media;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

public class Catalog {
	private final String token;

	public Catalog(String token) {
		this.token = token;
	}

	public void findVideoByID(final String id, final VideoListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (TextUtils.isEmpty(token) || TextUtils.isEmpty(id)) {
				listener.onError("A video id and a token are needed");
			} else {
				Map<String, Object> properties = new HashMap<>();
				properties.put("id", id);
				properties.put("token", token);
				listener.onVideo(new Video(properties));
			}
		});
	}
}
