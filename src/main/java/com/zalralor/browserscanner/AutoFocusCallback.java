package com.zalralor.browserscanner;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Tells the handler set, as the message given, whether focusing succeeded.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

	private Handler autoFocusHandler;
	private int autoFocusMessage;

	void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// With no handler set, the focus result is dropped.
		if (autoFocusHandler != null) {
			// The message's obj is success boxed as a Boolean.
			Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
			message.sendToTarget();
			// One message per setHandler; later focus results are dropped until a handler is set
			// again.
			autoFocusHandler = null;
		}
	}
}
