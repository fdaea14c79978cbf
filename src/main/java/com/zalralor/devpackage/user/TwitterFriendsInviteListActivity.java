/*
 * Shows the user's Twitter followers in a selectable list and posts the chosen ones to an invite
 * endpoint. onCreate builds the toolbar and views, then asks TwitterHelper for followers. The
 * success or failure callback posts a DataReadyRunnable through handler, which either fills the
 * adapter or shows the empty view. The toolbar button sends the adapter's selected rows from a
 * background thread, stores the response in submitResult and lets submitResultReady report it on
 * the UI thread. The bottom buttons stay disabled until followers have loaded, and are disabled
 * again while a submit runs.
 */
package com.zalralor.devpackage.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * List Twitter friends 
 * 
 **/

public class TwitterFriendsInviteListActivity extends BaseActivity implements TwitterHelper.TwitterGetFollowersInterface {
	
	public static final String TAG = TwitterFriendsInviteListActivity.class.getName();
	
	/**
	 * Dialog id built by onCreateDialog; shown when an invite post starts and removed by
	 * submitResultReady once the response is handled.
	 */
	public static final int SUBMITTING_PROGRESS = 0;
	
	//Submit Results
	private String submitResult;
	private RecyclerView recyclerView;
	private RelativeLayout progress;
	private View selectAllBtn;
	private View inviteSelectedBtn;
	private RelativeLayout emptyView;
	private FriendsInviteListAdapter listAdapter;
	/**
	 * Default only; setViews overwrites it from the accountType extra, and submit passes it to
	 * confMan to pick the invite URL.
	 */
	private String accountType = "twitter";
	/**
	 * True means the next Select All click selects every row; the value flips after each click.
	 */
	private boolean selectAllMode = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_invite_list);
		
	   // Toolbar
		toolbar = findViewById(R.id.toolbar); 
	    ViewBuilder.toolBar(toolbar, getString(R.string.invite_friends), R.string.ic_close, this);
		// The invite button must be bound before setViews, because setViews calls
		// setBottomButtonsEnabled, which disables this button too.
		inviteSelectedBtn = addFontIconToToolBar(R.string.ic_post_comment);
		inviteSelectedBtn.setOnClickListener(inviteSelected);

		setViews();

		// Runs after setViews so that progress is already bound when the load makes it visible.
		getExternalFriends();
	}
	
	public void setViews(){
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		accountType = extras.getString("accountType");
		//Progress
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		//Description
		TextView desc = (TextView) findViewById(R.id.tab_desc_text);
		desc.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		desc.setTextSize(14.0F);
		// Shows a count of zero until accountDetailsReady rewrites it with the loaded count.
		desc.setText(String.format(getString(R.string.friends_to_invite), 0));
		
		//Select All Button
		TextView selectAllTxt = ((TextView)findViewById(R.id.select_all_text));
		selectAllTxt.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
		selectAllTxt.setTextSize(14.0F);

		ViewBuilder.divider(findViewById(R.id.divider));

		selectAllBtn = findViewById(R.id.select_all_button);
		selectAllBtn.setOnClickListener(selectAll);
		// Both buttons stay off until accountDetailsReady enables them, so nothing can be selected
		// or sent before the list exists.
		setBottomButtonsEnabled(false);
		
		emptyView = (RelativeLayout) findViewById(R.id.container);
		// Stays hidden unless the follower load fails and the error runnable shows it.
		emptyView.setVisibility(View.GONE);

		//List View
		listAdapter = new FriendsInviteListAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.recyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(listAdapter);
	}
	
	/**
	 * Select all / Deselect all
	 */
	private View.OnClickListener selectAll = new View.OnClickListener() {
		// Trace: the mode starts true, so the first click relabels the button "deselect all",
		// tells the adapter to select all, then sets the mode to false; the second click does the
		// reverse.
		public void onClick(View v) {
			//Toggle button.
			if (selectAllMode) {
				((TextView)selectAllBtn.findViewById(R.id.select_all_text)).setText(getString(R.string.deselect_all));
			} else {
				((TextView)selectAllBtn.findViewById(R.id.select_all_text)).setText(getString(R.string.select_all));
			}

			//Perform selection
			listAdapter.setSelectAllMode(selectAllMode);
			listAdapter.notifyDataSetChanged();

			//Toggle mode
			selectAllMode = !selectAllMode;
		}
	};
	
	private void getExternalFriends() {
		progress.setVisibility(View.VISIBLE);
		TwitterHelper.getTwitterFollowers(this);
	}
	
	private void setBottomButtonsEnabled(boolean enabled) {
		selectAllBtn.setEnabled(enabled);
		inviteSelectedBtn.setEnabled(enabled);
	}

	/**
	 * Handles the submit result on the UI thread.
	 **/	 
	private volatile DataReadyRunnable submitResultReady = new DataReadyRunnable(){
		public void execute(){
			removeDialog(SUBMITTING_PROGRESS);

			String msg;
			boolean lError = false;
			// Only a response equal to "false", in any letter case, counts as a failure; a null
			// response or any other text is reported as success.
			if (submitResult != null && submitResult.equalsIgnoreCase("false")) {  
				msg = getString(R.string.error_try_again);
				lError = true;
			} else {
				msg = getString(R.string.additions_invite_success);
			}
			MoroToast.makeText(msg, Toast.LENGTH_SHORT);

			finish();
			
			if (!lError) {
				getExternalFriends();
			}
		}
	};

	/**
	 * Fills the list with the loaded followers.
	 **/
	private volatile DataReadyRunnable accountDetailsReady = new DataReadyRunnable(){
		public void execute(){
			emptyView.setVisibility(View.GONE);
			// data holds the follower list that onTwitterGetFollowersSuccess passed to setData
			// before posting this runnable.
			listAdapter.setItems((ArrayList<DataRow>)data);
			setBottomButtonsEnabled(true);
			progress.setVisibility(View.GONE);
			
			TextView desc = (TextView) findViewById(R.id.tab_desc_text);
			int resId = R.string.friends_to_invite;
			int cnt = listAdapter.getItemCount();
			// Picks the singular string for exactly one follower, so 1 reads "friend" and 0 or 5
			// use the plural form.
			if (cnt == 1) {
				resId = R.string.friend_to_invite;
			}
			desc.setText(String.format(getString(resId), cnt));
		}
	};
	
	/**
	 * Invite friends.                
	 **/
	private View.OnClickListener inviteSelected = new View.OnClickListener() {
		
        public void onClick(View v) {
        	// An empty selection never reaches submit, so submit can rely on at least one id being
        	// present.
        	if (listAdapter.getInvites().isEmpty()) {
        		MoroToast.makeText(R.string.no_friends_selected, Toast.LENGTH_SHORT, 215132);
        	} else {
        		showDialog(SUBMITTING_PROGRESS);
	        	submit();
        	}
        }
        
    };
	
	private void submit() {
		setBottomButtonsEnabled(false);
		
		final String url = confMan.getFriendsInviteUrl(accountType);
		final HttpClient httpClient = HttpClient.get();
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		StringBuffer sb_add = new StringBuffer();

		params.add(new BasicNameValuePair("username", prefMan.getString("twitter_username")));
		params.add(new BasicNameValuePair("password", prefMan.getString("twitter_pass")));
		
		for (DataRow row : listAdapter.getInvites()) {
			sb_add.append(row.getValue("id")).append(",");
		}
		// Removes the trailing comma; ids 12 and 34 build "12,34," and become "12,34". This needs
		// at least one id, which the check in inviteSelected guarantees.
		sb_add = sb_add.delete(sb_add.toString().length() - 1, sb_add.toString().length());
		
		params.add(new BasicNameValuePair("friend_list", sb_add.toString()));
		
        Thread t =  ThreadFactory.newThread(new Runnable() {            
            public void run() {
            	// Runs off the UI thread, so the result goes through the shared submitResult field
            	// and is only read after handler runs submitResultReady.
            	submitResult = httpClient.postRequest(url, params);
				
				//Now that the results are in we
				//need to update the UI.
            	handler.post(submitResultReady);
            }
        }, Strings.build(TAG, "->", "submit()"));
        t.start();
	}
	
	/**
	 * Override so we can display the progress dialog.
	 */    
	protected Dialog onCreateDialog(int id) {
	    ProgressDialog dialog;
	    switch(id) {
	        case SUBMITTING_PROGRESS:
	            dialog = new ProgressDialog(this);
	            dialog.setMessage(getString(R.string.saving_additions));
	            dialog.setIndeterminate(true);
	            // Not cancelable, so the dialog stays until removeDialog is called in
	            // submitResultReady.
	            dialog.setCancelable(false);
	            
	            break;
	        default:
	            dialog = null;
	    }
	    return dialog;
	}

	@Override
	public void onTwitterGetFollowersSuccess(ArrayList<DataRow> followers) {
		// The callback posts to handler rather than touching views directly, so the list and
		// labels are updated on the handler's thread.
		accountDetailsReady.setData(followers);
    	handler.post(accountDetailsReady);
	}

	@Override
	public void onTwitterGetFollowersFailure() {
		handler.post(error);
	}
	
	/**
	 * Shown when followers cannot be loaded: it fills the empty view's title and body, hides the
	 * progress indicator and keeps both buttons disabled.
	 */
	private volatile DataReadyRunnable error = new DataReadyRunnable(){
		public void execute(){
			final int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
			TextView titleTxt = (TextView) findViewById(R.id.title); 
			titleTxt.setTextColor(altColor);
			titleTxt.setText(getString(R.string.no_results_found_title_invite));
			TextView body = (TextView) findViewById(R.id.body);
			body.setTextColor(altColor);
			body.setText(getString(R.string.no_results_found_body_invite));

			progress.setVisibility(View.GONE);
			setBottomButtonsEnabled(false);
			emptyView.setVisibility(View.VISIBLE);
			
		}
	};
	
	protected void onDestroy() {
		// Callbacks and the submit thread can still post these runnables after the activity is
		// destroyed, so each runnable is marked disabled before teardown.
		error.setEnabled(false);
		accountDetailsReady.setEnabled(false);
		submitResultReady.setEnabled(false);

		super.onDestroy();
	}
}
