package com.zalralor.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
	private final List<String> toasts = new ArrayList<>();
	private final List<Intent> leftApp = new ArrayList<>();
	private int toastCount;

	/**
	 * The content server stand-in, started once per run; the app reaches it through the app.baseUrl setting. Each
	 * test (a new application) begins with the server's sample config, nothing posted, no build strings set,
	 * empty preferences and no fragment waiting for results.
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
			// a new application is a new install in a new process: the app's preferences start empty, and no
			// fragment of the last one waits for activity results
			ReflectionHelpers.setStaticField(com.zalralor.helpers.PreferenceManager.class, "prefMan", null);
			Object bus = com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus.getInstance();
			ReflectionHelpers.<List<?>>getField(bus, "fragments").clear();
			ReflectionHelpers.<List<?>>getField(bus, "waiting").clear();
		}
		System.setProperty("app.baseUrl", server.url());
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
		otherApps(app);
		AppDriver driver = new AppDriver();
		Intent start = intent == null ? new Intent(app, activity) : new Intent(intent).setClass(app, activity);
		driver.stack.add(build(activity, start).setup());
		driver.settle();
		return driver;
	}

	/** The device's other apps: a browser and a maps app take view links (the app leaves for them: leftApp()). */
	private static void otherApps(Application app) {
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("http");
		view.addDataScheme("https");
		view.addDataScheme("geo");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, view);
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
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || appWorking();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= follow();
			quiet = busy ? 0 : quiet + 1;
			sleep(50);
		}
		collectToasts();
		return this;
	}

	/** The app's background work is running: its AsyncTasks, or its own threads (named after or made of its classes). */
	private static boolean appWorking() {
		if (((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			return true;
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getState() == Thread.State.RUNNABLE
					&& (thread.getClass().getName().startsWith("com.zalralor.") || thread.getName().startsWith("com.zalralor."))) {
				return true;
			}
		}
		return false;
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
			stack.add(build(target, next).setup());
			if (covered) {
				top.stop();
			}
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				controller.pause().stop().destroy();
				changed = true;
				if (i == stack.size() && !stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart().start();
					deliver(below.get(), controller.getIntent(), shadowOf(controller.get()).getResultCode(),
							shadowOf(controller.get()).getResultIntent());
					below.resume();
				}
			}
		}
		return changed;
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

	private void collectToasts() {
		List<android.widget.Toast> shown = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastCount < shown.size(); toastCount++) {
			toasts.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** The dialog in front of the current activity, if one is showing. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private View root() {
		Dialog dialog = dialog();
		if (dialog != null) {
			return dialog.getWindow().getDecorView();
		}
		Activity activity = current();
		return activity == null ? null : activity.getWindow().getDecorView();
	}

	/** Clicks the visible view whose text or id name is the given one (the dialog in front first). */
	public AppDriver click(String textOrId) {
		View view = find(textOrId);
		if (view == null) {
			throw new AssertionError("no visible view \"" + textOrId + "\" on\n" + screen());
		}
		clickView(view);
		return settle();
	}

	private static void clickView(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof android.widget.AdapterView && !(v instanceof android.widget.AdapterView)) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners() || v == view && v instanceof Checkable) {
				v.performClick();
				return;
			}
		}
		view.performClick();
	}

	/** Types the text into the field with the given id name or hint. */
	public AppDriver type(String idOrHint, String text) {
		View view = find(idOrHint);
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

	public View find(String textOrId) {
		List<View> found = new ArrayList<>();
		collect(root(), textOrId, found);
		if (found.isEmpty() && dialog() != null && current() != null) {
			collect(current().getWindow().getDecorView(), textOrId, found);
		}
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(View view, String textOrId, List<View> found) {
		if (view == null || !view.isShown()) {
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
		collectToasts();
		if (!toasts.isEmpty()) {
			out.append("-- toast: ").append(toasts.get(toasts.size() - 1)).append('\n');
		}
		return out.toString();
	}

	private static void print(View view, int depth, StringBuilder out) {
		if (view == null || !view.isShown()) {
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
