/*
 * Plays a video from the url extra in a VideoView, resolving Vimeo page addresses to a stream
 * first. For any url containing "vimeo.com", GetVideoUrlTask takes the last path segment as the
 * video id. It downloads that video's player config JSON, parses it with Gson into the nested
 * VimeoResponse classes, and returns the HLS url or else the first progressive url. The task
 * overwrites the shared url field, which is null if resolution failed, and then calls playVideo.
 * playVideo either starts playback once the player is prepared or shows an error and finishes.
 */
package com.zalralor.devpackage.videos;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.views.ProgressDialogFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class GenericVideoActivity extends BaseActivity {
    private static final String TAG = GenericVideoActivity.class.getSimpleName();

    private VideoView videoView;
    private RelativeLayout progress;
    private String url;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_video);

        url = extras.getString("url");

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);
        videoView = (VideoView) findViewById(R.id.generic_video_view);

        if(url.contains("vimeo.com")) {
            new GetVideoUrlTask().execute();
        }else {
            playVideo();
        }

    }

    private void playVideo() {
        // Reached with null after a Vimeo lookup that failed or found no stream, which shows the
        // generic error message.
        if(null == url) {
            error(null);
        } else {
            videoView.setVideoURI(Uri.parse(url));

            MediaController controller = new MediaController(this);
            videoView.setMediaController(controller);
            controller.setMediaPlayer(videoView);
            controller.setAnchorView(videoView);
            videoView.requestFocus();
            // The progress view stays up until the player has prepared the stream.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    progress.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        }
    }

    /**
     * Uses the given message when it is non-empty and the generic playback error otherwise, then
     * closes the activity.
     */
    private void error(final String error) {
        String errorMsg = getString(R.string.error_cannot_play_video);
        progress.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(error))
            errorMsg = error;
        MoroToast.makeText(errorMsg, 0);
        finish();
    }

    /**
     * Mirrors the config JSON path request.files.hls.url and request.files.progressive[i].url;
     * Gson fills fields by name, so these field names must match the JSON keys.
     */
    private class VimeoResponse {

        private Request request;

        public Request getRequest() {
            return request;
        }

        public void setRequest(Request request) {
            this.request = request;
        }

        private class Request {

            private Files files;

            public Files getFiles() {
                return files;
            }

            public void setFiles(Files files) {
                this.files = files;
            }

            private class Files {

                private Hls hls;
                /**
                 * Progressive entries share the Hls shape because only their url is read.
                 */
                private ArrayList<Hls> progressive;

                public Hls getHls() {
                    return hls;
                }

                public void setHls(Hls hls) {
                    this.hls = hls;
                }

                public ArrayList<Hls> getProgressive() {
                    return progressive;
                }

                public void setProgressive(ArrayList<Hls> progressive) {
                    this.progressive = progressive;
                }

                private class Hls {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                    public void setUrl(String url) {
                        this.url = url;
                    }
                }
            }
        }
    }

    private class GetVideoUrlTask extends AsyncTask<Void, Void, String> {

        private ProgressDialogFragment progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogFragment(getString(R.string.submitting_form));
            progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }

        @Override
        protected String doInBackground(Void... params) {
            String[] pUrl =  url.split("/");
            String videoId = pUrl[pUrl.length - 1];
            if(!TextUtils.isEmpty(videoId) && videoId.indexOf("?") > 0) {
                videoId = videoId.substring(0, videoId.indexOf("?"));
            }
            // The field is overwritten here and set again from the result in onPostExecute.
            url = "https://player.vimeo.com/video/" + videoId + "/config";
            // Sets a permissive StrictMode policy for this worker thread before the network read.
            final StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(tp);
            String url2 = null;
            URL ServerUrl;
            try {
                ServerUrl = new URL(url);
                try {
                    URLConnection con = ServerUrl.openConnection();
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    StringBuilder total = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which leaves the JSON content intact.
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    String theString = total.toString();
                    Gson gson = new Gson();
                    VimeoResponse response = gson.fromJson(theString, VimeoResponse.class);
                    // Each level may be absent. HLS is chosen when its url is non-empty; otherwise
                    // the first progressive entry is used if the list is non-empty and that url is
                    // non-empty. In every other case url2 stays null.
                    if(null != response) {
                        if(null != response.getRequest()) {
                            if(null != response.getRequest().getFiles()) {
                                if(null != response.getRequest().getFiles().getHls() &&
                                        !TextUtils.isEmpty(response.getRequest().getFiles().getHls().getUrl())) {
                                    url2 = response.getRequest().getFiles().getHls().getUrl();
                                } else if(null != response.getRequest().getFiles().getProgressive() &&
                                        !response.getRequest().getFiles().getProgressive().isEmpty() &&
                                        !TextUtils.isEmpty(response.getRequest().getFiles().getProgressive().get(0).getUrl())) {
                                    url2 = response.getRequest().getFiles().getProgressive().get(0).getUrl();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed connection or read is only logged, so null is returned.
                    L.e(TAG, e.getMessage(), e);
                }
            } catch (MalformedURLException e) {
                L.e(TAG, e.getMessage(), e);
            }

            return url2;
        }

        @Override
        protected void onPostExecute(String url) {
            // Stores the result even when it is null, so playVideo reports the error.
            GenericVideoActivity.this.url = url;
            // Dismisses only if the dialog is still attached, and allows state loss in case the
            // activity state has already been saved.
            if (progressDialog.isAdded())
                progressDialog.dismissAllowingStateLoss();
            playVideo();
        }
    }
}
