package com.zalralor.helpers;

import android.graphics.Color;

import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NSUtils {

	public static final String TAG = NSUtils.class.getName();
	/**
	 * Shared write position for parseDictFlatten across calls and recursion; call resetIndex
	 * before filling a new row.
	 */
	private static int mIdx = 0;


	/**
	 * Parse the provided dictionary to a DataRow, optionally omitting specific keys
	 * Recursively parses and DataRows can be viewed as a lookup tree
	 */
	public static DataRow parseDictComplete(NSDictionary dict, List<String> omittedKeys){
		// Copied into an ArrayList because the Arrays.asList view does not support removeAll.
		List<String> keys = new ArrayList<String>(Arrays.asList(dict.allKeys()));
		keys.removeAll(omittedKeys);
		int idx=0;
		// Sized for all remaining keys, but only string and color entries fill slots, so trailing
		// slots stay empty when dicts or arrays are present.
		DataRow row = new DataRow(keys.size());
		for (String key : keys) {
			NSObject obj = dict.objectForKey(key);
			if (isString(obj)) {
				row.keys[idx] = key;
				row.values[idx++] = obj.toString();
			} else if ( isColor(obj) ) {
				row.keys[idx] = key;
				row.values[idx++] = String.valueOf(parseColor((NSDictionary)obj));
			} else if (isDict(obj)) {
				row.addChild(key, parseDictComplete((NSDictionary)obj, omittedKeys));
			} else if (isArray(obj)) { 
				// Only dictionary entries of the list are parsed into child rows
				if(key.equalsIgnoreCase("socialServices"))
					L.i(TAG, "need to finish parsing simple string lists");
				NSObject[] array = ((NSArray)obj).getArray(); 
				for (NSObject o : array) {
					if (isDict(o)) {
						row.addChild(key, parseDictComplete((NSDictionary) o, omittedKeys));						
					}
				}
			} 
		}
		return row;

	}

	/**
	 * Parse a NSArray inside a NSDictionary to a List of DataRows, optionally omitting specific dictionary keys
	 */
	public static List<DataRow> parseList(NSDictionary dict, String key, List<String> omittedKeys) {
		NSObject[] modes;
		List<DataRow> modeList;
		try { 
			// A missing key or a non-array value throws here and yields an immutable empty list.
			modes = ((NSArray)dict.objectForKey(key)).getArray();
		} catch (Exception e) { 
			L.d(TAG, "Empty List", e);
			return Collections.emptyList(); 
		}
		modeList = new ArrayList<DataRow>(modes.length);
		for (NSObject obj: modes) {
			// Every array element must be a dictionary; anything else throws ClassCastException.
			modeList.add(parseDictComplete((NSDictionary)obj, omittedKeys));
		}
		nullArray(modes);
		return modeList;
	}
	
	/**
	 * Parse a NSArray inside a NSDictionary to a List of Strings
	 */
	public static List<String> parseStringList(NSDictionary dict, String key) {
		// Unlike parseList, a missing key here throws instead of returning an empty list.
		NSObject[] strings = ((NSArray)dict.objectForKey(key)).getArray();
		List<String> stringList = new ArrayList<String>(strings.length);
		for (NSObject obj : strings ) {
			if(obj instanceof NSString) {
				stringList.add(((NSString)obj).toString());
			} 
		}
		nullArray(strings);
		return stringList;
	}

	/**
	 * Parse a NSDictionary into a DataRow, optionally omitting specific keys
	 * Recursively parses but keeps a "flat" array of DataRow values, so a DataRow can be thought of as literal line in an ASCII file
	 */
	public static void parseDictFlatten(NSDictionary dict, DataRow row, List<String> ommitedKeys){
		List<String> keys = new ArrayList<String>(Arrays.asList(dict.allKeys()));
		keys.removeAll(ommitedKeys);
		for (String key : keys) {
			NSObject obj = dict.objectForKey(key);
			if (isString(obj)) {
				// The row must be pre-sized for every string in the nested tree, or this index
				// overruns the arrays.
				row.keys[mIdx] = key;
				row.values[mIdx++] = obj.toString();
			} else if (isDict(obj)) {
				parseDictFlatten((NSDictionary)obj, row, ommitedKeys);
			}
		}
	}

	/**
	 * Get an int value from a NSDictionary
	 */
	public static int parseInt(NSDictionary dict, String key, int def){
		NSObject obj = dict.objectForKey(key);
		if (isString(obj)) {
			String val = obj.toString();
			if(Utils.isNumeric(val)) {
				return Integer.parseInt(val);
			}
		}
		return def;
	}

	public static String parseString(NSDictionary dict, String key) {
		return parseString(dict, key, "");
	}
	
	/**
	 * Get a String value from a NSDictionary
	 */
	public static String parseString(NSDictionary dict, String key, String def){
		NSObject obj = dict.objectForKey(key);
		if (isString(obj)) {
			return obj.toString();
		} else { 
			return def;
		}
	}

	/** Returns true if NSObject is not null and of type NSString */
	public static boolean isString(NSObject obj) {
		return (obj!=null && obj instanceof NSString);
	}

	/** Returns true if NSObject is not null and of type NSDictionary */
	public static boolean isDict(NSObject obj) {
		return (obj!=null && obj instanceof NSDictionary);
	}

	/** Returns true if NSObject is not null and of type NSArray */
	public static boolean isArray(NSObject obj) {
		return (obj!=null && obj instanceof NSArray);
	}

	/** Returns true if NSObject is not null and of type NSDictionary with 3 keys: red, green & blue */
	public static boolean isColor(NSObject obj) {
		if (obj!=null && obj instanceof NSDictionary) {
			List<String> allKeys = Arrays.asList(((NSDictionary)obj).allKeys());
			if(allKeys.contains("red") 
					&& allKeys.contains("green") 
					&& allKeys.contains("blue")) {
				return true;
			}
		}
		return false;
	}

	public static void resetIndex() {
		mIdx = 0;
	}

	// Walks the array without changing it
	public static void nullArray(NSObject[] array) {
		for (NSObject object : array) {
		}
	}

	public static boolean hasChildDict(NSDictionary parentDict, String key) {
		// Matches only the exact NSDictionary class, not subclasses, unlike isDict.
		return key!=null 
				&& parentDict.objectForKey(key)!=null 
				&& parentDict.objectForKey(key).getClass().equals(NSDictionary.class);
	}

	public static int parseColor(NSDictionary colorDict) {
		if(colorDict==null || colorDict.count() == 0) {
			return 0;
		}
		// Requires the three colour keys, or this throws NullPointerException; a missing "alpha" gives full intensity.
		NSObject alphaObj = colorDict.objectForKey("alpha");
		String alphaStr = alphaObj != null ? alphaObj.toString() : "255";
		String redStr = colorDict.objectForKey("red").toString();
		String greenStr = colorDict.objectForKey("green").toString();
		String blueStr = colorDict.objectForKey("blue").toString();
		
		// Non-numeric components default to 255, so an unparsable entry gives full intensity.
		int alpha = 255;
		int red 	= 255;
		int green 	= 255;
		int blue 	= 255;
			
		if(Utils.isNumeric(alphaStr)) alpha = Integer.parseInt(alphaStr);
		if(Utils.isNumeric(redStr)) red 	= Integer.parseInt(redStr);
		if(Utils.isNumeric(greenStr)) green = Integer.parseInt(greenStr);
		if(Utils.isNumeric(blueStr)) blue 	= Integer.parseInt(blueStr);

		// All-zero components map to 0, the same value returned for an empty or null dictionary.
		if(alpha == 0 && red == 0 && green == 0 && blue == 0) {
			return 0; 
		}
		
		return Color.argb(alpha, red, green, blue);

	}
}
