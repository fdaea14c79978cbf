/*
 * Handles a choice in a list of login options: a "twitter" caption, in any case, starts the
 * Twitter login, and any other caption starts the Facebook login.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.DialogInterface;

import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.TwitterHelper;

public class OnSocialClickListener implements DialogInterface.OnClickListener {

    private Activity activity;
    private DialogOptionsListAdapter optionsListAdapter;

    public OnSocialClickListener(Activity inActivity,
                                 DialogOptionsListAdapter inOptionsListAdapter, int requestCode) {
        this.activity = inActivity;
        this.optionsListAdapter = inOptionsListAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        DialogOptionsListAdapter.OptionItem item = (DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(choice);
        if (item.caption.toLowerCase().equals("twitter")) {
            dialog.dismiss();
            TwitterHelper.loginTwitter(activity);
        } else {
            ((BaseSocialActivity) activity).performFbLogin();
            dialog.dismiss();
        }
    }
}
