/*
 * Downloads a binary property list from the given URL and parses it into data rows. The parent
 * helper parseSimpleList reads the "messages" entry and skips a few keys. Rows whose parent id is
 * "0" are then collected as root messages, in the order they were parsed. All of this runs in the
 * constructor, so network, parse and cast failures are thrown to whoever creates the model.
 */
package com.zalralor.devpackage.user;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Model for Messages. The list here is a single list of both parent messages and replies;
 * parent messages (parent id "0") are also collected separately as root messages.
 */
public class MessagesModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    public static final String TAG = MessagesModel.class.getName();

    //Attributes
    public static final int BODY = R.string.K_BODY;
    public static final int CREATED = R.string.K_CREATED;
    public static final int ID = R.string.K_ID;
    public static final int NICKNAME = R.string.K_NICKNAME;
    public static final int PARENT_ID = R.string.K_PARENT_ID;
    public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
    public static final int REPLY_COUNT = R.string.K_REPLY_COUNT;
    public static final int SENDER_DEVICE_ID = R.string.K_FROM_DEVICE_ID;

    /**
     * Keys handed to parseSimpleList to be left out of every parsed row.
     */
    private List<String> omittedKeys = Arrays.asList("timeago", "replies", "app_id");
    private List<DataRow> rootMessages = new ArrayList<>();

    public MessagesModel(String serviceUrl) throws Exception {

        HttpClient client = HttpClient.get();

        byte[] binaryData = client.getBinary(serviceUrl);

        NSObject plistRoot = PropertyListParser.parse(binaryData);

        // The cast throws ClassCastException if the top level of the property list is not a
        // dictionary.
        NSDictionary rootDict = (NSDictionary) plistRoot;

        parseSimpleList(rootDict, "messages", omittedKeys);

        for (DataRow message : dataRows) {

            // rootMessages holds the same DataRow objects as dataRows, so it is a filtered view of
            // one shared set of rows rather than a separate copy.
            if (message.getValue(PARENT_ID).equals("0")) {
                rootMessages.add(message);
            }

        }

    }

    /**
     * Returns the model's own list, so any change a caller makes to it also changes the model.
     */
    public List<DataRow> getRootMessages() {
        return rootMessages;
    }

}
