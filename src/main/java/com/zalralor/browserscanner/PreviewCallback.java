package com.zalralor.browserscanner;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Hands each preview frame to the handler set, as the message given, with its width and height.
 */
final class PreviewCallback implements Camera.PreviewCallback {

	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreviewCallback;
	private Handler previewHandler;
	private int previewMessage;

	PreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The repeating callback is cleared after its first frame, so either mode delivers one
		// frame per request.
		if (!useOneShotPreviewCallback) camera.setPreviewCallback(null);
		if (previewHandler != null) {
			// The size is read when the frame arrives, not when the callback was made.
			Camera.Size size = camera.getParameters().getPreviewSize();
			// arg1 is the width, arg2 the height, and obj the frame's raw bytes.
			Message message = previewHandler.obtainMessage(previewMessage, size.width, size.height, data);
			message.sendToTarget();
			// One frame per setHandler; later frames are dropped until a handler is set again.
			previewHandler = null;
		}
	}
}
