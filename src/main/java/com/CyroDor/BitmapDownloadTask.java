package com.CyroDor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

// AsyncTask to download a bitmap on a background task (async)
class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap>{
    private String url;
    private ImageView imageView;

    public BitmapDownloadTask(String url, ImageView imageView)
    {
    	// Spaces are percent-encoded here, and the encoded string is also the cache key used in
    	// doInBackground.
    	this.url = url.replace(" ", "%20");
        this.imageView = imageView;
    }

    // Download and decode the image in background, then cache it
    @Override
    protected Bitmap doInBackground(Void... params) {
    	Bitmap bitmap = null;
    	try{
	        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        // Returns null when the stream cannot be decoded; that null is still passed to the
	        // cache below.
	        bitmap = BitmapFactory.decodeStream(connection.getInputStream());
	        
	        System.out.println("Going to add to cache: " + url);
	        CyroDor.cacheBitmap(url, bitmap);	        
    	}
    	catch (Exception e) {    		
            e.printStackTrace();
            // Any network or decode failure yields null, so onPostExecute clears the ImageView
            // instead of keeping an old image.
            bitmap = null;
        }
        return bitmap;
    }

    // Once complete, set the ImageView with the bitmap
    @Override
    protected void onPostExecute(Bitmap bitmap) {
    	
        super.onPostExecute(bitmap);
        // Runs on the UI thread; a null bitmap leaves the view empty.
        imageView.setImageBitmap(bitmap);
    }
}
