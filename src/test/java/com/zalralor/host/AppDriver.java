package com.zalralor.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ContentServer;
import stubs.server.SignalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the content server stand-in, launches an activity in Robolectric as the
 * launcher would, follows each activity the app starts, and reads, clicks and types on the screen the user sees.
 */
public class AppDriver {

	private static ContentServer server;
	private static SignalServer signalServer;
	private static final Map<Integer, String> buildStrings = new HashMap<>();
	private static Object lastApp;
	private static AppDriver running;
	private static final String SERVER_HOLDER = "content.server.holder.";

	private final Object app = org.robolectric.RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** For an activity started for a result: the activity that started it and the intent, to hand the result back. */
	private final Map<Activity, Object[]> callers = new HashMap<>();
	private final List<String> toasts = new ArrayList<>();
	private final java.util.Set<View> devices = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
	private final List<Intent> leftApp = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int toastCount;
	private int printedToasts;
	private boolean exited;

	/** The app's System.exit, which on a device ends its process: the host ends the app there, not the test run. */
	private static final class AppExit extends SecurityException {
	}

	static {
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission permission) {
				}

				@Override
				public void checkPermission(java.security.Permission permission, Object context) {
				}

				@Override
				public void checkExit(int status) {
					if (StackWalker.getInstance().walk(frames -> frames.anyMatch(frame -> frame.getClassName().startsWith("com.zalralor.")
							&& !frame.getClassName().startsWith("com.zalralor.host.")))) {
						throw new AppExit();
					}
				}
			});
		}
	}
	private boolean inBackground;

	/**
	 * The content server stand-in, started once per run (the Signal server stand-in anew for each test); the app
	 * reaches them through the app.baseUrl and signal.server.url settings. Each test (a new application) begins with
	 * the server's sample config, nothing posted, no build strings set, empty preferences, no fragment waiting
	 * for results and no Signal SDK running.
	 */
	public static synchronized ContentServer server() {
		// Each Robolectric sandbox has its own AppDriver: the last one to ask runs the server on the setting's port.
		if (server == null || System.getProperties().get(SERVER_HOLDER + server.port()) != server) {
			try {
				server = new ContentServer();
				server.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.getProperties().put(SERVER_HOLDER + server.port(), server);
			lastApp = null;
		}
		Object app = org.robolectric.RuntimeEnvironment.getApplication();
		if (app != lastApp) {
			lastApp = app;
			server.reset();
			buildStrings.clear();
			running = null; // the run before belonged to another test's application
			// a new application is a new install in a new process: the app's preferences start empty, and no
			// fragment of the last one waits for activity results
			ReflectionHelpers.setStaticField(com.zalralor.helpers.PreferenceManager.class, "prefMan", null);
			// its location helper watches this process's location manager, with no fix yet
			ReflectionHelpers.setStaticField(com.zalralor.helpers.LocationHelper.class, "locMgr",
					((Application) app).getSystemService(android.content.Context.LOCATION_SERVICE));
			ReflectionHelpers.setStaticField(com.zalralor.helpers.LocationHelper.class, "recentLocation", null);
			Object bus = com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus.getInstance();
			ReflectionHelpers.<List<?>>getField(bus, "fragments").clear();
			ReflectionHelpers.<List<?>>getField(bus, "waiting").clear();
			// no Signal SDK runs yet (its singletons, database and detector were the last process's), and its server
			// knows no device
			if (com.aldavio.sdk.core.internal.db.DatabaseHelper.get() != null) {
				com.aldavio.sdk.core.internal.db.DatabaseHelper.get().close();
			}
			ReflectionHelpers.setStaticField(com.aldavio.sdk.core.internal.db.DatabaseHelper.class, "gHelper", null);
			ReflectionHelpers.setStaticField(com.aldavio.sdk.core.internal.SignalInternal.class, "gInstance", null);
			ReflectionHelpers.setStaticField(com.aldavio.sdk.ui.internal.SignalUIInternal.class, "gInstance", null);
			ReflectionHelpers.setStaticField(com.aldavio.sdk.core.internal.cache.SignalCacheInternal.class, "gInstance", null);
			ReflectionHelpers.setStaticField(com.aldavio.sdk.core.internal.SignalDetector.class, "gListening", null);
			try {
				if (signalServer != null) {
					signalServer.stop();
				}
				signalServer = new SignalServer();
				signalServer.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("app.baseUrl", server.url());
		System.setProperty("signal.server.url", signalServer.url());
		// the app's own services (declared in its manifest) are bound for real
		System.setProperty("robolectric.bindRealServices", "true");
		// a gallery or spinner selects as on a device: its listener hears of the selected view after layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		return server;
	}

	/** The Signal SDK's server stand-in (the sample app enables Signal), this test's own. */
	public static SignalServer signalServer() {
		server();
		return signalServer;
	}

	/**
	 * Starts the app as another build of it would run: the string resource (a build setting such as app_id or
	 * use_disclaimer) reads the given value in the application and in every activity launched after this call.
	 */
	public static void buildString(int resId, String value) {
		server();
		buildStrings.put(resId, value);
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		ReflectionHelpers.setField(app.getBaseContext(), "mResources", withBuildStrings(app.getBaseContext().getResources()));
	}

	private static Resources withBuildStrings(Resources resources) {
		if (buildStrings.isEmpty()) {
			return resources;
		}
		Resources built = new Resources(resources.getClassLoader()) {
			@Override
			public CharSequence getText(int id) {
				return buildStrings.containsKey(id) ? buildStrings.get(id) : super.getText(id);
			}
		};
		built.setImpl(resources.getImpl());
		return built;
	}

	/** Builds the activity, with the build strings set, for the controller to run. */
	private static <T extends Activity> ActivityController<T> build(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
		if (!buildStrings.isEmpty()) {
			ReflectionHelpers.setField(android.view.ContextThemeWrapper.class, controller.get(), "mResources",
					withBuildStrings(controller.get().getBaseContext().getResources()));
		}
		return controller;
	}

	/** Grants what the start needs and launches the app's launcher activity (Main), as the launcher would. */
	@SuppressWarnings("unchecked")
	public static AppDriver startApp() {
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			return start((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the given activity as the app would start it, with the intent's extras. */
	public static AppDriver start(Class<? extends Activity> activity, Intent intent) {
		server();
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// the device's player: every source the app plays is a three-minute track that takes a second to prepare
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 1000));
		deviceApps(app);
		endRun();
		// the device's YouTube app
		installApp("com.google.android.youtube", 5000, "vnd.youtube");
		// the device's media scanner
		Robolectric.setupContentProvider(DeviceMediaStore.class, android.provider.MediaStore.AUTHORITY);
		// the device's cameras: a rear one and a front one
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
		org.robolectric.shadows.ShadowCamera.clearCameraInfo();
		for (int facing : new int[]{android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT}) {
			android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
			camera.facing = facing;
			camera.orientation = facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
			org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, camera);
		}
		AppDriver driver = running = new AppDriver();
		Intent start = intent == null ? new Intent(app, activity) : new Intent(intent).setClass(app, activity);
		driver.stack.add(build(activity, start).setup());
		driver.settle();
		return driver;
	}

	/**
	 * Ends this test's run as its task would end: its activities and services are destroyed (a test calls it
	 * last, so that the app's process-wide state, such as a bound service, doesn't reach the next test).
	 */
	public static void endRun() {
		if (running != null && running.app == org.robolectric.RuntimeEnvironment.getApplication()) {
			running.end();
		}
		running = null;
	}

	/** The phone's own apps (browser, maps, dialer, mail): links the app hands on to other apps resolve as on a device. */
	private static void deviceApps(Application app) {
		ComponentName apps = new ComponentName("android.device.apps", "android.device.apps.Viewer");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.addActivityIfNotPresent(apps);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		for (String scheme : new String[] {"http", "https", "geo", "tel", "mailto", "market"}) {
			view.addDataScheme(scheme);
		}
		IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
		dial.addDataScheme("tel");
		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addDataScheme("mailto");
		for (IntentFilter filter : new IntentFilter[] {view, dial, mail}) {
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			packages.addIntentFilterForActivity(apps, filter);
		}
	}

	private void end() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.remove(i);
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs another app on the device, with an activity that views links of the given schemes. */
	private static void installApp(String packageName, int versionCode, String... schemes) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		info.setLongVersionCode(versionCode);
		org.robolectric.shadows.ShadowPackageManager packages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(info);
		ComponentName viewer = new ComponentName(packageName, packageName + ".View");
		packages.addActivityIfNotPresent(viewer);
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		packages.addIntentFilterForActivity(viewer, filter);
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Intents the app sent to other apps (browser, dialer, share, ...), in order. */
	public List<Intent> leftApp() {
		return leftApp;
	}

	/** Toast texts shown so far, in order. */
	public List<String> toasts() {
		return toasts;
	}

	/**
	 * Runs the main looper and lets background work finish: until nothing is due on the main looper and
	 * no new work arrived for a while. Delayed messages are not run early: see {@link #waitFor(long)}.
	 */
	public AppDriver settle() {
		long deadline = System.currentTimeMillis() + Long.getLong("host.settleMs", 15000);
		int quiet = 0;
		while (!exited && System.currentTimeMillis() < deadline && quiet < 6) {
			try {
				boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
						|| ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
				shadowOf(Looper.getMainLooper()).idle();
				busy |= follow() || appWorking();
				busy |= current() != null && runDevice(current().getWindow().getDecorView());
				busy |= ringAlarms();
				quiet = busy ? 0 : quiet + 1;
			} catch (RuntimeException e) {
				if (!exited(e)) {
					throw e;
				}
			}
			sleep(50);
		}
		collectToasts();
		return this;
	}

	/** Whether a thread of the app (not one waiting or sleeping) is running the app's code, e.g. reading an answer. */
	private static boolean appWorking() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.zalralor.") && !frame.getClassName().startsWith("com.zalralor.host.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the app has exited (System.exit): no activity is left. */
	public boolean exited() {
		return exited;
	}

	/** True, with the app ended, when the exception is the app's exit. */
	private boolean exited(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			// by name: the first Robolectric sandbox's class installed the JVM's security manager
			if (t.getClass().getName().equals(AppExit.class.getName())) {
				exited = true;
				for (int i = stack.size() - 1; i >= 0; i--) {
					try {
						stack.get(i).pause().stop().destroy();
					} catch (RuntimeException ignored) {
						// the process is gone; what its activities do on the way out is not seen
					}
				}
				stack.clear();
				return true;
			}
		}
		return false;
	}

	/** Runs a user's action, then settles; an action that exits the app ends it. */
	private AppDriver act(Runnable action) {
		try {
			action.run();
		} catch (RuntimeException e) {
			if (!exited(e)) {
				throw e;
			}
		}
		return settle();
	}

	/**
	 * What the device does for the views on screen, once each: a video view's player prepares the video it was given,
	 * any other surface view gets its surface.
	 */
	private boolean runDevice(View view) {
		boolean ran = false;
		if (view instanceof android.widget.VideoView) {
			org.robolectric.shadows.ShadowVideoView video = shadowOf((android.widget.VideoView) view);
			if (video.getVideoURIString() != null && video.getOnPreparedListener() != null && devices.add(view)) {
				video.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
				ran = true;
			}
		} else if (view instanceof android.view.SurfaceView) {
			if (view.isShown() && devices.add(view)) {
				org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
				for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
					callback.surfaceCreated(holder);
				}
				holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
				ran = true;
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ran |= runDevice(((ViewGroup) view).getChildAt(i));
			}
		}
		return ran;
	}

	/** Lets the given time pass on the app's clock (delayed messages run), then settles. */
	public AppDriver waitFor(long millis) {
		for (long step = 0; step < millis && !exited; step += 250) {
			long slice = Math.min(250, millis - step);
			act(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice)));
		}
		return this;
	}

	/** Follows activities the app started and drops finished ones; true if anything changed. */
	private boolean follow() {
		boolean changed = false;
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			Class<? extends Activity> target = activityClass(next);
			if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) && !stack.isEmpty()) {
				allow(next);
				changed = true;
				continue;
			}
			if (target == null) {
				leftApp.add(next);
				continue;
			}
			if (reuse(target, next)) {
				changed = true;
				continue;
			}
			ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			boolean covered = top != null && !top.get().isFinishing() && !inBackground;
			if (covered) {
				top.pause();
			}
			ActivityController<? extends Activity> started = build(target, next);
			int requestCode = top == null ? -1 : ReflectionHelpers.<Integer>getField(ReflectionHelpers.callInstanceMethod(
					org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "getTargetAndRequestCodeForIntent",
					ReflectionHelpers.ClassParameter.from(Intent.class, next)), "requestCode");
			if (requestCode >= 0) {
				callers.put(started.get(), new Object[]{top.get(), next});
			}
			stack.add(started.setup());
			if (covered) {
				top.stop();
			}
			changed = true;
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = serviceClass(next);
			if (type != null) {
				ServiceController<? extends Service> service = services.get(type.getName());
				if (service == null) {
					services.put(type.getName(), service = Robolectric.buildService(type, next).create());
				}
				service.withIntent(next).startCommand(0, services.size());
				changed = true;
			}
		}
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = next.getComponent() == null ? null
					: services.remove(next.getComponent().getClassName());
			if (service != null) {
				service.destroy();
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				controller.pause().stop().destroy();
				changed = true;
				Object[] caller = callers.remove(controller.get());
				if (caller != null && !((Activity) caller[0]).isFinishing() && !((Activity) caller[0]).isDestroyed()) {
					shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(controller.get()).getResultCode(),
							shadowOf(controller.get()).getResultIntent());
				}
				if (i == stack.size() && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().start().resume();
				}
			}
		}
		return changed;
	}

	/** The system's permission dialog, where the user allows: the permissions are granted and the activity told. */
	private void allow(Intent request) {
		String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(names);
		top.pause();
		top.get().onRequestPermissionsResult(shadowOf(top.get()).getLastRequestedPermission().requestCode, names,
				new int[names.length]);
		top.resume();
	}

	/** The result of the activity started by this intent goes to the activity that asked for it, as Android sends it. */
	private static void deliver(Activity to, Intent request, int resultCode, Intent data) {
		try {
			shadowOf(to).receiveResult(request, resultCode, data);
		} catch (NullPointerException notAskedFor) {
			// started without asking for a result
		}
	}

	/** The other app the app went to last (camera, gallery, ...) answers it: its result goes back to the current activity. */
	public AppDriver answer(int resultCode, Intent data) {
		deliver(current(), leftApp.get(leftApp.size() - 1), resultCode, data);
		return settle();
	}

	/**
	 * An intent with FLAG_ACTIVITY_CLEAR_TOP for an activity in the stack closes those above it; with
	 * FLAG_ACTIVITY_SINGLE_TOP too (or alone, for the top one) it goes to that activity's onNewIntent and the
	 * activity comes to the front. False when the intent starts a new activity.
	 */
	private boolean reuse(Class<? extends Activity> target, Intent intent) {
		int at = stack.size() - 1;
		while (at >= 0 && stack.get(at).get().getClass() != target) {
			at--;
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		if (at < 0 || !(singleTop && (clearTop || at == stack.size() - 1))) {
			return false;
		}
		while (stack.size() - 1 > at) {
			ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
			above.get().finish();
			(inBackground ? above : above.pause().stop()).destroy();
		}
		if (inBackground) {
			inBackground = false;
			topTask(true);
			stack.get(at).newIntent(intent).restart().start().resume();
		} else {
			stack.get(at).newIntent(intent);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			component = intent.resolveActivity(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
		}
		if (component == null) {
			return null;
		}
		try {
			Class<?> type = Class.forName(component.getClassName());
			return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The app's own service class the intent names (started services run in the host), or null. */
	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			Class<?> type = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
			return type != null && Service.class.isAssignableFrom(type) ? (Class<? extends Service>) type : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private void collectToasts() {
		List<android.widget.Toast> shown = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastCount < shown.size(); toastCount++) {
			toasts.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** The dialog in front of the current activity (the last shown of its own still showing), if one is. */
	public Dialog dialog() {
		// windows stack in the order they were first shown: a hidden dialog shown again keeps its place
		List<Dialog> shown = new ArrayList<>(new java.util.LinkedHashSet<>(ShadowDialog.getShownDialogs()));
		for (int i = shown.size() - 1; i >= 0; i--) {
			android.content.Context owner = shown.get(i).getContext();
			while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == current())) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View root() {
		Dialog dialog = dialog();
		if (dialog != null) {
			return dialog.getWindow().getDecorView();
		}
		Activity activity = current();
		return activity == null ? null : activity.getWindow().getDecorView();
	}

	/**
	 * Clicks the visible view whose text or id name is the given one (the dialog in front first); a disabled one takes
	 * no click. With no such view, it taps the link with that text in the page a visible web view shows.
	 */
	public AppDriver click(String textOrId) {
		View view = find(textOrId);
		if (view == null) {
			view = scrollTo(textOrId);
		}
		if (view == null && !clickLink(root(), textOrId)) {
			throw new AssertionError("no visible view \"" + textOrId + "\" on\n" + screen());
		}
		View target = view;
		return target == null ? settle() : act(() -> clickView(target));
	}

	/** Follows the link with the text in the page of a visible web view (its data, else its url's page), as a tap on it would. */
	private static boolean clickLink(View view, String text) {
		if (view instanceof WebView && view.isShown()) {
			WebView web = (WebView) view;
			List<String[]> pages = new ArrayList<>();
			if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
				pages.add(new String[] {shadowOf(web).getLastLoadDataWithBaseURL().baseUrl, shadowOf(web).getLastLoadDataWithBaseURL().data});
			}
			String page = shadowOf(web).getLastLoadedUrl();
			try {
				pages.add(new String[] {page, new String(new java.net.URL(page).openStream().readAllBytes(), "UTF-8")});
			} catch (Exception e) {
				// no page at that url
			}
			for (String[] shown : pages) {
				Matcher link = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(shown[1]);
				while (link.find()) {
					if (text.equals(link.group(2).replaceAll("<[^>]*>", "").trim())) {
						String url = shown[0] == null ? link.group(1) : java.net.URI.create(shown[0]).resolve(link.group(1)).toString();
						WebViewClient client = shadowOf(web).getWebViewClient();
						if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
							web.loadUrl(url);
							if (client != null) {
								client.onPageStarted(web, url, null);
								client.onPageFinished(web, url);
							}
						}
						return true;
					}
				}
			}
		} else if (view instanceof ViewGroup && view.isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickLink(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Long-presses the visible view with that text or id name (a list row's context menu, ...). */
	public AppDriver longClick(String textOrId) {
		View view = find(textOrId);
		if (view == null) {
			view = scrollTo(textOrId);
		}
		if (view == null) {
			throw new AssertionError("no visible view \"" + textOrId + "\" on\n" + screen());
		}
		View pressed = selectedItem(view);
		for (View v = pressed; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				pressed = v;
				break;
			}
		}
		View target = pressed;
		return act(() -> target.performLongClick());
	}

	/** Scrolls each list on screen to its last row, as a user reaching the end of it (a list may load more). */
	public AppDriver scroll() {
		List<android.widget.AbsListView> lists = new ArrayList<>();
		collectLists(root(), lists);
		for (android.widget.AbsListView list : lists) {
			for (int i = 0; i < list.getCount(); i++) {
				show(list, i);
			}
		}
		return settle();
	}

	private static void show(android.widget.AbsListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Scrolls the lists on screen, row by row, as a user looks for the view below the fold; the view, or null. */
	private View scrollTo(String textOrId) {
		List<android.widget.AbsListView> lists = new ArrayList<>();
		collectLists(root(), lists);
		for (android.widget.AbsListView list : lists) {
			for (int i = 0; i < list.getCount(); i++) {
				show(list, i);
				View view = find(textOrId);
				if (view != null) {
					return view;
				}
			}
		}
		return null;
	}

	private static void collectLists(View view, List<android.widget.AbsListView> lists) {
		if (view instanceof android.widget.AbsListView && view.isShown()) {
			lists.add((android.widget.AbsListView) view);
		} else if (view instanceof ViewGroup && view.isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectLists(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	/** The item a tap on a gallery lands on: its selected (centred) one; any other view itself. */
	private static View selectedItem(View view) {
		if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getSelectedView() != null) {
			return ((android.widget.AdapterView<?>) view).getSelectedView();
		}
		return view;
	}

	private static void clickView(View view) {
		view = selectedItem(view);
		Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
		if (listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null) {
			// a view that listens to touches gets the tap as touches, its own click handling included
			long now = android.os.SystemClock.uptimeMillis();
			for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
				view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
			}
			return;
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof android.widget.AdapterView && !(v instanceof android.widget.AdapterView)) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners() || v == view && v instanceof Checkable) {
				if (v.isEnabled()) {
					v.performClick();
				}
				return;
			}
		}
		if (view.isEnabled()) {
			// no click listener on the way: a tap, for views that answer touches
			long now = android.os.SystemClock.uptimeMillis();
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}

	/** The notifications the app shows now, in the order they were posted. */
	public List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		List<Notification> shown = new ArrayList<>();
		for (android.service.notification.StatusBarNotification notification : manager.getActiveNotifications()) {
			shown.add(notification.getNotification());
		}
		return shown;
	}

	/**
	 * Taps a notification: the control with the given id name or text in its own view, else the notification
	 * whose title or text it is, or whose own view shows it outside a control.
	 */
	public AppDriver clickNotification(String textOrId) {
		NotificationManager manager = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			List<View> found = new ArrayList<>();
			if (notification.contentView != null) {
				collect(notification.contentView.apply(org.robolectric.RuntimeEnvironment.getApplication(), null), textOrId, found);
				if (!found.isEmpty() && (found.get(0).hasOnClickListeners() || notification.contentIntent == null)) {
					found.get(0).performClick();
					return settle();
				}
			}
			// a tap on the notification's own view outside its controls, or on its title or text
			if (!found.isEmpty() || textOrId.contentEquals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
					|| textOrId.contentEquals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				try {
					notification.contentIntent.send();
				} catch (android.app.PendingIntent.CanceledException e) {
					throw new IllegalStateException(e);
				}
				if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					manager.cancel(posted.getTag(), posted.getId());
				}
				return settle();
			}
		}
		throw new AssertionError("no notification \"" + textOrId + "\" on\n" + screen());
	}

	/** The device is at the given place: a fix from the GPS and network providers. */
	public AppDriver location(double latitude, double longitude) {
		android.location.LocationManager manager = (android.location.LocationManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
			android.location.Location fix = new android.location.Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
		}
		return settle();
	}

	/** The device's alarm clock: each alarm whose time has come, by the clock the app set it with, goes off. */
	private static boolean ringAlarms() {
		org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
		boolean rang = false;
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			boolean wallClock = alarm.getType() == android.app.AlarmManager.RTC || alarm.getType() == android.app.AlarmManager.RTC_WAKEUP;
			if (alarm.getTriggerAtMs() <= (wallClock ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime())) {
				alarms.fireAlarm(alarm);
				rang = true;
			}
		}
		return rang;
	}

	/** The microphone hears a Signal audio code: the SDK's decoder (its device stand-in) hands it on once the SDK listens. */
	public AppDriver hear(long code) {
		com.aldavio.sdk.core.objects.SignalAudioCodeHeard heard = new com.aldavio.sdk.core.objects.SignalAudioCodeHeard(code, 500L, null);
		for (long end = System.currentTimeMillis() + 10000; !com.aldavio.sdk.core.internal.SignalDetector.hear(heard)
				&& System.currentTimeMillis() < end; ) {
			settle();
		}
		return settle();
	}

	/** The phone's call state changes (TelephonyManager.CALL_STATE_RINGING, _OFFHOOK or _IDLE). */
	public AppDriver phoneCall(int state) {
		shadowOf((android.telephony.TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(state);
		return settle();
	}

	/** A headset is plugged in or out (the system's sticky broadcast). */
	public AppDriver headset(boolean plugged) {
		org.robolectric.RuntimeEnvironment.getApplication()
				.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
		return settle();
	}

	/** Types the text into the field with the given id name or hint (into a date picker: the date as yyyy-mm-dd). */
	public AppDriver type(String idOrHint, String text) {
		View view = find(idOrHint);
		if (view instanceof DatePicker) {
			String[] date = text.split("-");
			return act(() -> ((DatePicker) view).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])));
		}
		if (!(view instanceof EditText)) {
			throw new AssertionError("no field \"" + idOrHint + "\" on\n" + screen());
		}
		return act(() -> ((EditText) view).setText(text));
	}

	/** Presses the keyboard's action key (done, search, send) in the field with the given id name or hint. */
	public AppDriver enter(String idOrHint) {
		View view = find(idOrHint);
		if (!(view instanceof EditText)) {
			throw new AssertionError("no field \"" + idOrHint + "\" on\n" + screen());
		}
		((EditText) view).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		return settle();
	}

	/** Drags a finger from the middle of the visible view by dy pixels (down when positive): a scroll, or a pull to refresh. */
	public AppDriver drag(String textOrId, int dy) {
		View view = find(textOrId);
		if (view == null) {
			throw new AssertionError("no visible view \"" + textOrId + "\" on\n" + screen());
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		Activity activity = current();
		return act(() -> {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int step = 1; step <= 10; step++) {
				activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
			}
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		});
	}

	public AppDriver back() {
		Activity activity = current();
		Dialog dialog = dialog();
		return act(() -> {
			if (dialog != null) {
				dialog.onBackPressed();
			} else if (activity != null) {
				activity.onBackPressed();
			}
		});
	}

	/** The app goes to the background (home pressed: its process leaves the foreground) and, with foreground, comes back. */
	public AppDriver background() {
		inBackground = true;
		if (current() != null) {
			topTask(false);
		}
		return act(() -> {
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
		});
	}

	public AppDriver foreground() {
		inBackground = false;
		if (current() != null) {
			topTask(true);
		}
		return act(() -> {
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().start().resume();
			}
		});
	}

	/** As a device from 5.0 on tells the app: its own task alone, and its process in the foreground or not. */
	private void topTask(boolean inFront) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = current().getComponentName();
		android.app.ActivityManager manager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class);
		shadowOf(manager).setTasks(java.util.Collections.singletonList(task));
		android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
				task.topActivity.getPackageName(), android.os.Process.myPid(), null);
		process.importance = inFront ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(manager).setProcesses(java.util.Collections.singletonList(process));
	}

	/** The visible view with the text or id name; "TEXT_OR_ID#N" is the Nth of those on the screen. */
	public View find(String textOrId) {
		List<View> found = findAll(textOrId);
		Matcher nth = Pattern.compile("(.+)#(\\d+)").matcher(textOrId);
		if (found.isEmpty() && nth.matches()) {
			found = findAll(nth.group(1));
			int n = Integer.parseInt(nth.group(2));
			return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
		}
		return found.isEmpty() ? null : found.get(0);
	}

	private List<View> findAll(String textOrId) {
		List<View> found = new ArrayList<>();
		collect(root(), textOrId, found);
		if (found.isEmpty() && dialog() != null && current() != null) {
			collect(current().getWindow().getDecorView(), textOrId, found);
		}
		return found;
	}

	private static void collect(View view, String textOrId, List<View> found) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (textOrId.equals(idName(view)) || view instanceof TextView && textOrId.contentEquals(text((TextView) view))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), textOrId, found);
			}
		}
	}

	/** The screen as the user sees it: the activity's name, then each visible view with an id or a text. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = current();
		out.append("== ").append(activity == null ? exited ? "(the app has exited)" : "(no activity)" : activity.getClass().getName()).append('\n');
		if (activity != null) {
			print(activity.getWindow().getDecorView(), 1, out);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("-- dialog\n");
			print(dialog.getWindow().getDecorView(), 1, out);
		}
		for (Notification notification : notifications()) {
			out.append("-- notification:");
			for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
				if (notification.extras.getCharSequence(key) != null) {
					out.append(" \"").append(notification.extras.getCharSequence(key)).append('"');
				}
			}
			out.append('\n');
			if (notification.contentView != null) {
				print(notification.contentView.apply(current() == null ? org.robolectric.RuntimeEnvironment.getApplication() : current(), null), 1, out);
			}
		}
		collectToasts();
		for (; printedToasts < toasts.size(); printedToasts++) {
			out.append("-- toast: ").append(toasts.get(printedToasts)).append('\n');
		}
		return out.toString();
	}

	private static void print(View view, int depth, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		String text = view instanceof TextView ? text((TextView) view).toString().trim()
				: view instanceof android.webkit.WebView ? String.valueOf(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()) : "";
		boolean own = id != null && !id.startsWith("android:") || !text.isEmpty() || view instanceof Checkable;
		if (own) {
			for (int i = 0; i < depth; i++) {
				out.append("  ");
			}
			out.append(view.getClass().getSimpleName());
			if (id != null) {
				out.append(" #").append(id);
			}
			if (!text.isEmpty()) {
				out.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			if (view instanceof Checkable) {
				out.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), own ? depth + 1 : depth, out);
			}
		}
	}

	private static CharSequence text(TextView view) {
		CharSequence text = view.getText();
		if ((text == null || text.length() == 0) && view instanceof EditText && view.getHint() != null) {
			return "";
		}
		return text == null ? "" : text;
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID || view.getId() == 0) {
			return null;
		}
		try {
			Resources res = view.getResources();
			String pkg = res.getResourcePackageName(view.getId());
			String name = res.getResourceEntryName(view.getId());
			return "android".equals(pkg) ? "android:" + name : name;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
