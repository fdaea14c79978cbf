/*
 * Maps social service names to action-bar icon resources and defines menu item ids offset from
 * Menu.FIRST.
 */
package com.zalralor.helpers;

import android.view.Menu;

import net.manageapps.app_95125.R;

public class MenuHelper {
	
	public static final String TAG = MenuHelper.class.getName();
	
	private MenuHelper(){}
	
	public static int getSocialIconResId(String service) {
		if("facebook".equals(service))
			return R.drawable.ab_sub_facebook;

		if("twitter".equals(service))
			return R.drawable.ab_sub_twitter;
		
		// -1 marks any other service, including null.
		return -1;
		
	}
	
	public interface MenuItems {

		int CHECKIN 	= Menu.FIRST + 10;
		int COMMENT 	= Menu.FIRST + 7;
		int SHARE 		= Menu.FIRST + 6;
		int DELETE 		= Menu.FIRST + 4;

	} 
}
