/*
 * Hosts a single MessageFragment in a toolbar layout and passes the activity's extras to it as
 * arguments.
 */
package com.zalralor.devpackage.rover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;

public class RoverActivity extends BaseSocialActivity{

	public static final String TAG = RoverActivity.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container_with_toolbar);
		configToolBar();
		
		FragmentManager fm = getSupportFragmentManager();
        Fragment commentsFragment = fm.findFragmentById(R.id.fragment_container);

        // The container is empty only on a fresh start. After a configuration change the fragment
        // manager restores the old fragment, and adding another would put two in the same
        // container.
        if (commentsFragment == null) {
        	
        	Fragment fragment = new MessageFragment();
        	fragment.setArguments(extras);
        	
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
	}

	@Override
	public String getController() {
		return null;
	}

}
