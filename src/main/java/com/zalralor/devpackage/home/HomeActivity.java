/*
 * Acts as the launch screen. It registers a headset receiver and routes dialog button results from
 * an injected event subject to preference updates and feature starts. It also drives two groups of
 * startup tasks: on the first onStart it posts startTasks, which runs three parallel tasks at
 * once. Five seconds later startTasks' delayed post runs startOrderedTasks, which dismisses the
 * loading dialog, shows the first-run prompts and starts a Handler-driven chain over orderedTasks.
 * Each lifecycle callback forwards to both task collections, and the flags started, resumed,
 * availableUiActions and dismissDialog carry lifecycle state into the delayed callbacks.
 */
package com.zalralor.devpackage.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.constants.Providers;
import com.zalralor.devpackage.AudioStateBroadcastReceiver;
import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;
import com.zalralor.helpers.GooglePlayServicesHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MessageDialogFragment;
import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.ui.SignalUI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * <p>
 * The Android launch Activity.
 * </p>
 * <p>
 * Runs the home tasks and shows the startup prompts (Signal360, offline mode,
 * push notifications, mailing list).
 * </p>
 * 
 */
public class HomeActivity extends BaseActivity {

	static final String TAG = HomeActivity.class.getName();
	/**
	 * Keyed by each task's TAG; insertion order is kept, so lifecycle calls reach tasks in
	 * creation order. Empty until startTasks fills it.
	 */
	private Map<String, IHomeTask> runningTasks = new LinkedHashMap<String, IHomeTask>();
	/**
	 * Sequential tasks run by the message chain in startOrderedTasks; the task at index 0 starts
	 * the chain.
	 */
	private List<IHomeTask> orderedTasks = new ArrayList<IHomeTask>();
	/**
	 * Copy of the homePhotosRetrieved flag taken in the first onStart; false means the loading
	 * dialog is shown and the flag is written later.
	 */
	private boolean resourcesRetrieved;
	/**
	 * True from onStart until onStop; startOrderedTasks checks it before dismissing the dialog
	 * directly.
	 */
	private boolean availableUiActions = true;
	protected ProgressDialog mProgressDialog;
    private AudioStateBroadcastReceiver audioStateReceiver;
	/**
	 * Set when the dialog could not be dismissed because the activity was stopped or finishing;
	 * the next onStart completes the dismissal.
	 */
	private boolean dismissDialog;
	/**
	 * Result codes passed to MessageDialogFragment and matched by the subscriptions made in
	 * onCreate.
	 */
	public static final int CLICK_ID_PUSH_POSITIVE = 200001;
	public static final int CLICK_ID_PUSH_NEGATIVE = 200002;
	public static final int CLICK_ID_SIGNAL_POSITIVE = 200003;
	public static final int CLICK_ID_SIGNAL_NEGATIVE = 200004;
	public static final int CLICK_ID_MAILING_LIST_POSITIVE = 200005;
	public static final int CLICK_ID_MAILING_LIST_NEGATIVE = 200006;
	public static final int CLICK_ID_OFFLINE_MODE_POSITIVE = 200007;
	public static final int CLICK_ID_OFFLINE_MODE_NEGATIVE = 200008;
	/**
	 * Guards the one-time startup in onStart, so the tasks are created once per activity instance.
	 */
	private boolean started;
	/**
	 * Checked by startOrderedTasks: prompts are shown only if the activity is resumed when the 5
	 * second delay ends.
	 */
	private boolean resumed;
	@Inject Subject<EventResult, EventResult> mSubject;
	/**
	 * Holds the click subscriptions made in onCreate; unsubscribed in onDestroy.
	 */
	private CompositeSubscription mDisposables = new CompositeSubscription();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		((App)getApplicationContext()).getComponent().inject(this);

		// relaunched from the launcher on top of an existing task: close this instance
		if (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			// Finishing here skips the receiver, the subscriptions and the progress dialog, which
			// is why onDestroy checks audioStateReceiver for null.
			finish();
		} else {

			// A queueId extra forwards all extras to the popup activity; onNewIntent does the same
			// for intents delivered to an existing instance.
			if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("queueId") != null) {
				Intent intent = new Intent(this, NotificationServicePopupActivity.class);
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
			}

			GATrackingHelper.trackScreen(GAScreen.HOME);
			
			audioStateReceiver = new AudioStateBroadcastReceiver();
			IntentFilter receiverFilter = new IntentFilter(
					Intent.ACTION_HEADSET_PLUG);
			// Unregistered in onDestroy.
			registerReceiver(audioStateReceiver, receiverFilter);

			// Each subscription filters the shared subject by one result code, so a dialog button
			// reaches exactly one handler; codes without a subscription are ignored.
			mDisposables.add(mSubject.filter(r -> r.getResultCode() ==
					CLICK_ID_OFFLINE_MODE_POSITIVE)
					.subscribe(r -> handleOfflineModePositiveClick()));
			mDisposables.add(mSubject.filter(r ->  r.getResultCode() ==
					CLICK_ID_OFFLINE_MODE_NEGATIVE)
					.subscribe(r -> handleOfflineModeNegativeClick()));
			mDisposables.add(mSubject.filter(r -> r.getResultCode() ==
					CLICK_ID_PUSH_POSITIVE)
					.subscribe(r -> handlePushPositiveClick()));
			mDisposables.add(mSubject.filter(r -> r.getResultCode() ==
					CLICK_ID_PUSH_NEGATIVE)
					.subscribe(r -> handlePushNegativeClick()));
			mDisposables.add(mSubject.filter(r -> r.getResultCode() ==
					CLICK_ID_MAILING_LIST_POSITIVE)
					.subscribe(r -> handleMailingListPositiveClick()));
			mDisposables.add(mSubject.filter(r -> r.getResultCode() ==
					CLICK_ID_SIGNAL_POSITIVE)
					.subscribe(r -> handleSignal360PositiveClick()));
			mDisposables.add(mSubject.filter(r -> r.getResultCode() ==
					CLICK_ID_SIGNAL_NEGATIVE)
					.subscribe(r -> handle360NegativeClick()));

			// Created last in this branch; onStart shows it on a first run, so it must exist
			// before onStart.
			initProgressDialog();
		}
	}

    private void handlePushNegativeClick() {
		// Stores declined_push as true, so processPushNotifications skips the prompt on later
		// launches.
		updatePushNotificationsEnabled(false);
    }

	private void handlePushPositiveClick() {
		updatePushNotificationsEnabled(true);
		// register with google to show notifications
		GooglePlayServicesHelper.registerGCMUser(this);
	}

	private void handleOfflineModeNegativeClick() {
		// Marked as prompted with acceptance false, so processOfflineMode skips both the prompt
		// and the download afterwards.
		prefMan.setBoolean("userAcceptedBatch", false);
		prefMan.setBoolean("userPromptedForBatchDownload", true);
	}

	private void handleOfflineModePositiveClick() {
		// Accepted plus prompted makes later launches start the batch download without asking.
		prefMan.setBoolean("userAcceptedBatch", true);
		prefMan.setBoolean("userPromptedForBatchDownload", true);
		BatchDownloadManager.get().start(this);
	}

	private void handleMailingListPositiveClick() {
		Intent intent = new Intent(App.get(), MailingListActivity.class);
		startActivity(intent);
	}

	private void handle360NegativeClick() {
		// onStart re-initializes the SDK only when this flag is true.
		prefMan.setBoolean("accepted_signal", false);
	}

	private void handleSignal360PositiveClick() {
		prefMan.setBoolean("accepted_signal", true);
		// Same initialize, start and permission sequence as onStart, so acceptance takes effect
		// without a relaunch.
		if (confMan.isSignal360Enabled()) {
			com.aldavio.sdk.core.Signal.get().initialize(this, this,
					confMan.getSignal360ApiKey());
			SignalUI.get().initialize(this, this, R.class);
			Signal.get().start();
			Signal.get().requestPermissions(this);
		}

		// add the signal view
		ViewGroup signal360IconLayout = (ViewGroup) findViewById(R.id.signal360_container);
		// The button is only inflated when the feature is enabled; otherwise the container is
		// hidden.
		if (confMan.isSignal360Enabled()) {
			signal360IconLayout.addView(getLayoutInflater().inflate(
					R.layout.signal360_button_layout, signal360IconLayout,
					false));
		}
		signal360IconLayout
				.setVisibility(!confMan.isSignal360Enabled() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops both collections; availableUiActions turns false, so a pending startOrderedTasks
		// defers dismissing the dialog.
		for (IHomeTask task : runningTasks.values()) {
			task.stop();
		}
		for (IHomeTask task : orderedTasks) {
			task.stop();
		}
		availableUiActions = false;
	}

	@Override
	protected void onDestroy() {
		if (audioStateReceiver != null) {
			unregisterReceiver(audioStateReceiver);
		}
		for (IHomeTask task : runningTasks.values()) {
			task.destroy();
		}
		for (IHomeTask task : orderedTasks) {
			task.destroy();
		}
		mDisposables.unsubscribe();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
        for (IHomeTask task : runningTasks.values()) {
            task.pause();
        }
        for (IHomeTask task : orderedTasks) {
            task.pause();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		for (IHomeTask task : runningTasks.values()) {
			task.resume();
		}
		for (IHomeTask task : orderedTasks) {
			task.resume();
		}
	}

	@Override
	public void onBackPressed() {
		// With this flag set, back finishes the activity instead of using the default back
		// handling.
		if (prefMan.getBoolean("is_moro_connect", false)) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// opened from a notification: show the notification popup
		if (intent.getExtras() != null && intent.getExtras().getSerializable("queueId") != null) {
			Intent i = new Intent(this, NotificationServicePopupActivity.class);
			i.putExtras(intent.getExtras());
			startActivity(i);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		availableUiActions = true;
		// Completes a dismissal that startOrderedTasks deferred while the activity was stopped.
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& dismissDialog) {
			mProgressDialog.dismiss();
			dismissDialog = false;
		}
		if (!started) {
		// A zero delay still posts startTasks to run after onStart returns rather than inline.
		int timeNeeded = 0;
		resourcesRetrieved = prefMan.getBoolean("homePhotosRetrieved");
		if (!resourcesRetrieved) {
			// On a first run the loading dialog stays up until startOrderedTasks dismisses it,
			// about 5 seconds after startTasks.
			mProgressDialog.show();
		}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startTasks();
				}
			}, timeNeeded);
			started = true;
		}
		// continue executing the non time needed tasks
		for (IHomeTask task : runningTasks.values()) {
			// On the first onStart both collections are still empty, because startTasks has only
			// been posted. On later onStarts, for example when returning from another activity,
			// the existing tasks are restarted.
			task.start();
		}
		for (IHomeTask task : orderedTasks) {
			task.start();
		}
		// re-initialize signal360
		if (confMan != null && confMan.isSignal360Enabled()
				&& prefMan.getBoolean("accepted_signal")) {
			// Restores the SDK on each start when the user accepted it earlier.
			com.aldavio.sdk.core.Signal.get().initialize(this, this,
					confMan.getSignal360ApiKey());
			SignalUI.get().initialize(this, this, R.class);
			Signal.get().start();
			Signal.get().requestPermissions(this);
		}
	}

	private void startTasks() {
		// currently can run in parallel
		runningTasks.clear();
        // Replaces any previous tasks; entries are keyed by TAG, so two tasks with the same TAG
        // would keep only the later one.
        runningTasks.put(HomeUserInterfaceTask.TAG, new HomeUserInterfaceTask(this));
        runningTasks.put(MediaPlayerTask.TAG, new MediaPlayerTask(this));
		runningTasks.put(UserLocationTask.TAG, new UserLocationTask(this));

		for (IHomeTask task : runningTasks.values()) {
            // These three are started together without waiting for each other.
            task.execute();
		}

		// order is important here
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The 5000 ms delay separates the parallel tasks from the ordered tasks and the
				// prompts.
				startOrderedTasks();
			}
		}, 5000);

		// set resources retrieved here
		if (!resourcesRetrieved) {
			// Runs only when the flag was false at the first onStart.
			setHomeResourcesRetrieved();
		}
	}

	/**
	 * Runs the ordered startup tasks one after the other and shows the
	 * startup prompts: processSignal360 - processOfflineMode -
	 * processPushNotifications - processMailingList
	 */
	private void startOrderedTasks() {
		// create ordered sequence task message handler and add tasks to list
		Handler startupTaskHandler = new Handler() {

			// Index in orderedTasks of the task currently running; this handler instance owns it.
			int startupTaskIdx = 0;

			@Override
			public void handleMessage(Message msg) {
				// Message codes: 3 advances to the next task after 500 ms, 4 reruns the current
				// task, and anything else ends the chain. With only the GeoFencingTask added
				// below, a 3 moves the index to 1, which equals the size, so nothing further runs.
				if (msg.what == 3) {
					// task OK, move forward one task
					startupTaskIdx++;
					if (startupTaskIdx < orderedTasks.size()) {
						final IHomeTask next = orderedTasks.get(startupTaskIdx);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								next.execute();
							}
						}, 500);
					}
				} else if (msg.what == 4) {
					// rerun the same task
					orderedTasks.get(startupTaskIdx).execute();
				} else {
					// we're done
					initialized = true;
				}
			};

		};
		// Added once per activity instance, since startOrderedTasks is reached only through the
		// started guard.
		orderedTasks.add(new GeoFencingTask(this, startupTaskHandler));

		// When the activity is stopped, finishing or has no dialog, dismissal is deferred to
		// onStart through dismissDialog.
		if (!availableUiActions || isFinishing() || mProgressDialog == null) {
			dismissDialog = true;
		} else {
			mProgressDialog.dismiss();
		}

		// Prompts are shown only while resumed. Each prompt checks its own flags, so this single
		// call may show several dialogs.
		if (!isFinishing() && resumed) {
		processSignal360();
			if (!"409".equals(getString(R.string.app_id))) processOfflineMode();
		processPushNotifications();
		processMailingList();
		}
		// trigger task chain
		orderedTasks.get(0).execute();
	}

	private void processSignal360() {
		// The prompt is shown at most once: the flag is set before the dialog is shown, whatever
		// the user answers.
		boolean signal360prompted = prefMan.getBoolean("signalPromptShown");
		if (confMan.isSignal360Enabled() && !signal360prompted) {
			prefMan.setBoolean("signalPromptShown", true);
            String privacyLink = getString(R.string.privacy_link);
			String message = String.format(
					getString(R.string.signal_message),
					confMan.getAppName(), privacyLink);
			SpannableString ss = new SpannableString(message);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					String certType = prefMan.getString("certType");
					// The page opened depends on the stored certType preference.
					String url = "whitelabel".equals(certType)
							? "http://privacy-host.example/home/privacy"
							: Providers.MORO_PRIVACY_URL;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			};
			// Span bounds come from the first occurrence of privacyLink in the formatted message,
			// so the signal_message format is expected to contain it; only that text opens the
			// privacy page.
			ss.setSpan(clickableSpan, message.indexOf(privacyLink),
					message.indexOf(privacyLink) + privacyLink.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			MessageDialogFragment messageDialog = MessageDialogFragment
					.newInstance(getString(R.string.microphone), ss,
							getString(R.string.yes), CLICK_ID_SIGNAL_POSITIVE,
							getString(R.string.no_thanks), CLICK_ID_SIGNAL_NEGATIVE);
			messageDialog.show(getSupportFragmentManager(), "");
		}
	}

	private void processMailingList() {
		boolean hasMailingList = confMan.hasSection("FeedbackViewController");
		boolean mailingListPrompted = prefMan.getBoolean("mailingListPromptShown");
		boolean networkUp = Utils.isNetworkUp();
		// Prompted once, and only when the configuration has the feedback section and the network
		// is up; an offline launch leaves the prompt for a later launch.
		if (hasMailingList && !mailingListPrompted && networkUp) {
			prefMan.setBoolean("mailingListPromptShown", true);
			String msg = getString(R.string.mailing_list_header);
			// A non-empty configured message replaces the default header.
			String cmsg = confMan.getValue(R.string.K_CUSTOM_MESSAGE);
			if (!Utils.isEmpty(cmsg))
				msg = cmsg;
			MessageDialogFragment messageDialog = MessageDialogFragment
					.newInstance(getString(R.string.mailing_list), msg,
							getString(R.string.yes),
							CLICK_ID_MAILING_LIST_POSITIVE,
							getString(R.string.no_thanks),
							CLICK_ID_MAILING_LIST_NEGATIVE);
			messageDialog.show(getSupportFragmentManager(), "");
		}
	}

	/**
	 * Show a dialog asking the user wether he wants to receive the push
	 * notifications
	 */
	private void processPushNotifications() {
		boolean declinedPush = prefMan
				.getBoolean("declined_push", false);
		// ignore always for some specific apps
		boolean moroconnect = "1219".equals(confMan.getAppId()) 
			|| "10404".equals(confMan.getAppId());
		// Skipped after a decline and for the two listed app IDs.
		if (!declinedPush && !moroconnect) {
			boolean pushUpdatedVersion = prefMan.getBoolean("push_updated_33");
			// When push_updated_33 is set, registration is repeated without a prompt and the flag
			// is removed, so this happens once.
			if (pushUpdatedVersion) {
				GooglePlayServicesHelper.registerGCMUser(HomeActivity.this);
				prefMan.remove("push_updated_33");
			} else {
				boolean registered = prefMan
						.getBoolean("registered_gcm");
				// Otherwise the prompt appears on each launch until registered_gcm is set or the
				// user declines.
				if (!registered) {
					String message = String.format(
							getString(R.string.push_message),
							confMan.getAppName());
					MessageDialogFragment messageDialog = MessageDialogFragment
							.newInstance(getString(R.string.push_settings),
									message, getString(R.string.yes),
									CLICK_ID_PUSH_POSITIVE,
									getString(R.string.no_thanks),
									CLICK_ID_PUSH_NEGATIVE);
					messageDialog.show(getSupportFragmentManager(), "");
				}
			}
		}
	}

	/**
	 * Check if the user wants to enable the offline mode asking him via popup
	 */
	private void processOfflineMode() {
		// Any configured value other than "none" turns offline mode on; a missing key defaults to
		// "none", which leaves it off.
		boolean offlineMode = !confMan.getValue(R.string.K_OFFLINE_MODE, "none").equals("none");
		boolean userAcceptedBatch = prefMan
				.getBoolean("userAcceptedBatch");
		boolean batchDownloadFinished = prefMan
				.getBoolean("batchDownloadFinished", false);
		boolean userPromptedForBatchDownload = prefMan.getBoolean(
				"userPromptedForBatchDownload", false);
		if (Utils.isNetworkUp() && offlineMode && !batchDownloadFinished) {
			// Outcomes: not yet prompted shows the dialog; prompted and accepted starts the
			// download directly; prompted and declined does nothing. For example, after an earlier
			// positive click both flags are true, so the next launch with network starts the
			// download without a dialog.
			if (!userPromptedForBatchDownload || userAcceptedBatch) {
				if (userPromptedForBatchDownload && userAcceptedBatch) {
					BatchDownloadManager.get().start(this);
				} else {
					MessageDialogFragment messageDialog = MessageDialogFragment
							.newInstance(
									getString(R.string.offline_caching),
									getString(R.string.offline_caching_question),
									getString(R.string.yes),
									CLICK_ID_OFFLINE_MODE_POSITIVE,
									getString(R.string.no_thanks),
									CLICK_ID_OFFLINE_MODE_NEGATIVE);
					messageDialog.show(getSupportFragmentManager(), "");
				}
			}
		}
	}

	private void setHomeResourcesRetrieved() {
		// leave enough time for loading resources when needed
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Written 15 seconds after startTasks, so the loading dialog is skipped only on
				// later launches, after loading has had time to finish.
				prefMan.setBoolean(
						"homePhotosRetrieved", true);
			}
		}, 15000);
	}

	private void updatePushNotificationsEnabled(final boolean enabled) {
		// Stores the inverse: enabling push sets declined_push to false.
		prefMan.setBoolean("declined_push", !enabled);
	}
	
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		// Set progress dialog text
		mProgressDialog.setMessage(getString(R.string.loading));
		// Set cancelable as False
		mProgressDialog.setCancelable(false);
		// Together with setCancelable(false), this means only code can close the dialog.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

}
