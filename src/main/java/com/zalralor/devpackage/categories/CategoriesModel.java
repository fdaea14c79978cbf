/*
 * Loads category data for the categories screen. The constructor fetches a binary property list
 * over HTTP, keeps its all_image and displayType strings, and parses its categories and featured
 * arrays into DataRows, dropping the omitted keys. getCategories and getFeatured then filter those
 * rows by category id, and getCategories can also prepend a synthetic 'All' row.
 */
package com.zalralor.devpackage.categories;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoriesModel extends AbstractDataRowModel {

    public static final String TAG = CategoriesModel.class.getName();

    private static final long serialVersionUID = 1L;

    public static final int ID = R.string.K_ID;
    public static final int NAME = R.string.K_NAME;
    public static final int URL = R.string.K_URL;
    public static final int CHILDREN = R.string.K_CHILDREN;
    public static final int PARENT_ID = R.string.K_PARENT_ID;
    public static final int FEATURED_IMAGE = R.string.K_FEATURED_IMAGE;
    public static final int ROW_IMAGE = R.string.K_ROW_IMAGE;

    public static final int CONTENT_COUNT = R.string.K_CONTENT_COUNT;

    /**
     * Values of a featured row's feature field; getFeatured uses them to exclude rows from the
     * root or sub-level results.
     */
    private final String FEATURE_MAIN = "main";
    private final String FEATURE_SUB = "sub";
    private final String FEATURE = "feature";

    private String allImage;
    private String displayType;

    public String getAllImage() {
        return allImage;
    }

    public String getDisplayType() {
        return displayType;
    }

    private List<DataRow> featured = new ArrayList<>();
    /**
     * Keys dropped from every parsed row.
     */
    private List<String> omittedKeys = Arrays.asList("entity_id", "section_id", "created", "total", "bg_image", "sequence", "ipad_image");

    /**
     * Fetching and parsing both happen here, and any failure is thrown to the caller.
     */
    public CategoriesModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
        allImage = NSUtils.parseString(rootDict, "all_image");
        displayType = NSUtils.parseString(rootDict, "displayType");
        dataRows.addAll(NSUtils.parseList(rootDict, "categories", omittedKeys));
        featured.addAll(NSUtils.parseList(rootDict, "featured", omittedKeys));
    }

    /**
     * For id 0, this returns rows whose feature is not 'sub'. For other ids, it returns rows whose
     * parent id matches and whose feature is not 'main', plus, when includeRootCategory is set,
     * the row whose own id matches. The id is parsed for each item, so it must be numeric.
     */
    public List<DataRow> getFeatured(String id, boolean includeRootCategory) {
        List<DataRow> result = new ArrayList<>();
        for(DataRow item : featured) {
            boolean isSub = !item.getValue(FEATURE).equals(FEATURE_SUB);
            boolean isMain = !item.getValue(FEATURE).equals(FEATURE_MAIN);
            int intId = Integer.parseInt(id);
            if(intId == 0 && isSub) {
                result.add(item);
            } else if(item.getInt(PARENT_ID) == intId && isMain) {
                result.add(item);
            } else {
                if(includeRootCategory) {
                    if(item.getInt(ID) == intId) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    public List<DataRow> getCategories(String id, boolean addAllCat) {
        List<DataRow> result = new ArrayList<>();
        if(addAllCat) {
            DataRow rootCategory = getRootCategory(id);
            // The synthetic 'All' row reuses the requested id and has a child count of 0, so a
            // click on it launches that category's content instead of opening a nested list. Its
            // image comes from the row whose ID equals id, or is empty when there is no such row.
            DataRow all = new DataRow(4);
            all.keys[0] = Keys.get(ID);
            all.keys[1] = Keys.get(NAME);
            all.keys[2] = Keys.get(CHILDREN);
            all.keys[3] = Keys.get(FEATURED_IMAGE);
            all.values[0] = id;
            all.values[1] = App.get().getString(R.string.all);
            all.values[2] = "0";
            all.values[3] = rootCategory != null ? rootCategory.getValue(FEATURED_IMAGE) : "";
            result.add(all);
        }

        // A non-numeric id yields only the 'All' row, or an empty list.
        if(Utils.isNumeric(id)) {
            int parentId = Integer.parseInt(id);
            for(DataRow item : dataRows) {
                if(item.getInt(PARENT_ID) == parentId) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    private DataRow getRootCategory(String rootCategoryId) {
        DataRow rootCategory = null;
        if(Utils.isNumeric(rootCategoryId)) {
            int rootId = Integer.parseInt(rootCategoryId);
            // The scan does not stop at the first match, so when ids are duplicated, the last
            // matching row wins.
            for(DataRow item : dataRows) {
                if(item.getInt(ID) == rootId) {
                    rootCategory = item;
                }
            }
        }
        return rootCategory;
    }

}
