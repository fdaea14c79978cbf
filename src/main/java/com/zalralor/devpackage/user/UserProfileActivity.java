/*
 * Shows another user's profile as a header plus a list and lets the viewer follow, unfollow,
 * block, unblock or message them. onCreate loads the profile through DataAccess, and the runnable
 * from getDataReady records the profile guid and rebuilds listItems through populateContent, whose
 * steps append maps keyed "header", "label", "value", "icon", "action" or "view". Each friend
 * action shows progress, sends a GET on its own thread, stores the response string in a field and
 * posts a StateCheckRunnable to handler. On the reply "true" that runnable reloads the profile
 * with fresh data and sets result 132; on any other reply it hides progress and shows an error
 * toast.
 */
package com.zalralor.devpackage.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnMessageClickListener;

import java.util.HashMap;

/**
 * User Profile screen
 */
public class UserProfileActivity extends AbstractUserActivity {
	
	/**
	 * Guid of the loaded profile, set in getDataReady before the list is built; populateHeader and
	 * populateMore compare it with deviceId to hide the friend and block controls on the viewer's
	 * own profile.
	 */
	private String userGuid;
	
	public static final String TAG_USER_PROFILE = UserProfileActivity.class.getName();
	
	/**
	 * Raw response bodies of the four friend requests, each written by its background thread just
	 * before the matching callback is posted, so the callback reads the finished reply.
	 */
	private String addFriendResult;
	private String deleteFriendResult;
	private String blockFriendResult;
	private String unblockFriendResult;
	
	/**
	 * Runs on the handler's thread after addFriend; only the exact string "true" counts as
	 * success, so a null, empty or other body takes the error branch.
	 */
	private StateCheckRunnable friendAdded = new StateCheckRunnable() {
		@Override
		public void execute() {
			if(addFriendResult != null && addFriendResult.equals("true")) {
				final String addedMessage = getString(R.string.friend_added_successfully) + " " + item.getValue(R.string.K_NICKNAME);
				MoroToast.makeText(addedMessage, Toast.LENGTH_SHORT, R.id.profile_activity_layout);
				// Progress is not turned off here: the reload turns it on again and the data-ready
				// runnable turns it off once the new profile is shown.
				getUserProfile(true);
				// the friends lists changed: the screen that opened this profile reloads them
				setResult(132);
			}
			else {
				operationRunning(false);
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, R.id.profile_activity_layout);
			}
		}
	};
	
	private StateCheckRunnable friendDeleted = new StateCheckRunnable() {
		public void execute() {
			if(deleteFriendResult != null && deleteFriendResult.equals("true")) {
				// The nickname is inserted with String.format, so the friend_deleted_successfully
				// text needs a format placeholder for it.
				final String deletedMessage = String.format(
						getString(R.string.friend_deleted_successfully), 
						item.getValue(R.string.K_NICKNAME));
				// Reloading rebuilds the header, which flips the follow button back to "follow"
				// once the server reports the user is no longer a friend.
				getUserProfile(true);
				setResult(132);
				MoroToast.makeText(deletedMessage, Toast.LENGTH_SHORT, R.id.profile_activity_layout);
			}
			else {
				operationRunning(false);
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, R.id.profile_activity_layout);
			}
		};
	};
	
	private StateCheckRunnable friendBlocked = new StateCheckRunnable() {
		@Override
		public void execute() {
			// Reloading after a block makes populateHeader hide the button row, because
			// K_IS_BLOCKED becomes "1", and populateMore switch the button to "unblock".
			if(blockFriendResult != null && blockFriendResult.equals("true")) {
				MoroToast.makeText(R.string.friend_blocked_successfully, Toast.LENGTH_SHORT, R.id.profile_activity_layout);
				getUserProfile(true);
				setResult(132);
			}
			else {
				operationRunning(false);
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, R.id.profile_activity_layout);
			}
		}
	};
	
	private StateCheckRunnable friendUnblocked = new StateCheckRunnable() {
		@Override
		public void execute() {
			if(unblockFriendResult != null && unblockFriendResult.equals("true")) {
				MoroToast.makeText(R.string.friend_unblocked_successfully, Toast.LENGTH_SHORT, R.id.profile_activity_layout);
				getUserProfile(true);
				setResult(132);
			}
			else {
				operationRunning(false);
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, R.id.profile_activity_layout);
			}
		};
	};
	
	/**
	 * The base class's onCreate must run first, since extras, title, userAccountList, listAdapter
	 * and headerView are used here without being set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GATrackingHelper.trackScreen(GAScreen.PROFILE);
		// The profile to show comes from the "userId" intent extra; it is used for every request
		// URL on this screen.
		userId = extras.getString("userId");
		
		title = Utils.isEmpty(title) ? getString(R.string.profile) : title;
		configToolBar(title);
		
		userAccountList.setAdapter(listAdapter);
		userAccountList.addHeaderView(headerView);
		// Marks the adapter as having a header view, matching the addHeaderView call just before
		// it.
		listAdapter.setHasHeader(true);
		// The first load passes false, so it goes through DataAccess.getData; reloads after a
		// friend action pass true and use getFreshData.
		getUserProfile(false);
	}
	
	/**
	 * Builds the profile URL from userId, shows progress and asks DataAccess for the USER_PROFILE
	 * section, passing this activity to receive the result.
	 */
	void getUserProfile(boolean isFresh) {
		serviceUrl = confMan.getUserProfileUrl(userId);
		operationRunning(true);
		if(isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.USER_PROFILE, this);
		}
		else {
			DataAccess.newInstance().getData(serviceUrl, AppSections.USER_PROFILE, this);
		}
	}
	
	void populateHeader() {
		RelativeLayout buttonContainerRow = (RelativeLayout)headerView.findViewById(R.id.button_container_wrapper);
		Button followButton = (Button)headerView.findViewById(R.id.follow_button);
		Button messageButton = (Button)headerView.findViewById(R.id.message_button);
		View space = headerView.findViewById(R.id.empty_space);
		
		// Nothing in the button row is changed on the viewer's own profile; super.populateHeader
		// still runs for every profile.
		if(!deviceId.equals(userGuid)) {
			// The row is shown only when the user is not blocked and a Twitter or Facebook login
			// flag is set. For example, a blocked user or a viewer with neither flag gets the row
			// set to GONE.
			if(!item.getValue(R.string.K_IS_BLOCKED).equals("1")
					&&
					(prefMan.getBoolean("isLoggedInTwitter") 
					|| 
					prefMan.getBoolean("isLoggedInFacebook"))) {
				buttonContainerRow.setVisibility(View.VISIBLE);
				
				// K_IS_FRIEND "1" turns the button into a reverted-style "unfollow" that calls
				// deleteFriend; any other value gives "follow", which calls addFriend.
				if(item.getValue(R.string.K_IS_FRIEND).equals("1")) {
					ViewBuilder.multipleRevertButtonStyle(followButton);
					followButton.setText(getString(R.string.unfollow));
					followButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The Runnable is run directly, so the work happens on the UI thread
							// during the click; addFriend and deleteFriend start their own
							// threads.
							new Runnable() {
								@Override
								public void run() {
									deleteFriend();
								}
							}.run();
							
						}
					});
				}
				else {
					ViewBuilder.multipleButtonStyle(followButton);
					followButton.setText(getString(R.string.follow));
					followButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							new Runnable() {
								@Override
								public void run() {
									addFriend();
								}
							}.run();
						}
					});
				}
				
				// The message button and the space beside it are shown or hidden together, so the
				// follow button stands alone when direct messaging is off.
				if(item.getValue(R.string.K_DIRECT_MESSAGING).equals("1")) {
					messageButton.setVisibility(View.VISIBLE);
					space.setVisibility(View.VISIBLE);
					ViewBuilder.multipleButtonStyle(messageButton);
					messageButton.setText(getString(R.string.send_message));
					messageButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							new Runnable() {
								@Override
								public void run() {
									GATrackingHelper.trackProfileSendMessage();
									OnMessageClickListener listener = 
											new OnMessageClickListener(UserProfileActivity.this, userId, "0", null);
									listener.execute();
								}
							}.run();
						}
					});
				}
				else {
					messageButton.setVisibility(View.GONE);
					space.setVisibility(View.GONE);
				}
				
			}
			else {
				buttonContainerRow.setVisibility(View.GONE);
			}
			
		}
		
		super.populateHeader();
	}

	/**
	 * Clears listItems first so that a reload replaces the rows instead of appending a second
	 * copy; the sections are appended in display order.
	 */
	void populateContent() {
		listItems.clear();
		populateHeader();
		populateAccounts(false);
		populateStatus();
		populateFriends();
		populatePoints();
		populateMore();
	}
	
	void populateStatus() {
		// The status value is read but not shown
		if(!Utils.isEmpty(item.getValue(R.string.K_STATUS))) {
			item.getValue(R.string.K_STATUS);
		}
	}
	
	void populateMore() {
		// The block section is added only for another user's profile when a Twitter or Facebook
		// login flag is set, the same login test populateHeader uses.
		if(!deviceId.equals(userGuid)) {
			if(prefMan.getBoolean("isLoggedInTwitter") || prefMan.getBoolean("isLoggedInFacebook")) {
				LinearLayout blockWrapper = new LinearLayout(this);
				blockWrapper.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
				blockWrapper.setGravity(Gravity.CENTER);
				// Padding is Utils.pix(5); the button gets a top margin of three times that, and
				// the message gets double bottom padding.
				int padding = Utils.pix(5);
				blockWrapper.setPadding(padding, padding, padding, padding);
				
				TextView blockMessage = new TextView(this);
				ViewBuilder.infoText(blockMessage, getString(R.string.block_message), true);
				blockMessage.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
				blockMessage.setGravity(Gravity.CENTER);
				blockMessage.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
				blockMessage.setPadding(padding, padding, padding, padding * 2);
				
				Button blockButton = new Button(this);
				ViewBuilder.buttonRevertActionStyle(blockButton);
				LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) blockButton.getLayoutParams();
				buttonParams.setMargins(padding, padding * 3, padding, padding);
				blockButton.setLayoutParams(buttonParams);
				
				String blockText;
				OnClickListener blockListener;
				// K_IS_BLOCKED "1" gives an "unblock" button; any other value gives "block".
				if(item.getValue(R.string.K_IS_BLOCKED).equals("1")) {
					blockText = getString(R.string.unblock);
					blockListener = new OnClickListener() {
						public void onClick(View v) {
							unblockFriend();
						}
					};
				}
				else {
					blockText = getString(R.string.block);
					blockListener = new OnClickListener() {
						public void onClick(View v) {
							blockFriend();
						}
					};
				}
				
				blockButton.setText(blockText);
				blockButton.setOnClickListener(blockListener);
				blockWrapper.setOrientation(LinearLayout.VERTICAL);
				blockWrapper.addView(blockMessage);
				blockWrapper.addView(blockButton);
				
				// A row holding only a "view" entry carries a ready-built view instead of a label
				// and value.
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("view", blockWrapper);
				listItems.add(row);
			}
			
		}
	}
	
	/**
	 * Populates Followers and Following friends quantity
	 */
	void populateFriends() {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.social));
		listItems.add(row);
		
		final String followingsCount = item.getValue(R.string.K_FOLLOWING);
		row = new HashMap<String, Object>();
		row.put("label", getString(R.string.friends_following));
		row.put("value", followingsCount);
		
		// A count that is empty or "0" leaves the row without an "action" entry, so there is no
		// list to open; for example "12" adds an action that opens FriendsListActivity.
		if(!Utils.isEmpty(followingsCount) && !"0".equals(followingsCount)) {
			Runnable action = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsListActivity.class);
					// The list URL is built from userGuid, the guid from the loaded profile, not
					// from userId.
					intent.putExtra("url", confMan.getFriendsFollowingListUrl(userGuid));
					intent.putExtra("title", getString(R.string.friends_following));
					// "edit" is passed as the string "false", not as a boolean extra.
					intent.putExtra("edit", "false");
					startActivity(intent);
				}
			};
			row.put("action", action);
		}
		listItems.add(row);
		
		final String followersCount = item.getValue(R.string.K_FOLLOWERS);
		row = new HashMap<String, Object>();
		row.put("label", getString(R.string.friends_followers));
		row.put("value", followersCount);
		
		if(!Utils.isEmpty(followersCount) && !"0".equals(followersCount)) {
			Runnable action = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsListActivity.class);
					intent.putExtra("url", confMan.getFriendsFollowersListUrl(userGuid));
					intent.putExtra("title", getString(R.string.friends_followers));
					intent.putExtra("edit", "false");
					startActivity(intent);
				}
			};
			row.put("action", action);
		}
		listItems.add(row);
	}
	
	/**
	 * Handles Twitter/Facebook account links on profile page. Launches in-app WebView only if the user id is known
	 * @param account the social account name
	 */
	private void launchSocialProfile(String account) {
		// An empty userId opens nothing.
		if(!Utils.isEmpty(userId)) {
			String url = confMan.getSocialAccountUrl(userId, account);
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("title", Strings.capitalize(account));
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
	
	void populateAccounts(boolean loginOnly) {
		boolean noAccounts = true;
		// An empty K_TWITTER_ID becomes 0, which fails the "> 0" test below, so no Twitter row is
		// added.
		Integer twitterId = Utils.isEmpty(item.getValue(R.string.K_TWITTER_ID)) 
				? 0 
				: item.getInt(R.string.K_TWITTER_ID);
		// A non-empty Facebook id is parsed with Long.parseLong, which throws
		// NumberFormatException if the value is not a whole number.
		Long facebookId = Utils.isEmpty(item.getValue(R.string.K_FACEBOOK_ID)) 
				? 0L
				: Long.parseLong(item.getValue(R.string.K_FACEBOOK_ID));
		
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.accounts));
		listItems.add(row);
		
		// A row also needs the capitalized service name in the configured share services. For
		// example, a Twitter id of 42 with no Twitter share service adds no row.
		if(twitterId != null && twitterId > 0 && confMan.getShareServices().contains(Strings.capitalize("twitter"))) {
			row = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				public void run() {
					launchSocialProfile("twitter");
				}
			};
			row.put("action", action);
			row.put("label", getString(R.string.twitter));
			row.put("icon", R.string.ic_twitter);
			listItems.add(row);
			noAccounts = false;
		}
		
		if(facebookId != null && facebookId > 0 && confMan.getShareServices().contains(Strings.capitalize("facebook"))) {
			row = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				public void run() {
					launchSocialProfile("facebook");
				}
			};
			row.put("action", action);
			row.put("label", getString(R.string.facebook));
			row.put("icon", R.string.ic_facebook);
			listItems.add(row);
			noAccounts = false;
		}
		
		// With neither row added, a single info-text row saying there are no accounts follows the
		// "accounts" header.
		if(noAccounts) {
			TextView noAccountsText = new TextView(this);
			ViewBuilder.infoText(noAccountsText, getString(R.string.no_accounts), true);
			noAccountsText.setMinimumHeight(Utils.pix(48));
			int padding = Utils.pix(10);
			noAccountsText.setPadding(padding, padding, padding, padding);
			row = new HashMap<String, Object>();
			row.put("view", noAccountsText);
			listItems.add(row);
		}
	}

	protected void onDestroy() {
		// All four result callbacks are switched off before teardown, because a request thread
		// started earlier can still post one to handler after the activity is gone.
		friendAdded.setEnabled(false);
		friendBlocked.setEnabled(false);
		friendDeleted.setEnabled(false);
		friendUnblocked.setEnabled(false);
		
		super.onDestroy();
	};
	
	/**
	 * Add a user as a friend
	 */
	private void addFriend() {
		GATrackingHelper.trackProfileFollow();
		// Progress is shown before the thread starts; the thread is named from TAG_USER_PROFILE
		// and the method name.
		operationRunning(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {	
				String url = confMan.getFriendsAddUrl(userId);
				HttpClient httpClient = HttpClient.get();
				addFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendAdded);
			}
		}, Strings.build(TAG_USER_PROFILE, "->", "addFriend()")).start();
	}
	
	/**
	 * Deletes a friend
	 */
	private void deleteFriend() {
		GATrackingHelper.trackProfileUnfollow();
		operationRunning(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {		
				String url = confMan.getFriendsDeleteUrl(userId);
				HttpClient httpClient = HttpClient.get();
				deleteFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendDeleted);
			}
		}, Strings.build(TAG_USER_PROFILE,"->", "deleteFriend()")).start();
	}
	
	/**
	 * Block a user, so that they cannot send a message to us
	 */
	public void blockFriend() {
		GATrackingHelper.trackProfileBlock();
		operationRunning(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {		
				String url = confMan.getFriendsBlockUrl(userId);
				HttpClient httpClient = HttpClient.get();
				blockFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendBlocked);
			}
		}, Strings.build(TAG_USER_PROFILE,"->", "blockFriend()")).start();
	}
	
	/**
	 * Unblock a user, so that they can send us a message
	 */
	public void unblockFriend() {
		GATrackingHelper.trackProfileUnblock();
		operationRunning(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {		
				String url = confMan.getFriendsUnblockUrl(userId);
				HttpClient httpClient = HttpClient.get();
				unblockFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendUnblocked);
			}
		}, Strings.build(TAG_USER_PROFILE, "->", "unblockFriend()")).start();
	}

	DataReadyRunnable getDataReady() {
		// This order matters: userGuid must be set before populateContent compares it with
		// deviceId, and the items go to the adapter only after every section has been appended.
		return new DataReadyRunnable() {
			@SuppressLint("NewApi")
			public void execute() {
				userGuid = item.getValue(R.string.K_GUID);
				populateContent();
				listAdapter.setItems(listItems);
				operationRunning(false);
				// Marks the screen as loaded, then rebuilds the options menu now that the profile
				// data exists.
				initialized = true;
				invalidateOptionsMenu();
			}
		};
	}
	
	public String getController() {
		return null;
	}
}
