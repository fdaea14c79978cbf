/*
 * Process-wide owner of the legacy android.hardware.Camera: init must run before get returns
 * anything but null. After that, callers open the driver onto a surface, start and stop the
 * preview, pick preview and picture sizes, take pictures and switch between front and rear
 * cameras. The constructor records which camera ids face front and rear, and the chosen id in
 * currentCameraId takes effect on the next openDriver. The previewing flag keeps startPreview and
 * stopPreview from acting twice, and the flashlight is turned on at each open and off at each
 * close.
 */
package com.zalralor.browserscanner;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.zalralor.helpers.L;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public final class CameraManager {
	private static final String TAG = CameraManager.class.getSimpleName();
	/**
	 * Set once by init; later init calls keep the first instance and its Context.
	 */
	private static CameraManager cameraManager;

	private final CameraConfigurationManager configManager;
	private Camera camera;
	/**
	 * Guards the one-time reading of camera parameters into configManager; it is never reset, so
	 * closing and reopening, even with another camera, does not read them again.
	 */
	private boolean initialized;
	private boolean previewing;
	private final boolean useOneShotPreviewCallback;
	/** Receives preview frames; its handler is cleared when the preview stops. */
	private final PreviewCallback previewCallback;
	/** Receives autofocus callbacks; its handler is cleared when the preview stops. */
	private final AutoFocusCallback autoFocusCallback;

    private final static String K_CAMERA_ID = "camera-id";
    private int frontCameraId = -1;
    private int rearCameraId = -1;
    /**
     * Starts at 0, so the first openDriver opens camera 0, whichever way it faces, until
     * useFrontCamera or useRearCamera changes it.
     */
    private int currentCameraId = 0;

    /**
     * Largest allowed absolute gap between a size's width/height ratio and the 4:3 target, so
     * ratios from about 1.233 to 1.433 pass.
     */
    private final double ASPECT_TOLERANCE = 0.1;

	/**
	 * Initializes this static object with the Context of the calling Activity.
	 * 
	 * @param context
	 *            The Context of the Activity which wants to use the camera.
	 */
	public static void init(Context context) {
		if (cameraManager == null) cameraManager = new CameraManager(context);
	}

	/**
	 * Gets the CameraManager singleton instance.
	 * 
	 * @return A reference to the CameraManager singleton.
	 */
	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {

		this.configManager = new CameraConfigurationManager(context);

		// The one-shot preview callback is used on versions after Cupcake.
		useOneShotPreviewCallback = Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE;

		previewCallback = new PreviewCallback(configManager, useOneShotPreviewCallback);
		autoFocusCallback = new AutoFocusCallback();

		// Find out what ids front and rear cameras may be and store them for later use
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// If several cameras face the same way, the highest index for each direction is kept; -1
		// remains when no camera faces that way.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = camIdx;
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				rearCameraId = camIdx;
			}
		}
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 * 
	 * @param holder
	 *            The surface object which the camera will draw preview frames into.
	 * @throws IOException
	 *             Indicates the camera driver failed to open.
	 */
	public void openDriver(SurfaceHolder holder, boolean compensateOrientation, boolean configure) throws IOException {
		// An already-open camera is stopped and released first so that the same camera or another
		// one can be opened.
		if (this.camera != null) {
			this.stopPreview();
			this.closeDriver();
		}

		if (this.currentCameraId > -1) {
			this.camera = Camera.open(this.currentCameraId);
		} else {
			this.camera = Camera.open();
		}

		if (compensateOrientation) {
			camera.setDisplayOrientation(90);
		}

		if (this.camera == null) {
			throw new IOException();
		}
		this.camera.setPreviewDisplay(holder);

		if (!this.initialized) {
			this.initialized = true;
			this.configManager.initFromCameraParameters(this.camera);
		}

		if (configure) {
			this.configManager.setDesiredCameraParameters(this.camera);
		}
		FlashlightManager.enableFlashlight();
	}

	/** Closes the camera driver if still in use. */
	public void closeDriver() {
		if (this.camera != null) {
			FlashlightManager.disableFlashlight();
			this.camera.release();
			this.camera = null;
		}
	}

	/** Asks the camera hardware to begin drawing preview frames to the screen. */
	public void startPreview() {
		if (this.camera != null && !this.previewing) {
			this.camera.startPreview();
			this.previewing = true;
		}
	}

    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallBack, Camera.PictureCallback imageCallback) {
	    try {
	        this.camera.takePicture(shutterCallback, rawCallBack, imageCallback);
	        // The camera stops its preview once the picture is taken, so the flag is cleared to
	        // let startPreview restart it.
	        this.previewing = false;
        } catch (Exception ex) {
	        L.e(TAG, ex.getMessage(), ex);
        }

    }

    public Camera.Parameters getCameraParams() {
	    return this.camera == null ? null : this.camera.getParameters();
    }

    /**
     * Needs an open camera, since getCameraParams returns null when none is open.
     */
    public Camera.Size getPictureSize() {
	    Camera.Parameters params = getCameraParams();
	    return params.getPictureSize();
    }

    public void setOptimalPreviewSize(int containerWidth, int containerHeight) {
	    // Any failure, including having no open camera, is caught and logged at verbose level.
	    try {
            Camera.Parameters params = getCameraParams();
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            Camera.Size optimalPreviewSize;
            Camera.Size optimalPictureSize;
            double minDiff = Double.MAX_VALUE;
            int targetHeight = containerHeight;
            double targetRatio = 4.0 / 3.0;
            optimalPreviewSize = camera.new Size(640, 480);
            optimalPictureSize = camera.new Size(640, 480);
            L.d(TAG, "--frame-- targetRatio: " + targetRatio);

            // Among preview sizes within the ratio tolerance, the one whose height is closest to
            // containerHeight wins, and ties keep the first seen; if none qualifies, 640x480
            // stays. Example with containerHeight 700: 1280x720 is skipped (ratio 1.78), 1280x960
            // differs by 260 and 800x600 by 100, so 800x600 is chosen.
            for (Camera.Size size : previewSizes) {
                double ratio = (double) size.width / size.height;
                L.d(TAG, "--frame-- preview size: height: " + size.height + " width: " + size.width + " ratio: " + ratio);
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalPreviewSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            // Reset so picture sizes are judged on their own rather than against the best preview
            // gap.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : pictureSizes) {
                double ratio = (double) size.width / size.height;
                L.d(TAG, "--frame-- picture size: height: " + size.height + " width: " + size.width + " ratio: " + ratio);
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    // Only picture sizes strictly shorter than containerHeight qualify, so the
                    // tallest 4:3 size below it wins. For 700, 2048x1536 is skipped, and 640x480
                    // (gap 220) loses to 800x600 (gap 100). If nothing qualifies, the 640x480
                    // fallback is used.
                    if (size.height<targetHeight) {
                        optimalPictureSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            L.d(TAG, "--frame-- optimalPreviewSize: height: " + optimalPreviewSize.height + " width: " + optimalPreviewSize.width);
            L.d(TAG, "--frame-- optimalPictureSize: height: " + optimalPictureSize.height + " width: " + optimalPictureSize.width);

            params.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            params.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
            params.setPictureFormat(ImageFormat.JPEG);
            params.setJpegQuality(80);
            // accept either jpegQuality or jpeg-quality convention
            params.set("jpeg-quality", 80);
            camera.setParameters(params);
        } catch (Exception e) {
	        L.v(TAG, "Error setting camera previewSize.", e);
        }
    }

	/**
	 * Returns false and changes nothing when no camera is open or there is no front camera.
	 * Otherwise it records the front id for the next openDriver and also writes it as the
	 * camera-id parameter on the open camera.
	 */
	public boolean useFrontCamera() {
		boolean cameraSet = false;
		Camera.Parameters params = getCameraParams();
		if (params != null && hasFrontCamera()) {
			this.currentCameraId = this.frontCameraId;
			params.set(K_CAMERA_ID, frontCameraId);
			this.camera.setParameters(params);
			cameraSet = true;
		}
		return cameraSet;
	}

	/**
	 * Same as useFrontCamera, but for the rear camera id.
	 */
	public boolean useRearCamera() {
		boolean cameraSet = false;
		Camera.Parameters params = getCameraParams();
		if (params != null && hasRearCamera()) {
			this.currentCameraId = this.rearCameraId;
			params.set(K_CAMERA_ID, this.rearCameraId);
			this.camera.setParameters(params);
			cameraSet = true;
		}
		return cameraSet;
	}

	/**
	 * Without a front camera this is false, because currentCameraId is never -1.
	 */
	public boolean usingFrontCamera() {
		return this.currentCameraId == this.frontCameraId;
	}

	/** Tells the camera to stop drawing preview frames. */
	public void stopPreview() {
		if (this.camera != null && this.previewing) {
			if (!this.useOneShotPreviewCallback) {
				this.camera.setPreviewCallback(null);
			}
			this.camera.stopPreview();
			this.previewCallback.setHandler(null, 0);
			this.autoFocusCallback.setHandler(null, 0);
			// Resetting the flag lets the next startPreview call run again.
			this.previewing = false;
		}
	}

	public boolean hasFrontCamera() {
		return this.frontCameraId > -1;
	}

	public boolean hasRearCamera() {
		return this.rearCameraId > -1;
	}
}
