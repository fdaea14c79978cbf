/*
 * Plays a Brightcove video chosen by the bcToken and bcVideoId values from the extras. It shows a
 * progress view and asks a Catalog built from the token to look up the video. When the video
 * arrives it is added to the view, and playback starts once the view emits didSetVideo. A lookup
 * error or an "error" property on the video shows a toast and closes the activity.
 */
package com.zalralor.devpackage.videos;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class BrightCoveActivity extends BaseActivity {

    public static final String TAG = BrightCoveActivity.class.getName();

    private RelativeLayout progress;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightcove);

        final String bcToken = extras.getString("bcToken");
        final String bcVideoId = extras.getString("bcVideoId");


        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);

        final BrightcoveVideoView videoView = (BrightcoveVideoView) findViewById(R.id.video_view);
        final Catalog catalog = new Catalog(bcToken);


        catalog.findVideoByID(bcVideoId, new VideoListener() {
            @Override
            public void onVideo(final Video video) {
                // The catalog can return a video object that carries an error message; a non-empty
                // message is treated as a failure.
                final String errorMsg = video.getStringProperty("error");
                if (Utils.isEmpty(errorMsg)) {
                    videoView.add(video);
                    // once makes the listener fire a single time, so playback starts only after
                    // the video has been set on the view.
                    videoView.getEventEmitter().once("didSetVideo", new EventListener() {

                        @Override
                        public void processEvent(final Event event) {
                            progress.setVisibility(View.GONE);
                            videoView.start();
                        }
                    });
                } else {
                    error(errorMsg);
                }
            }

            @Override
            public void onError(final String errorMsg) {
                error(errorMsg);
            }
        });

        // The media controller is attached right away, before the lookup finishes.
        MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);
        controller.setMediaPlayer(videoView);
        controller.setAnchorView(videoView);
    }

    /**
     * Uses the given message when it is non-empty and the generic playback error otherwise, then
     * closes the activity.
     */
    private void error(final String error) {
        String errorMsg = getString(R.string.error_cannot_play_video);
        progress.setVisibility(View.GONE);
        if (!Utils.isEmpty(error))
            errorMsg = error;
        MoroToast.makeText(errorMsg, 0);
        finish();
    }
}
