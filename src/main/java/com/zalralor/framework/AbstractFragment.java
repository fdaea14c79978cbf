package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;

/**
 * Base fragment giving subclasses access to the following:
 * <ol>
 *     <li>standardized progress bar hides</li>
 *     <li>handler shared by all UI classes</li>
 *     <li>global shared preferences manager</li>
 * </ol>
 */
public class AbstractFragment extends Fragment
		implements OnDataReadyListener {

	/**
	 * Base fragment that loads shared singletons and reads its category and title from the
	 * arguments when it attaches.
	 */
	protected boolean initialized;
	protected Context context;
	protected ConfigManager confMan;

	protected View view;

	/**
	 * The Handler is created when the fragment is constructed, so it is bound to the thread that
	 * constructs it.
	 */
	protected Handler handler = new Handler();

	protected Bundle extras;
	protected String categoryId;
	protected String title;
	/**
	 * Shared preference manager for use with subclass preferences.
	 */
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected String commentType = "";
    protected String serviceUrl;
	protected String detailController;
	
	protected RelativeLayout progress;

	/**
	 * Hides the progress bar that may be displayed while the content loads.
	 */
	protected StateCheckRunnable hideProgress = new StateCheckRunnable() {
		@Override
		public void execute() {
			// The progress view may never have been assigned, so the null check keeps this
			// runnable safe to post at any time.
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	};

    /**
     * Type of thing being shared.
     */
    protected String getShareType() {
        return "";
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The options menu is turned off by default, and subclasses that need one must turn it
		// back on.
		setHasOptionsMenu(false);
		context = App.get();
		confMan = ConfigManager.get();
		extras = getArguments();
		if (this.extras != null){
			categoryId = this.extras.getString("mCategoryId");
			title = this.extras.getString("title");
		}
		// The category ID falls back to "0" when there are no arguments or the key is missing, so
		// it is never null after onAttach.
		if (categoryId == null) {
			categoryId = "0";
		}
	}

	
	/**
	 * The data callbacks are empty so that subclasses override only the ones they use.
	 */
	@Override
	public void onDataError(Exception err, String strCounter) {
	}
	
	
	@Override
	public void onDataReady(Object genericModel, String strCounter) {
	}

	@Override
	public void onDataError(Exception err) {
	}

	@Override
	public void onDataReady(Object formattedData) {
	}

	@Override
	public void onDataError(Exception err, String tag, Object payload) {
	}

	@Override
	public void onDataReady(Object model, String tag, Object payload) {
    }
}
