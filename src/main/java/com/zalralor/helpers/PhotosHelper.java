/*
 * Decides whether a photo row is locked and unlocks it, by passing the row's guid, unlock group,
 * hidden flag and unlock method to a ContentManager for the photos section.
 */
package com.zalralor.helpers;

import com.zalralor.constants.AppSections;
import com.zalralor.models.DataRow;

import net.manageapps.app_95125.R;

public class PhotosHelper {

    private ContentManager contentManager;

    public PhotosHelper() {
        refreshContentManager();
    }

    public void refreshContentManager() {
        contentManager = ContentManager.newInstance();
    }

    public int getLockState(DataRow row) {
        String guid = "0";
        String attrVal = row.getValue(R.string.K_GUID);
        // A guid that fails Utils.isNumeric is replaced by "0" before the state lookup.
        if(Utils.isNumeric(attrVal)) {
            guid = attrVal;
        }

        return contentManager.getItemState(guid, row.getValue(R.string.K_UNLOCK_GROUP_ID), AppSections.PHOTOS, row.getValue(R.string.K_HIDDEN));
    }

    // lock state 1 means the item is locked
    public boolean isLocked(DataRow row) {
        return getLockState(row) == 1;
    }

    /**
     * Unlike getLockState, the raw guid is passed here without the numeric check.
     */
    public void unlockItem(final DataRow row) {
        contentManager.unlockItem(row.getValue(R.string.K_GUID), row.getValue(R.string.K_UNLOCK_GROUP_ID), AppSections.PHOTOS, row.getValue(R.string.K_UNLOCK_METHOD));
    }
}
