/*
 * Keeps lock, unlock, purchase and viewed state for content in a single LockedContentModel with
 * string keys, serialized to one file per app id. The constructor loads that file, or starts with
 * an empty model. Once per install, guarded by a preference flag, it merges four legacy
 * per-section files into the model. Every method that changes the model writes the whole model
 * back at once. The read methods use only the model loaded in memory, so changes made through
 * another instance after construction are not seen.
 */
package com.zalralor.helpers;

import android.content.Context;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.models.LegacyLockedContentModel;
import com.zalralor.models.LockedContentModel;

import java.util.HashMap;

public class ContentManager {

	private static final String TAG = ContentManager.class.getName();
	private FileSystemAccessor files;
	private LockedContentModel lockModel;
	private String appId;
	private String lockedContentFile;
	/**
	 * Prefix that sets group keys apart from item keys, which start with the section name.
	 */
	private String  GROUP = "Group";

	private ContentManager() {
		files = FileSystemAccessor.get();
		ConfigManager confMan = ConfigManager.get();
		PreferenceManager prefMan = PreferenceManager.get();

		appId = confMan.getAppId();
		// The file name is the app id followed by a fixed suffix, giving each app id its own file.
		StringBuffer sb = new StringBuffer(appId).append("lf237459283");
		lockedContentFile = sb.toString();
		Object file = files.getReadFileToObject(lockedContentFile);
		// A null from the reader, such as when no file exists yet, leads to an empty model.
		if (file != null)
			lockModel = (LockedContentModel) file;
		else
			lockModel = new LockedContentModel();

		//we need to update from legacy lock serialized objects
		if (!prefMan.getBoolean("contentManagerLegacyUpdated", false)) {
			updateFromLegacy();
			prefMan.setBoolean("contentManagerLegacyUpdated", true);
		}

	}

	public static ContentManager newInstance() {
		return new ContentManager();
	}


	@SuppressWarnings("unchecked")
	private void updateFromLegacy() {

		Context context = App.get();
		boolean updateLockModel = false;

		StringBuffer sb = new StringBuffer(appId).append("vlf237459283");
		Object file = files.getReadFileToObject(sb.toString());
		if (file != null) {
			LegacyLockedContentModel legacyLockModel= (LegacyLockedContentModel) file;
			HashMap<Long, Integer> legacyLockedContent = legacyLockModel.getItemMap();
			if (legacyLockedContent.size() > 0) {
				for (Long key : legacyLockedContent.keySet()) {
					lockModel.put(getItemKey(AppSections.VIDEOS, Long.toString(key)), legacyLockedContent.get(key));
				}
				updateLockModel = true;
			}
		}
		// The legacy file is deleted even when it was absent or empty.
		context.deleteFile(sb.toString());

		sb = new StringBuffer(appId).append("mlf237459283");
		file = files.getReadFileToObject(sb.toString());
		if (file != null) {
			LegacyLockedContentModel legacyLockModel= (LegacyLockedContentModel) file;
			HashMap<Long, Integer> legacyLockedContent = legacyLockModel.getItemMap();
			if (legacyLockedContent.size() > 0) {
				for (Long key : legacyLockedContent.keySet()) {
					lockModel.put(getItemKey(AppSections.MUSIC, Long.toString(key)), legacyLockedContent.get(key));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());

		sb = new StringBuffer(appId).append("plf237459283");
		file = files.getReadFileToObject(sb.toString());
		if (file != null) {
			LegacyLockedContentModel legacyLockModel= (LegacyLockedContentModel) file;
			HashMap<Long, Integer> legacyLockedContent = legacyLockModel.getItemMap();
			if (legacyLockedContent.size() > 0) {
				for (Long key : legacyLockedContent.keySet()) {
					lockModel.put(getItemKey(AppSections.PHOTOS, Long.toString(key)), legacyLockedContent.get(key));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());

		sb = new StringBuffer(appId).append("glf237459283");
		file = files.getReadFileToObject(sb.toString());
		if (file != null) {
			LegacyLockedContentModel legacyLockModel= (LegacyLockedContentModel) file;
			HashMap<Long, Integer> legacyLockedContent = legacyLockModel.getItemMap();
			if (legacyLockedContent.size() > 0) {
				for (Long key : legacyLockedContent.keySet()) {
					lockModel.put(getGroupKey(Long.toString(key)), legacyLockedContent.get(key));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());

		// The model is written only when at least one legacy map had entries.
		if (updateLockModel) {
			files.putObjectToFile(lockedContentFile, lockModel);
		}


	}
	
	/**
	 * An empty or "0" hidden value means the item is not hidden, and the result is 0. Otherwise a
	 * saved item state comes first, then the group state, then the hidden value itself. For
	 * example, with hiddenVal "1", no item entry and group "5" saved as 3, the result is 1.
	 */
	public int getItemState(String itemId, String group, String section, String hiddenVal) {
		int state = 0;
		//Item hidden if hidden is not empty and not 0
		if (Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal)) {
			//item not hidden do nothing
		} else {
			if (!Utils.isEmpty(itemId) && !Utils.isEmpty(section)) {
				String itemKey = getItemKey(section, itemId);
				if (!Utils.isEmpty(itemKey)) {
					if (lockModel.containsKey(itemKey)) {
						return (int) lockModel.getItem(itemKey);
					}
				}
			}

			//if no saved item state, use the group state;
			//group state 3 should not affect items inside.
			if (!Utils.isEmpty(group) && !"0".equals(group)) {
				// check the saved state of the group
				state = getGroupState(group);
				// State 3 marks only a group that was declined, so items inside it read as 1.
				if (state == 3)
					state = 1;
			} else
				// check the item state (initial)
				state = Integer.valueOf(hiddenVal);
		}
		return state;
	}

	/**
	 * Returns 1 when the group is empty, "0", or has no saved entry.
	 */
	public int getGroupState(String group) {
		int state = 1;
		String groupKey = getGroupKey(group);
		if (!Utils.isEmpty(group) && !"0".equals(group) && lockModel.containsKey(groupKey)) {
			state = (int) lockModel.getItem(groupKey);
		}
		return state;
	}


	public boolean unlockItem(String itemId, String group, String section, String lockType) {

		try {

			String itemKey = getItemKey(section, itemId);

			if (!Utils.isEmpty(group) && !"0".equals(group)) {
				String groupKey = getGroupKey(group);
				//if exists check state
				//state 3 => dialog displayed for group - user denied
				//unlock item without unlocking group itself
				//state 2 => group unlocked, just check for item
				if (lockModel.containsKey(groupKey)) {
					Integer groupLockStatus = (Integer) lockModel.getItem(groupKey);
					// A saved state of 3 is raised to 2, and 2 returns at once without a write.
					// Any other state falls through to the write with the model unchanged.
					if (groupLockStatus == 3) {
						// previously denied - unlock the group now
						lockModel.put(groupKey, 2);
					} else if (groupLockStatus == 2) {
						// already unlocked nothing to do
						return true;
					}

				} else {
					// e4m share: unlock the item and mark the group as state 3
					if ("e4m_share".equals(lockType)) {
						// The shared item opens, while the group is marked 3, so its other items
						// still read as 1 in getItemState.
						lockModel.put(groupKey, 3);
						lockModel.put(itemKey, 2);
					} else {
						//unlock group - everything inside of it
						lockModel.put(groupKey, 2);
					}
				}
			} else {
				//just unlock the item :)
				lockModel.put(itemKey, 2);
			}

			// Returns whether the write succeeded. Any exception, such as a saved group value that
			// is not an Integer, gives false.
			return files.putObjectToFile(lockedContentFile, lockModel);

		} catch (Exception e) {
			L.e(TAG, "", e);
			return false;
		}
	}

	public boolean unlockInApp(String productId, Long purchaseTime) {
		// The purchase time is stored as a Long under the bare product id, and isIapUnlocked casts
		// it back.
		lockModel.put(productId, purchaseTime);
		return files.putObjectToFile(lockedContentFile, lockModel);
	}
	
	public boolean isIapUnlocked(String productId, String daysParam) {
		try {
			if (lockModel.containsKey(productId)) {
				if (!Utils.isEmpty(daysParam) && !"0".equals(daysParam)) {
					Long purchaseTime = (Long)lockModel.getItem(productId);
					int days = Integer.parseInt(daysParam);
					// The long multiplier keeps the product from overflowing int; for example,
					// "30" gives 2,592,000,000 ms.
					long daysTimestamp = days*24L*60*60*1000;
					return !DateUtil.hasExpired(purchaseTime+daysTimestamp);
				} else {
					// An empty or "0" day count means the purchase never expires.
					return true;
				}
			}
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		return false;
	}

	public boolean markViewed(String id) {
		// Marker 4 replaces any earlier value stored under the same id.
		lockModel.put(id, 4);
		return files.putObjectToFile(lockedContentFile, lockModel);
	}
	
	public boolean hasBeenViewed(String id) {
		// equals(4) matches only a boxed Integer, so a Long stored by unlockInApp never counts as
		// viewed.
		if (lockModel.containsKey(id) && lockModel.getItem(id).equals(4)) {			
			return true;
		} else {
			return false;
		}
	}
	
	private String getGroupKey(String group) {
		// Built from the prefix, an underscore and the group id, matching the form of the item
		// keys.
		return Strings.build(new String[]{GROUP,"_",group});
	}

	private String getItemKey(String section, String itemId) {
		return Strings.build(new String[]{section,"_",itemId});
	}
	
}
