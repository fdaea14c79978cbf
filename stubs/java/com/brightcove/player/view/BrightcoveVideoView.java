// Stand-in for Brightcove's BrightcoveVideoView: plays nothing; keeps the videos it is given and reports didSetVideo, didPlay and didPause to the emitter's listeners.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final EventEmitter eventEmitter = new EventEmitter();
	private final List<Video> videos = new ArrayList<>();
	private boolean playing;

	public BrightcoveVideoView(Context context) {
		super(context);
	}

	public BrightcoveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventEmitter getEventEmitter() {
		return eventEmitter;
	}

	/** The first video added is the current one; listeners hear didSetVideo next on the main thread. */
	public void add(Video video) {
		videos.add(video);
		if (videos.size() == 1) {
			final Map<String, Object> properties = new HashMap<>();
			properties.put("video", video);
			handler.post(() -> eventEmitter.emit("didSetVideo", properties));
		}
	}

	public List<Video> getList() {
		return Collections.unmodifiableList(videos);
	}

	/**
	 * The controller is ignored here; the real view attaches it to the video.
	 */
	public void setMediaController(MediaController controller) {
	}

	@Override
	public void start() {
		if (!videos.isEmpty() && !playing) {
			playing = true;
			eventEmitter.emit("didPlay", new HashMap<>());
		}
	}

	@Override
	public void pause() {
		if (playing) {
			playing = false;
			eventEmitter.emit("didPause", new HashMap<>());
		}
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public void seekTo(int position) {
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}
}
