/*
 * Maps the discography and directory activity classes between their list and coverflow variants,
 * choosing the variant from the K_ITEM_VIEW_DEFAULT config value. It also maps controller names to
 * numeric item types. Classes outside the two pairs pass through unchanged.
 */
package com.zalralor.helpers;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyListActivity;

import net.manageapps.app_95125.R;

public class SectionHelper {

    /**
     * A class counts as coverflow when mapping it to its list variant changes it, which holds only
     * for DiscographyCoverflowActivity and DirectoryCoverflowActivity.
     */
    public static boolean isCoverflowItem(Class<?> clazz) {
        return !clazz.equals(getItemListActivityClass(clazz));
    }

    /**
     * With the config value "list", coverflow classes become their list counterparts; with any
     * other value, list classes become their coverflow counterparts.
     */
    public static Class getModeUsedClass(Class clazz) {
        Class result;
        if(ConfigManager.get().getValue(R.string.K_ITEM_VIEW_DEFAULT).equals("list")) {
            if(clazz.equals(DiscographyCoverflowActivity.class)) {
                result = DiscographyListActivity.class;
            }  else if(clazz.equals(DirectoryCoverflowActivity.class)) {
                result = DirectoryListActivity.class;
            } else result = clazz;
        } else {
            if(clazz.equals(DiscographyListActivity.class)) {
                result = DiscographyCoverflowActivity.class;
            }  else if(clazz.equals(DirectoryListActivity.class)) {
                result = DirectoryCoverflowActivity.class;
            } else result = clazz;
        }
        return result;
    }

   /**
    * Unlike getModeUsedClass, this ignores the config and maps only toward the list classes.
    */
   public static Class getItemListActivityClass(Class clazz) {
       Class result;
       if(clazz.equals(DiscographyCoverflowActivity.class)) {
           result = DiscographyListActivity.class;
       } else if(clazz.equals(DirectoryCoverflowActivity.class)) {
           result = DirectoryListActivity.class;
       } else result = clazz;
       return result;
    }

    // Maps a section controller name to its item type, -1 when the controller is not known
    public static int getItemType(String itemTypeString) {

        return itemTypeString.equals("DiscViewController") ? 0 :
                itemTypeString.equals("ItemsViewController") ? 1 :
                        itemTypeString.equals("DirectoryViewController") ? 6 :
                                itemTypeString.equals("SpeakersViewController") ? 5 :
                                        -1;
    }
}
