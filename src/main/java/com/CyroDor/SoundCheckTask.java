/*
 * Checks with an HTTP HEAD request whether a sound URL answers with 200, then plays it through
 * CyroDor's shared MediaPlayer. The check returns true on 200 or when the host is unknown, and
 * false on any other status or exception. On true, any current playback is stopped and reset, the
 * new source is set, and playback begins once asynchronous preparation completes.
 */
package com.CyroDor;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

// AsyncTask to check if a sound file exists
class SoundCheckTask extends AsyncTask<String, Void, Boolean> {
    private String url;
    
    public SoundCheckTask(String url) {
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(String... data) {
        try {
            HttpURLConnection con =  (HttpURLConnection) new URL(url).openConnection();
            // setFollowRedirects is static and applies to every HttpURLConnection created
            // afterwards in the process.
            HttpURLConnection.setFollowRedirects(false);
            //Note: HEAD does not retrieve the entire response and thus is less resource intensive
            con.setRequestMethod("HEAD");
            //If file exists
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	System.out.println(url + " exists.");
            	return true;
            } else {
            	System.out.println(url + " does not exist.");
            	return false;
            }
        } catch(UnknownHostException e) {
        	System.out.println(url + " on unknown host.");
        	// An unknown host still yields true, so playback is attempted anyway.
        	return true;
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(url + " exception.");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sound) {
    	if (sound) {
    		try{
    			System.out.println("Trying to play sound: " + url);
    			CyroDor.mediaPlayer.setOnCompletionListener(new SoundCompletionListener(this));
    			// Stopping and resetting returns the shared player to the idle state that
    			// setDataSource requires.
    			if (CyroDor.mediaPlayer.isPlaying()) {
    	            CyroDor.mediaPlayer.stop();
    	            CyroDor.mediaPlayer.reset();
    	        }

    	        CyroDor.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	        CyroDor.mediaPlayer.setDataSource(url);
    	        // Prepare asynchronously and start playback once the stream is ready.
    	        CyroDor.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    	            @Override
    	            public void onPrepared(MediaPlayer mp) {
    	                mp.start();
    	            }
    	        });
    	        // prepareAsync returns at once; playback starts later in the onPrepared callback.
    	        CyroDor.mediaPlayer.prepareAsync();
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    }
}
