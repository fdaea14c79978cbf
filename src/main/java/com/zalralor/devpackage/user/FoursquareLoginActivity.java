/*
 * Web login for Foursquare: the base class loads the login URL, and this page client watches each
 * page start for an access_token parameter, saving everything after it as the token together with
 * the isLoggedInFoursquare flag. The token is then verified with a GET on a background thread, and
 * the reply is posted back to the main thread through handler. There a non-empty reply finishes
 * with RESULT_OK, while an empty or null one clears the saved flag and token and finishes with
 * RESULT_CANCELED. Page loads that carry the redirect parameter and a www host are reloaded with
 * the www prefix removed.
 */
package com.zalralor.devpackage.user;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractWebLogin;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

/**
 * Allows user to authorize an account.
 * If user authorizes it will yield some kind of result we need to pass back to server.
 */

public class FoursquareLoginActivity extends AbstractWebLogin {

    public static final String TAG = FoursquareLoginActivity.class.getName();

    @Override
    protected String getLoginUrl() {
        return confMan.getFoursquareLoginUrl();
    }

    @Override
    protected void login() {
        // The verify URL is built from the token saved by didLogin; the request runs off the main
        // thread and the result is posted back because handleLoginResult changes views and
        // finishes the activity.
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = HttpClient.get();
                serviceUrl = confMan.getFoursquareVerifyUrl(prefMan.getString("token"));
                loginResult = httpClient.makeHttpGetRequestGetString(serviceUrl);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResult();
                    }
                });
            }
        }, Strings.build(TAG, "->", "loginFoursquare()")).start();
    }

    @Override
    protected void handleLoginResult() {
        // An empty or null reply clears the stored login state, shows an error and finishes with
        // a cancelled result.
        if(!Utils.isEmpty(loginResult)){
            progress.setVisibility(View.GONE);
            MoroToast.makeText(R.string.logged_in_msg, 0, 215132);
            setResult(RESULT_OK, getIntent());
            finish();
        }else{
            prefMan.setBoolean("isLoggedInFoursquare", false);
            prefMan.setString("token", "");
            progress.setVisibility(View.GONE);
            MoroToast.makeText(R.string.error_try_again, 0, 215132);
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    @Override
    protected WebViewClient getWebClient() {
        return new WebViewClientImpl();
    }

    /**
     * Solely to capture the oAuth token and verify the callback.
     */

    private final class WebViewClientImpl extends WebViewClient {

        /**
         * Returning false lets the WebView load every link itself, so all navigation passes
         * through onPageStarted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            String _url = url;
            String domain = "appservice.example";
            String wwwDomain = "www." + domain;

            // The reload returns without calling super, so the www page never reaches the token
            // check; the reloaded address starts a new onPageStarted that does.
            if(_url.contains(Strings.build("redirect_uri=", "https://appservice.example"))&&
                    _url.contains(wwwDomain)){
                _url = _url.replace(wwwDomain, domain);
                view.loadUrl(_url);
            }else{

                if(_url.contains("/services/foursquareconnect")){
                    progress.setVisibility(View.VISIBLE);
                }

                // After a token is found the web cookies are cleared, and a failure there is only
                // logged so login still goes ahead.
                if (didLogin(_url)) {
                    try {
                        CookieManager.getInstance().removeAllCookie();
                        CookieManager.getInstance().removeSessionCookie();
                    } catch(Exception e) {
                        L.e(TAG, "Unable to remove FOURSQUARE webView cookies", e);
                    }

                    // didLogin has just set this flag, so a found token always leads to login.
                    if (prefMan.getBoolean("isLoggedInFoursquare")) {
                        login();
                    }
                }
                super.onPageStarted(view, _url, favicon);
            }
        }

        /**
         * Example: for a URL ending in #access_token=abc the stored token is abc; everything after
         * the marker is kept, including any later parameters. Returns false and stores nothing
         * when the marker is absent.
         */
        public boolean didLogin(String url){
            int start;
            boolean result = false;
            String fragment = "access_token=";
            start = url.indexOf(fragment);
            if(start>-1){
                String t = url.substring(start +fragment.length(),url.length());
                prefMan.setBoolean("isLoggedInFoursquare", true);
                prefMan.setString("token", t);
                result = true;

                GATrackingHelper.trackFoursquareLogin();
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner shown for the connect path once any page finishes.
            progress.setVisibility(View.GONE);
        }

    }
}
