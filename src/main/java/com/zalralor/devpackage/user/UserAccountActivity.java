/*
 * Shows the current user's own profile screen. On creation it either sends the user to an age gate
 * or requests the account data, and a data-ready callback then fills the shared listItems rows
 * with profile content or with a sign-in screen. Each row is a map keyed by "header", "label",
 * "value", "action" or "view", and its Runnable action runs when the row or button is tapped.
 * Facebook and Twitter buttons start login or logout, and their success or failure callbacks
 * either reload fresh data or restore the screen state. Results from other screens arrive in
 * onActivityResult, and status updates typed in a dialog are posted on a background thread before
 * the profile reloads.
 */
package com.zalralor.devpackage.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnFriendsInviteClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserAccountActivity extends AbstractUserActivity
		implements OnFriendsInviteClickListener.FacebookInviteInterface, TwitterHelper.TwitterLoginInterface,
		TwitterHelper.TwitterLogoutInterface {

	/**
	 * Also used to build the name of the status-posting thread.
	 */
	public static final String TAG = UserAccountActivity.class.getName();

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final static int DIALOG_UPDATE_STATUS = 0;
	/**
	 * Rebuilt each time populateLoginScreen runs.
	 */
	private TextView loginInfo;
	private OnFriendsInviteClickListener inviteClickListener;
	/**
	 * Stays null until setFacebookInviteCallbackManger is called; onActivityResult forwards invite
	 * results only when it is set.
	 */
	private CallbackManager facebookInviteCallbackManager = null;
	private EditText statusEdit;
	/**
	 * Written by the dialog's Post button on the UI thread and read by the background thread
	 * started in postStatus.
	 */
	private String statusText;
	/**
	 * Shown by the social logout actions and dismissed by hideProgress or the Twitter logout
	 * callbacks; it cannot be cancelled, so the user waits for one of those.
	 */
	private ProgressDialog progressDialog;

	@Override
	public String getController() {
		return null;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATrackingHelper.trackScreen(GAScreen.MY_PROFILE);

		// The profile shown is always the one belonging to this device's own id.
		userId = deviceId;

		// Keeps a title that is already set and falls back to the "my profile" string only when it
		// is empty.
		title = Utils.isEmpty(title) ? getString(R.string.my_profile) : title;
		configToolBar();

		inviteClickListener = new OnFriendsInviteClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// The header is attached before setAdapter and starts hidden; the data-ready callback
		// shows it only for a logged-in user.
		userAccountList.addHeaderView(headerView);
		listAdapter.setHasHeader(true);
		showHeaderView(false);
        userAccountList.setAdapter(listAdapter);

		// show settings button
		setupSettingsButton(R.string.settings);

		// An empty "age_gate" preference means the gate has not been answered yet, so the profile
		// load waits for the AGE_GATE result in onActivityResult.
		if (Utils.isEmpty(prefMan.getString("age_gate")))
		{
			Intent intent = new Intent(context, AgeGateActivity.class);
			startActivityForResult(intent, RequestCodes.AGE_GATE);
		}
		else
		{
			getUserProfile(false);
		}
		
	}

	@Override
	void getUserProfile(boolean isFresh)
	{
		// When the user is not logged in no request is made; posting dataReady directly lets it
		// find no logged-in user and build the login screen instead.
		serviceUrl = confMan.getUserAccountUrl();
		if (Utils.isLoggedIn())
		{
			operationRunning(true);
			// Fresh fetches follow actions that change the account (login, a posted status, an
			// edited following list); the first load uses getData.
			if (isFresh)
			{
				DataAccess.newInstance().getFreshData(serviceUrl, AppSections.USER_ACCOUNT, this);
			}
			else
			{
				DataAccess.newInstance().getData(serviceUrl, AppSections.USER_ACCOUNT, this);
			}
		}
		else
		{	//show the 'Login' screen
			handler.post(dataReady);
		}
			
	}

	@Override
	void populateHeader()
	{
		super.populateHeader();
	}

	@Override
	void populateContent()
	{
		// Rows are cleared first so a repeated populate does not append duplicates; rows then
		// appear in the order of the calls below.
		listItems.clear();
		//user profile
		populateHeader();
		//user stats
		populateMaxPoints();
		populateStatus();
		populateComments();
		populateMessages();
        // Tapping the status text opens the update-status dialog built in onCreateDialog.
        statusTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GATrackingHelper.trackUpdateStatus();
                showDialog(DIALOG_UPDATE_STATUS);
            }
        });

        super.populateContent(); //populates followings stuff
    }

	/**
	 * Adds a notice row only when a positive daily limit has been reached. With a maximum of 50,
	 * 49 points today returns early and 50 adds the row; a maximum of 0 or below never adds it.
	 */
	void populateMaxPoints()
	{
		int maxPoints = confMan.getInt(R.string.K_MAX_COMMENT_POINTS);
		int todaysPoints = item.getInt(R.string.K_TODAYS_POINTS);
		if (maxPoints <= 0 || todaysPoints < maxPoints)
		{
			return;
		}

		TextView tv = new TextView(this);
		tv.setTextSize(12);
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		int padding = Utils.pix(7);
		tv.setPadding(padding, padding, padding, padding);

		// The limit is inserted into the format string and the result is rendered as HTML.
		String msg = String.format(getString(R.string.max_points_desc), maxPoints);
		tv.setText(Html.fromHtml(msg));
		tv.setMinimumHeight(Utils.pix(35));

		// A "view" row carries a ready-made view instead of a label and value.
		HashMap<String, Object> dataArray = new HashMap<>();
		dataArray.put("view", tv);
		listItems.add(dataArray);
	}

	/**
	 * Adds a text button to the toolbar that opens the settings screen.
	 */
	public void setupSettingsButton(int label)
	{
		View btn = addTextButtonToToolBar(label);
		View.OnClickListener onClick = new OnSettingsClickListener();
        btn.setOnClickListener(onClick);
	}

	private class OnSettingsClickListener extends MoroActionListener
	{
		public OnSettingsClickListener()
		{
			super(UserAccountActivity.this);
		}

		@Override
		public void execute()
		{
			Intent intent = new Intent(UserAccountActivity.this.context,
					UserSettingsActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a settings activity already in the task, clearing
			// anything above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	void populateStatus()
	{
		// When the response has no status, statusTV keeps whatever text it already had.
		if (!Utils.isEmpty(item.getValue(R.string.K_STATUS)))
		{
			statusTV.setText(item.getValue(R.string.K_STATUS));
		}
	}

	/**
	 * Adds the messages row, whose value is received plus sent counts, each taken as 0 when empty.
	 * For example "3" received and an empty sent count give "3".
	 */
	private void populateMessages()
	{
		HashMap<String, Object> dataArray = new HashMap<>();

		Runnable action = new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(context, MessagesListActivity.class);
				intent.putExtra("title", getString(R.string.messages));
				startActivity(intent);
			}
		};
		dataArray.put("action", action);
		
		dataArray.put("label", getString(R.string.messages));
		
		String totalRcvd = item.getValue(R.string.K_TOTAL_MESSAGES);
		if (Utils.isEmpty(totalRcvd))
		{
			totalRcvd = "0";
		}
		String totalSent = item.getValue(R.string.K_TOTAL_SENT);
		if (Utils.isEmpty(totalSent))
		{
			totalSent = "0";
		}
		dataArray.put("value", Integer.toString(Integer.parseInt(totalRcvd)+Integer.parseInt(totalSent)));
		listItems.add(dataArray);
	}

	/**
	 * The engagement header is always added; the "my comments" row under it appears only when the
	 * comment feature is enabled in config.
	 */
	private void populateComments()
	{
		Runnable action = new Runnable()
		{
			@Override
			public void run()
			{
				// Uses the application context rather than the activity to build the intent.
				Intent intent = new Intent(App.get(), CommentsActivity.class);
				intent.putExtra("profileComments", true);
				intent.putExtra("title", getString(R.string.my_comments));
				startActivity(intent);
			}
		};

		HashMap<String, Object> dataArray = new HashMap<>();
		dataArray.put("header", getString(R.string.engagement_title));
		listItems.add(dataArray);

		if (confMan.isCommentFeatureEnabled())
		{
			dataArray = new HashMap<>();
			dataArray.put("label", getString(R.string.my_comments));
			dataArray.put("value", item.getValue(R.string.K_TOTAL_COMMENTS));
			dataArray.put("action", action);
		
			listItems.add(dataArray);
		}
	}

	/**
	 * Adds the social header, an invite row and three count rows. A count row gets an action only
	 * when its value is neither empty nor "0", so a zero count shows but does nothing when tapped.
	 */
	@Override
	void populateFriends()
	{
		HashMap<String, Object> dataArray;

		dataArray = new HashMap<>();
		dataArray.put("header", getString(R.string.social));
		listItems.add(dataArray);

		dataArray = new HashMap<>();

		Runnable action = new Runnable()
		{
			@Override
			public void run()
			{
				GATrackingHelper.trackScreen(GAScreen.INVITE_FRIENDS);
				inviteClickListener.execute();
			}
		};
		dataArray.put("action", action);
		dataArray.put("label", getString(R.string.invite_friends));
		listItems.add(dataArray);

		String value = item.getValue(R.string.K_FOLLOWING);
		dataArray = new HashMap<>();
		dataArray.put("label", getString(R.string.friends_following));
		dataArray.put("value", value);
		if (!Utils.isEmpty(value) && !"0".equals(value))
		{
			// Following is opened for a result under EDIT; onActivityResult reloads fresh data
			// when that screen returns result code 132.
			action = new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(context, FriendsListActivity.class);
					String url = confMan.getFriendsFollowingListUrl(deviceId);
					intent.putExtra("url", url);
					intent.putExtra("title", getString(R.string.friends_following));
					startActivityForResult(intent, RequestCodes.EDIT);
					GATrackingHelper.trackScreen(GAScreen.FOLLOWING);
				}
			};
			dataArray.put("action", action);
		}
		listItems.add(dataArray);

		value = item.getValue(R.string.K_FOLLOWERS);
		dataArray = new HashMap<>();
		dataArray.put("label", getString(R.string.friends_followers));
		dataArray.put("value", value);
		if (!Utils.isEmpty(value) && !"0".equals(value))
		{
			action = new Runnable()
			{
				@Override
				public void run()
				{
					// Followers and blocked lists open with "edit" set to "false" and without
					// asking for a result, so they never trigger a reload.
					Intent intent = new Intent(context, FriendsListActivity.class);
					String url = confMan.getFriendsFollowersListUrl(deviceId);
					intent.putExtra("url", url);
					intent.putExtra("edit", "false");
					intent.putExtra("title", getString(R.string.friends_followers));
					startActivity(intent);
					GATrackingHelper.trackScreen(GAScreen.FOLLOWERS);
				}
			};
			dataArray.put("action", action);
		}
		listItems.add(dataArray);

		value = item.getValue(R.string.K_BLOCKED);
		dataArray = new HashMap<>();
		dataArray.put("label", getString(R.string.friends_blocked));
		dataArray.put("value", value);
		if (!Utils.isEmpty(value) && !"0".equals(value))
		{
			action = new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(context, FriendsListActivity.class);
					String url = confMan.getFriendsBlockedListUrl(deviceId);
					intent.putExtra("url", url);
					intent.putExtra("edit", "false");
					intent.putExtra("title", getString(R.string.friends_blocked));
					startActivity(intent);
					GATrackingHelper.trackScreen(GAScreen.BLOCKED);
				}
			};
			dataArray.put("action", action);
		}
		listItems.add(dataArray);

	}

	/**
	 * Builds the signed-out screen: the login buttons come first and the info text is added after
	 * them, so it sits below the buttons even though its view is created first.
	 */
	private void populateLoginScreen()
	{
		listItems.clear();

		loginInfo = new TextView(this);
		ViewBuilder.infoText(loginInfo, getString(R.string.sign_into_account_info), true);

		populateAccounts(true);

		int padding = Utils.pix(10);
		loginInfo.setPadding(padding, padding, padding, padding);

		HashMap<String, Object> dataArray = new HashMap<>();
		dataArray.put("view", loginInfo);
		listItems.add(dataArray);
	}

	/**
	 * With forLoginOnly true there is no "accounts" header and no Foursquare row. Each service row
	 * appears only when the configured service list contains its name, and its caption and action
	 * switch on the stored login flag for that service.
	 */
	@Override
	void populateAccounts(boolean forLoginOnly) //full list in case of logged in
	{
		if (!forLoginOnly)
		{
			String header = getString(R.string.accounts);
			HashMap<String, Object> dataArray = new HashMap<>();
			dataArray.put("header", header);
			listItems.add(dataArray);
		}

		if (confMan.getShareServices().contains(Strings.capitalize("facebook")))
		{
			HashMap<String, Object> dataArray = new HashMap<>();

			String caption;
			Runnable action;

			// Logout shows the blocking progress dialog; hideProgress dismisses it once the helper
			// finishes.
			if (prefMan.getBoolean("isLoggedInFacebook"))
			{
				final Activity hostActivity = this;
				action = new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.show();
						SocialFeaturesHelper.logoutFacebook(hostActivity, hideProgress);
					}
				};
				caption = getString(R.string.facebook_logout).toUpperCase();
				
			}
			else
			{
				action = new Runnable()
				{
					@Override
					public void run()
					{
						// initialized is cleared before a login starts; loginFailed sets it back,
						// and on success the data-ready callback of the reload sets it.
						initialized = false;
						operationRunning(true);
						performFbLogin();
					}
				};
				caption = getString(R.string.facebook_login).toUpperCase();
			}
			dataArray.put("action", action);
			FrameLayout btnLayout = getSocialBtnLayout(action,caption,getResources().getColor(R.color.facebook));

			dataArray.put("view", btnLayout);
			listItems.add(dataArray);
		}

		if (confMan.getShareServices().contains(Strings.capitalize("twitter")))
		{
			HashMap<String, Object> dataArray = new HashMap<>();

			String caption;
			Runnable action;
			// Declared final so the anonymous Runnables below can capture it.
			final Activity hostActivity;

			if (prefMan.getBoolean("isLoggedInTwitter"))
			{
				hostActivity = this;
				action = new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.show();
						TwitterHelper.logoutTwitter(hostActivity);
					}
				};
				caption = getString(R.string.twitter_logout).toUpperCase();
			}
			else
			{
				hostActivity = this;
				action = new Runnable()
				{
					@Override
					public void run()
					{
						initialized = false;
						operationRunning(true);
						TwitterHelper.loginTwitter(hostActivity);
					}
				};
				caption = getString(R.string.twitter_login).toUpperCase();
			}
			final Runnable actionFinal = action;
			FrameLayout btnLayout = getSocialBtnLayout(actionFinal,caption,getResources().getColor(R.color.twitter));

			dataArray.put("action", actionFinal);
			dataArray.put("view", btnLayout);
			listItems.add(dataArray);
		}
		
		// Foursquare offers only a logout button, and only on the full list when the user is
		// logged in there and check-in services include it.
		if (!forLoginOnly && prefMan.getBoolean("isLoggedInFoursquare") && confMan.getCheckinServices().contains(Strings.capitalize("foursquare")) ){
			HashMap<String, Object> dataArray = new HashMap<>();

			final Activity hostActivity = this;
			
			Runnable action = new Runnable()
			{
				@Override
				public void run()
				{
					progressDialog.show();
					SocialFeaturesHelper.logoutFoursquare(hostActivity, hideProgress);
				}
			};
			
			dataArray.put("action", action);
			
			final Runnable actionFinal = action;
			FrameLayout btnLayout = getSocialBtnLayout(actionFinal,getString(R.string.foursquare_logout),getResources().getColor(R.color.foursquare));
			
			dataArray.put("view", btnLayout);
			
			listItems.add(dataArray);
		}
	}

	/**
	 * Wraps the button in a FrameLayout so the margins take effect; a tap runs the same Runnable
	 * the row stores under "action".
	 */
	@NonNull
	private FrameLayout getSocialBtnLayout(Runnable action, String caption, int color)
	{
		int padding = (int) getResources().getDimension(R.dimen.minPadding);

		Button button = new Button(context);

		FrameLayout btnLayout = new FrameLayout(context);
		btnLayout.setPadding(0,0,0,0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
		);
		params.setMargins(padding, padding, padding, padding);

		btnLayout.addView(button, params);
		ViewBuilder.buttonStyle(button, false, color);
		button.setText(caption);

		final Runnable actionFinal = action;
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				actionFinal.run();
			}
		});
		return btnLayout;
	}

	/**
	 * Sends the status on a new thread so the network call stays off the UI thread, then hands
	 * control back through the handler, where statusPosted reloads the profile.
	 */
	private void postStatus()
	{
		operationRunning(true);

		ThreadFactory.newThread(
				new Runnable()
				{
					@Override
					public void run()
					{
						String url = confMan.getStatusPostUrl();
						
						ArrayList<NameValuePair> params = new ArrayList<>();
						// statusText was set by the dialog just before this thread started.
						params.add(new BasicNameValuePair("status", statusText));

						HttpClient httpClient = HttpClient.get();
						httpClient.postRequest(url, params);
						handler.post(statusPosted);
					}
				},
				Strings.build(new String[] { TAG, "->", "postStatus()" })
		).start();

	}

	@Override
	public void setFacebookInviteCallbackManger(CallbackManager callbackManger) {
		facebookInviteCallbackManager = callbackManger;
	}

	/**
	 * Disables the three callbacks that background work posts back before the activity is torn
	 * down.
	 */
	@Override
	protected void onDestroy() {
		dataReady.setEnabled(false);
		hideProgress.setEnabled(false);
		statusPosted.setEnabled(false);
		super.onDestroy();
	}

	@Override
	public void onTwitterLoginSuccess() {
		loggedInSuccessfully();
	}

	@Override
	public void onFacebookLoginSuccess() {
		loggedInSuccessfully();
	}

	/**
	 * Shows a toast and reloads fresh data; the reload's data-ready callback ends the running
	 * operation started by the login action.
	 */
	private void loggedInSuccessfully() {
		MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_LONG, 215132);
		getUserProfile(true);
	}

	@Override
	public void onTwitterLoginFailure() {
		loginFailed();
	}

	@Override
	public void onFacebookLoginFailure() {
		loginFailed();
	}

	/**
	 * Reverses the state set when the login action began: stops the running operation and marks
	 * the screen initialized again.
	 */
	private void loginFailed() {
		operationRunning(false);
		initialized = true;

		MoroToast.makeText(R.string.logging_failed, Toast.LENGTH_LONG, 215132);
	}

	/**
	 * Restarts this screen with its own intent and finishes the current one, so it rebuilds from
	 * scratch in the logged-out state.
	 */
	@Override
	public void onTwitterLogoutSuccess() {
		progressDialog.dismiss();

		MoroToast.makeText(R.string.logged_out_msg, Toast.LENGTH_SHORT, 215132);
		Intent startIntent = getIntent();

		startActivity(startIntent);
		finish();
	}

	@Override
	public void onTwitterLogoutFailure() {
		progressDialog.dismiss();

		MoroToast.makeText(R.string.logged_out_error, Toast.LENGTH_SHORT, 215132);
	}

	/**
	 * Facebook invite results go to the callback manager only when the SDK is initialized and a
	 * manager was set; Twitter results go to TwitterHelper; every other request code is handled by
	 * the switch, and only that branch calls super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(FacebookSdk.isInitialized() && requestCode == CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode() && facebookInviteCallbackManager != null ){
			facebookInviteCallbackManager.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == TwitterHelper.REQUEST_CODE){
			TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
		} else {
			switch (requestCode)
			{
				case RequestCodes.LOGIN:
					getUserProfile(true);
					break;
				// Only a stored "passed" continues to the profile; any other answer, empty
				// included, closes the screen.
				case RequestCodes.AGE_GATE:
					if ("passed".equals(prefMan.getString("age_gate")))
					{
						getUserProfile(false);
					}
					else
					{
						finish();
					}
					break;
				case RequestCodes.EDIT:
					if (132 == resultCode) {
						getUserProfile(true);
					}
					break;
				// The invite screen returns the chosen account type, which is handed to the invite
				// listener.
				case RequestCodes.INVITE:
					if (data != null && data.hasExtra("accountType")) {
						String type = data.getStringExtra("accountType");
						inviteClickListener.invite(type);
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Hides the header by making it invisible and shrinking both it and its wrapper to a height of
	 * 1, leaving it attached to the list; showing restores wrap-content. Layout params may be
	 * null, hence the checks.
	 */
	private void showHeaderView(boolean need) {
		ViewGroup.LayoutParams llParams = headerView.getLayoutParams();
		ViewGroup.LayoutParams rlParams = headerView.findViewById(R.id.header_wrapper).getLayoutParams();
		if (need)
		{
			headerView.setVisibility(View.VISIBLE);
			if (llParams != null)
				llParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (rlParams != null)
				rlParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			headerView.setVisibility(View.INVISIBLE);
			if (llParams != null)
				llParams.height = 1;
			if (rlParams != null)
				rlParams.height = 1;
		}
	}

	/**
	 * Passed to the Facebook and Foursquare logout helpers, which run it when they finish.
	 */
	private volatile StateCheckRunnable hideProgress = new StateCheckRunnable()
	{
		@Override
		public void execute()
		{
			progressDialog.dismiss();

		}
	};

	/**
	 * Runs after a status post: ends the operation, clears initialized and fetches fresh data so
	 * the new status appears.
	 */
	private StateCheckRunnable statusPosted = new StateCheckRunnable()
	{
		@Override
		public void execute()
		{
			operationRunning(false);
			initialized = false;
			getUserProfile(true);
		}
	};

	/**
	 * Builds the callback that renders the list. With a loaded item and a logged-in user it stores
	 * the response's device id as "userId" and builds the profile rows; otherwise it removes
	 * "userId" and builds the login screen. Either way it then hands the rows to the adapter, ends
	 * the operation, refreshes the options menu and marks the screen initialized.
	 */
	@Override
	@SuppressLint("NewApi")
	DataReadyRunnable getDataReady()
	{
		return new DataReadyRunnable()
		{
			@Override
			public void execute()
			{
				if (null != item && Utils.isLoggedIn())
				{
					prefMan.setString("userId", item.getValue(R.string.K_DEVICE_ID));
					populateContent();
					showHeaderView(true);
				}
				else
				{
					prefMan.remove("userId");
					populateLoginScreen();
					showHeaderView(false);
				}
				
				listAdapter.setItems(listItems);
				operationRunning(false);
				invalidateOptionsMenu();
				initialized = true;
			}
		};
	}

	/**
	 * Managed dialog creation: the framework calls this the first time an id is shown and reuses
	 * the dialog after that, so statusEdit stays bound to that one dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		switch (id)
		{
			case DIALOG_UPDATE_STATUS:
				View dialogView = factory.inflate(R.layout.dialog_update_status, null);
				statusEdit = (EditText) dialogView.findViewById(R.id.status_edit);
				
				final AlertDialog statusUpdateDialog;
				statusUpdateDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.update_status)
				.setView(dialogView)
				.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The trimmed text is stored in the field before postStatus reads it on
						// its own thread.
						statusText = statusEdit.getText().toString().trim();
						postStatus();
					}})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(DIALOG_UPDATE_STATUS);
					}
				}).create();
				// Forces the soft keyboard open whenever the status box gains focus.
				statusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
											        @Override
											        public void onFocusChange(View v, boolean hasFocus) {
											                if (hasFocus) {
											                	statusUpdateDialog.getWindow().setSoftInputMode
											                    (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
											                }
											        }
											});
				dialog = statusUpdateDialog;
				break;
		}
		return dialog;
	}

}
