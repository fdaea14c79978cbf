package com.zalralor.browserscanner;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import com.zalralor.helpers.L;

/**
 * Reads the camera's preview size when it is first opened, and sets it again each time it is
 * configured.
 */
final class CameraConfigurationManager {

	private static final String TAG = CameraConfigurationManager.class.getName();

	private final Context context;
	private Point cameraResolution;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * Must run before setDesiredCameraParameters, which sets nothing while the resolution is null.
	 */
	void initFromCameraParameters(Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Null when the camera reports no preview size.
		cameraResolution = size == null ? null : new Point(size.width, size.height);
		L.d(TAG, "Camera resolution: " + cameraResolution);
	}

	void setDesiredCameraParameters(Camera camera) {
		if (cameraResolution == null) return;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);
	}
}
