/*
 * Downloads a binary property list from the given URL in the constructor and turns it into comment
 * rows for the fan wall. An optional "comment" dictionary becomes the parent comment, the
 * "comments" array becomes the model's row list through the base class, and "total" is read as an
 * int. Both parses drop the same omitted keys. Any download or parse failure, or a root that is
 * not a dictionary, surfaces as the constructor's exception, so no half-built model is returned.
 */
package com.zalralor.devpackage.fanwall;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class CommentsModel extends AbstractDataRowModel {

    public static final String TAG = CommentsModel.class.getName();
    private static final long serialVersionUID = 1L;
    /**
     * Each key constant holds a string resource id, not the key text; rows are read by these ids,
     * as the map fragment does with R.string.K_GUID.
     */
    public static final int COMMENT_TYPE = R.string.K_COMMENT_TYPE;
    public static final int NICKNAME = R.string.K_NICKNAME;
    public static final int LON = R.string.K_LON;
    public static final int LAT = R.string.K_LAT;
    public static final int GUID = R.string.K_GUID;
    public static final int REPLIES = R.string.K_REPLIES;
    public static final int ITEM_ID = R.string.K_ITEM_ID;
    public static final int USER_ID = R.string.K_USER_ID;
    public static final int DEVICE_ID = R.string.K_DEVICE_ID;
    public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
    public static final int ID = R.string.K_ID;
    public static final int BODY = R.string.K_BODY;
    public static final int CREATED = R.string.K_CREATED;
    public static final int THUMBNAIL = R.string.K_THUMBNAIL;

    private DataRow parentComment;
    private int total;
    /** keys skipped when parsing comment dictionaries */
    private List<String> omittedKeys = Arrays.asList("type_id", "app_id", "timeago");

    public CommentsModel(final String url) throws Exception {
        super();

        final HttpClient client = HttpClient.get();
        final byte[] binaryData = client.getBinary(url);
		final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);

        Object temp = rootDict.objectForKey("comment");
        if(null != temp) {
            NSDictionary comment = (NSDictionary) temp;
            parentComment = NSUtils.parseDictComplete(comment, omittedKeys);
            // The readiness flag is forced only when a parent comment exists; otherwise it stays
            // as the base class left it.
            forceIsDataReady = true;
        }

		parseSimpleList(rootDict, "comments", omittedKeys);
        // A missing or unparseable total leaves it at 0 instead of failing the model.
        total = NSUtils.parseInt(rootDict, "total", 0);
	}

    public DataRow getParentComment() {
        return parentComment;
    }

    public int getTotal() {
        return total;
    }
}
