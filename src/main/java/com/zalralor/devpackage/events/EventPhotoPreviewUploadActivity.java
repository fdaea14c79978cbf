/*
 * Shows a picked image full-screen with a caption box and uploads both to the event-photo endpoint
 * for the id that came in the launching intent. onCreate builds the top bar's cancel and upload
 * buttons and starts the Glide load in getBitmap, which sizes the image view once the bitmap
 * arrives. Tapping upload runs UploadPhotoTask. It reads the caption, shows the modal progress
 * dialog and posts the image and caption off the main thread; on success it returns RESULT_OK to
 * the caller and closes.
 */
package com.zalralor.devpackage.events;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.ViewBuilder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EventPhotoPreviewUploadActivity extends FragmentActivity{

	public static final String TAG = EventPhotoPreviewUploadActivity.class.getName();
	private static final int DIALOG_UPLOADING = 1;
	private EditText captionTxt;
	private ImageView imageView;
	private LinearLayout topLayout;
	private String id;
	private String imageUri;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_preview_upload);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollView.setEnabled(false);

        captionTxt = (EditText) findViewById(R.id.caption);
        
        imageView = (ImageView) findViewById(R.id.photo);

        // The launching intent must carry extras with "id" (used to build the upload URL) and
        // "imageUri" (the image to preview and send).
        id = getIntent().getExtras().getString("id");
        imageUri = getIntent().getExtras().getString("imageUri");
        
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        
        ViewBuilder.topLayoutStyle(topLayout);
        
        View cancelButton = ViewBuilder.addLeftButtonToTopLayout(topLayout, R.string.cancel);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							// Closes without calling setResult, so the caller sees the default
							// canceled result.
							finish();
						}
					});
        
        View uploadPhotoButton = ViewBuilder.addRightButtonToTopLayout(topLayout, R.string.upload_photo);
        
        uploadPhotoButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A fresh task is created for each tap, since an AsyncTask instance
							// can run only once.
							new UploadPhotoTask().execute();
						}
					});
        
        ViewBuilder.backgroundStyle(findViewById(R.id.image_layout));
        
        ViewBuilder.bottomInputLayout(findViewById(R.id.caption_layout), 
																				findViewById(R.id.divider), 
																				(EditText) findViewById(R.id.caption));
        
        getBitmap();
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		ProgressDialog dialogPosting;
		
		switch(id){
						
			case DIALOG_UPLOADING:

				dialogPosting = new ProgressDialog(this);
				dialogPosting.setMessage(getResources().getString(R.string.uploading));
				dialogPosting.setIndeterminate(true);
				dialogPosting.setCancelable(false);
				
				break;

			default:
				dialogPosting = null;
				break;
		}
		
		return dialogPosting;
	}
	
	private void getBitmap(){
		

		imageView.requestLayout();

		Glide.with(imageView.getContext())
				.load(Uri.parse(imageUri))
				.asBitmap()
				.fitCenter()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.listener(new RequestListener<Uri, android.graphics.Bitmap>() {
					@Override
					public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return false;
					}
				})
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

						// Fills the display width and the height left after the status bar,
						// caption area and top bar; for example 1920 − 63 − 150 − 168 leaves 1539
						// pixels on a 1920-pixel-tall display.
						ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
						layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
						layoutParams.height = getWindowManager().getDefaultDisplay().getHeight() - getStatusBarHeight(EventPhotoPreviewUploadActivity.this) -
								findViewById(R.id.caption_layout).getHeight() - topLayout.getHeight();

						imageView.setLayoutParams(layoutParams);
						imageView.setImageBitmap(resource);

					}
				});
	}
		
	private class UploadPhotoTask extends AsyncTask<Void, Void, MultipartPostRequest.ReturnCode> {
		
		private String captionText = "";
		
		@Override
		protected void onPreExecute() {
			
			showDialog(DIALOG_UPLOADING);
			
			// Read here on the main thread, before doInBackground runs on a worker thread where
			// the view must not be touched.
			captionText = captionTxt.getText().toString();
		}

		@Override
		protected MultipartPostRequest.ReturnCode doInBackground(Void... params) {
			
			String url = ConfigManager.get().getToursGoingUploadPhotoUrl(id);
			
			ArrayList<NameValuePair> params1 = new ArrayList<>();
			// The caption goes in the "body" field, and the image read from imageUri goes in the
			// "image" part.
			params1.add(new BasicNameValuePair("body", captionText));			 
							
			MultipartPostRequest mpr = new MultipartPostRequest(url, params1, Uri.parse(imageUri), "image"); 
			
			return mpr.upload();
		}
		
		@Override
		protected void onPostExecute(MultipartPostRequest.ReturnCode result) {
			// Only a successful upload shows the success toast, returns RESULT_OK and closes; a
			// failed one stays on the preview so the user can try again.
			dismissDialog(DIALOG_UPLOADING);
			
			if (result != MultipartPostRequest.ReturnCode.uploadedSuccessfully) {
				MoroToast.makeText(R.string.could_not_post, 0, 215132);
				return;
			}
				
			    MoroToast.makeText(R.string.image_uploaded_successfully, 0, 215132);

					// Hands back the launching intent, so the caller receives the same extras it
					// sent.
					setResult(RESULT_OK, getIntent());
			    
			    finish();
		}		
	}
	
	public static int getStatusBarHeight(Context c) {
	    int result = 0;
	    Resources resources = c.getResources();
	    
	    // Looks up the platform's status bar dimension; when it is missing (id 0), the fallback is
	    // 25 dp in pixels rounded up, so 25 × 2.625 = 65.625 becomes 66.
	    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
	    
	    if(resourceId > 0)
	        {result = resources.getDimensionPixelSize(resourceId);}
	    else
	        {result = (int) Math.ceil(25 * resources.getDisplayMetrics().density);}
	    return result;
	}
	
}
