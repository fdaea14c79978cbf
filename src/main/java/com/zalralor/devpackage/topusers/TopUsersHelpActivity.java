/*
 * Builds a help screen for the rankings: after the layout is set and the visit recorded, it
 * applies the theme background, titles the toolbar and fills two headed sections. One section is a
 * text box explaining how points are earned, and the other is a share section whose click records
 * the share and then runs an OnShareClickListener for this app. The theme manager is fetched when
 * the field is initialised, before onCreate runs.
 */
package com.zalralor.devpackage.topusers;

import android.os.Bundle;
import android.view.View;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.ShareSection;

public class TopUsersHelpActivity extends BaseSocialActivity {

    public static final String TAG = TopUsersHelpActivity.class.getName();
    private ThemeManager tm = ThemeManager.get();

    @Override
    public String getController() {
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_users_help);
        GATrackingHelper.trackScreen(GAScreen.TOP_USERS_HELP);
        // Must follow setContentView, because initBackground looks up window_container in the
        // inflated layout.
        initBackground();
        configToolBar(getString(R.string.info_label));

        ViewBuilder.helpHeaderSectionTitle(findViewById(R.id.use_app_header), R.string.use_this_app, false);
        ViewBuilder.helpHeaderSectionTitle(findViewById(R.id.share_header), R.string.share_app, true);

        createEarnPointsBox();
        createShareAppSection();
    }

    private void createEarnPointsBox() {
        final View parent = findViewById(R.id.earn_points_container);
        final int icon = R.string.ic_earn_points;
        final String desc = getString(R.string.earn_points_desc);

        ViewBuilder.helpContentBox(parent, icon, desc);
    }

    private void createShareAppSection() {
        // A single listener is built here and reused for every click; it shares the app id from
        // the inherited config manager under the type "app".
        final OnShareClickListener listener = new OnShareClickListener(this, confMan.getAppId(), "app", GAScreen.TOP_USERS_HELP);
        listener.setShareTitle(confMan.getAppName());

        ShareSection section = (ShareSection) findViewById(R.id.share_app_section);
        section.init(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share is recorded before the listener runs, so it is counted even if the
                // share flow does not complete.
                GATrackingHelper.trackShare(GAScreen.TOP_USERS_HELP);
                listener.execute();
            }
        });
    }

    @Override
    public void initBackground() {
        // The background colour is read from the theme by key rather than from the layout.
        int bgColor = tm.getColor(R.string.K_CONTENT_BG_COLOR);
        findViewById(R.id.window_container).setBackgroundColor(bgColor);
    }

}
