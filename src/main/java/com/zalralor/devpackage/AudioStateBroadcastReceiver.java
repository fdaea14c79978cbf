package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.mediaplayer.MediaPlayerService;

/**
 * Pauses the music when the headset is unplugged, so it does not go on through the speaker.
 */
public class AudioStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// "state" is 0 on unplug and 1 on plug; the -1 default means a broadcast without the extra
		// never pauses.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", -1) == 0) {
			MediaPlayerService player = MediaPlayerTask.getMediaStreamer();
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		}
	}
}
