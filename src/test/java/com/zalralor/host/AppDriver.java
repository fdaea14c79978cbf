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
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the content server stand-in, launches an activity in Robolectric as the
 * launcher would, follows each activity the app starts, and reads, clicks and types on the screen the user sees.
 */
public class AppDriver {

	private static ContentServer server;
	private static final Map<Integer, String> buildStrings = new HashMap<>();
	private static Object lastApp;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** For an activity started for a result: the activity that started it and the intent, to hand the result back. */
	private final Map<Activity, Object[]> callers = new HashMap<>();
	private final List<String> toasts = new ArrayList<>();
	private final java.util.Set<View> devices = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
	private final List<Intent> leftApp = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int toastCount;

	/**
	 * The content server stand-in, started once per run; the app reaches it through the app.baseUrl setting. Each
	 * test (a new application) begins with the server's sample config, nothing posted and no build strings set.
	 */
	public static synchronized ContentServer server() {
		if (server == null) {
			try {
				server = new ContentServer();
				server.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		Object app = org.robolectric.RuntimeEnvironment.getApplication();
		if (app != lastApp) {
			lastApp = app;
			server.reset();
			buildStrings.clear();
		}
		System.setProperty("app.baseUrl", server.url());
		// the app's own services (declared in its manifest) are bound for real
		System.setProperty("robolectric.bindRealServices", "true");
		// a gallery or spinner selects as on a device: its listener hears of the selected view after layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		return server;
	}

	/**
	 * Starts the app as another build of it would run: the string resource (a build setting such as app_id or
	 * use_disclaimer) reads the given value in the application and in every activity launched after this call.
	 */
	public static void buildString(int resId, String value) {
		server();
		buildStrings.put(resId, value);
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		ReflectionHelpers.setField(app.getBaseContext(), "mResources", withBuildStrings(app.getBaseContext().getResources()));
	}

	private static Resources withBuildStrings(Resources resources) {
		if (buildStrings.isEmpty()) {
			return resources;
		}
		Resources built = new Resources((ClassLoader) null) {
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
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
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
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// the device's player: every source the app plays is a three-minute track that takes a second to prepare
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 1000));
		// the device's other apps: a browser for web links and the YouTube app
		installApp("com.android.browser", 1, "http", "https");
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
		AppDriver driver = new AppDriver();
		Intent start = intent == null ? new Intent(app, activity) : new Intent(intent).setClass(app, activity);
		driver.stack.add(build(activity, start).setup());
		driver.settle();
		return driver;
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
		while (System.currentTimeMillis() < deadline && quiet < 6) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= follow();
			busy |= current() != null && runDevice(current().getWindow().getDecorView());
			quiet = busy ? 0 : quiet + 1;
			sleep(50);
		}
		collectToasts();
		return this;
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
		for (long step = 0; step < millis; step += 250) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(250, millis - step)));
			settle();
		}
		return this;
	}

	/** Follows activities the app started and drops finished ones; true if anything changed. */
	private boolean follow() {
		boolean changed = false;
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			Class<? extends Activity> target = activityClass(next);
			if (target == null) {
				leftApp.add(next);
				continue;
			}
			ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			boolean covered = top != null && !top.get().isFinishing();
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

	/** The dialog in front of the current activity (the last shown of those still showing; a covered activity's dialog is not in front), if one is. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (!dialog.isShowing()) {
				continue;
			}
			android.content.Context owner = dialog.getContext();
			while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			return !(owner instanceof Activity) || owner == current() ? dialog : null;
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

	/** Clicks the visible view whose text or id name is the given one (the dialog in front first); a disabled one takes no click. */
	public AppDriver click(String textOrId) {
		View view = find(textOrId);
		if (view == null) {
			throw new AssertionError("no visible view \"" + textOrId + "\" on\n" + screen());
		}
		clickView(view);
		return settle();
	}

	/** Long-presses the visible view with that text or id name (a gallery: its centred item). */
	public AppDriver press(String textOrId) {
		View view = find(textOrId);
		if (view == null) {
			throw new AssertionError("no visible view \"" + textOrId + "\" on\n" + screen());
		}
		selectedItem(view).performLongClick();
		return settle();
	}

	/** The item a tap on a gallery lands on: its selected (centred) one; any other view itself. */
	private static View selectedItem(View view) {
		if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getSelectedView() != null) {
			return ((android.widget.AdapterView<?>) view).getSelectedView();
		}
		return view;
	}

	/** A view that listens to touches (and not to clicks) gets a tap: down and up at its centre. */
	private static boolean tap(View view) {
		Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
		if (listeners == null || ReflectionHelpers.getField(listeners, "mOnTouchListener") == null) {
			return false;
		}
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
		return true;
	}

	private static void clickView(View view) {
		view = selectedItem(view);
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof android.widget.AdapterView && !(v instanceof android.widget.AdapterView)) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners()) {
				if (v.isEnabled()) {
					v.performClick();
				}
				return;
			}
		}
		if (view.isEnabled() && !tap(view)) {
			view.performClick();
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
	 * whose title or text it is.
	 */
	public AppDriver clickNotification(String textOrId) {
		for (Notification notification : notifications()) {
			if (notification.contentView != null) {
				List<View> found = new ArrayList<>();
				collect(notification.contentView.apply(org.robolectric.RuntimeEnvironment.getApplication(), null), textOrId, found);
				if (!found.isEmpty()) {
					found.get(0).performClick();
					return settle();
				}
			}
			if (textOrId.contentEquals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
					|| textOrId.contentEquals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				try {
					notification.contentIntent.send();
				} catch (android.app.PendingIntent.CanceledException e) {
					throw new IllegalStateException(e);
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

	/** Types the text into the field with the given id name or hint; a date picker takes a date as yyyy-mm-dd. */
	public AppDriver type(String idOrHint, String text) {
		View view = find(idOrHint);
		if (view instanceof android.widget.DatePicker) {
			String[] date = text.split("-");
			((android.widget.DatePicker) view).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
			return settle();
		}
		if (!(view instanceof EditText)) {
			throw new AssertionError("no field \"" + idOrHint + "\" on\n" + screen());
		}
		((EditText) view).setText(text);
		return settle();
	}

	public AppDriver back() {
		Activity activity = current();
		if (activity != null) {
			Dialog dialog = dialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				activity.onBackPressed();
			}
		}
		return settle();
	}

	/** The app goes to the background (home pressed) and, with foreground, comes back. */
	public AppDriver background() {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		return settle();
	}

	public AppDriver foreground() {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().start().resume();
		}
		return settle();
	}

	/** The first visible view with that text or id name; "NAME[n]" is the n-th of them (from 1). */
	public View find(String textOrId) {
		int nth = 1;
		java.util.regex.Matcher indexed = java.util.regex.Pattern.compile("(.+)\\[(\\d+)\\]").matcher(textOrId);
		if (indexed.matches()) {
			textOrId = indexed.group(1);
			nth = Integer.parseInt(indexed.group(2));
		}
		List<View> found = new ArrayList<>();
		collect(root(), textOrId, found);
		if (found.isEmpty() && dialog() != null && current() != null) {
			collect(current().getWindow().getDecorView(), textOrId, found);
		}
		return found.size() < nth ? null : found.get(nth - 1);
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
		out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getName()).append('\n');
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
		if (!toasts.isEmpty()) {
			out.append("-- toast: ").append(toasts.get(toasts.size() - 1)).append('\n');
		}
		return out.toString();
	}

	private static void print(View view, int depth, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		String text = view instanceof TextView ? text((TextView) view).toString().trim() : "";
		boolean own = id != null && !id.startsWith("android:") || !text.isEmpty();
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
		if (view.getId() == View.NO_ID) {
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
