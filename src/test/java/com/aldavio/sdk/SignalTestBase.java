package com.aldavio.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalClient;
import com.aldavio.sdk.core.internal.SignalDetector;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.objects.SignalCodeHeard;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.SignalUIClient;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.SignalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the Signal server stand-in, opts in with its API key over a plain activity and waits
 * until the SDK listens. The client records the names of the hooks the SDK calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SignalTestBase {
	protected static final String API_KEY = "signal-demo-key";

	protected SignalServer server;
	protected Activity activity;
	protected final List<String> calls = new CopyOnWriteArrayList<>();
	protected Object client;

	@Before
	public void optIn() throws Exception {
		// SDK singletons outlive a test, so each test starts without them.
		resetSdk();
		server = new SignalServer();
		server.start();
		System.setProperty("signal.server.url", server.url());
		Application app = RuntimeEnvironment.getApplication();
		// The SDK listens only with audio permission.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Both storage paths report free blocks for the SDK's space checks.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// One proxy serves as both clients, so hooks from either land in calls.
		client = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SignalClient.class, SignalUIClient.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						// Object methods are answered here and not recorded as hooks.
						case "equals": return proxy == args[0];
						case "hashCode": return System.identityHashCode(proxy);
						case "toString": return "client";
					}
					// A hook with one argument records it after a space, e.g. "didStatusChange
					// LISTENING".
					calls.add(method.getName() + (args != null && args.length == 1 ? " " + args[0] : ""));
					// Hooks returning int get 0, since null can't unbox to int.
					return method.getReturnType() == int.class ? 0 : null;
				});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		start(API_KEY);
	}

	protected void start(String apiKey) {
		Signal.get().initialize(activity, (SignalClient) client, apiKey);
		SignalUI.get().initialize(activity, (SignalUIClient) client, com.zalralor.devpackage.R.class);
		Signal.get().start();
		Signal.get().onActivityResume(activity);
		// Only the known key reaches LISTENING; callers starting with another key wait for their
		// own hook.
		if (API_KEY.equals(apiKey)) {
			waitFor(() -> calls.contains("didStatusChange LISTENING"));
		}
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		System.clearProperty("signal.server.url");
		resetSdk();
	}

	/** A heard code through the device stand-in; false when the SDK isn't listening for it. */
	protected boolean hear(SignalCodeHeard code) {
		boolean heard = SignalDetector.hear(code);
		idle();
		return heard;
	}

	protected String lastStatus() {
		String last = null;
		for (String call : calls) {
			// 16 is the length of "didStatusChange ", so the status text is what remains.
			last = call.startsWith("didStatusChange ") ? call.substring(16) : last;
		}
		return last;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (server answers come from another thread). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails after ten seconds, checked before each idle.
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				// The sleep lets the server's thread answer between idles.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void resetSdk() throws Exception {
		// The open database is closed before its helper is dropped, so the next start opens a
		// fresh one.
		DatabaseHelper helper = DatabaseHelper.get();
		if (helper != null) {
			helper.close();
		}
		clear(DatabaseHelper.class, "gHelper");
		clear(SignalInternal.class, "gInstance");
		clear(SignalUIInternal.class, "gInstance");
		clear(SignalCacheInternal.class, "gInstance");
		clear(SignalDetector.class, "gListening");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// Only static fields: the null target sets the class's field.
		field.set(null, null);
	}
}
