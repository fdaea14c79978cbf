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
	private static AppDriver running;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** For an activity started for a result: the activity that started it and the intent, to hand the result back. */
	private final Map<Activity, Object[]> callers = new HashMap<>();
	private final List<String> toasts = new ArrayList<>();
	private final List<Intent> leftApp = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int toastCount;
	private boolean exited;
	private final Object app = org.robolectric.RuntimeEnvironment.getApplication();
	private List<org.robolectric.shadows.ShadowApplication.Wrapper> receivers = new ArrayList<>();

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
		if (running != null) {
			running.end();
		}
		AppDriver driver = running = new AppDriver();
		Intent start = intent == null ? new Intent(app, activity) : new Intent(intent).setClass(app, activity);
		driver.stack.add(build(activity, start).setup());
		driver.settle();
		return driver;
	}

	/** Ends the run as its task would end: its activities and services are destroyed. */
	private void end() {
		if (app != org.robolectric.RuntimeEnvironment.getApplication()) {
			// the run of the test before: the reset between tests dropped the receivers its activities unregister
			for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : receivers) {
				receiver.context.registerReceiver(receiver.broadcastReceiver, receiver.intentFilter);
			}
		}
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
				boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
				shadowOf(Looper.getMainLooper()).idle();
				busy |= follow() || appWorking();
				quiet = busy ? 0 : quiet + 1;
			} catch (RuntimeException e) {
				if (!exited(e)) {
					throw e;
				}
			}
			sleep(50);
		}
		collectToasts();
		receivers = shadowOf((Application) app).getRegisteredReceivers();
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
			if (t instanceof AppExit) {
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
		return act(() -> clickView(view));
	}

	private static void clickView(View view) {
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
		if (view.isEnabled()) {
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

	/** Types the text into the field with the given id name or hint. */
	public AppDriver type(String idOrHint, String text) {
		View view = find(idOrHint);
		if (!(view instanceof EditText)) {
			throw new AssertionError("no field \"" + idOrHint + "\" on\n" + screen());
		}
		return act(() -> ((EditText) view).setText(text));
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

	/** The app goes to the background (home pressed: the launcher is the top task) and, with foreground, comes back. */
	public AppDriver background() {
		topTask(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		return act(() -> {
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
		});
	}

	public AppDriver foreground() {
		if (current() != null) {
			topTask(current().getComponentName());
		}
		return act(() -> {
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().start().resume();
			}
		});
	}

	private static void topTask(ComponentName top) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		android.app.ActivityManager manager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class);
		shadowOf(manager).setTasks(java.util.Collections.singletonList(task));
	}

	public View find(String textOrId) {
		List<View> found = new ArrayList<>();
		collect(root(), textOrId, found);
		if (found.isEmpty() && dialog() != null && current() != null) {
			collect(current().getWindow().getDecorView(), textOrId, found);
		}
		return found.isEmpty() ? null : found.get(0);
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
