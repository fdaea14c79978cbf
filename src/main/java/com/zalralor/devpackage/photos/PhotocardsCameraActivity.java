/*
 * Runs a photo-frame camera screen that shows the live preview behind a downloaded frame, takes a
 * picture, merges it with the frame, saves it as a JPEG and then offers sharing and posting to a
 * gallery. onCreate builds the views and buttons, and a one-shot layout listener calls getFrame,
 * which fixes a 3:4 surface size and loads the frame on a pool thread. frameReady then stacks the
 * preview, result and frame views on the UI thread. The surface callbacks and onResume open the
 * camera, and saveCallback composites each capture into combined. SaveToDiskTask writes combined
 * and switches the save button into a share button. A post goes through a dialog and an age gate,
 * where onActivityResult sets proceedUpload and onPostResume starts uploadToGallery.
 */
package com.zalralor.devpackage.photos;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.browserscanner.CameraManager;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PhotocardHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.useractions.OnShareClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotocardsCameraActivity extends BaseSocialActivity implements SurfaceHolder.Callback, MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * Ids passed to showDialog and removeDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_POST_PHOTO = 0;
	private static final int DIALOG_SAVING = 1;
	/**
	 * Request code for the age gate opened from the post dialog; onActivityResult turns a pass
	 * into a deferred upload instead of a share.
	 */
	private static final int AGE_GATE_UPLOAD_PHOTO = 11111;
	
	public static final String TAG = PhotocardsCameraActivity.class.getName();
	
	private TextView closeBtn;
	private TextView captureBtn;
	private TextView rotateBtn;
	private TextView cancelBtn;
	private TextView saveShareBtn;
	private RelativeLayout progress;
	private TextView progressText;
	
	private CameraManager camMan;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to decide whether
	 * to open the camera now or wait for the callback.
	 */
	private boolean hasSurface;
	
	/**
	 * True while the save button should write to disk; SaveToDiskTask clears it after a good write
	 * and cancelClickListener sets it again.
	 */
	private boolean saveMode = true;
	/**
	 * Set by onActivityResult and consumed once by onPostResume, so the upload starts only after
	 * the activity is resumed.
	 */
	private boolean proceedUpload = false;
	/**
	 * Preview, frame and output size in pixels, set by getFrame; both stay zero until the first
	 * layout pass.
	 */
	private int surfaceWidth, surfaceHeight;
	
	private MediaScannerConnection mediaScannerConnection;
	/**
	 * Absolute path of the last saved JPEG, used by the media scanner, share and upload.
	 */
	private String savedImageFilePath;
	private OnShareClickListener shareClickListener;
	
	private ImageView resultContainer;
	private ImageView frameContainer;
	
	private ViewGroup buttonContainer;
	/**
	 * Photo and frame composited by saveCallback; SaveToDiskTask compresses this bitmap.
	 */
	private Bitmap combined;
	private String frameUrl;
	private ViewGroup wrapper;
	
	/**
	 * Receives a (frame, background) pair from loadPhotoCardRunnable on the UI thread. If either
	 * bitmap is null no views are added, but the progress is still hidden and the buttons shown.
	 */
	private DataReadyRunnable frameReady = new DataReadyRunnable() {
		
		public void execute() {
			Pair<Bitmap, Bitmap> bitmapPair = (Pair<Bitmap, Bitmap>) data;
			Bitmap bitmap = bitmapPair.first;
			Bitmap bgBitmap = bitmapPair.second;
			if(bitmap!=null && bgBitmap!=null) {
				L.d(TAG, "--frame-- surfaceHeight: " + surfaceHeight + " surfaceWidth: " + surfaceWidth);
				
				// One set of surface-sized, centered params for all three views so they overlap
				// exactly; add order gives the z-order, with the preview at the bottom and the
				// frame on top.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight);
				params.gravity = Gravity.CENTER;
				
				wrapper.addView(surfaceView, params);
				wrapper.addView(resultContainer, params);
				wrapper.addView(frameContainer, params);
								
				frameContainer.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
				// The background is black with a transparent hole, so only the frame area shows
				// the preview or result beneath.
				frameContainer.setBackground(new BitmapDrawable(getResources(), bgBitmap));
				resultContainer.setBackground(new BitmapDrawable(getResources(), bgBitmap));
				
			}
			
			progress.setVisibility(View.GONE);
			progressText.setText(R.string.saving);
			buttonContainer.setVisibility(View.VISIBLE);
		}
		
	};
	
	/**
	 * Runs on AsyncTask.THREAD_POOL_EXECUTOR and loads the frame sized to the surface, then builds
	 * the masking background.
	 */
	private Runnable loadPhotoCardRunnable = new Runnable() {

		@Override
		public void run() {
			
			String adjustedUrl = UrlUtils.changeWidthScaledPhotocard(frameUrl, surfaceWidth, surfaceHeight);
			
			Point size = UrlUtils.getSize(frameUrl);
			// A landscape frame, for example 800x600, is loaded with width and height swapped and
			// turned 90 degrees so it fills the portrait surface.
			boolean isPortrait = size.x < size.y;
			
			Bitmap bitmap = null;
			Bitmap bgBitmap = null;
			if(isPortrait)
				bitmap = PhotocardHelper.loadPhotocard(adjustedUrl, surfaceWidth, surfaceHeight);
			else{
				Bitmap tempBitmap = PhotocardHelper.loadPhotocard(adjustedUrl, surfaceHeight, surfaceWidth);
				if(tempBitmap!=null)
					bitmap = GraphicsHelper.rotateBitmap(tempBitmap, 90);
			}
			
			if(bitmap!=null) {
				// The background matches the surface size and starts fully black.
				bgBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);	
				Canvas canvas = new Canvas(bgBitmap);			
				canvas.drawColor(getResources().getColor(R.color.black));
				
				// clear the area behind the frame so the camera preview shows through
				int bmWidth = bitmap.getWidth();
				int bmHeight = bitmap.getHeight();
				// Example: surface 720x958 and frame 700x900 give left 11, top 30, right 710 and
				// bottom 929, a hole one pixel inside the frame's top-left and one pixel smaller
				// each way.
				int left = (surfaceWidth-bmWidth)/2 + 1;
				int top = (surfaceHeight-bmHeight)/2 + 1;
				int right = left+bmWidth - 1;
				int bottom = top+bmHeight - 1;
				Rect rect = new Rect(left, top, right, bottom);
				
				Paint paint = new Paint();
				// CLEAR mode writes transparent pixels instead of painting a colour.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawRect(rect, paint);
			}
			
			Pair<Bitmap, Bitmap> bitmapPair = new Pair<Bitmap, Bitmap>(bitmap, bgBitmap);
			frameReady.setData(bitmapPair);
			// Hands the pair to the UI thread, since views may only be changed there.
			handler.post(frameReady);
		}
		
	};
	
	/**
	 * Posted from the upload thread on success; hides progress, toasts and opens sharing.
	 */
	private Runnable uploadDone = new Runnable() {
		
		public void run() {
			progress.setVisibility(View.GONE);
			
			MoroToast.makeText(R.string.image_uploaded_successfully, Toast.LENGTH_SHORT);
			share();
		}
	};
	
	private Runnable uploadFailed = new Runnable() {
		
		public void run() {
			progress.setVisibility(View.GONE);
			
			MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Gets the JPEG bytes from the camera and decodes them downsampled. It turns them 90 degrees
	 * to portrait, flips front-camera shots, composites them with the frame and shows the result.
	 * It then swaps the capture buttons for save/cancel and stops the preview.
	 */
	private Camera.PictureCallback saveCallback = new Camera.PictureCallback() {
        @TargetApi(10)
		public void onPictureTaken(final byte[] data, Camera camera) {
            try {
            	
                System.gc();
                
               
                BitmapFactory.Options opts = new BitmapFactory.Options();
                
                Camera.Size pictureSize = camMan.getPictureSize();
                L.d(TAG, "--frame-- pictureSize: height: " + pictureSize.height + " width: " + pictureSize.width);
                
                // The sensor height becomes the width after rotation, so it is compared with
                // surfaceWidth; for example a height of 2448 and a width of 720 give 2448/720 = 3
                // by integer division.
                int sample = 1;
                if(pictureSize.height>surfaceWidth)
                	sample = pictureSize.height/surfaceWidth;
                L.d(TAG, "--frame-- sample: " + sample);
                
                // Before Honeycomb the decode is always downsampled at least 4x to keep memory
                // low.
                if(Versions.preHoneycomb() && sample<4) sample = 4;	
                
                opts.inSampleSize = sample;
                
                // A 16 KB scratch buffer for decoding, and purgeable pixels that the platform may
                // reclaim on older versions.
                opts.inTempStorage = new byte[16 * 1024];
                opts.inPurgeable = true;

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                		opts);
                
                Bitmap rotated = GraphicsHelper.rotateBitmap(bitmap, 90);
                bitmap.recycle();
                
                // Uses the frame that frameReady set; without it getBitmap throws and the catch
                // below shows the error toast.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) frameContainer.getDrawable();
    			Bitmap frameImage = bitmapDrawable.getBitmap();
    			
    			if(camMan.usingFrontCamera()) {
    				Matrix matrix = new Matrix();
         	        // Scales y by -1, flipping the rotated front-camera image top to bottom before
         	        // compositing.
         	        matrix.preScale(1.0f, -1.0f);
         	        Bitmap rotatedMirrored = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, false);
         	        rotated.recycle();
         	        
         	        combined = GraphicsHelper.compositePhotocardBitmaps(rotatedMirrored, frameImage, surfaceWidth, surfaceHeight);
         	        rotatedMirrored.recycle();
    			}else{
    				combined = GraphicsHelper.compositePhotocardBitmaps(rotated, frameImage, surfaceWidth, surfaceHeight);
    				rotated.recycle();
    			}
         	    
    			// The share listener gets the in-memory composite; the file path is added later in
    			// share().
    			shareClickListener.setShareBitmap(combined);
    			
				resultContainer.setImageDrawable(new BitmapDrawable(getResources(), combined));
				frameContainer.setVisibility(View.GONE);
				
				if(rotateBtn!=null)
					rotateBtn.setVisibility(View.GONE);
				captureBtn.setVisibility(View.GONE);
				closeBtn.setVisibility(View.GONE);
				saveShareBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                // Stopping the preview freezes the view on the composited result.
                camMan.stopPreview();
                
            }catch (OutOfMemoryError e) {
                System.gc();
                L.e(TAG, "OOM", e);
            }catch (Exception e) {
            	L.e(TAG, "an error occured while combining photocard images", e);
            	MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
            }
        }
    };
	
	@Override
	public String getController() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Locked to portrait so the fixed 90-degree rotations and the 3:4 surface match the
		// screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_photocards_camera);
		
		GATrackingHelper.trackScreen(GAScreen.PHOTOCARDS_CAMERA);
		
		// These views are created here but attached only in frameReady, once the surface size is
		// known.
		frameContainer = new ImageView(this);
		frameContainer.setDrawingCacheEnabled(true);
		frameContainer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		resultContainer = new ImageView(this);
		resultContainer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		surfaceView = new SurfaceView(this);
		
		CameraManager.init(getApplication());
		camMan = CameraManager.get();
		
		// The rear camera is preferred; the front one is used only when it exists and no rear
		// camera does, and a device with neither falls back to rear.
		if(camMan.hasRearCamera() || !camMan.hasFrontCamera())
			camMan.useRearCamera();
		else
			camMan.useFrontCamera();
		
		shareClickListener = new OnShareClickListener(this, null, "photocard", GAScreen.PHOTOCARDS_CAMERA);
		// Connected after each save; the connection triggers onMediaScannerConnected.
		mediaScannerConnection = new MediaScannerConnection(context, this);
		
		createButtons();
		
		wrapper = (ViewGroup) findViewById(R.id.wrapper);
		wrapper.setBackgroundColor(getResources().getColor(R.color.black));
		
		findViewById(R.id.surface_frame).setBackgroundColor(getResources().getColor(R.color.black));
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_small);
		progressText = (TextView) findViewById(R.id.progress_text);
		progressText.setText(R.string.loading_picture_frame);
		
		// Kept invisible until frameReady, so a capture cannot start before the frame is loaded.
		buttonContainer.setVisibility(View.INVISIBLE);
		
		// Defers getFrame until the layout is measured.
		setViewTreeObserver();
	}
	
	@Override
	protected void onDestroy() {
		// This drops pending frameReady, upload and scanner callbacks so they cannot touch
		// views after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void getFrame(){	
		progress.setVisibility(View.VISIBLE);
		frameUrl = extras.getString("url");
		
		surfaceWidth = Utils.getDeviceWidth();
		// Fixed 3:4 ratio, for example a width of 720 gives round(957.6) = 958.
		surfaceHeight = Math.round(surfaceWidth*1.33f);
		
		AsyncTask.THREAD_POOL_EXECUTOR.execute(loadPhotoCardRunnable);
	}
	
	public void setViewTreeObserver() {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.surface_frame);
        final ViewTreeObserver vto = layout.getViewTreeObserver();
        // Fires on the first layout only, because the listener removes itself before doing
        // anything.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
        	  // Removing first stops later layout passes from calling getFrame again and adding
        	  // the same views twice.
        	  layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                
        	// Posted so getFrame runs after the current layout pass ends.
        	handler.post(new Runnable() {
				
				@Override
				public void run() {
					  getFrame();
				}
			});

          }
      });
	}

	private void createButtons() {
		buttonContainer = (ViewGroup) findViewById(R.id.button_container);
		buttonContainer.setBackgroundColor(getResources().getColor(R.color.black));
		
		closeBtn = (TextView) buttonContainer.findViewById(R.id.close_button);		
		closeBtn.setOnClickListener(closeClickListener);
		
		captureBtn = (TextView) buttonContainer.findViewById(R.id.capture_btn);
		captureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				GATrackingHelper.trackPhotocardsTakePhoto();
				// Null shutter and raw callbacks mean only the JPEG result reaches saveCallback.
				camMan.takePicture(null, null, saveCallback);
			}
		});
		
		// Switching is offered only with both cameras; otherwise rotateBtn stays null, hence the
		// null checks elsewhere.
		if(camMan.hasFrontCamera() && camMan.hasRearCamera()) {
			rotateBtn = (TextView) buttonContainer.findViewById(R.id.rotate_btn);
			rotateBtn.setVisibility(View.VISIBLE);
			rotateBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					
					if(camMan.usingFrontCamera())
						camMan.useRearCamera();
					else
						camMan.useFrontCamera();
					
					// Reopens and restarts the preview with the newly chosen camera.
					initCamera();
				}
			});
		}
		
		cancelBtn = (TextView) buttonContainer.findViewById(R.id.cancel_btn);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(cancelClickListener);
		
		saveShareBtn = (TextView) buttonContainer.findViewById(R.id.share_btn);
		saveShareBtn.setText(R.string.save);
		saveShareBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				GATrackingHelper.trackPhotocardsSave();
				// The same button saves first, then shares once SaveToDiskTask has cleared
				// saveMode.
				if(saveMode)
					new SaveToDiskTask().execute();
				else {
					share();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		case RequestCodes.AGE_GATE:
			// The age gate result is read from preferences; only the value "passed" counts.
			String ageGte = prefMan.getString("age_gate");
			if ("passed".equals(ageGte))
				share();
			
			break;
			
		case AGE_GATE_UPLOAD_PHOTO:
			String ageGte1 = prefMan.getString("age_gate");
			if ("passed".equals(ageGte1))
				proceedUpload = true;
			
		}
	}

	/**
	 * Triggered by connect() in SaveToDiskTask; scans the saved file so it shows in the media
	 * library.
	 */
	public void onMediaScannerConnected() {
		mediaScannerConnection.scanFile(savedImageFilePath, null);
	}

	/**
	 * A null uri means the scan failed. Work is posted to the handler so the toast is not shown
	 * from the callback thread.
	 */
	public void onScanCompleted(String path, Uri uri) {
		mediaScannerConnection.disconnect();
		if (uri == null) {
			handler.post(new Runnable() {
				public void run() {
					savePicFailed();
				}
			});
		} else {
			handler.post(new Runnable() {
				public void run() {
				}
			});
		}
	}
	
	private static void savePicFailed(){
		MoroToast.makeText(R.string.error_save_failed_sdcard, Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The holder is fetched again on each resume.
		surfaceHolder = surfaceView.getHolder();
		
		// The activity was paused but not stopped, so the surface still exists. Therefore
		// surfaceCreated() won't be called, so init the camera here.
		if (hasSurface) {
			initCamera();
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			// Push buffers are needed for camera preview on older platforms.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on pause; onResume or surfaceCreated reopens it.
		camMan.stopPreview();
		camMan.closeDriver();
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for one surface.
		if (!hasSurface) {
			hasSurface = true;
			surfaceHolder = holder;
			initCamera();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	/**
	 * Opens the camera on the current holder and fits the preview to the surface. Any failure
	 * shows a dialog that ends the activity, and the preview starts only on success.
	 */
	private void initCamera() {
		try {
			camMan.openDriver(surfaceHolder, true, false);
			camMan.setOptimalPreviewSize(surfaceWidth, surfaceHeight);
			
		} catch (IOException ioe) {
			L.e(TAG, "", ioe);
			displayFrameworkBugMessage();
			return;
		} catch (RuntimeException e) {
			L.e(TAG, "Unexpected error initializating camera:", e);
			displayFrameworkBugMessage();
			return;
		}
		camMan.startPreview();
	}
	
	/**
	 * Both OK and cancelling the dialog finish the activity.
	 */
	private void displayFrameworkBugMessage() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.app_name));
	    builder.setMessage(getString(R.string.msg_camera_framework_bug));
	    
	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	finish();
	        }
	    };
	    builder.setPositiveButton(R.string.ok, listener);
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog) {
	        	finish();
	        }
	    });
	    builder.show();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (proceedUpload) {
			// Cleared before uploading so each age-gate pass uploads once.
			proceedUpload = false;
			uploadToGallery();
		}
	}
	
	/**
	 * Also reused as the Done handler once a save succeeds.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			GATrackingHelper.trackPhotocardsCancelTakePhoto();
			onBackPressed();
		}
	};

	/**
	 * Returns to capture mode: restores labels and buttons, shows the frame, restarts the preview
	 * and clears the old result.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			GATrackingHelper.trackPhotocardsCancelSave();
			saveMode = true;
			
			cancelBtn.setText(R.string.cancel);
			saveShareBtn.setText(R.string.save);
			
			saveShareBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            if(rotateBtn!=null)
            	rotateBtn.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.VISIBLE);
            captureBtn.setVisibility(View.VISIBLE);
			frameContainer.setVisibility(View.VISIBLE);
			
			camMan.startPreview();
			
			if(resultContainer!=null)
				resultContainer.setImageDrawable(null);
			
		}
	};
	
	private boolean isSharingEnabled(){
		return confMan.isSharingFeatureEnabled();
	}

	/**
	 * Shares only when configuration enables sharing, passing the saved file path.
	 */
	private void share() {
		
		if(isSharingEnabled()){
			shareClickListener.setShareValues(context.getString(R.string.photo), null, savedImageFilePath, null);
			shareClickListener.execute();

		}
	}
	
	/**
	 * Posts the saved JPEG as the multipart field "image", with an empty "body", to the configured
	 * URL for the photocard id. It runs on a new thread and posts uploadDone or uploadFailed back
	 * to the handler.
	 */
	private void uploadToGallery() {
				
		progressText.setText(R.string.uploading);
		progress.setVisibility(View.VISIBLE);
		
		String photocardId = extras.getString("id");
		final String url = confMan.getPhotocardsPostUrl(photocardId);
		ThreadFactory.newThread(new Runnable() {

			public void run() {
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("body", ""));
				MultipartPostRequest multipartPostRequest = 
						new MultipartPostRequest(url, nvps, Uri.fromFile(new File(savedImageFilePath)), "image");
				// Only a successful upload is followed by the success toast and share.
				if (multipartPostRequest.upload() == MultipartPostRequest.ReturnCode.uploadedSuccessfully)
					handler.post(uploadDone);
				else
					handler.post(uploadFailed);
			}
			
		}, Strings.build(TAG, "->", "postPhoto photocards Runnable")).start();
	}
	
	/**
	 * Builds the managed dialogs; an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_POST_PHOTO:
			dialog = new AlertDialog.Builder(PhotocardsCameraActivity.this)
	          .setIcon(R.drawable.icon)
	          .setTitle(R.string.post_to_gallery_title)
	          .setMessage(getString(R.string.post_to_gallery_body))
	          .setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	        	  // A user who passed the age gate uploads at once; others see the gate first, and
	        	  // onActivityResult resumes the flow.
	        	  boolean agePassed = "passed".equals(prefMan.getString("age_gate"));
	        	  if (agePassed) {
						uploadToGallery();
					} else {
						Intent intent = new Intent(PhotocardsCameraActivity.this.context, AgeGateActivity.class);
						startActivityForResult(intent, AGE_GATE_UPLOAD_PHOTO);
					}
	              }
	          })
	          .setNegativeButton(R.string.dont_post, new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	                  dialog.dismiss();
	              }
	          })
	         .create();			
			break;
		
		case DIALOG_SAVING:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.saving));
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Writes combined to external storage off the UI thread while a progress dialog shows.
	 */
	private class SaveToDiskTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground.
		 */
		private boolean writeFailed = false;

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_SAVING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Pauses one second before writing.
				Thread.sleep(1000);
				Date date = new Date();
				// The file name is a timestamp with second resolution.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				
				// Saves into a folder named after the app at the root of external storage.
				String filepath = Strings.build(Environment.getExternalStorageDirectory().toString(), "/", ConfigManager.get().getAppName(), "/");
				String filename = Strings.build(sdf.format(date), ".jpg");
				String fullfilepath = Strings.build(filepath, filename);
				
				if(Utils.ensureFileExists(fullfilepath)) {
					File file = new File(fullfilepath);
					OutputStream outstream = new FileOutputStream(file);
					// JPEG at quality 70; a false return is treated like a failed write.
					boolean success = combined.compress(Bitmap.CompressFormat.JPEG, 70, outstream);
					outstream.flush();
					outstream.close();
					
					if(success) {
						savedImageFilePath = file.getAbsolutePath();
						// The scan runs asynchronously via onMediaScannerConnected.
						mediaScannerConnection.connect();
					}else{
						writeFailed = true;
					}
					
				}else{
					writeFailed = true;
				}
				
				
			}catch (Exception e) {
				L.e(TAG, "", e);
				writeFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(DIALOG_SAVING);
			
			if(writeFailed) {
				savePicFailed();
				return;
			}
			
			// A failed save keeps save mode; otherwise the UI switches to share/done mode.
			saveMode = false;
			
			cancelBtn.setText(R.string.done);
            // The cancel button becomes Done and closes the screen.
            cancelBtn.setOnClickListener(closeClickListener);
            
            if(isSharingEnabled()){
	            saveShareBtn.setText(Strings.capitalize(getString(R.string.share)));
	            
	            // Right after a save, offers to post the photo to the gallery.
	            showDialog(DIALOG_POST_PHOTO);
	            
            } else
            	saveShareBtn.setVisibility(View.GONE);

		}
		
	}
}
