/*
 * Toggles a like and keeps the count current. liked and likes hold the strings from the last
 * property-list fetch, and execute() picks like or unlike from liked. A worker thread posts the
 * change and, only when the server answers exactly true, fetches the values again on that same
 * thread. Each fetch posts likeReady to the handler, which parses both values and passes them to
 * the OnUserActionLiked callback.
 */
package com.zalralor.useractions;

import android.app.Activity;

import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;

import net.manageapps.app_95125.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnLikeClickListener extends MoroActionListener {

    public static final String TAG = OnLikeClickListener.class.getName();

    private static final String ACTION_LIST = "index";
    private static final String LIKED = "liked";
    private static final String LIKES = "likes";

    private String itemId;
    private String controller;
    private String response;
    /**
     * Both stay null until a fetch succeeds, so the first click sends a like.
     */
    private String liked, likes;

    public OnLikeClickListener(Activity activity, String itemId, String controller, OnUserActionLiked callback) {
        super(activity);
        this.itemId = itemId;
        this.controller = controller;
        this.itemId = itemId;
        this.callback = callback;
    }

    @Override
    public void execute() {
        GATrackingHelper.trackLike(GATrackingHelper.getDetailScreenByController(controller));
        if (!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, 0, 215132);
        }
        else {
            // Only the exact string 1 counts as liked here: liked 0 or null sends add, and liked 1
            // sends unlike.
            if (!"1".equals(liked)) {
                changeLikeStatus(true);
            }
            else {
                changeLikeStatus(false);
            }
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    private void changeLikeStatus(final boolean like) {
        final String itemId = this.itemId;
        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {
                String dataSource;

                if (like) {
                    dataSource = ConfigManager.get().getLikeUrl("add", itemId, controller);
                }
                else {
                    dataSource = ConfigManager.get().getLikeUrl("unlike", itemId, controller);
                }

                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("guid", itemId));
                params.add(new BasicNameValuePair("controller", controller));

                HttpClient httpClient = HttpClient.get();
                response = httpClient.postRequest(dataSource, params);

                // Any other answer, including null or empty, keeps the old values and posts
                // nothing to the handler.
                if (!Utils.isEmpty(response) && "true".equals(response)) {
                    receiveLikeValues();
                }

            }
        }, Strings.build(TAG, "->", "changeLikeStatus()")).start();
    }

    /**
     * Wraps receiveLikeValues in a worker thread; call this from the main thread instead of
     * receiveLikeValues, which blocks on the network.
     */
    public void getLikesCount() {
        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {
                receiveLikeValues();
            }
        }, Strings.build(TAG, "->", "updateLikesCount()")).start();
    }

    public void receiveLikeValues() {
        String url = ConfigManager.get().getLikeUrl(ACTION_LIST, itemId, controller);
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        try {
            // A parse failure, or a missing key whose null value makes toString throw, lands in
            // the catch and keeps the previous values; likeReady is posted either way.
            NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);

            likes = rootDict.objectForKey(LIKES).toString();
            liked = rootDict.objectForKey(LIKED).toString();
        }
        catch (Exception e) {
            L.e(TAG, "", e);
        }
        handler.post(likeReady);
    }

    private Runnable likeReady = new Runnable() {

        @Override
        public void run() {
            updateLikesCount();
        }
    };

    private void updateLikesCount() {
        // The instanceof test also guards the cast below against callbacks of another type.
        if (callback != null && callback instanceof OnUserActionLiked) {
            int likesCount;
            boolean isLiked;
            try {
                likesCount = Integer.parseInt(likes);
                // Example: likes 12 and liked 1 give onLikedSuccess(12, true), while liked 0 gives
                // false. A null or non-numeric value throws NumberFormatException and skips the
                // callback.
                isLiked = Integer.parseInt(liked) > 0;
            }
            catch (NumberFormatException e) {
                return;
            }
            ((OnUserActionLiked)callback).onLikedSuccess(likesCount, isLiked);
        }
    }
}
