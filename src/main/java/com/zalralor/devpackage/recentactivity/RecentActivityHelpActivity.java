/*
 * Info screen for recent activity with help boxes for login, invites and check-ins, plus profile
 * and invite buttons and a share section. The check-in box is shown only when check-in services
 * are configured. Share and invite clicks are delegated to OnShareClickListener and
 * OnFriendsInviteClickListener. onActivityResult routes results to the Facebook invite callback
 * manager, to TwitterHelper, or for RequestCodes.INVITE hands the chosen account type back to
 * inviteClickListener.
 */
package com.zalralor.devpackage.recentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFriendsInviteClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.ShareSection;

public class RecentActivityHelpActivity extends BaseSocialActivity implements OnFriendsInviteClickListener.FacebookInviteInterface {
    public final static String TAG = RecentActivityHelpActivity.class.getName();

    private OnShareClickListener shareClickListener;
    private OnFriendsInviteClickListener inviteClickListener;
    /**
     * Null until the invite listener hands one over through setFacebookInviteCallbackManger. While
     * it is null, invite results skip the Facebook branch and fall through to the other branches.
     */
    private CallbackManager facebookInviteCallbackManager = null;

    @Override
    public String getController() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_activity_help);
        GATrackingHelper.trackScreen(GAScreen.ACTIVITY_INFO);
        configToolBar(getString(R.string.info_label));

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        ViewBuilder.helpHeaderSectionTitle(findViewById(R.id.use_app_header), R.string.use_this_app, false);
        ViewBuilder.helpHeaderSectionTitle(findViewById(R.id.share_app_header), R.string.share_app, true);

        createLoginBox();
        createInviteBox();
        Button myProfileBtn = (Button) findViewById(R.id.my_profile_button);
        ViewBuilder.multipleButtonStyle(myProfileBtn);
        myProfileBtn.setOnClickListener(viewProfile);

        Button inviteBtn = (Button) findViewById(R.id.invite_button);
        ViewBuilder.multipleButtonStyle(inviteBtn);
        inviteBtn.setOnClickListener(inviteFriends);

        // The check-in box is filled only when at least one check-in service is configured;
        // otherwise its container is hidden.
        if(confMan.getCheckinServices().size() > 0) {
            createCheckinBox();
        } else {
            findViewById(R.id.checkin_container).setVisibility(View.GONE);
        }

        ShareSection section = (ShareSection) findViewById(R.id.share_app_section);
        section.init(shareRunnable);

        // Creating this after the share section is wired is enough, because shareRunnable reads
        // the field only when clicked.
        shareClickListener = new OnShareClickListener(this, confMan.getAppId(), "item",
                                                      GAScreen.ACTIVITY_INFO);
        shareClickListener.setShareTitle(confMan.getAppName());

        // The activity is passed as the FacebookInviteInterface, so the listener can return a
        // CallbackManager through setFacebookInviteCallbackManger.
        inviteClickListener = new OnFriendsInviteClickListener(this);
    }

    private void createLoginBox() {
        ViewBuilder.helpContentBox(findViewById(R.id.login_container), R.string.ic_man,
                                   getString(R.string.activity_help_login_text));
    }

    private void createInviteBox() {
        ViewBuilder.helpContentBox(findViewById(R.id.invite_container), R.string.ic_man_plus,
                                   getString(R.string.activity_help_invite_text));
    }

    private void createCheckinBox() {
        ViewBuilder.helpContentBox(findViewById(R.id.checkin_container), R.string.ic_location,
                                   getString(R.string.activity_help_checkin_text));
    }

    /**
     * These listeners are field initializers, so they exist before onCreate wires them up. They
     * dereference the delegate fields only on click.
     */
    private View.OnClickListener shareRunnable = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareClickListener.execute();
        }
    };

    private View.OnClickListener inviteFriends = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inviteClickListener.execute();
        }
    };

    private View.OnClickListener viewProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the profile needs the network; offline, a toast is shown and nothing starts.
            if(!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            } else {
                Intent intent = new Intent(context, UserAccountActivity.class);
                // Together these flags reuse an existing UserAccountActivity in the task and clear
                // the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };

    @Override
    public void setFacebookInviteCallbackManger(CallbackManager callbackManger) {
        facebookInviteCallbackManager = callbackManger;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook results are handled only when the SDK is initialized, the code is the
        // app-invite code and a callback manager was supplied.
        if(FacebookSdk.isInitialized() &&
           requestCode == CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode() &&
           facebookInviteCallbackManager != null) {
            facebookInviteCallbackManager.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == TwitterHelper.REQUEST_CODE){
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);

        } else {
            // INVITE results pass the account type to invite(); a result without data or without
            // the extra is ignored.
            switch (requestCode) {

                case RequestCodes.INVITE:
                    if(data != null) {
                        if(data.hasExtra("accountType")) {
                            String snInviter = data.getStringExtra("accountType");
                            inviteClickListener.invite(snInviter);
                    }

                }
                break;
            }
            // super sees only results not taken by the Facebook or Twitter branches.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
