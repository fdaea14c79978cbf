package com.CyroDor;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Full-screen show activity. Most state is static, so views, caches and show progress are shared
 * by every instance and outlive a recreated activity; onCreate rebuilds the static views each
 * time.
 */
public class CyroDor extends Activity implements SurfaceHolder.Callback {

    private static String logTag = "ShowLibrary";
    private static boolean initialized = false;
    static boolean setupDone = false;
    public static String ssid = "";
    public static String previousSsid = "";
    public static String accountNumber = "000001";
    public static String clientName = "#LightShow";
    public static String showName = "#LightShow show";
    public static String notificationsTitle = "#LightShow | Be The Show";
    public static String showContentServer = "http://content-demo.example/";
    public String accountNumberValue = "000001";
    public String clientNameValue = "#LightShow";
    public String showNameValue = "#LightShow show";
    public String notificationsTitleValue = "#LightShow | Be The Show";
    public String showContentServerValue = "http://content-demo.example/";
    public String defaultContentServer = "http://content-demo.example/";
    static boolean sectionPicked = false;
    static boolean pickerShown = false;
    static String contentPath = "Content/";
    static String accountsPath = "Accounts/";
    private static String appStartPath = "AppStart/";
    static String imagesPath = "Images/";
    static String soundsPath = "Sounds/";
    private String ctaLabel = "Call to action button";
    static Context appContext;
    static RelativeLayout mainLayout;
    static ImageView mainImage;
    static WebView webView;
    private SurfaceView surfaceView;
    static TextView welcomeText;
    static TextView statusText;
    static Button ctaButton;
    static Button previousButton;
    static Button nextButton;
    static Button actionButton;
    private static LruCache bitmapCache;
    static List<SlideItem> slides = new ArrayList<SlideItem>();
    static List<SkinItem> skins = new ArrayList<SkinItem>();
    static int slideIndex = -1;
    private String appStartGifUrl = "http://content-demo.example/Content/gifs/AppStart.gif";
    static int skinIndex = -1;
    private static boolean skinToggled = false;
    public static int serverPort = 11000;
    private static UdpReceiver showLoader = new UdpReceiver();
    public static ShowController dmxState = new ShowController();
    static List<Fixture> seatingSections = new ArrayList<Fixture>();
    public static String lastReceivedMessage = "";
    static String baseUrl = "http://www.show-site.example/";
    static MediaPlayer mediaPlayer = new MediaPlayer();
    static Camera camera = null;
    static Camera.Parameters camParam = null;
    static boolean shouldSetMaxVolume = false;
    static String selectedFixtureKey = "";
    // The screen now showing, for the tasks that restore its pre-show content.
    static CyroDor instance;
    static ValueAnimator fadeAnimator;

    final void showWelcome() {
        welcomeText.setText("Welcome to " + showName);
    }

    String getContentServer()
    {
        // Both null and an empty string fall back to defaultContentServer, so a missing
        // "ShowContentServer" extra still yields a usable base URL.
        return (showContentServer == null || showContentServer.equals("") ? defaultContentServer : showContentServer);
    }

    final void performSkinAction() {
        // skinIndex must already point into skins here. While it is still -1, as before the first
        // changeSkin, skins.get throws.
        if (!dmxState.busy && skins.size() != 0) {
            System.out.println("Doing Skin Action");
            SkinItem skin = skins.get(skinIndex);
            // The toggle flips on every tap, so taps alternate between the toggled image and the
            // plain one.
            skinToggled = !skinToggled;
            String fileName = "";
            if (skinToggled) {
                fileName = skin.toggledImageName;
            } else {
                fileName = skin.imageName;
            }
            String imagePath = getContentServer() + contentPath + accountsPath + accountNumber + "/" + imagesPath + appStartPath + fileName;
            System.out.println("SkinItem Action:" + skin.actionType);
            if (skin.actionType.equals("ToggleLamp")) {
                System.out.println("myLampIsOn start:" + ShowController.relayOn);
                // For "ToggleLamp" skins the relay follows the image state: toggled image means
                // relay on.
                ShowController.relayOn = skinToggled;
                System.out.println("myLampIsOn end:" + ShowController.relayOn);
                postToggleLamp();
                System.out.println("ToggleLamp called");
            }
            try {
                loadImageIntoView(imagePath, mainImage);
            } catch (Exception e) {
            }
        }
    }

    final void startSlideShow() {
        System.out.println("SlideShow starting...");
        if (slides.size() == 0) {
            showWelcome();
        } else {
            showNextSlide();
        }
    }

    final void showNextSlide() {
        int delay;
        // Wraps to 0 after the last slide. With an empty list the index reaches 0 == size, resets
        // to 0 and slides.get(0) throws, so callers check size first, as startSlideShow does.
        slideIndex++;
        if (slideIndex == slides.size()) {
            slideIndex = 0;
        }
        // While a show is running the slide area is blanked and left fully opaque instead of
        // animated. The index has already advanced, so that slide is skipped.
        if (dmxState.busy) {
            mainImage.setImageDrawable(null);
            mainImage.setImageAlpha(255);
            return;
        }
        SlideItem currentSlide = slides.get(slideIndex);
        // Logged duration only. For example holdTime 3000 and fadeOutTime 500 give 3850 ms;
        // animateSlide computes its own timing.
        delay = 0 + currentSlide.holdTime + currentSlide.fadeOutTime + 350;
        System.out.println("About to animate " + currentSlide.imageName + " for " + delay + " milliseconds");
        // Spaces are escaped as %20 before the path is passed on.
        String imagePath = new String(getContentServer() + contentPath + accountsPath + accountNumber + "/" + imagesPath + appStartPath + currentSlide.imageName).replace(" ", "%20");
        animateSlide(mainImage, imagePath, 200, currentSlide.holdTime, currentSlide.fadeOutTime);
    }

    final void showSectionPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Seating Section");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        for (Fixture fixture : seatingSections) {
            System.out.println("Adding section to list: " + fixture.key);
            arrayAdapter.add(fixture.key);
        }
        System.out.println(arrayAdapter.getCount() + " fixtures added to the ArrayAdapter");
        builder.setAdapter(arrayAdapter, new FixtureSelectListener(this));
        builder.create().show();
    }

    final void updateWaitingText() {
        if (!dmxState.busy) {
            statusText.setText("Waiting for the " + showName + " to start...");
        } else {
            statusText.setText("");
        }
    }

    /**
     * Inclusive at both ends: min 1, max 4 yields 1 to 4. max must be at least min, or nextInt
     * throws.
     */
    private int randomInRange(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    public static Bitmap getCachedBitmap(String path) {
        System.out.println("Getting from cache: " + path);
        return (Bitmap) bitmapCache.get(path);
    }

    public static void postToggleLampTask() {
        new Handler(Looper.getMainLooper()).post(new ToggleLampTask());
    }

    /**
     * Assigns the given group and a random segment within [min, max], and marks setup done.
     */
    final void sendUniverseFixture(int universe, int min, int max) {
        setUniverseFixture(universe, randomInRange(min,max));
    }

    /**
     * bLock is ignored.
     */
    public static void postSlideAnimateTask(int min, int max, int startId, boolean bLock) {
        new Handler(Looper.getMainLooper()).post(new SlideAnimateTask(min, max, startId));
    }

    public static void connectWifi(Context context) {
        boolean found = false;
        // Check if wifi is on
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (! wifi.isWifiEnabled()) {
            System.out.println("WiFi was Off, turning on WiFi");
            wifi.setWifiEnabled(true);
        }

        String sSsid = ssid.trim();
        // A blank SSID does nothing beyond switching wifi on.
        if (sSsid.equals("")) {
            return;
        }
        System.out.println("Desired SSID to connect: " + sSsid);
        // The system reports and stores SSIDs wrapped in double quotes, so every comparison uses
        // the quoted form.
        String desiredSsid = "\"" + sSsid + "\"";
        String currentSsid = wifi.getConnectionInfo().getSSID();
        // Being on previousSsid also counts as connected, so a device on the old network is not
        // moved.
        if (currentSsid.equals("\"" + previousSsid + "\"") || currentSsid.equals(desiredSsid)) {
            System.out.println("Already connected to " + currentSsid);
            return;
        }
        System.out.println("Attempting to change WiFi SSIDs to: " + sSsid);
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = desiredSsid; // Please note the quotes. String should contain ssid in quotes
        // Try for an open WiFi network
        conf.hiddenSSID = true;
        // 2 is the numeric value of WifiConfiguration.Status.ENABLED.
        conf.status = 2;
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Highest priority makes this network preferred over saved ones once it is added.
        conf.priority = Integer.MAX_VALUE;
        System.out.println("Adding SSID to WiFi Manager: " + conf.SSID);
        List<WifiConfiguration> configuredNetworks = wifi.getConfiguredNetworks();
        if (configuredNetworks == null) {
            configuredNetworks = new ArrayList<WifiConfiguration>();
        }
        for(WifiConfiguration cc : configuredNetworks) {
            if(cc.SSID != null && cc.SSID.equals(desiredSsid)) {
                found = true;
                break;
            }
        }
        if (!found) {
            wifi.addNetwork(conf);
            System.out.println(conf.SSID + " added to WiFi Manager.");
        } else {
            System.out.println(conf.SSID + " exists in WiFi Manager.");
        }
        // Read again, so a network just added is found below; WifiReconnector gets this list.
        List<WifiConfiguration> list = wifi.getConfiguredNetworks();
        if (list == null) {
            list = new ArrayList<WifiConfiguration>();
        }
        System.out.println("Currently connected to SSID: " + currentSsid + ", try changing to: " + sSsid);
        for( WifiConfiguration i : list ) {
            System.out.println(i.SSID + " | \"" + sSsid + "\"");
            if(i.SSID != null && i.SSID.equals("\"" + sSsid + "\"")) {
                System.out.println("WiFi Disconnecting...");
                wifi.disconnect();
                System.out.println("WiFi Disconnected... trying to reconnect.");
                // Passing true to enableNetwork disables the other networks so the device attaches
                // to this one.
                wifi.enableNetwork(i.networkId, true);
                System.out.println("Attempting connection to WiFi SSID: " + sSsid);
                System.out.println("Reconnecting Wifi");
                wifi.reconnect();
                System.out.println("Reconnected Wifi");
                break;
            }
        }
        String newSsid = wifi.getConnectionInfo().getSSID();
        System.out.println("Finally connected to " + newSsid);
        // Re-checks the connection 10 s later. new Handler() binds to the calling thread's looper,
        // so this must run on a looper thread.
        new Handler().postDelayed(new WifiReconnector(sSsid, wifi, list, currentSsid), 10000);
    }

    private void animateSlide(final ImageView imageView, final String imageUrl, final int delayIn, final int holdTime, final int delayOut) {
        if (dmxState.busy) {
            mainImage.setImageDrawable(null);
            mainImage.setImageAlpha(255);
            return;
        }
        // The fade-out is never shorter than 1000 ms. Example: delayIn 200, hold 3000, out 500
        // gives 200+3000+1000 = 4200 ms before SlideHideTask runs.
        int loadDelay = delayIn + holdTime + ((delayOut < 1000) ? 1000 : delayOut);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(delayIn);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-out starts as soon as the fade-in plus the hold ends; AnimationSet(false) lets
        // each animation keep its own interpolator.
        fadeOut.setStartOffset(delayIn + holdTime);
        fadeOut.setDuration((delayOut < 1000) ? 1000 : delayOut);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        loadImageIntoView(imageUrl, imageView);
        new Handler(Looper.getMainLooper()).post(new SlideAnimationTask(this, imageView, animation));
        new Handler().postDelayed(new SlideHideTask(this, imageUrl, imageView), (long) loadDelay);
    }

    public static void cacheBitmap(String path, Bitmap bitmap) {
        // First write wins; an existing entry for the path is never replaced.
        if (getCachedBitmap(path) == null) {
            System.out.println("Adding to cache: " + path);
            bitmapCache.put(path, bitmap);
            System.out.println("Added to cache: " + path);
        }
    }

    public static void loadImageIntoView(String path, ImageView imageView) {
        // The cache key has escaped spaces, but the download gets the raw path. The hit path
        // always draws into mainImage, whatever imageView is passed.
        String sNewPath = path.replace(" ", "%20");
        Bitmap bitmap = getCachedBitmap(sNewPath);
        if (bitmap != null) {
            System.out.println("Cache had: " + sNewPath);
            mainImage.setImageBitmap(bitmap);
        } else {
            System.out.println("Not in cache: " + sNewPath);
            mainImage.setImageResource(android.R.color.transparent);
            try {
                // The download runs in the background; the view stays transparent until it
                // finishes.
                new BitmapDownloadTask(path, imageView).execute(new Void[0]);
            } catch (Exception ex) {
            }
        }
    }

    public static void postSlideShowTask() {
        new Handler(Looper.getMainLooper()).post(new SlideShowTask());
    }

    private void setUniverseFixture(int iUniverse, int iSegment) {
        dmxState.groupId = iUniverse;
        dmxState.segment = iSegment;
        System.out.println("Universe set: " + dmxState.groupId + " | Fixture set: " + dmxState.segment);
        setupDone = true;
    }

    public static void postStartupTask(Context context) {
        new Handler(Looper.getMainLooper()).post(new StartupTask());
    }

    public static void postDmxMessage(String sCommand) {
        new Handler(Looper.getMainLooper()).post(new UrlChecker(sCommand));
    }

    public static void postSkinRefreshTask() {
        new Handler(Looper.getMainLooper()).post(new SkinRefreshTask());
    }

    public static void postReconnectTask(Context context) {
        new Handler(Looper.getMainLooper()).post(new ReconnectTask());
    }

    public static void postToggleLamp() {
        new Handler(Looper.getMainLooper()).post(new ToggleLampTask());
    }

    final void changeSkin(boolean bNext) {
        System.out.println("Changing Skin - Next=" + bNext);
        if (bNext) {
            skinIndex++;
        } else {
            skinIndex--;
        }
        if (skinIndex == skins.size()) {
            skinIndex = 0;
        }
        if (skinIndex == -1) {
            skinIndex = skins.size() -1;
        }
        // During a show the skin controls are hidden, but skinIndex has still moved.
        if (dmxState.busy) {
            mainImage.setImageDrawable(null);
            mainImage.setImageAlpha(255);
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            return;
        }
        SkinItem currentSkin = skins.get(skinIndex);
        String imagePath = getContentServer() + contentPath + accountsPath + accountNumber + "/" + imagesPath + appStartPath + currentSkin.imageName;
        // A new skin always starts untoggled with the relay off.
        skinToggled = false;
        ShowController.relayOn = false;
        postToggleLamp();
        try {
            loadImageIntoView(imagePath, mainImage);
        } catch (Exception e) {
        }
        actionButton.setText(currentSkin.buttonText);
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
    }

    public static void postClearScreenTask() {
        new Handler(Looper.getMainLooper()).post(new ClearScreenTask());
    }

    public static void postShowWelcomeTask() {
        new Handler(Looper.getMainLooper()).post(new ShowWelcomeTask());
    }

    public static void postShowWaitTask() {
        new Handler(Looper.getMainLooper()).post(new ShowWaitTask());
    }

    public static void postDmxResetTask() {
        new Handler(Looper.getMainLooper()).post(new DmxResetTask());
    }

    public static void postDmxSendTask() {
        new Handler(Looper.getMainLooper()).post(new DmxSendTask());
    }

    public static void postDmxStopTask() {
        new Handler(Looper.getMainLooper()).post(new DmxStopTask());
    }

    public static void postEmptyDmxMessage() {
        postDmxMessage("");
    }

    /**
     * Animates the screen from one colour to the other. bLock is ignored.
     */
    public static void fadeColor(final int fadeFrom, final int fadeTo, final int fadeTime, boolean bLock) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
            fadeAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fadeFrom, fadeTo);
            fadeAnimator.setDuration(fadeTime);
            fadeAnimator.addUpdateListener(animator -> mainLayout.setBackgroundColor((Integer) animator.getAnimatedValue()));
            fadeAnimator.start();
        });
    }

    public static void updateMasterColor() {
        postDmxSendTask();
    }

    /**
     * Shows the show's universe and fixture status in the status text while a show runs.
     */
    public static void updateUniverseFixture() {
        final String status = "Universe " + ShowController.universe + " | Fixture " + ShowController.fixtureNumber;
        if (dmxState.busy) {
            new Handler(Looper.getMainLooper()).post(() -> statusText.setText(status));
        }
    }

    /**
     * The show moves this device to the group and segment of the status variables.
     */
    public static void applyUniverseFixture() {
        dmxState.groupId = ShowController.universe;
        dmxState.segment = ShowController.fixtureNumber;
        System.out.println("Universe set: " + dmxState.groupId + " | Fixture set: " + dmxState.segment);
    }

    public static void updateTextMessage() {
        final String text = ShowController.textMessage;
        new Handler(Looper.getMainLooper()).post(() -> statusText.setText(text));
    }

    public static void updateLightListMessage() {
        final String text = ShowController.lightListMessage;
        new Handler(Looper.getMainLooper()).post(() -> welcomeText.setText(text));
    }

    public static void onShowStarted() {
        postClearScreenTask();
    }

    /**
     * Back to waiting for the next show, with the pre-show content again.
     */
    public static void onShowStopped() {
        dmxState.busy = false;
        postDmxStopTask();
        postShowWaitTask();
        if (slides.size() > 0) {
            postSlideShowTask();
        } else if (skins.size() > 0) {
            postSkinRefreshTask();
        } else {
            postShowWelcomeTask();
        }
    }

    public static void showCallToAction() {
        final String header = ShowController.ctaHeader;
        final String footer = ShowController.ctaFooter;
        new Handler(Looper.getMainLooper()).post(() -> {
            ctaButton.setText(header);
            ctaButton.setVisibility(View.VISIBLE);
            statusText.setText(footer);
        });
    }

    public static void showPushMessage() {
        Notification notification = new Notification.Builder(appContext)
                .setSmallIcon(R.drawable.crowdpix48x48)
                .setContentTitle(notificationsTitle)
                .setContentText(ShowController.pushMessage)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }

    public static void playSound() {
        postEmptyDmxMessage();
    }

    public void setVolumeMax() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 3 is AudioManager.STREAM_MUSIC; flag 0 sets the volume without showing a UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate called...");
        appContext = getApplicationContext();
        instance = this;
        // getting attached intent data
        Bundle extras = getIntent().getExtras();
        // Without extras the instance defaults are kept. With extras, any missing key becomes
        // null; a null content server falls back to the default, but a null show name is shown as
        // "null".
        if(extras !=null) {
            accountNumberValue=extras.getString("AccountNumber");
            clientNameValue=extras.getString("ClientName");
            showNameValue=extras.getString("ShowName");
            notificationsTitleValue=extras.getString("NotificationsTitle");
            showContentServerValue=extras.getString("ShowContentServer");
        }
        // Copied into static fields because static helpers and task classes read these values.
        accountNumber = accountNumberValue;
        clientName = clientNameValue;
        showName = showNameValue;
        notificationsTitle = notificationsTitleValue;
        showContentServer = showContentServerValue;
        System.out.println("sAccountNumber: " + accountNumber);
        System.out.println("sClientName: " + clientName);
        System.out.println("sShowName: " + showName);
        System.out.println("sNotificationsTitle: " + notificationsTitle);
        System.out.println("sShowContentServer: " + showContentServer);
        // Must come before setContentView or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 1.0f;
        getWindow().setAttributes(layoutParams);
        mainLayout = new RelativeLayout(this);
        mainImage = new ImageView(this);
        webView = new WebView(this);
        welcomeText = new TextView(this);
        statusText = new TextView(this);
        ctaButton = new Button(this);
        previousButton = new Button(this);
        nextButton = new Button(this);
        actionButton = new Button(this);
        surfaceView = new SurfaceView(this);

        // Reused for both mainImage and webView, so they share the same placement rules.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setId(1);
        mainLayout.setBackgroundColor(Color.BLACK);
        mainImage.setId(2);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.rightMargin = 0;
        lp.bottomMargin = 70;
        mainLayout.addView(mainImage, lp);
        webView.setId(3);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        webView.setVisibility(View.INVISIBLE);
        mainLayout.addView(webView, lp);
        welcomeText.setId(4);
        welcomeText.setText("");
        welcomeText.setTextSize(48);
        welcomeText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        welcomeText.setGravity(Gravity.CENTER);
        welcomeText.setBackgroundColor(Color.TRANSPARENT);
        welcomeText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams2.rightMargin = 0;
        layoutParams2.bottomMargin = 70;
        mainLayout.addView(welcomeText, layoutParams2);
        ctaButton.setId(5);
        ctaButton.setText("Call to action");
        ctaButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        ctaButton.setGravity(Gravity.CENTER);
        ctaButton.setBackgroundColor(Color.GRAY);
        ctaButton.setTextColor(Color.WHITE);
        ctaButton.setPadding(0,0,0,0);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.GRAY);
        drawable.setCornerRadius(15);
        drawable.setStroke(4, Color.BLACK);
        ctaButton.setBackground(drawable);
        ctaButton.setVisibility(View.INVISIBLE);
        ctaButton.setOnClickListener(new CallToActionClickListener(this));
        RelativeLayout.LayoutParams layoutParams2CTA = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2CTA.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2CTA.leftMargin = 100;
        layoutParams2CTA.rightMargin = 100;
        layoutParams2CTA.bottomMargin = 120;
        layoutParams2CTA.height = 150;
        mainLayout.addView(ctaButton, layoutParams2CTA);
        ctaButton.bringToFront();

        statusText.setId(6);
        statusText.setTextSize(14);
        statusText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        statusText.setGravity(Gravity.CENTER);
        statusText.setBackgroundColor(Color.BLACK);
        statusText.setTextColor(Color.WHITE);
        statusText.setPadding(0,0,0,0);
        RelativeLayout.LayoutParams layoutParams2Status = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2Status.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2Status.rightMargin = 0;
        layoutParams2Status.bottomMargin = 0;
        layoutParams2Status.height = 70;
        mainLayout.addView(statusText, layoutParams2Status);
        statusText.bringToFront();

        previousButton.setId(7);
        previousButton.setText("<");
        previousButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        previousButton.setGravity(Gravity.CENTER);
        previousButton.setBackgroundColor(Color.BLACK);
        previousButton.setTextColor(Color.WHITE);
        previousButton.setPadding(0,0,0,0);
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setColor(Color.BLACK);
        drawable2.setCornerRadius(10);
        drawable2.setStroke(8, Color.GRAY);
        previousButton.setBackground(drawable2);
        previousButton.setVisibility(View.INVISIBLE);
        previousButton.setOnClickListener(new PreviousSkinClickListener(this));
        RelativeLayout.LayoutParams layoutParams2Prev = new RelativeLayout.LayoutParams(125, 125);
        layoutParams2Prev.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2Prev.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams2Prev.leftMargin = 25;
        mainLayout.addView(previousButton, layoutParams2Prev);
        previousButton.bringToFront();

        nextButton.setId(8);
        nextButton.setText(">");
        nextButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setBackgroundColor(Color.BLACK);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setPadding(0,0,0,0);
        GradientDrawable drawable3 = new GradientDrawable();
        drawable3.setColor(Color.BLACK);
        drawable3.setCornerRadius(10);
        drawable3.setStroke(8, Color.GRAY);
        nextButton.setBackground(drawable3);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(new NextSkinClickListener(this));
        RelativeLayout.LayoutParams layoutParams2Next = new RelativeLayout.LayoutParams(125, 125);
        layoutParams2Next.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2Next.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams2Next.rightMargin = 25;
        mainLayout.addView(nextButton, layoutParams2Next);
        nextButton.bringToFront();

        actionButton.setId(9);
        actionButton.setText("");
        actionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundColor(Color.GRAY);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setPadding(0,0,0,0);
        GradientDrawable drawable4 = new GradientDrawable();
        drawable4.setColor(Color.GRAY);
        drawable4.setCornerRadius(15);
        drawable4.setStroke(4, Color.BLACK);
        actionButton.setBackground(drawable4);
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(new ActionClickListener(this));
        RelativeLayout.LayoutParams layoutParams2Action = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2Action.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2Action.leftMargin = 100;
        layoutParams2Action.rightMargin = 100;
        layoutParams2Action.bottomMargin = 120;
        layoutParams2Action.height = 150;
        mainLayout.addView(actionButton, layoutParams2Action);
        actionButton.bringToFront();

        // findViewById(11) in onStart depends on this id.
        surfaceView.setId(11);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        lp4.leftMargin = 0;
        lp4.bottomMargin = 0;
        // A 1x1 preview surface exists only so the camera can run a preview for the flash; it is
        // not meant to be seen.
        lp4.height = 1;
        lp4.width = 1;
        mainLayout.addView(surfaceView, lp4);

        setContentView(mainLayout);

        // Measured in KB, the unit BitmapCache sizes use. A 64 MB heap gives 65536 KB, so the
        // cache is 8192 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        bitmapCache = new BitmapCache(this,cacheSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The show's cues are received only while the screen exists.
        showLoader.stopReceiver();
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Leaving the foreground queues a wifi reconnect on the main looper.
            postReconnectTask(appContext);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("onStart called... setting mHolder callback");
        SurfaceView sv = (SurfaceView) findViewById(11);
        SurfaceHolder mHolder = sv.getHolder();
        mHolder.addCallback(this);
        System.out.println("Initialized:" + initialized);
        showLoader.startReceiver();
        // The first start loads content and fetches the fixture list once per process, because
        // initialized is static. Later starts only restore the screen.
        if (!initialized) {
            try {
                loadImageIntoView(new String(getContentServer() + contentPath + accountsPath + accountNumber + "/" + imagesPath + appStartPath + "AppStart.gif"), mainImage);
            } catch (Exception e) {
            }
            new AppStartTask(this).execute(new String[0]);
            System.out.println("StartSlideShow done.");
            new FixtureListTask(this).execute(new String[0]);
            System.out.println("FixturePicker done.");
            initialized = true;
        } else if (!dmxState.busy) {
            updateWaitingText();
            if (slides.size() > 0) {
                startSlideShow();
            } else if (skins.size() > 0) {
                // Step back and then forward so changeSkin(true) shows the same skin again. The
                // toggle is flipped here, but changeSkin resets it to false.
                skinIndex--;
                skinToggled = !skinToggled;
                changeSkin(true);
            } else {
                showWelcome();
            }
            // The picker is shown only when there is a real choice, more than one section, and
            // none has been made.
            if (!setupDone && !sectionPicked && seatingSections.size() > 1) {
                showSectionPicker();
            }
        } else if (!ShowController.lastCommand.equals("")) {
            System.out.println("Re-calling dmx message: " + ShowController.lastCommand);
            dmxState.resetState();
            dmxState.handleMessage(ShowController.lastCommand);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        try {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(logTag, "Action was DOWN");
                    // Each press toggles the current skin; the other actions are consumed and do
                    // nothing.
                    performSkinAction();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    Log.d(logTag, "Action was MOVE");
                    return true;
                case MotionEvent.ACTION_UP:
                    Log.d(logTag, "Action was UP");
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    Log.d(logTag, "Action was CANCEL");
                    return true;
                case MotionEvent.ACTION_OUTSIDE:
                    Log.d(logTag, "Movement occurred outside bounds of current screen element");
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        } catch (Exception ee) {
            return false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holderValue) {
        System.out.println("surfaceCreated called...");
        if (camera == null)
        {
            PackageManager pm = getPackageManager();
            // Devices without a flash never open the camera.
            if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                System.out.println("NO FLASH AVAILABLE!!!");
                return;
            }
            System.out.println("Preparing Camera...");
            try {
                camera = Camera.open();
            } catch (RuntimeException ex) {
                return;
            }
            try {
                // A dummy texture lets the preview start, which some devices need before the flash
                // mode takes effect. The real surface is then set below.
                SurfaceTexture texture = new SurfaceTexture(0);
                camera.setPreviewTexture(texture);
                System.out.println("Preview Texture set...");
            }  catch (Exception ex) {

            }
            camParam = camera.getParameters();
            try {
                camera.setPreviewDisplay(holderValue);
                camera.startPreview();
            } catch (Exception ex) {
                // If the preview cannot start, the camera is released so the next surfaceCreated
                // can try again.
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holderValue) {
        System.out.println("surfaceDestroyed called...");
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
