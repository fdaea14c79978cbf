package com.zalralor.devpackage.startup;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;

public class VideoViewActivity extends AppCompatActivity {
	public static final String TAG = VideoViewActivity.class.getSimpleName();
	private VideoView videoView;
	/**
	 * Extra holding the Uri to play.
	 */
	private static final String DATA_EXTRA="data_extra";
	private int position;
	private static final String POSITION="Position";
	private ProgressBar progressBar;
	/**
	 * Request code passed to startActivityForResult; results carry it back to the launching
	 * activity.
	 */
	private static final int DELETED_RC = 105;

	private MediaController mediaControls;
	/**
	 * Launches the player for the given video URI, expecting a result
	 * @param context
	 * @param data
	 */
	public static void launch(Activity context, Uri data){
		Intent launchIntent = new Intent(context, VideoViewActivity.class);
		launchIntent.putExtra(DATA_EXTRA, data);
		context.startActivityForResult(launchIntent, DELETED_RC);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
					   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_video_view);
		initViews();
	}

	private void initViews(){

		progressBar = (ProgressBar) findViewById(R.id.progress);
		videoView = (VideoView) findViewById(R.id.video);
		progressBar.setVisibility(View.VISIBLE);

		// Start the MediaController
		if (mediaControls == null) {
			mediaControls = new MediaController(this);
		}
		try {
			videoView.setMediaController(mediaControls);
			mediaControls.hide();
			// Get the video URI from the launch extras
			Uri video = (Uri) getIntent().getExtras().get(DATA_EXTRA);
			videoView.setVideoURI(video);


		} catch (Exception e) {
			L.e(TAG, e.getMessage());
		}

		videoView.requestFocus();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Close the progress bar and play the video
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);

				videoView.seekTo(position);
				// Position 0 means a fresh start, so it autoplays. A saved position resumes paused
				// at that point.
				if (position == 0) {
					videoView.start();
					mediaControls.hide();
				}
				else {
					//if we come from a resumed activity, video playback will begin paused
					videoView.pause();
				}

				mediaControls.hide();
			}
		});

		// Detect the end of the video
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent back = new Intent(App.get(), HomeActivity.class);
				startActivity(back);
				finish();
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores the current playback position in the case of
		// an orientation change
		super.onSaveInstanceState(savedInstanceState);
		// Position in milliseconds from VideoView, read back as "Position" in
		// onRestoreInstanceState.
		savedInstanceState.putInt(POSITION, videoView.getCurrentPosition());
		videoView.pause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the playback position
		super.onRestoreInstanceState(savedInstanceState);
		position = savedInstanceState.getInt(POSITION);
		videoView.seekTo(position);
	}

	@Override
	public void onStart() {
		super.onStart();
		initViews();
	}

	@Override
	public void onStop() {
		// Saved so that the next onPrepared, after onStart rebuilds the views, seeks back here and
		// stays paused.
		position = videoView.getCurrentPosition();
		super.onStop();
	}

}
