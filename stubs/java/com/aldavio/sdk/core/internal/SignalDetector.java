// Stand-in for a device: the Signal SDK's microphone decoder and Bluetooth beacon scanner. It
// hears nothing by itself; a run hands it a code with hear(), and while the SDK listens for that
// kind of signal the code goes to the SDK as a decoder or scanner would report it.
package com.aldavio.sdk.core.internal;

import com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard;
import com.aldavio.sdk.core.objects.SignalCodeHeard;

public class SignalDetector {

	public interface Listener {
		void onCodeHeard(SignalCodeHeard code);
	}

	private static SignalDetector gListening;

	private final Listener mListener;
	private boolean mAudio;
	private boolean mBluetooth;

	public SignalDetector(Listener listener) {
		mListener = listener;
	}

	/** Turns the microphone and the Bluetooth scan on or off. */
	public synchronized void listen(boolean audio, boolean bluetooth) {
		mAudio = audio;
		mBluetooth = bluetooth;
		synchronized (SignalDetector.class) {
			if (audio || bluetooth) {
				gListening = this;
			} else if (gListening == this) {
				gListening = null;
			}
		}
	}

	public synchronized boolean isListening(SignalCodeHeard code) {
		return code instanceof SignalBluetoothCodeHeard ? mBluetooth : mAudio;
	}

	/**
	 * A code reaches the device: an audio code (SignalAudioCodeHeard) or a beacon
	 * (SignalBluetoothCodeHeard). Returns false when nothing is listening for it.
	 */
	public static boolean hear(SignalCodeHeard code) {
		SignalDetector detector;
		synchronized (SignalDetector.class) {
			detector = gListening;
		}
		if (detector == null || !detector.isListening(code)) {
			return false;
		}
		detector.mListener.onCodeHeard(code);
		return true;
	}
}
