/*
 * Persists rules that link a heard beacon code to content, and decides whether a rule applies. The
 * static queries and the two write methods each take the shared DatabaseHelper with get() and hand
 * it back with release() in a finally block. Rule details live in one JSON text column,
 * fieldsString, which getFieldsDictionary parses once and caches. dayCaps, freqCaps, rawUserTags
 * and userTags read further entries from that cached object and cache their own results.
 * ruleTagMatchesUserTag is the static test of one rule tag against one user tag.
 */
package com.aldavio.sdk.core.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = SignalActivationRule.TABLE_NAME)
public class SignalActivationRule
{
    /**
     * Content type values; isCardView and isListView compare contentType against the card and URL
     * ones.
     */
    public static final String TYPE_CUSTOM_CONTENT = "TYPE_CUSTOM_CONTENT";
    public static final String TYPE_URL_CONTENT = "URL_CONTENT";
    public static final String TYPE_CARD_CONTENT = "CARD_CONTENT";

    public static final String FIELD_TITLE = "TITLE";
    public static final String FIELD_SUBTITLE = "SUBTITLE";
    public static final String FIELD_FG_COLOR = "FG_COLOR";
    public static final String FIELD_BG_COLOR = "BG_COLOR";
    public static final String FIELD_BG_COLOR_2 = "BG_COLOR_2";
    public static final String FIELD_PICTURE = "PICTURE";
    public static final String FIELD_HEADER = "HEADER";
    public static final String FIELD_BG_IMAGE = "BG_IMAGE";
    public static final String FIELD_HIDE_TITLES = "HIDE_TITLES";
    public static final String FIELD_AUTO_ENGAGE = "AUTO_ENGAGE";
    public static final String FIELD_TTL = "TTL";
    public static final String FIELD_TYPE = "TYPE";
    public static final String FIELD_TTA = "TTA";
    public static final String FIELD_URL = "URL";
    public static final String FIELD_NOTIFICATION_TEXT = "NOTIFICATION_TEXT";
    public static final String FIELD_TITLE_TEXT_COLOR = "TITLE_TEXT_COLOR";
    public static final String FIELD_SUBTITLE_TEXT_COLOR = "SUBTITLE_TEXT_COLOR";
    public static final String FIELD_TITLE_BG_COLOR = "TITLE_BG_COLOR";
    public static final String FIELD_SUBTITLE_BG_COLOR = "SUBTITLE_BG_COLOR";
    public static final String FIELD_B2_URL = "B2_URL";
    public static final String FIELD_B2_TEXT = "B2_TEXT";
    public static final String FIELD_B1_URL = "B1_URL";
    public static final String FIELD_B1_TEXT = "B1_TEXT";

    static final String TABLE_NAME = "activationRule";
    private static final String TAG = "SonicActivationRule";

    /**
     * Generated by the database on insert, so it stays null until insertIntoDatabase has created
     * the row.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private long programId;

    @DatabaseField
    private long programParentId;

    @DatabaseField
    private int sequenceNumber;

    @DatabaseField
    private long contentId;

    /**
     * Indexed because getActivationRulesWithCode and getActiveActivationRulesWithCode filter on
     * it.
     */
    @DatabaseField(index = true)
    private long beaconCode;

    @DatabaseField
    private long createdDate;

    /**
     * Indexed for the start-date filter of the active-rule queries; startDate and endDate are
     * compared with System.currentTimeMillis, so they hold epoch milliseconds.
     */
    @DatabaseField(index = true)
    private long startDate;

    @DatabaseField
    private long endDate;

    @DatabaseField
    private String contentType;

    /**
     * Raw JSON object text holding the rule's content and targeting entries; it is the persisted
     * source for fieldsDictionary and every cache derived from it.
     */
    @DatabaseField
    private String fieldsString;

    /**
     * Parsed copy of fieldsString, filled on the first getFieldsDictionary call; setFieldsString
     * does not clear it, so set the string before the first read.
     */
    private JSONObject fieldsDictionary;

    /**
     * Lazily parsed caches; each stays null until its parse succeeds, so a failed parse is tried
     * again on the next call.
     */
    private JSONArray dayCaps;
    private JSONArray freqCaps;

    /**
     * rawUserTags is the USER_TAGS array as stored; userTags is the grouped form that userTags()
     * builds from it.
     */
    private JSONArray rawUserTags;
    private JSONArray userTags;
    /**
     * Set only inside userTags(); read it through getHasBluetoothAndAudioUserTags so the tags are
     * parsed first.
     */
    public boolean hasBluetoothAndAudioUserTags;

    // Checks whether a user tag satisfies a rule tag
    public static boolean ruleTagMatchesUserTag(String ruleTag, String userTag)
    {
        // A null on either side never matches. Both sides are trimmed before any test, and an
        // empty rule tag falls through to the plain equality at the end.
        if(ruleTag == null || userTag == null) {
            return false;
        }

        ruleTag = ruleTag.trim();
        userTag = userTag.trim();

        // Prefixes are tested in this order. The two-character >= and <= must come before > and <,
        // or >=18 would be read as > with the number =18 and always fail. *gold matches gold or
        // megagold, and a bare * matches any non-null user tag. !vip rejects only the exact tag
        // vip.
        if(ruleTag.length() >= 1 && ruleTag.substring(0, 1).equals("*")) {
            // * means the user tag only has to contain the rest of the rule tag
            return userTag.contains(ruleTag.substring(1));
        } else if(ruleTag.length() >= 1 && ruleTag.substring(0, 1).equals("!")) {
            // ! means exclude
            return !ruleTag.substring(1).equals(userTag);
        } else if(ruleTag.length() >= 1 && ruleTag.substring(0, 1).equals("?")) {
            // ? means comparison with a set of values. Usertag is a comma-delimited string
            String[] ruleTags = userTag.split(",");

            // Rule ?b against user tag "a, b,c" splits into "a", " b" and "c"; trimming turns " b"
            // into "b", so it matches.
            String tagCriteria = ruleTag.substring(1);
            for(int i = 0; i < ruleTags.length; i++) {
                if(ruleTags[i].trim().equals(tagCriteria)) {
                    return true;
                }
            }
            return false;
        } else if(ruleTag.length() >= 2 && ruleTag.substring(0, 2).equals(">=")) {
            // >= means above or equal
            try {
                // Both sides must parse as base-10 ints. Rule >=18 with user 21 gives true; with
                // user "adult" the parse exception is caught and the result is false.
                Integer rulevalue = Integer.valueOf(ruleTag.substring(2));
                Integer uservalue = Integer.valueOf(userTag);
                return uservalue >= rulevalue;
            } catch(Exception e) {
                return false;
            }
        } else if(ruleTag.length() >= 2 && ruleTag.substring(0, 2).equals("<=")) {
            // <= means below or equal
            try {
                Integer rulevalue = Integer.valueOf(ruleTag.substring(2));
                Integer uservalue = Integer.valueOf(userTag);
                return uservalue <= rulevalue;
            } catch(Exception e) {
                return false;
            }
        } else if(ruleTag.length() >= 1 && ruleTag.substring(0, 1).equals(">")) {
            // > means above
            try {
                // Strict comparison: rule >5 with user 5 gives false, and with user 6 gives true.
                Integer rulevalue = Integer.valueOf(ruleTag.substring(1));
                Integer uservalue = Integer.valueOf(userTag);
                return uservalue > rulevalue;
            } catch(Exception e) {
                return false;
            }
        } else if(ruleTag.length() >= 1 && ruleTag.substring(0, 1).equals("<")) {
            // < means below
            try {
                Integer rulevalue = Integer.valueOf(ruleTag.substring(1));
                Integer uservalue = Integer.valueOf(userTag);
                return uservalue < rulevalue;
            } catch(Exception e) {
                return false;
            }
        } else {
            // No prefix means an exact, case-sensitive match after trimming.
            return ruleTag.equals(userTag);
        }
    }

    // Returns all activation rules with a particular beacon code
    public static List<SignalActivationRule> getActivationRulesWithCode (Long beaconCode) {

        // get() and the release() in finally pair on every exit, including the early return when
        // no helper is available. A query error is logged and yields an empty list instead of an
        // exception.
        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper == null) {
                return Collections.emptyList();
            }

            QueryBuilder<SignalActivationRule, Long> queryBuilder = databaseHelper.getActivationRuleDao().queryBuilder();
            queryBuilder.where().eq("beaconCode", beaconCode);
            // Rows come back grouped by program and, within a program, in ascending sequence
            // order.
            queryBuilder.orderByRaw("programId, sequenceNumber asc");

            return queryBuilder.query();
        } catch (Exception e) {
            Log.d(TAG, "Failed to get activationRules", e);
        } finally {
            DatabaseHelper.release();
        }

        return Collections.emptyList();
    }

    /**
     * Returns rules whose window covers now, with startDate <= now <= endDate inclusive at both
     * ends, in no set order. Unlike isActive it does not reject zero dates, so a row with
     * startDate 0 and a future endDate is returned.
     */
    public static List<SignalActivationRule> getActiveActivationRules () {

        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper == null) {
                return Collections.emptyList();
            }

            QueryBuilder<SignalActivationRule, Long> queryBuilder = databaseHelper.getActivationRuleDao().queryBuilder();

            Long nowTime = System.currentTimeMillis();
            Where<SignalActivationRule, Long> where = queryBuilder.where();
            where.and(where.le("startDate", nowTime), where.ge("endDate", nowTime));

            return queryBuilder.query();
        } catch (Exception e) {
            Log.d(TAG, "Failed to get activationRules", e);
        } finally {
            DatabaseHelper.release();
        }

        return Collections.emptyList();
    }

    /**
     * Combines the beacon-code filter with the same inclusive date window as
     * getActiveActivationRules, ordered by program and then sequence; empty when the helper is
     * missing or the query fails.
     */
    public static List<SignalActivationRule> getActiveActivationRulesWithCode (Long beaconCode) {

        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper == null) {
                return Collections.emptyList();
            }

            QueryBuilder<SignalActivationRule, Long> queryBuilder = databaseHelper.getActivationRuleDao().queryBuilder();

            Long nowTime = System.currentTimeMillis();
            Where<SignalActivationRule, Long> where = queryBuilder.where();
            where.and(where.eq("beaconCode", beaconCode), where.le("startDate", nowTime), where.ge("endDate", nowTime));
            queryBuilder.orderByRaw("programId, sequenceNumber asc");

            return queryBuilder.query();
        } catch (Exception e) {
            Log.d(TAG, "Failed to get activationRules", e);
        } finally {
            DatabaseHelper.release();
        }

        return Collections.emptyList();
    }

    /**
     * Every stored rule, unfiltered and unordered; empty when the helper is missing or the query
     * fails.
     */
    public static List<SignalActivationRule> getAllActivationRules () {

        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper == null) {
                return Collections.emptyList();
            }

            QueryBuilder<SignalActivationRule, Long> queryBuilder = databaseHelper.getActivationRuleDao().queryBuilder();
            return queryBuilder.query();
        } catch (Exception e) {
            Log.d(TAG, "Failed to get activationRules", e);
        } finally {
            DatabaseHelper.release();
        }

        return Collections.emptyList();
    }

    /**
     * Copies each top-level entry of the JSON text except JSON nulls, so a key holding null reads
     * as absent later. Null or malformed text gives an empty object, never null;
     * {"TITLE":"Hi","URL":null} yields an object holding only TITLE.
     */
    public static JSONObject parseFieldsDictionary(String _fieldsString)
    {
        JSONObject fieldsDictionary;
        try {
            if (_fieldsString != null)
            {
                fieldsDictionary = new JSONObject();

                // Parse the fields JSON
                JSONObject fields = new JSONObject(_fieldsString);
                Iterator<String> i = fields.keys();
                while (i.hasNext())
                {
                    String key = i.next();
                    Object obj = fields.get(key);
                    if (obj != JSONObject.NULL)
                    {
                        fieldsDictionary.put(key, obj);
                    }
                }
            }
            else {
                fieldsDictionary = new JSONObject();
            }
        }
        catch (JSONException e) {
            fieldsDictionary = new JSONObject();
        }
        return  fieldsDictionary;
    }

    /**
     * Reads DAY_CAPS whether it is stored as a nested array or as JSON array text, since toString
     * of either parses back into the array. A missing key or bad text is logged and returns null
     * without caching.
     */
    public JSONArray dayCaps() {

        if (dayCaps != null) {
            return dayCaps;
        }

        // Parse out the JSON array
        try {
            Object strRawJSON = getFieldsDictionary().get("DAY_CAPS");
            String strDayCaps = strRawJSON.toString();
            if (strDayCaps != null) {
                dayCaps = new JSONArray(strDayCaps);
                return dayCaps;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception in parsing dayCaps: " + e);
        }

        return null;
    }

    /**
     * Deletes every row of the table, not just this rule, through a delete statement with no
     * condition; failures are logged and swallowed.
     */
    public void deleteAll() {
        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper == null) {
                return;
            }

            databaseHelper.getActivationRuleDao().delete(databaseHelper.getActivationRuleDao().deleteBuilder().prepare());
        } catch (Exception e) {
            Log.d(TAG, "Failed to create activation rule", e);
        } finally {
            DatabaseHelper.release();
        }
    }

    /**
     * Same scheme as dayCaps, but for the FREQ_CAP key.
     */
    public JSONArray freqCaps() {

        if (freqCaps != null) {
            return freqCaps;
        }

        // Parse out the JSON array
        try {
            Object strRawJSON = getFieldsDictionary().get("FREQ_CAP");
            String strFreqCaps = strRawJSON.toString();
            if (strFreqCaps != null) {
                freqCaps = new JSONArray(strFreqCaps);
                return freqCaps;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception in parsing freqCap: " + e);
        }

        return null;
    }

    public long getBeaconCode() {
        return beaconCode;
    }

    public long getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * Returns the string value of a key, or null when the key is missing or held JSON null in the
     * source text.
     */
    public String getField(String fieldName)
    {
        try {
            String value = null;
            if (getFieldsDictionary() != null) {
                value = getFieldsDictionary().getString(fieldName);
            }
            return value;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Parses fieldsString at most once per instance; the result is never null because
     * parseFieldsDictionary falls back to an empty object.
     */
    public JSONObject getFieldsDictionary() {
        if (fieldsDictionary != null) {
            return fieldsDictionary;
        } else {
            fieldsDictionary = parseFieldsDictionary(fieldsString);
            return fieldsDictionary;
        }
    }

    public String getFieldsString() {
        return fieldsString;
    }

    /**
     * Calls userTags() first so the flag reflects the parsed tags even if nothing has parsed them
     * yet.
     */
    public boolean getHasBluetoothAndAudioUserTags()
    {
        userTags();
        return hasBluetoothAndAudioUserTags;
    }

    public Integer getId() {
        return id;
    }

    public long getProgramId() {
        return programId;
    }

    public long getProgramParentId() {
        return programParentId;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * Inserts this rule as a new row, and ORMLite fills id from the generated key. Errors are
     * logged, not thrown.
     */
    public void insertIntoDatabase() {
        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper == null) {
                return;
            }

            databaseHelper.getActivationRuleDao().create(this);
        } catch (Exception e) {
            Log.d(TAG, "Failed to create activation rule", e);
        } finally {
            DatabaseHelper.release();
        }
    }

    /**
     * True only when both dates are non-zero and now lies in the inclusive window from startDate
     * to endDate.
     */
    public boolean isActive()
    {
        long nowTimeMillis = System.currentTimeMillis();
        return startDate != 0 && endDate != 0 &&
                (nowTimeMillis >= startDate && nowTimeMillis <= endDate);

    }

    /**
     * A null contentType gives false in both checks, because the constant is the receiver of
     * equals.
     */
    public boolean isCardView() {
        return TYPE_CARD_CONTENT.equals(contentType);
    }

    public boolean isListView() {
        return TYPE_URL_CONTENT.equals(contentType);
    }

    /**
     * USER_TAGS must be stored as JSON array text. A missing key, a non-string value or bad text
     * is swallowed and returns null without caching, which userTags treats as no tags.
     */
    public JSONArray rawUserTags() {

        if (rawUserTags != null) {
            return rawUserTags;
        }

        // Parse out the JSON array
        try {
            String strUserTags = (String) getFieldsDictionary().get("USER_TAGS");
            if (strUserTags != null) {
                rawUserTags = new JSONArray(strUserTags);
                return rawUserTags;
            }
        }
        catch (Exception e) {
            // Missing or malformed user tags mean the rule has none
        }

        return null;
    }

    public void setBeaconCode(long beaconCode) {
        this.beaconCode = beaconCode;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setFieldsString(String fieldsString) {
        this.fieldsString = fieldsString;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public void setProgramParentId(long programParentId) {
        this.programParentId = programParentId;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SonicActivationRule [");
        builder.append("beacon: ");
        builder.append(beaconCode);
        builder.append(" ");
        builder.append("contentId: ");
        builder.append(contentId);
        builder.append(" ");
        builder.append("programId: ");
        builder.append(programId);
        builder.append(" ");
        builder.append("sequenceNumber: ");
        builder.append(sequenceNumber);
        builder.append("]");
        return builder.toString();
    }


    /**
     * Builds OR groups from the raw tokens: each token is lowercased, "or" closes the current
     * group, and a key:value token adds to it. ["Gender:M","or","age:>=18","proximity:near"]
     * yields [{gender:m},{age:>=18,proximity:near}]. The result is cached on success; any failure,
     * such as a non-string token, leaves it null.
     */
    public JSONArray userTags() {

        if (userTags != null) {
            return userTags;
        }



        JSONArray rawTags = rawUserTags();
        if (rawTags == null) {
            return null;
        }

        JSONArray expanded = new JSONArray();

        JSONObject current = new JSONObject();
        try {

            boolean hasproximity = false;
            boolean hasaudio = false;

            for (int i = 0; i < rawTags.length(); i++)
            {
                String token = (String) rawTags.get(i);
                token = token.toLowerCase();

                // A leading "or", or two in a row, meets an empty group, which is skipped, so no
                // empty object is added.
                if (token.equals("or")) {
                    // Save the current object
                    if (current.length() > 0) {
                        expanded.put(current);
                        current = new JSONObject();
                    }
                }
                else {

                    // Tokens with no colon are skipped. time:10:30 splits into three parts, and
                    // the value kept is "10".
                    String[] tokenParts = token.split(":");
                    if (tokenParts.length >= 2) {

                        String key = tokenParts[0];
                        String value = tokenParts[1];

                        key = key.toLowerCase().trim();
                        value = value.toLowerCase().trim();

                        // Audio values a and audio, and Bluetooth values 0, 1, 2, near, mid and
                        // far, are tracked across all groups. The flag needs both kinds somewhere
                        // in the tags, not in the same group.
                        if (key.equals("beaconproximity") || key.equals("proximity")) {
                            String[] ab_users = new String[]{"a", "audio"};
                            String[] ble_users = new String[]{"0", "1", "2", "near", "mid", "far"};

                            if (Arrays.asList(ab_users).contains(value)) {
                                hasaudio = true;
                            }
                            else if(Arrays.asList(ble_users).contains(value)) {
                                hasproximity = true;
                            }
                        }

                        if (key != null && value != null) {
                            // A repeated key within one group keeps the later value.
                            current.put(key, value);
                        }

                        // The last group is flushed here when the final token is a key:value pair;
                        // otherwise any remaining group is flushed after the loop.
                        if (i == rawTags.length() - 1 && rawTags.length() > 0) {
                            expanded.put(current);
                            current = new JSONObject();
                        }
                    }
                }
            }
            if (current.length() > 0) {
                expanded.put(current);
                current = new JSONObject();
            }
            // The flag is raised here and never lowered by this class.
            if(hasproximity && hasaudio) {
                hasBluetoothAndAudioUserTags = true;
            }

            userTags = expanded;
        } catch (Exception e) {}

        return userTags;
    }

}
