/*
 * Hosts the photos grid fragment in a toolbar layout and passes the activity's extras through as
 * the fragment's arguments. It also records a photos screen view.
 */
package com.zalralor.devpackage.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;

public class PhotosActivity extends BaseSocialActivity {
	
	public static final String TAG = PhotosActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_container_with_toolbar);
		configToolBar();

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragment_container);

		// A fragment already in the container, as after recreation, is reused rather than added
		// twice. A new one is built only on first creation.
		if (fragment == null) {
			fragment = new PhotocardsPhotosFragment();
			fragment.setArguments(extras);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.fragment_container, fragment);
			transaction.commit();
		}

		GATrackingHelper.trackScreen(GAScreen.PHOTOS);

	}

	@Override
	public String getController() {
		// No controller is provided for this screen.
		return null;
	}

}
