/*
 * Runs one HTTP GET in the background with an Authorization header from BISDetectorREST and
 * returns the response body as a string. Only a 200 status yields a body. Any other status or any
 * exception is logged and yields an empty string.
 */
package com.talnodor.android.beacon.detector;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Performs an authorized GET request in background.
 *
 */
class BISDetectorAsyncRequest extends AsyncTask<String, String, String> {

    public static final int STATUS_SUCCESS = 200;
    private static final String TAG = "BIS_CALLER";

    /**
     * Converts an input stream to a string.
     * @param is The input stream
     * @return The string with stream contents
     * @throws Exception
     */
    private String readStream(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder fullString = new StringBuilder();

        String responseString;

        // readLine drops line terminators, so the lines are joined with no separators between
        // them.
        while ( (responseString = reader.readLine()) != null) {
            fullString.append(responseString);
        }

        return fullString.toString();
    }

    /**
     * Executes the call.
     * @param params Target URI
     * @return Response body
     */
    @Override
    protected String doInBackground(String... params) {

        String response = "";
        InputStream in = null;
        HttpURLConnection conn = null;

        try {

            String beaconBasicAuthentication = BISDetectorREST.getAuthorizationHeader();

            // Only the first parameter is used and it must be a full URL. A missing or malformed
            // one throws and ends in the empty result.
            URL url = new URL(params[0]); //url is fully qualified url
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Authorization", beaconBasicAuthentication);

            conn.connect();

            // getResponseCode waits for the server's reply, so the status is known before the body
            // is read.
            int responseCode = conn.getResponseCode();

            if (responseCode == STATUS_SUCCESS) {
                in = new BufferedInputStream(conn.getInputStream());

                response = readStream(in);

            } else {
                Log.i(TAG, "STATUS_CODE is " + responseCode);
            }

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        } finally {
            // in stays null unless the status was 200, so closing is skipped on the other paths. A
            // failed close is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "ERROR: "+ e.getMessage());
                }
            }
        }

        return response;
    }

    /**
     * The base AsyncTask method does nothing, so the body reaches callers only through get() or an
     * override.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}
