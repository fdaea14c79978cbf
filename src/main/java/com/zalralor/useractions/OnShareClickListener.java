/*
 * Lets the user share content to the networks the configuration lists. execute and
 * executeNativeShare record a share event when a screen is set, then share either sends the user
 * to the age gate or shows a list of share services. Picking Facebook leads to shareViaFacebook,
 * which starts a login or opens a link post. Picking Twitter either hands the content to
 * TwitterHelper or opens the Twitter composer with the active session. The title, body, image
 * path, url and bitmap come from the setters or from the Glide listener and must be set before the
 * user picks a network. As a media scanner client, onScanCompleted closes the connection and the
 * loading dialog.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.ArrayList;

import net.manageapps.app_95125.R;

public class OnShareClickListener extends MoroActionListener implements MediaScannerConnection.MediaScannerConnectionClient {

    public static final String TAG = OnShareClickListener.class.getName();

    private GAScreen gaScreen;
    private String globalImagePath;
    private MediaScannerConnection mediaScannerConnection;
    private ProgressDialog loadingDialog;
    private String shareTitle;
    private String messageBody;
    /**
     * Starts as an empty string; an empty value makes shareViaFacebook fall back to the configured
     * share link.
     */
    private String shareUrl = "";

    /**
     * Stays null until a bitmap is set or an image load completes; it is passed to TwitterHelper
     * as it is.
     */
    private Bitmap shareBitmap;

    private RequestListener shareImageRequestListener = new RequestListener<String, Bitmap>() {

        @Override
        public boolean onResourceReady(Bitmap resource, String model,
                                       Target<Bitmap> target, boolean isFromMemoryCache,
                                       boolean isFirstResource) {
            // Keeps the loaded bitmap for Twitter sharing; returning false lets Glide go on to
            // deliver the image to its target as usual.
            shareBitmap = resource;
            return false;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide; shareBitmap keeps its earlier
            // value.
            return false;
        }
    };

    public OnShareClickListener(Activity inActivity, String postId, String shareEventType, GAScreen screen) {
        super(inActivity);
        init(shareEventType, screen);
    }

    private void init(String shareEventType, GAScreen screen) {
        // The connection is built with the application context but not connected here;
        // onScanCompleted disconnects it after a scan.
        mediaScannerConnection = new MediaScannerConnection(App.get(), this);
        this.gaScreen = screen;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /**
     * The message becomes the share title, not the body; then the share flow runs like execute,
     * but no share event is tracked.
     */
    public void shareComment(String message){
        this.shareTitle = message;
        share(false);
    }

    @Override
    public void execute() {
        if (gaScreen != null) {
            GATrackingHelper.trackShare(gaScreen);
        }
        share(false);
    }

    public void executeNativeShare() {
        if (gaScreen != null) {
            GATrackingHelper.trackShare(gaScreen);
        }
        share(true);
    }

    /**
     * isTwitterNative only changes the Twitter branch; when sharing is disabled in the
     * configuration, this call does nothing.
     */
    private void share(final boolean isTwitterNative) {
        if (ConfigManager.get().isSharingFeatureEnabled()) {
            // If the "age_gate" preference is missing or empty, the age gate opens instead, and
            // this call does not show the share list.
            if (Utils.isEmpty(prefMan.getString("age_gate"))) {
                ageGate();
            } else {
                DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(activity);
                final ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
                // One option per configured service, in configuration order, with its icon looked
                // up by the lowercased name.
                for (String network : ConfigManager.get().getShareServices()) {
                    options.add(optionsListAdapter.new OptionItem(network, MenuHelper.getSocialIconResId(network.toLowerCase())));
                }

                optionsListAdapter.setItems(options);
                AlertDialog chooseDialog = new AlertDialog.Builder(activity).
                        setTitle(R.string.share)
                        .setSingleChoiceItems(optionsListAdapter, -1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int choice) {

                                        // Captions are compared case-insensitively, so "Facebook"
                                        // or "FACEBOOK" both match; any other caption does nothing
                                        // but close the dialog.
                                        if (options.get(choice).caption.toLowerCase().equals("facebook".toLowerCase())) {
                                            shareViaFacebook();
                                        } else if (options.get(choice).caption.toLowerCase().equals("twitter".toLowerCase())) {
                                            if (!isTwitterNative) {
                                                TwitterHelper.share(activity, messageBody, shareTitle, shareBitmap, shareUrl);
                                            } else {
                                                TwitterSession session =
                                                        TwitterCore.getInstance().getSessionManager().getActiveSession();

                                                // With no active session, only the login starts; the
                                                // composer is not opened, so the user has to share
                                                // again.
                                                if (session == null) {
                                                    TwitterHelper.loginTwitter(activity);
                                                } else {
                                                    Intent intent = new ComposerActivity.Builder(activity)
                                                            .session(session)
                                                            .text(messageBody + " " + shareUrl)
                                                            .createIntent();
                                                    activity.startActivity(intent);
                                                }
                                            }
                                        }
                                        // The chooser closes after any choice, including those
                                        // that only start a login.
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                chooseDialog.show();
            }
        }
    }

    /**
     * A user not logged in to Facebook inside a BaseSocialActivity is sent to login, and no share
     * happens on this call.
     */
    public void shareViaFacebook() {

        // If the activity is not a BaseSocialActivity, the login step is skipped. The share dialog
        // then opens without a result callback.
        if (!prefMan.getBoolean("isLoggedInFacebook") && activity instanceof BaseSocialActivity) {
            ((BaseSocialActivity) activity).performFbLogin();
        } else {

            // If the dialog cannot show link content, the method returns without any message to
            // the user.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentTitle(shareTitle);
                // The image and description are added only when they are non-empty; the title is
                // always set, even if null.
                if (!Utils.isEmpty(globalImagePath)) {
                    builder.setImageUrl(Uri.parse(globalImagePath));
                }
                if (!Utils.isEmpty(messageBody)) {
                    builder.setContentDescription(messageBody);
                }

                if (!Utils.isEmpty(shareUrl))
                    builder.setContentUrl(Uri.parse(shareUrl));
                else {
                    String defaultUrl = ConfigManager.get().getSocialShareLink();
                    builder.setContentUrl(Uri.parse(defaultUrl));
                }

                ShareDialog shareDialog = new ShareDialog(activity);
                // A result callback is registered only inside a BaseSocialActivity; only success
                // is reported, while cancel and error are ignored.
                if (activity instanceof BaseSocialActivity) {
                CallbackManager facebookShareCallbackManager = ((BaseSocialActivity) activity).getCallbackManager();
                shareDialog.registerCallback(facebookShareCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        ((BaseSocialActivity) activity).onShareSuccess();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
                }
                shareDialog.show(builder.build());
            }
        }
    }

    private void ageGate() {
        // The age gate's result returns to the activity under the request code
        // RequestCodes.AGE_GATE.
        Intent intent = new Intent(activity, AgeGateActivity.class);
        intent.putExtra("resultCode", 7);
        activity.startActivityForResult(intent, RequestCodes.AGE_GATE);
    }

    /**
     * The null check and the reset make repeated calls harmless.
     */
    private void destroyLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * UI work is posted to the handler, so it does not run on the calling thread.
     */
    private void saveImageFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                destroyLoadingDialog();
                toast(R.string.error_try_again);
            }
        });
    }

    private void toast(int errorMessageResId) {
        MoroToast.makeText(errorMessageResId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onMediaScannerConnected() {
        // nothing
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The connection is closed after one completed scan.
        mediaScannerConnection.disconnect();
        destroyLoadingDialog();
        // A null Uri means the scan produced no media entry, and it is reported as a failure.
        if (uri == null) {
            saveImageFailed();
        }
    }

    /**
     * Empty or null arguments leave the earlier value, so this cannot clear a field; for example,
     * ("T", "", null, "u") changes only the title and url.
     */
    public void setShareValues(String title, String body, String imagePath, String url) {
        if (!Utils.isEmpty(title))
            this.shareTitle = title;
        if (!Utils.isEmpty(body))
            this.messageBody = body;
        if (!Utils.isEmpty(imagePath))
            this.globalImagePath = imagePath;
        if (!Utils.isEmpty(url))
            this.shareUrl = url;
    }

    /**
     * Passed to Glide image loads so that the loaded bitmap ends up in shareBitmap.
     */
    public RequestListener getShareImageRequestListener() {
        return shareImageRequestListener;
    }

    public void setShareBitmap(Bitmap bitmap) {
        this.shareBitmap = bitmap;
    }
}
