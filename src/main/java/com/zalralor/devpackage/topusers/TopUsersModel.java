/*
 * Downloads a binary property list from the given URL synchronously inside the constructor, parses
 * it into a dictionary and fills the inherited rows from its "users" entry. The int constants are
 * string resource ids that serve as tab filters and as row field keys, and the same ids are used
 * by the activity, fragment and adapter. Network and parse failures propagate as exceptions from
 * the constructor, and the cast fails if the root of the list is not a dictionary.
 */
package com.zalralor.devpackage.topusers;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

/**
 * Holds the top users list.
 */
public class TopUsersModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    public static final String TAG = TopUsersModel.class.getName();

    public static final int ALL_TIME = R.string.ALL;
    public static final int MONTHLY = R.string.MONTHLY;
    public static final int WEEKLY = R.string.WEEKLY;
    public static final int DAILY = R.string.DAILY;

    /**
     * These row keys are the ids the list adapter reads to show the points total, avatar and
     * nickname, and to pass the device id when opening a profile.
     */
    public static final int TOTAL = R.string.K_TOTAL;
    public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
    public static final int NICKNAME = R.string.K_NICKNAME;
    public static final int DEVICE_ID = R.string.K_DEVICE_ID;

    public TopUsersModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        NSDictionary rootDict = (NSDictionary) PropertyListParser
                .parse(binaryData);
        parseSimpleList(rootDict, "users", Collections.EMPTY_LIST);
    }
}
