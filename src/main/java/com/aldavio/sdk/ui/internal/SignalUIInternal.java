package com.aldavio.sdk.ui.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalActivationClient;
import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.SignalIntent;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.SignalUIActivityClient;
import com.aldavio.sdk.ui.SignalUIClient;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;
import com.aldavio.sdk.ui.views.SignalProximityCardDialog;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalUIInternal extends SignalUI implements SignalActivationClient
{
    private static final String TAG                                         = "SonicUIInternal";
    private static final String DRAWABLE_NOTIFICATION_ICON                  = "signal_notification_icon";
    private static final int NOTIFICATION_ID                                = 12345678;

    private static SignalUIInternal gInstance = null;

    private Activity                mCardActivity                           = null;
    private Context                 mContext                                = null;
    private SharedPreferences       mPrefs                                  = null;
    private SignalResources         mResources                              = null;
    private SignalUIClient          mClient                                 = null;
    private SignalActivation        activeCardContent                       = null;
    private SignalActivation        autoEngageContent                       = null;
    private boolean                 mInitialized                            = false;
    private boolean                 isExpanded                              = false;
    private boolean                 isCardOpen                              = false;
    private Intent                  mIntent                                 = null;
    private SignalProximityCardDialog mCardDialog                           = null;

    protected SignalUIInternal()
    {

    }

    /**
     * Any value other than "true", ignoring case, parses to false; the default applies only when
     * the field is absent.
     */
    private boolean getFieldValue(SignalActivation activation, String key, boolean defaultVal)
    {
        if (activation.getField (key) != null)
        {
            return Boolean.parseBoolean(activation.getField(key));
        }
        else
        {
            return defaultVal;
        }
    }

    public static final SignalUIInternal getInternal()
    {
        if(gInstance == null)
        {
            synchronized(SignalUIInternal.class)
            {
                if(gInstance == null)
                {
                    gInstance = new SignalUIInternal();
                }
            }
        }
        return gInstance;
    }

    /**
     * Only intents tagged as coming from this SDK are handled, and an intent equal to the last
     * handled one is skipped so a resumed activity does not show the same card twice.
     */
    private void processIntent(Intent intent)
    {
        if(isSignalDelayedIntent(intent) || isSignalRemoteIntent(intent))
        {
            if(!intent.equals(mIntent))
            {
                //Parse the activation
                final SignalActivation activation = intentToSignalActivation(intent);
                if(activation.getContentType() != null &&
                        ("CARD_CONTENT".equals(activation.getContentType()) ||
                         "CUSTOM".equals(activation.getContentType())))
                {
                    //Store the intent
                    mIntent = intent;

                    // Remote intents report activation and download content first, and the card is
                    // shown only from the download callback; delayed intents show at once.
                    if(isSignalRemoteIntent(intent))
                    {
                        //Notify SignalInternal that the content has been activated
                        SignalInternal.getInternal().activatedContent(activation);

                        if("CARD_CONTENT".equals(activation.getContentType()))
                        {
                            //Download the content and show the card once the download completes
                            SignalCache.OperationCallback activatedCallback = new SignalCache.OperationCallback()
                            {
                                @Override
                                public void operationComplete()
                                {
                                    // The check runs again after the download because card state
                                    // may have changed while it was in flight.
                                    if(canActivateContent(Signal.get(), activation))
                                    {
                                        showCardContent(activation);
                                    }

                                }
                            };
                            SignalCacheInternal.getInternal().downloadContent(activation.getContentType(),
                                    SignalActivationRule.parseFieldsDictionary(activation.getFieldsString()), null, activatedCallback);
                        }
                    }
                    else
                    {
                        if("CARD_CONTENT".equals(activation.getContentType()))
                        {
                            //Check to ensure the client can activate this content
                            if(canActivateContent(Signal.get(), activation))
                            {
                                showCardContent(activation);
                            }
                        }
                    }


                }
            }
        }
    }

    /**
     * A false from the client or from the current activity vetoes; null from either means no
     * objection.
     */
    @Override
    public Boolean
    canActivateContent(Signal sonic, SignalActivation content)
    {
        //Invoke the client
        if(mClient != null)
        {
            Boolean result = mClient.canActivateContent(content);
            if(result != null && !result.booleanValue())
            {
                return false;
            }
        }

        //Invoke the activity delegate if the activity implements SignalUIActivityClient
        if(Signal.get().getActivity() != null &&
           Signal.get().getActivity() instanceof SignalUIActivityClient)
        {
            Boolean result = ((SignalUIActivityClient)Signal.get().getActivity()).
                                canActivate(this, content);
            if(result != null && !result.booleanValue())
            {
                return false;
            }
        }

        //Cards are special in that we can't show multiple cards at the same time.
        if("CARD_CONTENT".equals(content.getContentType()))
        {
            //If we are expanding a Card we can't show the new one
            if (isExpanded) { return false; }

            //If there is no current card the new one can be shown
            if (activeCardContent == null) { return true;  }

            //If the new card has the same content id as the old one do not show it
            if (activeCardContent.getContentId() == content.getContentId()) { return false; }

            // Reached only with a card already active; a new card replaces it only when the active
            // card's OVERWRITE field is true.
            JSONObject currentFields = activeCardContent.getFieldsDictionary();
            JSONObject fields        = null;

            //If there is a card open we will not allow a new card unless the overwrite key is true on the ACTIVE card
            if ((activeCardContent != null && !currentFields.optBoolean("OVERWRITE")))
            {
                return false;
            }

            //Check to see if the new content has an image and if it is downloaded. If not begin downloading the image and prevent the content from showing until it is ready.
            fields = content.getFieldsDictionary();
            // getString throws when PICTURE or URL is absent, which exits the try and allows the
            // card; when present but not cached, a download starts and this request is refused so
            // a later one can show it.
            try
            {
                String pictureUrl = fields.getString("PICTURE");
                if(pictureUrl != null)
                {
                    if(!SignalCacheInternal.getInternal().cacheFileExists(pictureUrl))
                    {
                        SignalCacheInternal.getInternal().getCacheFile(pictureUrl, null);
                        return false;
                    }
                }

                //Check for a URL as well
                String url = fields.getString("URL");
                if(url != null)
                {
                    if(!SignalCacheInternal.getInternal().cacheFileExists(url))
                    {
                        SignalCacheInternal.getInternal().getCacheFile(url, null);
                        return false;
                    }
                }
            } catch (JSONException e) {}

            //Default to allowing the request
            return true;
        }
        return true;
    }

    /**
     * The icon falls back from the client's id, then the drawable named by
     * DRAWABLE_NOTIFICATION_ICON, then the system info icon, so the id passed to the builder is
     * never 0.
     */
    public void createNotification(SignalActivation activation)
    {
        //Display the notification
        String notificationText = activation.getField("NOTIFICATION_TEXT");

        //Determine a suitable icon
        int notificationIconId = 0x0;

        //If there is a client see if they supply the notification id
        if(SignalUI.get().getClient() != null)
        {
            notificationIconId = SignalUI.get().getClient().getNotificationIconResourceId();
        }

        if(notificationIconId == 0x0) //The client has not returned an icon id
        {
            SignalResources resources = getInternal().getResources();
            if (resources != null)
            {
                notificationIconId = resources.getResourceDrawable(DRAWABLE_NOTIFICATION_ICON);
            }
                
            else
            {
                // With no resources loaded the system icon is used directly.
                notificationIconId = android.R.drawable.ic_dialog_info;
            }



            //If we can't locate the resource drawable, reset the id
            if (notificationIconId <= 0)
            {
                notificationIconId = 0;
            }
        }

        if(notificationIconId == 0x0)
        {
            notificationIconId = android.R.drawable.ic_dialog_info;
            Log.e(TAG, "notification icon would be 0, did you fail to provide a drawable? Using android's ic_dialog_info");
        }

        //Create the notification id
        int notificationId = NOTIFICATION_ID;

        //If the notification is a delayed activation we don't want to replace the notification every time so create a unique id using the time of day, which is the only non-constant var in a delayed notification.
        if(activation.isDelayed()) { notificationId = (int) System.currentTimeMillis(); }

        // Only package, action and component are copied from the launch intent; the extras below
        // let processIntent rebuild the activation when the app is opened from the notification.
        Intent launchIntent = new Intent();
        Intent restartIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
        if(restartIntent != null)
        {
            launchIntent.setPackage(restartIntent.getPackage());
            launchIntent.setAction(restartIntent.getAction());
            launchIntent.setComponent(restartIntent.getComponent());
        }
        launchIntent.putExtra("notificationSource", "Signal360");
        launchIntent.putExtra("activationId", String.valueOf(activation.getId()));
        launchIntent.putExtra("contentId", String.valueOf(activation.getContentId()));
        launchIntent.putExtra("contentType", activation.getContentType());
        launchIntent.putExtra("fields", activation.getFieldsString());
        launchIntent.putExtra("delayed", String.valueOf(activation.isDelayed()));

        //Allow the client to customize the notification intent if desired
        Intent intent = launchIntent;
        if(mClient != null)
        {
            Intent customIntent = mClient.decorateNotificationIntent(launchIntent);
            if(customIntent != null) { intent = customIntent; }
        }

        //Pass the launch intent to the notification
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(notificationIconId)
                .setContentTitle(notificationText)
                .setContentIntent(pendingIntent)
                .build();

        //Allow the client to customize the Notification if desired
        Notification finalNotification = notification;
        if(mClient != null)
        {
            Notification customNotification = mClient.decorateNotification(notification);
            if(customNotification != null) { finalNotification = customNotification; }
        }

        // A non-delayed notification is cancelled before it is posted again under the shared id.
        if (!activation.isDelayed())
        {
            nm.cancel(notificationId);
        }

        nm.notify(notificationId, finalNotification);
    }

    /**
     * State is copied before clearing so the client receives the card that closed and whether it
     * was expanded.
     */
    public void didCloseCard()
    {
        SignalActivation cardContent = activeCardContent;
        boolean expanded = isExpanded;

        //Clear tracker vars
        activeCardContent = null;
        mCardDialog  = null;
        mCardActivity = null;
        isCardOpen   = false;
        isExpanded   = false;

        if (SignalUI.get().getClient() != null)
        {
            SignalUI.get().getClient().didCloseSplashCard(cardContent, expanded);
        }
    }

    public void didExpandCard()
    {
        isExpanded = true;
    }

    /**
     * Delayed cards are scheduled and skip the immediate notification; a notification is posted
     * only while the app is not in the foreground and the text is non-empty.
     */
    public void didReceiveActivations(List<SignalActivation> activations)
    {
        //Iterate through the new activations to determine what to show
        for(SignalActivation activation : activations)
        {
            boolean shouldNotify = true;
            if("CARD_CONTENT".equals(activation.getContentType()))
            {
                //If we are showing a delayed activation, setup the alarm manager to notify it
                if(activation.isDelayed())
                {
                    scheduleNotification(activation);
                    shouldNotify = false;
                }
                else
                {
                    //This activation is a card that we can show immediately
                    showCardContent(activation);
                }
            }
            else if ("URL_CONTENT".equals(activation.getContentType()))
            {
                //If a URL activation should be auto-engaged, process that here
                if (activation.getFieldsDictionary().optBoolean("AUTO_ENGAGE"))
                {
                    //Engage this activation
                    showContent(Signal.get().getActivity(), activation);

                    //If there is no activity the show will be delayed until the new
                    //activity connects at which time the autoEngage activation will be
                    //shown automatically
                    if (Signal.get().getActivity() == null)
                    {
                        autoEngageContent  = activation;
                    }
                }
            }

            //Display the notification
            String notificationText = activation.getField("NOTIFICATION_TEXT");
            if(shouldNotify && notificationText != null && notificationText.length() > 0 && !SignalInternal.getInternal().isForeground())
            {
                createNotification(activation);
            }
        }
    }

    public Activity getActivity()
    {
        //Pass back the current activity
        return Signal.get().getActivity();
    }

    @Override
    public SignalUIClient getClient()
    {
        return mClient;
    }

    public Context getContext()
    {
        return Signal.get().getContext();
    }

    /**
     * Created lazily under a double-checked lock; getContext must be non-null by the first call.
     */
    public SharedPreferences getPreferences()
    {
        if(mPrefs == null)
        {
            synchronized(this)
            {
                if(mPrefs == null)
                {
                    mPrefs = getContext().getSharedPreferences(getContext().getPackageName() + ".sonic.prefs.ui", Context.MODE_PRIVATE);
                }
            }
        }
        return mPrefs;
    }

    public SignalResources getResources()
    {
        return mResources;
    }

    /**
     * Re-initializes when the context, client or resource class differs; a call with the same
     * values, or with the activity whose application context is stored, is a no-op.
     */
    @Override
    public synchronized boolean initialize(Context context, SignalUIClient client, Class<?> appClass)
    {
        //If we are already initialized and the properties were not updated we are good to go
        if(mContext == null || !(mContext.equals(context) || mContext.equals(context.getApplicationContext())) || mClient == null || !mClient.equals(client) || mResources == null || !mResources.getResourceClazz().equals(appClass))
        {
            //Ensure the context is valid
            if(context == null)
            {
                Log.w(TAG, "Signal UI initialize was called with a null context");
                return false;
            }

            //Load the client's resource references
            mResources = new SignalResources(appClass);

            //Ensure the context is the application context
            if(context instanceof Activity)
            {
                // An application context is stored so no activity is kept alive by this singleton.
                mContext = context.getApplicationContext();
            }
            else
            {
                mContext = context;
            }

            //Store the new client
            mClient = client;

            //Store the resource class name for orphaned instances
            SharedPreferences.Editor prefsEditor = getPreferences().edit();
            // The resource class name is saved so initializeOrphaned can rebuild resources after
            // the process restarts without initialize being called.
            prefsEditor.putString("sonic.client.resourceClass", appClass.getName());
            prefsEditor.commit();

            //Register the activation client
            Signal.get().setActivationClient(this);

            //Mark the instance as initialized
            mInitialized = true;
        }
        return true;
    }

    /**
     * With no saved class name, Class.forName fails and resources stay unset; the exception is
     * only printed.
     */
    public void initializeOrphaned(Context context)
    {
        //Ensure the context is the application context
        if(context instanceof Activity)
        {
            mContext = context.getApplicationContext();
        }
        else
        {
            mContext = context;
        }

        try
        {
            //Read the name of the resource class from the preferences
            String resourceClassName = getPreferences().getString("sonic.client.resourceClass", null);
            mResources = new SignalResources(Class.forName(resourceClassName));
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    @Override
    public SignalActivation intentToSignalActivation(Intent intent)
    {
        //Get the contentType
        String contentType = intent.getStringExtra("contentType");

        //Get the activation ID
        String tmpActivationId = intent.getStringExtra("activationId");
        // Missing ids become -1; a non-numeric value throws NumberFormatException.
        int activationId = Integer.valueOf(tmpActivationId == null ? "-1" : tmpActivationId);

        //Get the content ID
        String tmpContentId = intent.getStringExtra("contentId");
        long contentId = Long.valueOf(tmpContentId == null ? "-1" : tmpContentId);

        //Get the json fields dictionary
        String fieldsDictionaryString = intent.getStringExtra("fields");

        //Calculate a start and end date
        long startDate = System.currentTimeMillis();
        long endDate = startDate;

        //Create a program id -1 and parent program id of -1
        long programId = -1;
        long programParentId = -1;

        //Create the activation object
        SignalActivation activation = new SignalActivation();
        activation.setId(activationId);
        activation.setContentId(contentId);
        activation.setFieldsString(fieldsDictionaryString);
        activation.setContentType(contentType);
        activation.setStartDate(startDate);
        activation.setEndDate(endDate);
        activation.setProgramId(programId);
        activation.setProgramParentId(programParentId);

        return activation;
    }

    public boolean isSignalDelayedIntent(Intent intent)
    {
        boolean isDelayed = false;
        if(isSignalIntent(intent))
        {
            String intentKey    = "delayed";
            String delayed      = intent.getStringExtra(intentKey);
            if(delayed != null)
            {
                isDelayed = delayed.equals("true");
            }
        }
        return isDelayed;
    }

    public boolean isSignalIntent(Intent intent)
    {
        return ( intent.getStringExtra("notificationSource") != null && intent.getStringExtra("notificationSource").equals("Signal360"));
    }

    public boolean isSignalRemoteIntent(Intent intent)
    {
        boolean isRemote = false;
        if(isSignalIntent(intent))
        {
            String intentKey    = "remote";
            String remote       = intent.getStringExtra(intentKey);
            if(remote != null)
            {
                isRemote = remote.equals("true");
            }
        }
        return isRemote;
    }

    @Override
    public void onActivityPause(Signal signal, Activity activity)
    {

    }

    @Override
    public void onActivityResume(Signal signal, Activity activity)
    {
        //Cancel any open notification
        if(getContext() != null)
        {
            NotificationManager mgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(NOTIFICATION_ID);
        }

        //Show any queued card content
        if(activeCardContent != null)
        {
            showCardContent(activeCardContent);
        }

        //Process any intent
        processIntent(activity.getIntent());

        //If there is a URL content that should be auto-engaged, send it here
        if (autoEngageContent != null)
        {
            showContent(Signal.get().getActivity(), autoEngageContent);
            autoEngageContent = null;
        }
    }

    /**
     * DELAY is read in seconds; a missing key returns without scheduling, but a non-numeric value
     * throws NumberFormatException out of this method.
     */
    public void scheduleNotification(SignalActivation activation)
    {
        Long seconds = 0l;
        try
        {
            seconds = Long.valueOf(activation.getFieldsDictionary().getString("DELAY"));
        }
        catch(JSONException e)
        {
            //We don't have what we need to schedule the notification
            return;
        }

        Calendar cal        = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, seconds.intValue());

        AlarmManager        mgr = (AlarmManager)                        getContext().getSystemService(getContext().ALARM_SERVICE);
        PendingIntent       pi  = null;

        //Schedule the notification
        int requestCode = (int) System.currentTimeMillis();
        SignalIntent intent = SignalIntent.createDelayedActivationIntent(getContext(), activation);
        pi = PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    /**
     * The call is ignored when the same content id is already open on the same activity or a card
     * is expanded.
     */
    public void showCardContent(SignalActivation activation)
    {
        if("CARD_CONTENT".equals(activation.getContentType()))
        {
            //Get the current activity
            Activity ctx = Signal.get().getActivity();

            //Check the state of the proposed content and the current state
            if ((isCardOpen                          &&
                (activeCardContent != null)          &&
                 activation.getContentId() == activeCardContent.getContentId() &&
                 mCardActivity!= null &&  mCardActivity.equals(ctx)))
            {
                //The card we are requesting to show is the same and already showing
                return;
            }

            //If the card is being expanded do not allow it to change
            if (isExpanded) { return; }

            //Mark a card as open
            isCardOpen = true;

            //Invoke the splash card decorate callback if the client is available and returns overrides
            if(mClient != null)
            {
                JSONObject overrides = mClient.decorateCard(activation.getFieldsDictionary());
                if(overrides != null)
                {
                    // Client overrides replace the whole fields dictionary, not just the keys they
                    // contain.
                    activation.setFieldsDictionary(overrides);
                }
            }

            //Store the activation as the active card content
            activeCardContent = activation;

            //If we are changing the content dismiss the current proximity card
            if (mCardDialog != null && mCardActivity != null && mCardActivity.equals(ctx))
            {
                mCardDialog.dismiss();
                mCardDialog = null;
            }

            if (ctx != null)
            {
                //Store the current activity as the mCardActivity
                mCardActivity = ctx;

                //Display a new splash card
                mCardDialog = new SignalProximityCardDialog(ctx, activation);
            }
            else
            {
                //Set the stored activity to null
                mCardActivity = null;

                //Clear the active card dialog
                mCardDialog = null;
            }
        }
    }

    @Override
    public void showContent(Context context, SignalActivation content)
    {

        //Create an intent to show the URL if there is an activity
        if (context != null && "URL_CONTENT".equals(content.getContentType()))
        {
            String urlString = content.getField("URL");
            Uri uri = Uri.parse(urlString);

            //Determine if the URL is external or local
            boolean isExternal = (uri.getScheme() != null && !uri.getScheme().toLowerCase().equals("http") && !uri.getScheme().toLowerCase().equals("https"));

            //Mark the URL as engaged
            Signal.get().engagedContent( content);

            Intent intent;
            if(isExternal)
            {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                context.startActivity(intent);
            }
            else
            {
                //NOTE: the default action for this UI SDK is to use the SignalContentWebViewActivity as the
                // default way to display WebContent.

                intent = new SignalIntent(context, SignalContentWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.aldavio.sdk.EXTRA_CONTENT", content);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void showContentNavigator(Context context)
    {
        Intent intent = new Intent(context, SignalContentNavigatorActivity.class);
        context.startActivity(intent);
    }
}
