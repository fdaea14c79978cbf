/*
 * Checks at startup whether a newer build of the app is published and, if the user agrees, fetches
 * it. execute decides whether to check at all, then DetermineCurrentVersionTask fetches a
 * comma-separated reply in the background and stores the download URL and latest version in shared
 * fields. onPostExecute compares that version with the installed versionName and, when behind,
 * shows a non-cancelable AppUpdatePrompt. Its yes button runs GetNewVersionTask, which either
 * downloads and signature-checks an .apk or opens the URL in another app. Skipped, declined and
 * failed paths send message 3 to Main's startup handler, failures via error after a toast.
 */
package com.zalralor.devpackage.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zalralor.config.ConfigConsts;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

class AppUpdateTask extends StartupTaskAbstract {

    final static String TAG = AppUpdateTask.class.getName();

    private ConfigManager confMan = ConfigManager.get();
	/**
	 * Bound to the main looper so that background threads can hand UI work (toasts, starting
	 * activities) to the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
    private FragmentActivity activity;
    /**
     * Written by DetermineCurrentVersionTask in the background and read later in onPostExecute and
     * GetNewVersionTask; both fields stay null if the reply was short or the request failed.
     */
    private String downloadUrl;
    private String latestVersion;

	AppUpdateTask(FragmentActivity activity, Handler target) {
        super(target);
		this.activity = activity;
	}

	@Override
	public void execute() {
        boolean updateCheck = confMan.getValue(R.string.K_ANDROID_UPDATE_CHECK).equals("1");
		// The non-short-circuit | evaluates both flags; the check is skipped only when the config
		// value is not "1" and the check_version resource is not true.
		if ( !(updateCheck | Utils.isTrue(App.get().getString(R.string.check_version))) ) {
			L.i(TAG, "No update check used");
			Message msg = Message.obtain(Main.getStartupHandler(), 3);
		    msg.sendToTarget();
			return;
		}
		// The network request must run off the main thread, so the work is moved into an AsyncTask
		// and this method returns at once.
		new DetermineCurrentVersionTask().execute();
	}

    private class DetermineCurrentVersionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                L.i(TAG, "Performing version check....");
                String url = Strings.build(new String[]{ConfigConsts.Urls.baseUrl + App.get().getString(R.string.launcher_info_url), App.get().getString(R.string.app_id)});
                HttpClient httpClient = HttpClient.get();
                // The reply is split on commas. For example "a.apk,2.1" gives downloadUrl "a.apk"
                // and latestVersion "2.1", and any further tokens are ignored.
                String[] tokens = httpClient.makeHttpGetRequestGetString(url).split(",");
                // [0] - download url
                // [1] - latest version
                if (tokens != null && tokens.length > 1) {
                    downloadUrl = tokens[0];
                    latestVersion = tokens[1];
                }
            } catch (Exception e) {
                // Any failure, including a network error, is only logged here; the unset
                // downloadUrl then makes onPostExecute abort through error().
                L.e(TAG, "An unexpected error has occurred while checking the client's current version", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread, so showing the dialog below is allowed here.
            if (Utils.isEmpty(downloadUrl)) {
                error(new Exception("downloadUrl variable unexpectedly empty. Aborting."));
                return;
            }
            if (needsUpdate()) {
                L.w(TAG, "Version check complete. Application needs update!");
                DialogFragment dialog = new AppUpdatePrompt();
                // Not cancelable, so the flow can only continue through one of the two buttons,
                // each of which moves startup on.
                dialog.setCancelable(false);
                dialog.show(activity.getSupportFragmentManager(), "app_update");
            } else {
                L.i(TAG, "Version check complete. Application is up-to-date.");
                Message msg = Message.obtain(Main.getStartupHandler(), 3);
                msg.sendToTarget();
            }
        }

        /**
         * Returns whatever Versions.compareVersion reports for (installed, latest); if the package
         * lookup fails, the result stays false and the app is treated as up to date.
         */
        private boolean needsUpdate() {
            boolean updateNeeded = false;
            try {
                Context ctx = App.get();
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                String currentVersion = packageInfo.versionName;
                updateNeeded = Versions.compareVersion(currentVersion, latestVersion);
            } catch (PackageManager.NameNotFoundException e) {
                L.e(TAG, "", e);
            }
            return updateNeeded;
        }
    }

    private class AppUpdatePrompt extends DialogFragment {

        @Override
        public
        Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.icon)
                    .setMessage(activity.getString(R.string.application_download_text))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // downloading app
                            new GetNewVersionTask().execute();
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            L.w(TAG, "User rejected version update");
                            Message msg = Message.obtain(Main.getStartupHandler(), 3);
                            msg.sendToTarget();
                        }
                    })
                    .create();
        }


    }

    private class GetNewVersionTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a background thread, so the final activity launch is posted to the main-looper
         * handler instead of being called directly.
         */
        protected Void doInBackground(Void... params) {

            try {
                Intent intent;
                L.i(TAG, Strings.build(new String[]{"Application download url: ", downloadUrl}));
                // if .apk navigation then do file download inside app, otherwise do plain url send to browser/os
                if (downloadUrl.indexOf(".apk") > -1) {
                    L.i(TAG, "Downloading new .apk file...");

                    URL url = new URL(downloadUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setDoOutput(true);
                    con.connect();
                    // The file name is the last path segment of the URL. For example
                    // ".../files/app-2.1.apk" is saved as "app-2.1.apk" in the external download
                    // folder.
                    String appApk = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                    String PATH = Environment.getExternalStorageDirectory() + "/download/";

                    File file = new File(PATH);
                    file.mkdirs();
                    File outputFile = new File(file, appApk);
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    InputStream is = con.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies the response in chunks of up to 1024 bytes until read returns -1 at
                    // end of stream.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();
                    con.disconnect();
                    // The archive is installed only if it has the same package name and signatures
                    // as the running app; otherwise the file is removed and the user gets the
                    // error toast.
                    if (!isSignedLikeInstalledApp(outputFile)) {
                        outputFile.delete();
                        error(new Exception("Downloaded .apk does not match the installed application's package and signatures. Aborting."));
                        return null;
                    }
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/"
                                    + appApk)),
                            "application/vnd.android.package-archive");
                    L.i(TAG, "Downloading complete. startActivityForResult() executing");

                } else {
                    L.i(TAG, "Navigating to plain url for update (non-APK)...");
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));

                }
                final Intent t = intent;
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The activity is launched with request code 402.
                            activity.startActivityForResult(t, 402);
                        } catch (Exception e) {
                            L.e(TAG, "Unexpected error with version update. " + e.toString());
                            error(e);
                        }

                    }
                });
            } catch (Exception e) {
                error(e);
            }
            return null;
        }
    }

	/**
	 * Returns true only when the archive can be parsed, carries at least one signature, names this
	 * app's package and has a signature array equal element by element, in the same order, to the
	 * installed one.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		try {
			Context ctx = App.get();
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null) {
				return false;
			}
			return ctx.getPackageName().equals(archiveInfo.packageName)
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			L.e(TAG, "", e);
			return false;
		}
	}

	/**
	 * Callable from any thread, since the toast is posted to the main looper; it then sends
	 * message 3 so that startup carries on after the failure.
	 */
	private void error(Exception e) {
		L.e(TAG, "Unexpected error with version update", e);
		handler.post(new Runnable() {
			public void run() {
				MoroToast.makeText(R.string.error_try_again,Toast.LENGTH_LONG);
			}
		});
		Message msg = Message.obtain(Main.getStartupHandler(), 3);
	    msg.sendToTarget();
		return;
	}

}
