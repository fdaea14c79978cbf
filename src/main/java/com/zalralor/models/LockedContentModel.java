/*
 * Holds lock type names and content state codes as constants, and wraps a string-keyed map of
 * arbitrary objects that callers fill and query through put, getItem and containsKey. Each
 * instance starts with an empty map. getItems hands out the live map, so changes made through it
 * show in this model.
 */
package com.zalralor.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LockedContentModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = LockedContentModel.class.getName();

    public static final String LOCK_TYPE_QR = "qr";
    public static final String LOCK_TYPE_SHARE = "share";
    public static final String LOCK_TYPE_E4M = "e4m";
    public static final String LOCK_TYPE_E4M_SHARE = "e4m_share";

    /**
     * Codes run from -1 for undefined to 4 for viewed. Nothing in this class checks or uses them.
     */
    public static final int CONTENT_UNDEFINED = -1;
    public static final int CONTENT_NORMAL = 0;
    public static final int CONTENT_LOCKED = 1;
    public static final int CONTENT_UNLOCKED = 2;
    public static final int CONTENT_PARTIALLY_UNLOCKED = 3;
    public static final int CONTENT_VIEWED = 4;

    private Map<String, Object> itemMap = new HashMap<>();

    public Object getItem(String itemKey) {
        // Returns null both for an absent key and for a key stored with a null value; containsKey
        // tells the two apart.
        return itemMap.get(itemKey);
    }
    
    public boolean containsKey(String key) {
        return itemMap.containsKey(key);
    }
    
    public void put(String key, Object val) {
        itemMap.put(key, val);
    }
    
    public Map getItems() {
        return itemMap;
    }
}
