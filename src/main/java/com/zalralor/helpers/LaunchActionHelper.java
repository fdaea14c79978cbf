/*
 * Turns a link string into a screen launch when run. For links accepted by UrlUtils.isMoroUrl,
 * parseUri reads a controller name and query pairs into the fields. It then maps the controller to
 * an activity class through ConfigManager and SectionHelper, and run packs those fields into
 * Intent extras. Other strings go to checkForPlainURL, which opens WebActivity or an outside
 * ACTION_VIEW handler. An exception, or a controller with no activity class, ends in the link_dead
 * toast.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.CyroDor.CyroDor;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.user.MessagesRepliesActivity;

import net.manageapps.app_95125.R;

public class LaunchActionHelper implements Runnable {
	public static final String TAG = LaunchActionHelper.class.getName();
	private Activity activity;
	private String url;
	private String title;
	private String initiator;
	
	/**
	 * Defaults used when the query lacks the matching key. parseUri overwrites only the keys it
	 * finds and never resets the others, so a second run on the same instance keeps the values
	 * from the first.
	 */
	private String contentId = "";
	private String categoryId = "0";
	private String commentType = "fanwall";
	private String itemId = "0";
	private String controller = "";
	private String itemType = "";
	private String showId = "";
	private String imageUrl = "";

	/**
	 * Set by parseUri. Null means the controller maps to no activity, which run turns into the
	 * dead-link toast.
	 */
	private Class activityClass;

	public LaunchActionHelper(Activity activity, String url, String initiator) {
		this.activity = activity;
		init(url, initiator, "");
	}
	
	public LaunchActionHelper(Activity activity, String url, String initiator, String title) {
		this.activity = activity;
		init(url, initiator, title);
	}
	
	private void init(String newUrl, String newInitiator, String newTitle) {
		this.url = newUrl;
		this.title = newTitle;
		this.initiator = newInitiator;
	}

	public void run() {
		try {
			if (UrlUtils.isMoroUrl(url)) {
				parseUri(); //URI will be fully parsed here
				Intent intent;

				if (activityClass != null) {
					// This remap runs after parseUri has already chosen activityClass, so it
					// changes only the controller extra and the initiator, not which activity
					// opens.
					if(!Utils.isEmpty(controller)) {
						if(controller.equals("FanwallPhotoViewController")) {
							controller = "FanWallViewController";
							initiator = AppSections.FAN_WALL;
						} else if(controller.equals("ShowPhotoViewController")) {
							initiator = "EventPhotos";
						}
					}

					intent = new Intent(App.get(), activityClass);
					if(!Utils.isEmpty(initiator)) {
						intent.putExtra("initiator", initiator);
					}
					if(!Utils.isEmpty(showId))
						intent.putExtra("showId", showId);

					// For comment replies, contentId travels both as commentId here and as guid
					// further down.
					if( CommentsRepliesActivity.class.equals(activityClass) ) {
						intent.putExtra("commentId", contentId);
						intent.putExtra("itemId", itemId);
						intent.putExtra("comment_type", commentType);
					}
					// CyroDor gets its settings as a Bundle of ConfigManager values rather than
					// from parsed link fields.
					if( CyroDor.class.equals(activityClass) )
					{
						ConfigManager confMan = ConfigManager.get();
						Bundle extras = new Bundle();
						extras.putString("AccountNumber", confMan.getValue(R.string.K_CROWD_PIX_ACCOUNT_NUMBER));
						extras.putString("ClientName", confMan.getValue(R.string.K_CROWD_PIX_CLIENT_NAME));
						extras.putString("ShowName", confMan.getValue(R.string.K_CROWD_PIX_SHOW_NAME));
						extras.putString("NotificationsTitle", confMan.getValue(R.string.K_CROWD_PIX_NOTIFICATIONS_TITLE));
						String contentServer = confMan.getValue(R.string.K_CROWD_PIX_CONTENT_SERVER);
						extras.putString("ShowContentServer",  contentServer);
						intent.putExtras(extras);

					}
					if(MessagesRepliesActivity.class.equals(activityClass)) {
						intent.putExtra("parentId", contentId);
					}
					if(!Utils.isEmpty(controller))
						intent.putExtra("controller", controller);
					if(!Utils.isEmpty(contentId))
						intent.putExtra("guid", contentId);
					if(!Utils.isEmpty(title))
						intent.putExtra("title", title);
					if(!Utils.isEmpty(categoryId))
						intent.putExtra("mCategoryId", categoryId);
					// After parseUri, itemType holds SectionHelper's Integer.toString result, so a
					// data_type or itemType value from the query never reaches this extra.
					if(!Utils.isEmpty(itemType) && Utils.isNumeric(itemType) )
						intent.putExtra("itemType", Integer.parseInt(itemType));
					if (!Utils.isEmpty(imageUrl))
						intent.putExtra("image_url", imageUrl);
					activity.startActivity(intent);
				} else {
					linkDead();
				}
			} else {
				checkForPlainURL(url);
			}
		} catch (Exception e) {
			// Exceptions from parsing land here, including a query pair with no '=', and end in
			// the dead-link toast.
			L.e(TAG, "Unexpected error launching action", e);
			linkDead();
		}
	}

	private void linkDead() {
		MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
	}

	private void parseUri() {
		ConfigManager confMan = ConfigManager.get();
		// Drops the first seven characters, then splits the rest at '?'. For example,
		// 'ShowController?show_id=24' gives controller 'ShowController' and the query part
		// 'show_id=24'. Any text after a second '?' is ignored.
		String[] split = Strings.removeSpaces(url.substring(7)).split("\\?");
		controller = split[0];
		// get the activity class to launch
		activityClass = confMan.getActivityClassByController(controller);
		// get the extra info bits to cart along ( eg. ShowController?show_id=24 )		
		if (split.length > 1 && !Utils.isEmpty(split[1])) {
			for (String s : split[1].split("&")) {
				// Each pair needs a value: 'key' or 'key=' leaves p with one element, so p[1]
				// throws. With 'a=b=c', only 'b' is kept.
				String[] p = s.split("=");
				String key = p[0];
				String val = p[1];
				if ("category_id".equals(key)) {
					categoryId = val;
				} else if ("guid".equals(key) 
						|| "id".equals(key) 
						|| "content_id".equals(key)
						|| "content_guid".equals(key)) {
					// Four key spellings feed the same contentId. If several appear, the last one
					// wins.
					contentId = val;
				} else if ("type_id".equals(key)) {
					commentType = val;
				} else if ("item_id".equals(key)) {
					itemId = val;
				} else if ("data_type".equals(key) || "itemType".equals(key)) {
					itemType = val;
				} else if ("show_id".equals(key)) {
					showId = val;
				} else if ("image_url".equals(key)) {
					imageUrl = val;
				} 
			}
		}
		
		// check for the name parameter for activities
		String nameParameter = Uri.parse(url).getQueryParameter("name");
		// Uri decodes this parameter from the raw url, whereas the pairs split above are used
		// undecoded.
		if(nameParameter != null)
			title = nameParameter;
		
		//get the item type from the controller class
		itemType = Integer.toString(SectionHelper.getItemType(controller));
		
		// SectionHelper may replace the mapped class. run checks the final result for null.
		activityClass = SectionHelper.getModeUsedClass(activityClass);

	}

	private void checkForPlainURL(String plainUrl) {
		String lUrl = plainUrl;
		if (!Utils.isEmpty(lUrl)) {
			if (lUrl.indexOf("www.")==0) {
				lUrl = Strings.build("http://", lUrl);
			}

			Uri uri = Uri.parse(lUrl);
			// Map and Play Store links skip the in-app browser and fall through to the ACTION_VIEW
			// branch, so an outside app can open them.
			if ( URLUtil.isValidUrl(lUrl) && !UrlUtils.isMapUrl(lUrl) && !UrlUtils.isPlayStoreUrl(lUrl)) {
				if (Utils.isNetworkUp()) {
					Intent intent = new Intent( App.get(), WebActivity.class);
					intent.putExtra("url", lUrl);
					intent.putExtra("title", title);
					activity.startActivity(intent);
				} else {
					MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
				}
			} else if (Utils.isIntentAvailable(android.content.Intent.ACTION_VIEW, uri)) {
				// Reached for any link that is not sent to WebActivity but that some installed app
				// can view.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			} else {
				linkDead();
			}
		} else {
			linkDead();
		}
	}

}
