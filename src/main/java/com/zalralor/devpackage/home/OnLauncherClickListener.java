/*
 * Turns a configured tab into navigation when clicked. Each constructor copies the tab's
 * controller, display name, URL and category id. execute then either hands moro URLs to
 * LaunchActionHelper, or resolves an activity class for the controller and starts it with extras.
 * It opens the in-app purchase list instead when that section is locked.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.InAppPurchaseListActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.categories.CategoriesActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SectionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

public class OnLauncherClickListener implements View.OnClickListener {
	public static final String TAG = OnLauncherClickListener.class.getName();
	private Activity activity;
	private String url;
	private String controller;
	private String title;
	private String categoryId;
	private boolean noActivityHistory;

	/**
	 * position must be a valid index into the configured tab data.
	 */
	public OnLauncherClickListener (Activity activity, int position) {
		this(activity, position, false);
	}

	public OnLauncherClickListener (Activity activity, int position, boolean noActivityHistory) {
		this.activity = activity;
		this.noActivityHistory = noActivityHistory;
		ConfigManager confMan = ConfigManager.get();
		List<DataRow> tabs = confMan.getTabData();
		DataRow tab = tabs.get(position);
		this.controller = tab.getValue(R.string.K_TAB_CONTROLLER);
		this.title = tab.getValue(R.string.K_TAB_DISPLAY_NAME);
		this.url = tab.getValue(R.string.K_URL);
		this.categoryId = tab.getValue(R.string.CATEGORY_ID);
	}

	/**
	 * noActivityHistory stays false with this constructor.
	 */
	public OnLauncherClickListener (Activity activity, DataRow tab) {
		this.activity = activity;
		this.controller = tab.getValue(R.string.K_TAB_CONTROLLER);
		this.title = tab.getValue(R.string.K_TAB_DISPLAY_NAME);
		this.url = tab.getValue(R.string.K_URL);
		this.categoryId = tab.getValue(R.string.CATEGORY_ID);
	}

	@Override
	public void onClick(View v) {
		execute();
	}

	public void execute() {
		ConfigManager confMan = ConfigManager.get();
		Context context = App.get();
		try {
			Class activityClass = confMan.getActivityClassByController(controller);
			int itemType = SectionHelper.getItemType(controller);

			// When the network is down and the controller is not available offline, a click does
			// nothing.
			if (Utils.isNetworkUp() || Utils.isAvailableOffline(controller)) {
				if (UrlUtils.isMoroUrl(url)) {
					/* if a moro url, then send to launch action helper */
					LaunchActionHelper moroLaunch = new LaunchActionHelper(activity, url, AppSections.HOME, title);
					moroLaunch.run();
				} else {
					// Coverflow sections switch to their list activity when the default item view
					// is configured as list.
					if (SectionHelper.isCoverflowItem(activityClass) 
							&& confMan.getValue(R.string.K_ITEM_VIEW_DEFAULT).equals("list")) {

						activityClass = SectionHelper.getItemListActivityClass(activityClass);
					}

					if (activityClass != null) {
						StringBuffer urlBuffer = new StringBuffer("moro://");
						urlBuffer.append(controller);
						if (!Utils.isEmpty(categoryId))
							urlBuffer.append("?category_id=").append(categoryId);
						String moroUrl = urlBuffer.toString();

						// The section counts as locked only when a purchase row exists for this
						// URL and its product and term are not unlocked. A locked section opens
						// the purchase list without the section extras.
						boolean locked = false;
						DataRow iaPurchase = confMan.getData(R.string.K_IA_PURCHASE_ANDROID);
						if (iaPurchase != null){
							DataRow row = iaPurchase.getChild(moroUrl);
							if (row != null){
								ContentManager lockedMan = ContentManager.newInstance();
								if (lockedMan.isIapUnlocked(row.getValue(R.string.K_PRODUCT), row.getValue(R.string.K_TERM))){
									locked = false;
								} else {
									locked = true;
								}
							}
						}
						Intent intent;
						if (locked) {
							intent = new Intent(context, InAppPurchaseListActivity.class);
						} else {
							intent = new Intent(context, activityClass);
							intent.putExtra("title", title);
							if (itemType > -1 || activityClass.equals(CategoriesActivity.class)) {

								intent.putExtra("itemType", itemType);
								intent.putExtra("controller", controller);

							}
							if (!Utils.isEmpty(categoryId)) {
								intent.putExtra("mCategoryId", categoryId);
								intent.putExtra("guid", categoryId);
							}

							if (!Utils.isEmpty(url))
								intent.putExtra("url", url);
						}
						if (noActivityHistory)
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						activity.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while resolving or launching shows the link_dead toast and is logged
			// instead of propagating.
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			L.e(TAG, "", e);
		}
	}

}
