package com.zalralor.devpackage.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;

/**
 * The user's settings (UserSettingsFragment) under a toolbar. It answers the fragment's
 * offline-content prompt: yes starts the download of all content, no turns the option back off.
 */
public class UserSettingsActivity extends BaseActivity {

	public static final String TAG = UserSettingsActivity.class.getName();

	private UserSettingsFragment settingsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container_with_toolbar);
		// An existing title is kept; only an empty one falls back to the Settings string.
		title = Utils.isEmpty(title) ? getString(R.string.settings) : title;
		configToolBar();

		// After re-creation the restored fragment is reused, so no second copy is added.
		settingsFragment = (UserSettingsFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
		if (settingsFragment == null) {
			settingsFragment = new UserSettingsFragment();
			getFragmentManager().beginTransaction().add(R.id.fragment_container, settingsFragment).commit();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Other dialog ids fall through to the default handling.
		if (id != UserSettingsFragment.DIALOG_PROMPT_FOR_OFFLINE)
			return super.onCreateDialog(id);
		return new AlertDialog.Builder(this)
				.setTitle(R.string.offline_caching)
				.setMessage(R.string.offline_caching_question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both answers record that the user was prompted. The download starts only
						// after the preferences are written.
						prefMan.setBoolean("userAcceptedBatch", true);
						prefMan.setBoolean("userPromptedForBatchDownload", true);
						BatchDownloadManager.get().start(UserSettingsActivity.this);
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Unchecking keeps the checkbox in line with userAcceptedBatch.
						// "offline_content" must be a CheckBoxPreference, or the cast throws.
						prefMan.setBoolean("userAcceptedBatch", false);
						prefMan.setBoolean("userPromptedForBatchDownload", true);
						((CheckBoxPreference) settingsFragment.findPreference("offline_content")).setChecked(false);
					}
				})
				.create();
	}
}
