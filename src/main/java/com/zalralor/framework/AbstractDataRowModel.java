package com.zalralor.framework;

import com.zalralor.helpers.L;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Abstract base class for data models.
 * 
 * <p>Models represent a homogeneous list of {@link com.zalralor.models.DataRow DataRows}.</p>
 * 
 * <p>Each model will share a single identifying tag.</p>
 */
public abstract class AbstractDataRowModel implements Serializable {

	public static final long serialVersionUID = 1L;

	public static final String TAG_ABSTRACT_DATA_ROW_MODEL =
			AbstractDataRowModel.class.getName();

	protected final List<DataRow> dataRows = new ArrayList<>();

	protected boolean forceIsDataReady;


	public List<DataRow> getData() {
		return this.dataRows;
	}

	/**
	 * Throws when the model is empty, since there is no guard on index 0.
	 */
	public DataRow getFirst() {
		return this.dataRows.get(0);
	}

	/**
	 * Returns the number of items in the model's data row list.
	 */
	public int getCount() {
		return this.dataRows.size();
	}

	/**
	 * Parses a simple list of dicts into {@link #dataRows}.
	 * Use this method if the services result resembles the following:
	 * <pre>
	 *      {
	 *          "item": [
	 *              { "key1": "value", ...},
	 *              ...
	 *          ]
	 *      }
	 * </pre>
	 *
	 * @param rootDict the parsed root dict
	 * @param listKey the name of the listKey
	 * @param omittedKeys the keys to be used to omit from list, if not {@code null}
	 */
	protected void parseSimpleList(final NSDictionary rootDict, final String listKey,
				List<String> omittedKeys) throws Exception {

		// Throws ClassCastException if the value under listKey is not an array, and
		// NullPointerException if the key is missing. Rows are appended, not replaced, so calling
		// this twice gives duplicate rows.
		NSArray arr = (NSArray)rootDict.objectForKey(listKey);

		NSObject[] items = arr.getArray();

		for (NSObject item : items) {
			NSDictionary dict = (NSDictionary)item;
			DataRow data = NSUtils.parseDictComplete(dict, omittedKeys);

			this.dataRows.add(data);
		}

		// The items array is released after parsing. The rows built from it have already been
		// added.
		NSUtils.nullArray(items);
	}

	/**
	 * Build grouped data structure from this.data.
	 * @param groupByAttr column on which to group
	 * @return map of column values to grouped response data lists
	 */
	public LinkedHashMap<String, List<DataRow>> buildGroupedData(int groupByAttr) {
		// LinkedHashMap keeps groups in the order their first row appears. For example, rows typed
		// A, B, A give the groups A=[1,3] and B=[2].
		LinkedHashMap<String, List<DataRow>> result =
				new LinkedHashMap<>();

		for (DataRow item : this.dataRows) {
			String type = item.getValue(groupByAttr);

			List<DataRow> list = result.get(type);
			if (list == null) {
				list = new ArrayList<>();
				result.put(type, list);
			}
			list.add(item);
		}
		return result;
	}

	/**
	 * Returns the index of the first row whose attribute matches the given value, or null
	 * if not found.
	 *
	 * @param attrKey the {@link DataRow} attribute key
	 * @param valToMatch the {@link DataRow} attribute value
	 */
	public Integer getItemIndex(final int attrKey,
								final String valToMatch) {

		// The index is boxed so that null can mean "not found". A row whose attribute is null
		// throws NullPointerException when it is compared.
		Integer index = 0;
		for (DataRow item : this.dataRows) {
			if (item.getValue(attrKey).equals(valToMatch)) {
				return index;
			}
			index++;
		}
		return null;
	}

	/**
	 * True if the DataRow lists have the same length and
	 * contain equal DataRow objects.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
    	
    	if (obj != null && obj instanceof AbstractDataRowModel) {
			AbstractDataRowModel dm = (AbstractDataRowModel)obj;
			// A length mismatch is only logged here. The list equals call below decides the
			// result.
			if (this.dataRows.size() != dm.dataRows.size()) {
				L.d(TAG_ABSTRACT_DATA_ROW_MODEL,
						"DataModel comparison: lengths not same");
			}
			equal = this.dataRows.equals(dm.dataRows);
			L.d(TAG_ABSTRACT_DATA_ROW_MODEL,
					Strings.build(new String[]{"DataModel comparison: .equals() is ", String.valueOf(equal)}));
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Matches equals(), which compares only the row lists.
		return this.dataRows.hashCode();
	}

	public boolean isDataReadyForced() {
		return this.forceIsDataReady;
	}
}
