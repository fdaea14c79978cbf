// Stand-in for the Rover messaging SDK: no server; the inbox is empty unless a test adds messages.
package io.rover;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import io.rover.model.Message;

import java.util.ArrayList;
import java.util.List;

public final class Rover {
	public interface OnInboxReloadListener {
		void onSuccess(List<Message> messages);

		void onFailure();
	}

	private static final List<Message> inbox = new ArrayList<>();
	private static RoverConfig config;
	private static boolean monitoring;

	private Rover() {
	}

	public static synchronized void setup(Application application, RoverConfig roverConfig) {
		config = roverConfig;
	}

	public static synchronized void startMonitoring() {
		monitoring = config != null;
	}

	/** Answers on the main thread: the inbox once set up, a failure before. */
	public static void reloadInbox(final OnInboxReloadListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			List<Message> messages;
			synchronized (Rover.class) {
				messages = config == null ? null : new ArrayList<>(inbox);
			}
			if (messages == null) {
				listener.onFailure();
			} else {
				listener.onSuccess(messages);
			}
		});
	}

	/** Test hook: a message arrives in the inbox. */
	public static synchronized void addMessage(Message message) {
		inbox.add(message);
	}

	/** Test hook: back to no setup and an empty inbox. */
	public static synchronized void reset() {
		inbox.clear();
		config = null;
		monitoring = false;
	}

	public static synchronized boolean isMonitoring() {
		return monitoring;
	}
}
