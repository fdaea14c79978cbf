/*
 * Shows an invite dialog that lists the configured share services. Picking one either sends the
 * invite, when the matching isLoggedIn preference is set, or hands the same dialog click to
 * OnSocialClickListener under RequestCodes.INVITE. Invites for facebook go through the Facebook
 * SDK app-invite dialog, whose CallbackManager is handed to the host activity. Any other service
 * opens TwitterFriendsInviteListActivity with the service name as accountType.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.user.TwitterFriendsInviteListActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

import net.manageapps.app_95125.R;

public class OnFriendsInviteClickListener extends MoroActionListener {

    private static final int DIALOG_INVITE = 1;

    private DialogOptionsListAdapter optionsListAdapter;
    private OnSocialClickListener onSocialClickListener;

    public OnFriendsInviteClickListener(Activity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        if (!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, 0, 215132);
        }
        else {
            createDialog(DIALOG_INVITE).show();
        }
    }

    public Dialog createDialog(int id) {
        Dialog dialog = null;
        // The adapter and the social listener are rebuilt on every call, so the option list
        // reflects the current share-service config and both objects share one adapter.
        optionsListAdapter = new DialogOptionsListAdapter(activity);
        onSocialClickListener = new OnSocialClickListener(activity, optionsListAdapter, RequestCodes.INVITE);

        List<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
        for (String option : ConfigManager.get().getShareServices()) {
            // Icons are looked up by the lower-cased service name, while the caption keeps the
            // config's spelling.
            options.add(optionsListAdapter.new OptionItem(option, MenuHelper.getSocialIconResId(option.toLowerCase())));
        }
        optionsListAdapter.setItems(options);

        switch (id) {
            case DIALOG_INVITE:
                // A checked index of -1 shows the list with nothing preselected.
                dialog = new AlertDialog.Builder(activity).setTitle(R.string.invite)
                        .setSingleChoiceItems(optionsListAdapter, -1, new OnInviteOptionClickListener()).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            default:
                break;
        }
        // Null for any id other than DIALOG_INVITE, which is the only id execute() passes.
        return dialog;
    }

    private class OnInviteOptionClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The click index maps straight to the adapter position, so the options must not be
            // reordered after the dialog is built.
            DialogOptionsListAdapter.OptionItem option = (DialogOptionsListAdapter.OptionItem)optionsListAdapter.getItem(which);
            String service = option.caption.toLowerCase();

            boolean isLoggedIn = false;

            // Only facebook and twitter can count as logged in; any other service always goes to
            // the social listener.
            if ("facebook".equalsIgnoreCase(service) && prefMan.getBoolean("isLoggedInFacebook")) {
                isLoggedIn = true;
            }
            else if ("twitter".equalsIgnoreCase(service) && prefMan.getBoolean("isLoggedInTwitter")) {
                isLoggedIn = true;
            }

            if (isLoggedIn) {
                invite(option.caption.toLowerCase());
            }
            else {
                // Passes the same dialog and index on to the social listener, which was built with
                // this same adapter.
                onSocialClickListener.onClick(dialog, which);
            }

            // The dialog is dismissed after either branch, including when the social listener has
            // already acted.
            dialog.dismiss();
        }

    }

    /**
     * Any service name other than exactly facebook in lower case takes the second branch.
     */
    public void invite(String service) {
        if (service.equals("facebook")) {
            inviteThroughFacebook();
        }
        else {
            Intent intent = new Intent(App.get(), TwitterFriendsInviteListActivity.class);
            intent.putExtra("accountType", service);
            activity.startActivity(intent);
        }
    }

    /**
     * The host activity implements this to receive the CallbackManager; the Facebook SDK delivers
     * dialog results through CallbackManager.onActivityResult.
     */
    public interface FacebookInviteInterface {
        void setFacebookInviteCallbackManger(CallbackManager callbackManager);
    }

    public void inviteThroughFacebook() {
        String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
        // When the K_FACEBOOK data row exists, its configured app link URL replaces the built-in
        // default.
        DataRow facebookData = ConfigManager.get().getData(R.string.K_FACEBOOK);
        if (facebookData != null) {
            appLinkUrl = facebookData.getValue(R.string.K_FACEBOOK_APP_LINK_URL);
        }
        // When the dialog cannot be shown, nothing happens and no toast appears.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
            CallbackManager callbackManager = CallbackManager.Factory.create();
            appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    MoroToast.makeText(activity.getString(R.string.additions_invite_success), 0);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException exception) {
                    MoroToast.makeText(activity.getString(R.string.error_try_again), 0);
                }
            });
            // Without the interface the callback manager cannot be handed over, so an error toast
            // is shown instead of the dialog.
            if (!(activity instanceof FacebookInviteInterface)) {
                MoroToast.makeText(activity.getString(R.string.error_try_again), 0);
            } else {
                if (activity instanceof FacebookInviteInterface) {
                    ((FacebookInviteInterface) activity).setFacebookInviteCallbackManger(callbackManager);
                }
                AppInviteDialog.show(activity, content);
            }
        }
    }
}
