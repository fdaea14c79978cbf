/*
 * Hosts a comment list screen. It inflates a toolbar layout, puts a CommentsListFragment into the
 * container with the activity's extras as its arguments, and logs a screen view for analytics.
 */
package com.zalralor.devpackage.comments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;

public class CommentsActivity extends BaseSocialActivity {

	public static final String TAG = CommentsActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_container_with_toolbar);
		configToolBar();

		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.fragment_container);

		// The fragment is created only when the container is empty. After a configuration change
		// the fragment manager restores the previous instance, so adding another would stack a
		// duplicate.
		if (f == null) {
			f = new CommentsListFragment();
			f.setArguments(extras);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment_container, f);
			ft.commit();
		}
		
		// track to analytics
		GATrackingHelper.trackScreen(GAScreen.MY_COMMENTS);
	}

	/**
	 * Returns null, so this screen supplies no controller value.
	 */
	@Override
	public String getController() {
		return null;
	}
}
