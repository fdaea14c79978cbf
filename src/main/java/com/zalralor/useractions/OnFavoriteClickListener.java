/*
 * Toggles whether an item is a favorite: the stored boolean under favKey decides the direction,
 * and a worker thread posts the add or remove request. The handler then, on the listener's own
 * thread, updates the flag, shows a toast and notifies the OnUserActionFavorite callback. favKey
 * is derived from controller and itemId, so it is rebuilt whenever itemId changes, as
 * execute(String) and setItemId do.
 */
package com.zalralor.useractions;

import android.app.Activity;

import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

import net.manageapps.app_95125.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnFavoriteClickListener extends MoroActionListener {

    public static final String TAG = OnFavoriteClickListener.class.getName();

    private String itemId;
    private String controller;
    private String favKey;

    public OnFavoriteClickListener(Activity activity, String itemId, String controller, OnUserActionFavorite callback) {
        super(activity);
        this.callback = callback;
        this.itemId = itemId;
        this.controller = controller;

        favKey = Strings.build("favortie", "_", controller, "_", itemId);
    }

    /**
     * Lets one instance toggle different items: the id and its key are replaced before execute()
     * runs.
     */
    public void execute(String _itemId) {
        itemId = _itemId;
        favKey = Strings.build("favortie", "_", controller, "_", itemId);
        execute();
    }

    @Override
    public void execute() {
        // A true flag means the item is already a favorite, so the click removes it; a missing or
        // false flag adds it.
        if (prefMan.getBoolean(favKey)) {
            changeFavoriteStatus(true);
        }
        else {
            changeFavoriteStatus(false);
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
        favKey = Strings.build("favortie", "_", controller, "_", itemId);
    }

    private void changeFavoriteStatus(final boolean removeFromFavorites) {
        // Copies are taken now, so a later setItemId or execute(String) cannot change which item
        // this in-flight request and its follow-up update touch.
        final String itemId = this.itemId;
        final String favKey = this.favKey;
        // Tracking happens before the network check, so a click made while offline is still
        // counted.
        if (removeFromFavorites) {
            GATrackingHelper.trackFavoriteRemove(GATrackingHelper.getDetailScreenByController(controller));
        } else {
            GATrackingHelper.trackFavoriteAdd(GATrackingHelper.getDetailScreenByController(controller));
        }
        if (!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, 0, 215132);
            return;
        }
        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {
                String dataSource;

                if (removeFromFavorites) {
                    dataSource = ConfigManager.get().getFavoritesRemoveUrl("remove");
                }
                else {
                    // Add puts the item id into the URL; remove uses a URL without it and
                    // identifies the item only through the guid parameter, with remove_by_content
                    // set.
                    dataSource = ConfigManager.get().getFavoritesUrl("add", itemId);
                }
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("guid", itemId));
                params.add(new BasicNameValuePair("controller", controller));
                if (removeFromFavorites) {
                    params.add(new BasicNameValuePair("remove_by_content", "1"));
                }

                HttpClient httpClient = HttpClient.get();
                httpClient.postRequest(dataSource, params);

                // Back on the Handler's thread, the preference and toast change only after
                // postRequest has returned; the callback gets true for an add and false for a
                // removal.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            ((OnUserActionFavorite)callback).onFavoriteSuccess(!removeFromFavorites);
                        }
                        if (removeFromFavorites) {
                            if (prefMan.getBoolean(favKey)) {
                                prefMan.remove(favKey);
                            }
                            MoroToast.makeText(R.string.favorite_removed, 0, 215132);
                        }
                        else {
                            prefMan.setBoolean(favKey, true);
                            MoroToast.makeText(R.string.favorite_added, 0, 215132);
                        }
                    }
                });

            }
        }, Strings.build(TAG, "->", "saveFavorite()")).start();

    }
}
