// Stand-in for thecheeselibrary's ActivityResultBus: passes the results an activity posts to its started StatedFragments: to those that asked for the request code (a result for one that is stopped waits until it starts), else to all; a result posted while none is started waits for the next.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultBus {
	private static final ActivityResultBus instance = new ActivityResultBus();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatedFragment> fragments = new ArrayList<>();
	private final List<ActivityResultEvent> waiting = new ArrayList<>();
	private final List<StatedFragment> askers = new ArrayList<>();

	public static ActivityResultBus getInstance() {
		return instance;
	}

	public void register(StatedFragment fragment) {
		if (!fragments.contains(fragment)) {
			fragments.add(fragment);
		}
		List<ActivityResultEvent> events = new ArrayList<>(waiting);
		waiting.clear();
		for (ActivityResultEvent event : events) {
			post(event);
		}
	}

	public void unregister(StatedFragment fragment) {
		fragments.remove(fragment);
	}

	/** The fragment asked for a result: it gets it, started or not, once it is started. */
	public void expect(StatedFragment fragment) {
		if (!askers.contains(fragment)) {
			askers.add(fragment);
		}
	}

	public void forget(StatedFragment fragment) {
		askers.remove(fragment);
	}

	/** Delivers the event on the main thread after what is already queued there. */
	public void postQueue(final ActivityResultEvent event) {
		handler.post(() -> post(event));
	}

	private void post(ActivityResultEvent event) {
		if (fragments.isEmpty()) {
			waiting.add(event);
			return;
		}
		List<StatedFragment> receivers = new ArrayList<>();
		for (StatedFragment fragment : fragments) {
			if (fragment.takeRequest(event.getRequestCode())) {
				receivers.add(fragment);
			}
		}
		if (receivers.isEmpty()) {
			for (StatedFragment asker : askers) {
				if (asker.asks(event.getRequestCode())) {
					waiting.add(event);
					return;
				}
			}
			receivers.addAll(fragments);
		}
		for (StatedFragment fragment : receivers) {
			fragment.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
		}
	}
}
