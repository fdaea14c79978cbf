/*
 * Launch screen that either shows a login form for two specific app ids or shows a splash screen
 * while configuration loads, then runs an ordered chain of startup tasks. onCreate clears cached
 * configuration, determineAppId picks the login or splash path, and canStartup decides whether to
 * proceed or show a no-connection screen with tap-to-retry. On the login path, getApps posts the
 * credentials from a worker thread, parses the reply into items, and posts error or dataReady back
 * through handler; dataReady opens the gallery with items. On the splash path, two AsyncTasks run
 * in turn: the first loads configuration and sets up the static startupHandler, which steps
 * through three tasks in response to messages; the second initialises the Twitter SDK.
 */
package com.zalralor.devpackage.startup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnodor.android.beacon.detector.BISDetector;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.zalralor.config.ConfigConsts;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.moroconnect.MoroConnectGalleryActivity;
import com.zalralor.devpackage.moroconnect.MoroConnectModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MessageDialogFragment;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Main extends BaseActivity {
	public static final String TAG = Main.class.getName();
	/**
	 * Rows of the login reply, replaced by onDataReady on the worker thread and sent whole as an
	 * extra to the gallery activity.
	 */
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private ImageView splashImageView;
	private EditText username, password;
	private Button loginBtn;

	private ProgressBar progress;
	private RelativeLayout poweredByWrapper;
	private TextView poweredByText;
	private ProgressDialog mProgressDialog;
	/**
	 * Set only by determineAppId; it picks the login form in startup and makes canStartup fail
	 * when offline.
	 */
	private boolean showMoroConnectLogin;
	/**
	 * Static so that other screens can reach it through getStartupHandler; created in
	 * setupClientTasks and cleared in onDestroy.
	 */
	private static Handler startupHandler;
	private MoroConnectModel moroConnectModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.main);

		// Reset cached configuration so startup begins fresh
		ConfigHelper.nullify();
		ConfigManager.nullify();
		// The AsyncTasks treat a null confMan after initConfigManager as a failed load, so no
		// earlier value may survive here.
		confMan = null;

		// Must run before canStartup and startup, which both read showMoroConnectLogin.
		determineAppId();

		if (canStartup())
			startup();
		else
			noConnection();
	}

	/**
	 * Posted to the main thread on any login failure; re-enables moroConnectLogin, which the login
	 * click and key 9 disable, and dismisses the dialog opened by getApps.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			moroConnectLogin.setEnabled(true);
			hideProgress();
			MessageDialogFragment.newInstance(getString(R.string.moro_connect_login_failed),
					getString(R.string.moro_connect_invalid_credentials), getString(R.string.ok), -1, null, -1)
								 .show(getSupportFragmentManager(), "");
		}
	};

	/**
	 * Re-enables moroConnectLogin before posting it, so the gallery opens on the main thread once
	 * the reply has been accepted.
	 */
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			moroConnectLogin.setEnabled(true);
			hideProgress();
			handler.post(moroConnectLogin);
		}
	};

	/**
	 * If the current app id is a Moro Connect app id, takes the app id from the
	 * launch extras or, when there is none, shows the Moro Connect login
	 */
	private void determineAppId() {
		String appId = getString(R.string.app_id);
		// Example: app_id "1219" launched without extras gives appId "", so the login form is
		// shown; with an "appId" extra the form is skipped and the id is saved.
		if ("1219".equals(appId) || "10404".equals(appId)) {
			prefMan.setBoolean("is_moro_connect", true);
			appId = extras == null ? "" : extras.getString("appId");
			if (Utils.isEmpty(appId))
				showMoroConnectLogin = true;
			else
				prefMan.setString("moro_connect_appId", appId);
		}
	}

	/**
	 * if an app is MoroConnect, assume the network is up
	 */
	private void startup() {
		// Uses the flag set by determineAppId; a retry from noConnectionRunnable comes back
		// through here as well.
		if (showMoroConnectLogin)
			showMoroConnect();
		else {
			L.i(TAG, "********************** BEGINNING INIT **********************");
			showSplashAndStart();
		}
	}

	/**
	 * Network is up, or this is not Moro Connect and a dynamic config file exists
	 * 
	 * @return whether startup can proceed
	 */
	private boolean canStartup() {
		// Example: offline, not on the login path, and a saved "dynamic_config" object exists
		// gives true; offline on the login path always gives false.
		boolean result = true;
		if (!Utils.isNetworkUp()) {
			if (showMoroConnectLogin)
				result = false;
			else {
				Object file = FileSystemAccessor.get().getReadFileToObject("dynamic_config");
				if (file == null)
					result = false;
			}
		}
		return result;
	}

	/**
	 * Shared by the splash and no-connection screens; it must run before anything touches progress
	 * or splashImageView.
	 */
	private void initMainLayout() {
		splashImageView = (ImageView) findViewById(R.id.splash_image);
		splashImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		progress = (ProgressBar) findViewById(R.id.progress_bar);
	}

	/**
	 * Both tasks share the serial executor, so InitTwitterSDK only starts after
	 * RetrieveConfigurationTask's background work and finds confMan already set by its
	 * onPostExecute.
	 */
	private void showSplashAndStart() {
		initMainLayout();
		// Hides the texts noConnection may have shown, since a retry reaches here on the same
		// layout.
		findViewById(R.id.no_init_title).setVisibility(View.GONE);
		findViewById(R.id.no_init_body).setVisibility(View.GONE);
		// A "splash_url" extra replaces the bundled splash with a remote image loaded by Glide.
		String splashUrl = extras == null ? "" : extras.getString("splash_url");
		if (Utils.isEmpty(splashUrl))
			splashImageView.setImageResource(R.drawable.splash);
		else
			Glide.with(this)
				 .load(splashUrl)
				 .centerCrop()
				 .diskCacheStrategy(DiskCacheStrategy.RESULT)
				 .into(splashImageView);
		initPoweredByGraphic();

		// Retrieve fresh info
		new RetrieveConfigurationTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		// now that we have the twitter key from config, init this sdk
		new InitTwitterSDK().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	private void showMoroConnect() {
		setContentView(R.layout.moro_connect);
		if ("10404".equals(getString(R.string.app_id)))
			((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.ic_logo_connect_wl);
		loginBtn = (Button) findViewById(R.id.login_button);
		// Disables the pending gallery launch before a new request, so only a reply that passes
		// onDataReady re-enables it.
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moroConnectLogin.setEnabled(false);
				getApps();
			}
		});
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);

		username.addTextChangedListener(new LoginInputTextWatcher(findViewById(R.id.clear_username), username));
		// Restores the last saved username; setting the text fires the watcher and updates the
		// button.
		username.setText(prefMan.getString("moro_connect_username"));

		View btnClearPassword = findViewById(R.id.clear_password);
		password.addTextChangedListener(new LoginInputTextWatcher(btnClearPassword, password));

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// GO on the keyboard submits only while the button is enabled; returning false
				// lets the default action run as well.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					if (loginBtn != null && loginBtn.isEnabled())
						loginBtn.performClick();
				}
				return false;
			}
		});

		// Sets the starting button state, which is disabled while the password is empty.
		updateSubmitButtonState();
	}

	/**
	 * Ties one field to its clear button: tapping the button empties the field, and each edit
	 * refreshes the submit state and shows the button only while the field has text.
	 */
	class LoginInputTextWatcher implements TextWatcher {

		private View clearButton;

		public LoginInputTextWatcher(View clearButton, EditText editText) {
			this.clearButton = clearButton;
			this.clearButton.setOnClickListener(v -> editText.setText(""));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateSubmitButtonState();

			clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Checks untrimmed text. Example: a username of "  " enables the button, but getApps trims it
	 * to empty and posts error.
	 */
	private void updateSubmitButtonState() {
		if (!username.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
			loginBtn.setEnabled(true);
			loginBtn.setBackgroundColor(ApiUtils.getColor(R.color.mc_login_btn_enabled));
			loginBtn.setTextColor(ApiUtils.getColor(R.color.mc_text_color));
		} else {
			loginBtn.setEnabled(false);
			loginBtn.setBackgroundColor(ApiUtils.getColor(R.color.mc_login_btn_disabled));
			loginBtn.setTextColor(ApiUtils.getColor(R.color.mc_hint_color));
		}
	}

	/**
	 * Created once and reused; it cannot be cancelled, so it stays until error or dataReady
	 * dismisses it.
	 */
	private void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
	}

	/**
	 * Assumes showProgress has already created the dialog.
	 */
	private void hideProgress() {
		mProgressDialog.dismiss();
	}

	private void getApps() {
		showProgress();
		// Reads the fields by id and trims them; the trimmed username is what gets saved.
		String username = ((EditText) findViewById(R.id.username)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();

		// Saving the username so it can be restored the next time the login is shown; the password is not kept
		prefMan.setString("moro_connect_username", username);
		// Removes any previously stored password.
		prefMan.remove("moro_connect_password");

		// Empty trimmed input fails right away without a request.
		if (Utils.isEmpty(username) || Utils.isEmpty(password)) {
			handler.post(error);
			return;
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", username));
		params.add(new BasicNameValuePair("password", password));

		// The request and parsing run off the main thread; results reach the UI only through
		// handler posts.
		Runnable networkThread = new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = HttpClient.get();
				String url = Strings.build(ConfigConsts.Urls.baseSSLUrl, getString(R.string.moro_connect_url));
				final byte[] bytes = httpClient.postRequestGetBytes(url, params);
				try {
					// A failed parse of the reply is caught below and reported through
					// onDataError.
					moroConnectModel = new MoroConnectModel(bytes);
					onDataReady();
				} catch (Exception e) {
					L.e(TAG, "", e);
					onDataError();
				}
			}
		};
		ThreadFactory.newThread(networkThread, Strings.build(TAG, "->", "loadWebView()")).start();

	}

	/**
	 * Called from the worker thread, so the dialog work is posted to the main thread.
	 */
	public void onDataError() {
		handler.post(error);
	}

	/**
	 * Accepts more than one row, or a single row with a non-empty id. Example: 0 rows gives error,
	 * 1 row with an empty id gives error, 3 rows gives dataReady.
	 */
	public void onDataReady() {
		items = (ArrayList<DataRow>) moroConnectModel.getData();
		// return only if there are apps in the JSON
		if (items.size() == 1) {
			if (!Utils.isEmpty(items.get(0).getValue(R.string.K_ID))) {
				handler.post(dataReady);
				return;
			}
		} else if (items.size() > 1) {
			handler.post(dataReady);
			return;
		}
		handler.post(error);
	}

	/**
	 * Opens the gallery with the current items; context is inherited from the base activity.
	 */
	@SuppressLint("NewApi")
	private StateCheckRunnable moroConnectLogin = new StateCheckRunnable() {
		@Override
		public void execute() {
			final Intent intent = new Intent(context, MoroConnectGalleryActivity.class);
			intent.putExtra("moroConnectItems", items);
			startActivity(intent);
		}
	};

	/**
	 * Offline screen: a warning background with text, and the splash image becomes a retry button.
	 */
	private void noConnection() {
		initMainLayout();
		progress.setVisibility(View.GONE);
		splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashImageView.setImageResource(R.drawable.warning_bg);
		TextView txtTitle = (TextView) findViewById(R.id.no_init_title);
		txtTitle.setText(getString(R.string.unable_connect));
		ViewBuilder.addTextShadow(txtTitle);
		txtTitle.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
		// Places the title just below the middle of the screen, with an offset of 20 converted by
		// Utils.pix.
		lp.topMargin = Utils.getDeviceHeight() / 2 + Utils.pix(20);
		txtTitle.setVisibility(View.VISIBLE);
		TextView body = ((TextView) findViewById(R.id.no_init_body));
		body.setText(Strings.build(getString(R.string.check_network), "\n", "\n", getString(R.string.tap_refresh)));
		body.setTextColor(Color.WHITE);
		// TODO dp
		body.setTextSize(12);
		ViewBuilder.addTextShadow(body);
		body.setVisibility(View.VISIBLE);

		splashImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				// Shows the spinner and checks the network after 3000 ms.
				handler.postDelayed(noConnectionRunnable, 3000);

			}
		});
	}

	/**
	 * On success it repeats startup, so the login or splash path is chosen again; otherwise it
	 * hides the spinner so the user can tap again.
	 */
	private StateCheckRunnable noConnectionRunnable = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (Utils.isNetworkUp())
				startup();
			else
				progress.setVisibility(View.GONE);
		}
	};

	/**
	 * Ends the activity and then the whole process.
	 */
	private StateCheckRunnable forceQuit = new StateCheckRunnable() {
		@Override
		public void execute() {
			finish();
			System.exit(0);
		}
	};

	/**
	 * Disables the search key on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Disables the runnables that may still be queued on handler, and clears the static
		// handler so getStartupHandler returns null afterwards.
		noConnectionRunnable.setEnabled(false);
		moroConnectLogin.setEnabled(false);
		forceQuit.setEnabled(false);
		startupHandler = null;
		super.onDestroy();
	}

	/**
	 * Loads the configuration model in the background, then builds confMan on the main thread and
	 * branches on whether that worked.
	 */
	private class RetrieveConfigurationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			L.i(TAG, "Retrieving fresh tabs data.");
			ConfigHelper.get().initConfigModel();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			initConfigManager();
			if (confMan == null) {
				L.e(TAG, "Retrieving configuration failed. Aborting.");
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
				// Leaves the toast visible for 5000 ms before the process exits.
				handler.postDelayed(forceQuit, 5000);
			} else {
				L.i(TAG,
						Strings.build("Configuration retrieved, Pro App: ", String.valueOf(confMan.isCore())));
				setupClientTasks();
				// The beacon detector is configured only when the configuration enables it.
				if (confMan.isTalnoDorEnabled()) {
					BISDetector.configure(confMan.getTalnoDorApiKey(), getApplicationContext(),null);
				}
			}
		}
	}

	/**
	 * Sets up Separate Tasks that MUST get executed in a certain order
	 */
	private void setupClientTasks() {
		(new RecordLoginTask(startupHandler)).execute();

		// Execution order follows insertion order below.
		final List<IStartupTask> tasks = new ArrayList<IStartupTask>();
		// Runs on the main looper. Message 3 moves to the next task, 4 reruns the current one, and
		// 2 quits. Example: after a 3 during task 0 the index becomes 1 and AppUpdateTask runs; a
		// 3 during HomeActivityTask makes the index 3, which is past the end, so nothing runs.
		startupHandler = new Handler(Looper.getMainLooper()) {
			// Starts at 0 to match tasks.get(0) below.
			int startupTaskIdx;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					startupTaskIdx++;
					if (startupTaskIdx < tasks.size())
						tasks.get(startupTaskIdx).execute();
				} else if (msg.what == 4)
					tasks.get(startupTaskIdx).execute();
				else if (msg.what == 2)
					forceQuit.run();
			}
		};

		tasks.add(new DataDisclaimerTask(this, startupHandler));
		tasks.add(new AppUpdateTask(this, startupHandler));
		tasks.add(new HomeActivityTask(this, startupHandler));

		// Starts the chain; every later step waits for a message.
		tasks.get(0).execute();
	}

	/**
	 * Returns null before setupClientTasks has run and after onDestroy.
	 */
	public static Handler getStartupHandler() {
		return startupHandler;
	}

	@Override
	public void onBackPressed() {
		// Back exits the whole process rather than returning to an earlier screen.
		forceQuit.run();
	}

	/**
	 * Does no background work; it exists so its onPostExecute runs after the configuration task on
	 * the same serial executor.
	 */
	private class InitTwitterSDK extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if (confMan == null) {
				L.e(TAG, "Retrieving configuration failed. Aborting.");
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
				handler.postDelayed(forceQuit, 5000);
			} else {
				// Uses the Twitter key and secret from the loaded configuration, with debug
				// logging.
				final TwitterConfig config = new TwitterConfig.Builder(Main.this).logger(new DefaultLogger(Log.DEBUG))
																				 .twitterAuthConfig(new TwitterAuthConfig(
																						 confMan.getTwitterKey(),
																						 confMan.getTwitterSecret()))
																				 .debug(true)
																				 .build();
				Twitter.initialize(config);
			}
		}
	}

	private void initPoweredByGraphic() {
		// A saved certType preference takes priority over the bundled resource value.
		String certType = prefMan.getString("certType");
		if (Utils.isEmpty(certType))
			certType = getString(R.string.cert_type);
		// Only "external" (in any letter case) shows the powered-by label, and it also raises the
		// spinner's bottom margin.
		if ("external".equalsIgnoreCase(certType)) {
			poweredByWrapper = (RelativeLayout) findViewById(R.id.powered_by);
			poweredByWrapper.setVisibility(View.VISIBLE);
			poweredByText = (TextView) findViewById(R.id.powered_by_text);
			poweredByText.setText(getString(R.string.app_powered_by).toUpperCase());
			poweredByText.setTextColor(Color.GRAY);
			poweredByText.setTextSize(9);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progress.getLayoutParams();
			lp.bottomMargin = Utils.pix(15);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 402 sends message 3, which moves the startup chain on to its next task.
		if (requestCode == 402) {
			final Message msg = Message.obtain(getStartupHandler(), 3);
			msg.sendToTarget();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// username is non-null only after showMoroConnect, so key 9 submits only from the login
		// form, whatever the button state; empty fields then lead to the error dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_9 && username != null) {
			moroConnectLogin.setEnabled(false);
			getApps();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}
}
