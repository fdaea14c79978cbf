package com.zalralor.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Lock states saved by earlier versions, keyed by numeric item id; ContentManager migrates them.
 */
public class LegacyLockedContentModel implements Serializable {

    /**
     * Fixed so that files saved earlier still deserialize; changing it makes them unreadable.
     */
    private static final long serialVersionUID = 1L;

    private HashMap<Long, Integer> itemMap = new HashMap<Long, Integer>();

    /**
     * The map itself, so a caller's changes go into it directly.
     */
    public HashMap<Long, Integer> getItemMap() {
        return itemMap;
    }

}
