/*
 * Supplies shared behaviour for the app's activities. onCreate runs init(), which reads intent
 * extras into fields and fetches the context, config and preference singletons. It then starts
 * Rover and Proximity monitoring when a string resource and the config allow them. Pause, resume
 * and permission results go to the ad network once initAdNetwork() has set one, and to the Signal
 * SDK only when the config enables it and the "accepted_signal" preference is true. Toolbar
 * helpers use R.id.toolbar, and most data and Signal callbacks do nothing or return null or 0,
 * leaving them for subclasses to override.
 */
package com.zalralor.framework;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.adnetwork.AdNetworkHelper;
import com.zalralor.adnetwork.IAdNetwork;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.rennetec.library.ProximityControl;
import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalClient;
import com.aldavio.sdk.core.SignalSdkStatus;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalCodeHeard;
import com.aldavio.sdk.core.objects.SignalLocation;
import com.aldavio.sdk.ui.SignalUIClient;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;

import io.rover.Rover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.manageapps.app_95125.R;

import org.json.JSONObject;

/**
 * Base class for all activities.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity
extends AppCompatActivity
implements
	OnDataReadyListener,
	SignalClient,
	SignalUIClient {

	/**
	 * These three values, with the fixed flags below, make up the option map that
	 * startSmartwhereMonitoring() passes to ProximityControl.configureService.
	 */
	private static final String PROXIMITY_API_KEY = "YOUR_PROXIMITY_API_KEY";
	private static final String PROXIMITY_API_SECRET = "YOUR_PROXIMITY_API_SECRET";
	private static final String PROXIMITY_APPLICATION_ID = "YOUR_PROXIMITY_APPLICATION_ID";


	/**
	 * Passed as the tag of each L.d call here, with the concrete subclass name added in the
	 * message.
	 */
	private static String TAG = BaseActivity.class.getSimpleName();

	/* Local variables. */
	private IAdNetwork adNetwork;

	/* Global variables. */
	protected final String ON_REFRESH_KEY = "ON_REFRESH_KEY";
	protected final String FRAGMENT_POSITION_KEY = "FRAGMENT_POSITION_KEY";

	protected Context context;
	/**
	 * Holds the launching intent's extras, or null when it has none; processExtras() sets it.
	 */
	protected Bundle extras;
	protected ConfigManager confMan;
	protected PreferenceManager prefMan;
	/**
	 * itemId and initiator come from the "guid" and "initiator" extras and stay null when those
	 * are absent.
	 */
	protected String itemId;
	/**
	 * Never null after processExtras(), which defaults it to "0".
	 */
	protected String categoryId;
	/**
	 * Becomes "" when extras exist but lack "title", and stays null when the intent carries no
	 * extras at all.
	 */
	protected String title;
	protected String imageUrl;
	protected String initiator;
	/**
	 * Assigned only by configToolBar or initToolBar; until then the toolbar helpers pass null to
	 * ViewBuilder.
	 */
	protected View toolbar;
	protected ViewGroup header;
	protected RelativeLayout progress;
	/**
	 * True from onPause until the next onResume.
	 */
	protected boolean isPaused;
	protected boolean initialized;
	protected String serviceUrl;
	protected String commentType = "";
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity, and posted runnables run there.
	 */
	protected Handler handler = new Handler();
	protected String controller;
	/**
	 * Collects the buttons added through addIconToToolBar and addTextButtonToToolBar;
	 * addFontIconToToolBar does not add to it.
	 */
	protected ArrayList<View> toolbarButtons = new ArrayList<View>();

	/**
	 * Posted by onDataError(Exception) to hide the progress overlay; the null check is needed
	 * because nothing in this class assigns progress.
	 */
	protected StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	};


	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// init() must run before the monitoring checks below, because the Proximity check reads
		// confMan, which init() sets.
		init();

		// Start Rover monitoring when enabled
		if(Utils.isTrue(getString(R.string.rover_enabled))){
			Rover.startMonitoring();
		}


		if (confMan != null && confMan.isSmartwhereEnabled()) {
			startSmartwhereMonitoring();
		}
	}

	@Override
	protected void onStop(){
		L.d(TAG, Strings.build("onStop() for ", this.getClass().getSimpleName()));
		super.onStop(); 

		App.applicationToBackgroundCheck();
	}

	@Override
	protected void onDestroy(){
		// The error runnable is disabled before teardown, because an earlier onDataError may have
		// left it queued on the handler.
		error.setEnabled(false);
		super.onDestroy();
	}

	//Adding icon to toolbar and storing it to list for future reference
	public View addIconToToolBar(int stringXmlResource){
		// Returns the created view so callers can attach listeners, and also keeps it in
		// toolbarButtons.
		View button = ViewBuilder.addFontIconToToolBar(toolbar, stringXmlResource);

		toolbarButtons.add(button);

		return button;
	}

	public void initBackground(){
		ImageView bg = (ImageView)findViewById(R.id.background_image);
		String url = ThemeManager.get().getBackgroundUrl(R.string.K_LAUNCHER_BG);
		// The image loads only when the layout has the background ImageView and the theme gives a
		// non-empty URL; otherwise the view keeps its layout visibility.
		if (bg != null && !TextUtils.isEmpty(url)) {
			bg.setVisibility(View.VISIBLE);
			// Glide decodes the image as a bitmap, center-crops it, shows the placeholder on
			// error, and caches both source and result on disk.
			Glide.with(BaseActivity.this)
			.load(url)
			.asBitmap()
			.centerCrop()
			.error(Utils.getPlaceholderId())
			.skipMemoryCache(false)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(bg);
		}
	}

	@Override
	public void onDataReady(final Object data){
	}

	@Override
	public void onDataReady(final Object data, String type){
	}
	@Override
	public void onDataReady(final Object data, String type, Object extra){
	}


	@Override
	public void onDataError(final Exception ex){

		// Posting runs the progress hiding on the handler's looper thread, whatever thread reports
		// the error; the typed overloads below do nothing.
		handler.post(error);
	}

	@Override
	public void onDataError(final Exception ex, String type){

	}

	@Override
	public void onDataError(final Exception ex, String type, Object extra){

	}


	@Override
	public View getContentNavigatorRowView(View convertView, ViewGroup parent, SignalActivation activation) {
		return null;
	}

	@Override
	public void decorateContentNavigatorActivity(SignalContentNavigatorActivity contentNavigatorActivity) {
		View header = contentNavigatorActivity.findViewById(R.id.signal_content_navigator_header);
		// Tints the SDK's navigator header with the theme's navigation bar colour so it matches
		// the app's bars; the web view header below gets the same colour.
		header.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
	}

	@Override
	public JSONObject decorateCard(JSONObject m) {
		return null;
	}

	@Override
	public Intent decorateNotificationIntent(Intent intent) {
		return null;
	}

	@Override
	public Notification decorateNotification(Notification notification) {
		return null;
	}

	@Override
	public void decorateContentWebViewActivity(SignalContentWebViewActivity contentWebViewActivity) {
		View header = contentWebViewActivity.findViewById(R.id.signal_content_web_view_header);
		header.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
	}

	@Override
	public int getNotificationIconResourceId() {
		return 0;
	}

	@Override
	public Boolean canDeleteListCard(SignalActivation signalActivation) {
		return null;
	}

	@Override
	public String willExpandSplashCard(SignalActivation signalActivation, String templateName) {
		return null;
	}

	@Override
	public void didCloseSplashCard(SignalActivation signalActivation,
			boolean customEvent) {
		// do nothing
	}

	@Override
	public Boolean canActivateContent(SignalActivation signalActivation) {
		return null;
	}

	@Override
	public Boolean didHearCode(Signal signal, SignalCodeHeard signalCodeHeard) {
		//do nothing
		return null;
	}

	@Override
	public void didReceiveActivations(Signal signal, List<SignalActivation> list) {
		// do nothing
	}

	@Override
	public void cacheOfflineContent(Signal signal, List<SignalActivationRule> list) {
		// do nothing
	}

	@Override
	public void geoFenceEntered(SignalLocation signalLocation) {
		// do nothing
	}

	@Override
	public void geoFenceExited(SignalLocation signalLocation) {
		// do nothing
	}

	@Override
	public void geoFencesUpdated(List<SignalLocation> list) {
		// do nothing
	}

	@Override
	public void didStatusChange(SignalSdkStatus signalSdkStatus) {
		// do nothing
	}

	@Override
	public void didCompleteRegistration(boolean registered) {
		// do nothing
	}

	@Override
	public void didUpdateConfiguration(boolean isNewConfig) {
		// do nothing
	}

	@Override
	public void didUpdateUserData(boolean success) {
		// do nothing
	}

	@Override
	public Map<String, String> getTagsForCode(SignalCodeHeard codeHeard,
			Map<String, String> flattenedObject) {
		return null;
	}

	@Override
	public List<String> getBeaconTagsForConfig() {
		return null;
	}

	public void startSmartwhereMonitoring() {
		// The option map turns off debug logging, automatic service start and the location
		// permission prompt, and turns on geofence ranging.
		HashMap<String, String> configOptions = new HashMap<String, String>();
		configOptions.put("API_KEY", PROXIMITY_API_KEY);
		configOptions.put("API_SECRET", PROXIMITY_API_SECRET);
		configOptions.put("APPLICATION_ID", PROXIMITY_APPLICATION_ID);
		configOptions.put("DEBUG_LOG", "FALSE");
		configOptions.put("SERVICE_AUTO_START", "FALSE");
		configOptions.put("ENABLE_GEOFENCE_RANGING", "TRUE");
		configOptions.put("PROMPT_FOR_LOCATION_PERMISSION","FALSE");

		// Add Proximity SDK Configuration
		ProximityControl.configureService(getApplicationContext(), configOptions);

		// Start Proximity SDK Service
		ProximityControl.startService(getApplicationContext());
	}

	@Override
	protected void onPause() {
		L.d(TAG, Strings.build("onPause() for ", this.getClass().getSimpleName()));
		super.onPause();
		isPaused = true;
		if (adNetwork != null) {
			adNetwork.pause();
		}
		// Signal lifecycle calls need the config to enable Signal 360 and the "accepted_signal"
		// preference to be true. onResume and onRequestPermissionsResult use the same three-part
		// condition, so a pause and a resume always come as a pair.
		if (confMan != null && confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")) {
			//Pauses Signal monitoring when the lifecycle event is triggered
			Signal.get().onActivityPause(this);
		}
	}

	@Override
	protected void onResume() {
		L.d(TAG, Strings.build("onResume() for ", this.getClass().getSimpleName()));
		super.onResume();
		isPaused = false;
		if (adNetwork != null) {
			adNetwork.resume();
		}

		// Runs on every resume, after the ad network has resumed and before Signal is resumed.
		App.applicationToForegroundCheck(this);
		if (confMan != null && confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")) {
			//Resumes Signal monitoring when the lifecycle event is triggered
			Signal.get().onActivityResume(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (confMan != null && confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")) {
			// Forwards the result along with the rationale strings the SDK gets for location and
			// microphone access.
			Signal.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults,
					"Signal Sample uses your location to deliver additional content.",
					"Signal Sample uses your microphone to deliver additional content.");
		}
	}

	protected void requestAd() {
		// Does nothing until a subclass calls initAdNetwork(); pause and resume likewise skip the
		// ad network while it is null.
		if (adNetwork != null) {
			adNetwork.requestAd();
		}
	}

	protected void initAdNetwork() {
		// AdNetworkHelper picks the implementation for this activity; call this before
		// requestAd(), or requests are dropped.
		adNetwork = AdNetworkHelper.getAdNetwork(this);
	}


	/**
	 * Initializes local and global variables.
	 */
	protected void init() {
		// processExtras() runs first because it only reads the intent and needs none of the
		// singletons fetched after it.
		processExtras();
		context = App.get();
		confMan = ConfigManager.get();
		prefMan = PreferenceManager.get();
	}

	/**
	 * @Method: processExtras
	 * @Purpose: Process any extras passed into the activity.
	 */
	protected void processExtras() {
		extras = getIntent().getExtras();
		
		if(extras!=null){
			itemId = extras.getString("guid");
			initiator = extras.getString("initiator");
		}
		
		if(extras!=null){
			categoryId = extras.getString("mCategoryId");
			title = extras.getString("title");
			title = (title != null) ? title : "";

		}
		
		// Example: extras {"guid": "7"} with no "mCategoryId" leave categoryId null, so it becomes
		// "0", and title becomes "".
		if(categoryId == null)
			categoryId = "0";
	}
	
	//Configuring custom Toolbar for Activity
	protected void configToolBar(String pTitle){	
		toolbar = findViewById(R.id.toolbar);
		// ViewBuilder receives this activity along with the title and the toolbar view.
		ViewBuilder.toolBar(toolbar, pTitle, this);
	}

	// Init Toolbar no extra operations
	protected void initToolBar(){
		toolbar = findViewById(R.id.toolbar);
		// Same as configToolBar, but with an empty title.
		ViewBuilder.toolBar(toolbar, "", this);
	}

	protected void hideToolbarBackBtn(){
		ViewBuilder.hideToolbarBackBtn(toolbar);
	}

	protected void setToolbarValue(String value) {
			// Does nothing if no toolbar has been configured yet.
			if (toolbar != null) {
					((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(value);
			}
	}

	protected void configToolBar(){	
		// Uses the title taken from extras, which is null when the intent had no extras.
		configToolBar(this.title);
	}

	protected TextView getTitleTextView(){
		// Returns null when no toolbar has been configured.
		return toolbar!=null?(TextView)toolbar.findViewById(R.id.toolbar_title):null;
	}

	//Adding button to Toolbar and storing it to list for future reference
	protected View addTextButtonToToolBar(int stringXmlResource){		
		View button = ViewBuilder.addTextIconToToolBar(toolbar,stringXmlResource);

		toolbarButtons.add(button);	

		return button;
	}

	/**
	 * Adds a text button to toolbar
	 * 
	 * @param resourceId The location of a string in the XML file.
	 * @param isDetailsPage Whether this is being added on a Details page so text color is adjusted properly.
	 * @return The created button
	 */
	protected View addTextButtonToToolBar(int resourceId, boolean isDetailsPage) {
			// Delegates so the button is also recorded in toolbarButtons; on a details page the
			// label then takes the action panel icon colour.
			View button = addTextButtonToToolBar(resourceId);

			if (isDetailsPage) {
					TextView view = (TextView) button.findViewById(R.id.text_toolbar_button);
					view.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
			}

		return button;
	}

	protected void initConfigManager(){
		confMan = ConfigManager.get();
		if(	confMan==null){
			confMan = ConfigManager.get();
		}
	}

	protected View addFontIconToToolBar(int stringXmlResource){
		// Unlike addIconToToolBar, this does not record the button in toolbarButtons.
		return ViewBuilder.addFontIconToToolBar(toolbar,stringXmlResource);

	}

}
