/*
 * Stores a record as parallel key and value arrays, matched by position, plus an optional map from
 * a key to a list of child rows. Integer resource ids are turned into string keys by Keys.get and
 * then take the same string paths. getIndex is the shared lookup behind every value getter and
 * setter. The getters swallow errors and return an empty string or -1 when a key is missing or a
 * value cannot be parsed.
 */
package com.zalralor.models;

import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exists mainly to consolidate data from commonly used key-value pairs.
 * See AbstractDataRowModel for derived classes that contain
 * associated constants and a means of creating a model from parsed data.
 * 
 */
public class DataRow implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = DataRow.class.getName();
    
    /**
     * keys[i] pairs with values[i]; addValue grows both arrays by one so that the pairing holds.
     */
    public String keys[];
    public String values[];
    /**
     * Created lazily by the first addChild, so null means the row has no children.
     */
    private Map<String, List<DataRow>> children;
    private String compareKey = "";    
    
    /**
     * Both arrays start full of nulls, and getIndex skips null keys, so a slot must be filled
     * before lookups can find it.
     */
    public DataRow(final int arraySize) {
        keys = new String[arraySize];
        values = new String[arraySize];
    }
    
    /**
     * Copies the list contents in iteration order. If the two lists differ in size, the arrays
     * differ too.
     */
    public DataRow(final List<String> keys, final List<String> values) {
    	this.keys = new String[keys.size()];
    	this.values = new String[values.size()];
    	
    	int counter = 0;
    	for (String k : keys) {
    		this.keys[counter] = k;
    		counter++;
    	}
    	
    	counter = 0;
    	for (String v : values) {
    		this.values[counter] = v;
    		counter++;
    	}
    }
    
    public void addChild(final String key, final DataRow pChild) {
        if (children == null) {
            children = new HashMap<String, List<DataRow>>();
        }
        // Children added under the same key are appended in order, and duplicates are kept.
        List<DataRow> childSet = children.get(key);
        if (childSet == null) {
            childSet = new ArrayList<DataRow>();
            children.put(key, childSet);
        }
        childSet.add(pChild);
    }

    
    public DataRow getChild(final String key) {
        if (children != null) {
            final List<DataRow> childSet = children.get(key);
            if (childSet != null) {
                // Only the first child under the key is returned; getChildren gives all of them.
                return childSet.get(0);
            }
        }
        return null;
    }
    
    public DataRow getChild(int xmlResId) {
        return getChild(Keys.get(xmlResId));
    }

    public boolean hasChild(String key) {
        return children != null && children.get(key) != null;
    }

    public boolean hasChild(int xmlResId) {
    	return hasChild(Keys.get(xmlResId));   	
    }
    
    public List<DataRow> getChildren(int xmlResId) {
    	if (children != null) {
    		List<DataRow> childList = children.get(Keys.get(xmlResId));
    		if (childList != null) return childList;
    	} 
    	// Returns an immutable empty list rather than null when nothing is stored under the key.
    	return Collections.emptyList();
    }
    
    public List<DataRow> getChildren(String value) {
    	if (children != null) {
    		List<DataRow> childList = children.get(value);
    		if (childList != null) return childList;
    	} 
    	return Collections.emptyList();
    }

    public int getChildCount() {
        // Counts distinct child keys, not child rows: two children under one key give 1.
        return (children == null) ? 0 : children.size();
    }

    public String getValue(final String key) {
        String value = "";
        try {
            // A missing key gives index -1, so the array access throws and the catch keeps the
            // empty string. A null stored value ends the same way through trim.
            value = values[getIndex(key)].trim();
        } catch (Exception e) {
        }
        return value;
    }

    public void setValue(final String key, final String value) {
        try {
            // A missing key is logged and ignored rather than added; addValue appends a new pair.
            values[getIndex(key)] = value;
        } catch (Exception e) {
        	L.v(TAG, "", e);
        }
    }
    
    public String getValue(int xmlResId) {
        String value = "";
        try {
            value = values[getIndex(Keys.get(xmlResId))].trim();
        } catch (Exception e) {
        }
        return value;
    }

    public int getInt(final String key) {
        int result = -1;
        try {
            // The result is -1 both for a missing key and for text that is not an integer, so
            // neither can be told apart from a stored -1. Example: " 42 " trims to 42.
            result = Integer.valueOf(values[getIndex(key)].trim());
        } catch (Exception e) {
        }
        return result;
    }

    public int getInt(final int xmlResId) {
        int result = -1;
        try {
            result = Integer.valueOf(values[getIndex(Keys.get(xmlResId))].trim());
        } catch (Exception e) {
        }
        return result;
    }

    public long getLong(final String key) {
        long result = -1;
        try {
            // Same fallback as getInt: a missing key or non-numeric text yields -1.
            result = Long.valueOf(values[getIndex(key)].trim());
        } catch (Exception e) {
        }
        return result;
    }

    public long getLong(final int xmlResId) {
        long result = -1;
        try {
            result = Long.valueOf(values[getIndex(Keys.get(xmlResId))].trim());
        } catch (Exception e) {
        }
        return result;
    }

    public int getIndex(final String key) {
        int index = -1;

        int counter = 0;
        for (String k : keys) { // linear scan; the last matching key wins
            if (k != null && k.equals(key)) {
                // Scanning continues after a match, so with keys [a, b, a] the index for a is 2.
                index = counter;
            }
            counter++;
        }
        return index;
    }
    
    public void addValue(String key, String value) {
        int len = this.keys.length; 
        // The new pair goes at the old length. A duplicate key therefore shadows the earlier one
        // in getIndex.
        this.keys = Arrays.copyOf(keys, len+1);
        this.keys[len] = key;
        len = this.values.length;
        this.values = Arrays.copyOf(values, len+1);
        this.values[len] = value;
        L.d(TAG, Strings.build("DataRow value added: key=", key, " value=", value));
    }
    
    public void updateValue(int xmlResId, String newValue) {
        updateValue(Keys.get(xmlResId), newValue);
    }

    public void updateValue(String key, String newValue) {
        try {
            int idx = getIndex(key);
            String oldValue = values[idx];
            // The write happens only when Utils.isEqual reports a difference. A missing key throws
            // on values[-1] and is logged as an error.
            if (!Utils.isEqual(newValue, oldValue)) {
                values[idx] = newValue;
            }
        } catch (final Exception e) {
            L.e(TAG, "Could not update DataRow value", e);
        }
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Iterates by key count, so values must be at least as long as keys.
        for (int i=0; i<keys.length; ++i) {
            result.append(keys[i]).append(": ").append(values[i]).append("\n");
        }
        if (children != null) {
            for (Map.Entry<String, List<DataRow>> entry : children.entrySet()) {
                result.append("Child Key: ").append(entry.getKey())
                    .append(" (").append(String.valueOf(entry.getValue().size())).append(")").append("\n");
            }
        }
        return result.toString();
    }
    
    @Override
    public boolean equals(final Object o) {
        
        boolean equal = false;
        
        // check if object is same class, then compare keys, values and children
        if (o != null && o instanceof DataRow) {
            final DataRow row = (DataRow) o;
            // When either array is null on both rows, the comparison falls back to object
            // identity.
            if ((keys == null && row.keys == null) 
                    || (values == null && row.values == null)) {
                return super.equals(o);
            } 
            
            boolean lengthsSame = (keys.length == row.keys.length) 
                    && (values.length == row.values.length);
            
            if (!lengthsSame) {
                return equal;
            }
            
            for (int i=0; i<keys.length; ++i) {
                String key1 = keys[i];
                String key2 = row.keys[i];
                
                // A null on either side at a position counts as a match, so keys [null] and [x]
                // compare equal.
                if (key1 != null && key2 != null && !key1.equals(key2)) {
                    return equal;
                }
            }
            
            for (int i=0; i<values.length; ++i) {
                String val1 = values[i];
                String val2 = row.values[i];
                
                if (val1 != null && val2 != null && !val1.equals(val2)) {
                    return equal;
                }
            }
            
            if (getChildCount() != row.getChildCount()) { 
                return equal;
            }
            
            // Only the first child under each key is compared, through getChild on both rows.
            if (getChildCount() > 0) {
                for (String key : children.keySet()) {
                    if (!getChild(key).equals(row.getChild(key))) {
                        return equal;
                    }
                }
            }            
            equal = true;
        } 
        
        return equal;
    }
    
    @Override
    public int hashCode() {
        // Hashes the contents of the value array; keys and children do not contribute.
        return values == null ? super.hashCode() : Arrays.asList(values).hashCode();
    }
    
    public void setCompareKey(final String key) {
        // A null key is ignored and the previous compare key, initially empty, is kept.
        if (key != null) {
            compareKey = key;
        }
    }
    
    /**
     * Builds a new list on each call, so changing it does not change the row.
     */
    public List<String> getArrayListValues() {
    	List<String> result = new ArrayList<String>();
    	for (String value : values) {
    		result.add(value);
    	}
    	return result;
    }
    
    public List<String> getArrayListKeys() {
    	List<String> result = new ArrayList<String>();
    	for (String key : keys) {
    		result.add(key);
    	}
    	return result;
    }
}
