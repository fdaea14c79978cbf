/*
 * Shows one of the user's friend lists (followers, blocked or followings, chosen by comparing the
 * inherited title with string resources) in a RecyclerView backed by FriendsListAdapter. onCreate
 * styles the screen, fixes the empty-state texts and calls getFriends, which asks DataAccess for
 * the "url" extra. The result comes back through onDataReady or onDataError, which post
 * friendsReady or error on handler to fill the list or show the empty view, then rewrite the
 * toolbar count. Rows open a profile for result, and an EDIT result of 132 reloads the list with
 * fresh data.
 */
package com.zalralor.devpackage.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnFriendsInviteClickListener;

import java.util.ArrayList;
import java.util.List;

public class FriendsListActivity extends BaseActivity {
  public static final String TAG = FriendsListActivity.class.getName();

  /**
   * Filled in place by friendsReady and then handed to the adapter, so after the first load the
   * adapter and this activity hold the same list, and clearing it through either one clears both.
   */
  private List<DataRow> items = new ArrayList<>();
  private FriendsListAdapter listAdapter;

  private OnFriendsInviteClickListener inviteClickListener;
  private RelativeLayout emptyView;
  private RelativeLayout topContainer;
  private RelativeLayout bottomContainer;
  private RelativeLayout progress;
  /**
   * True when the top and bottom bars stay hidden: on the followers list, or when the "edit" extra
   * is exactly the string "false".
   */
  private boolean topHidden;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_friends_list);

    // Null when the extra is absent, which leaves the bars shown unless this is the followers
    // list.
    String editPermission = extras.getString("edit");

    configToolBar(title);

    ViewBuilder.windowBackground(findViewById(R.id.content));
    progress = (RelativeLayout) findViewById(R.id.progress_component_large);
    inviteClickListener = new OnFriendsInviteClickListener(this);

    topContainer = (RelativeLayout) findViewById(R.id.top_container);
    // Here title is still the inherited string; the local TextView of the same name is only
    // declared further down. A title matching neither the followers nor the blocked string is
    // treated as the followings list.
    boolean followers = title.equalsIgnoreCase(getString(R.string.friends_followers));
    boolean blocked = title.equalsIgnoreCase(getString(R.string.friends_blocked));
    topHidden = followers || (editPermission != null && editPermission.equals("false"));
    bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);

    // RecyclerView
    listAdapter = new FriendsListAdapter(this);
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    ViewBuilder.recyclerView(recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    recyclerView.setAdapter(listAdapter);

    emptyView = (RelativeLayout) findViewById(R.id.container);
    emptyView.setVisibility(View.GONE);
    emptyView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

    topContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
    bottomContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
    // Both bars follow one flag, and no code in this class makes either bar visible again.
    if (topHidden) {
      topContainer.setVisibility(View.GONE);
      bottomContainer.setVisibility(View.GONE);
    }

    int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

    TextView title = (TextView) emptyView.findViewById(R.id.title);
    title.setTextColor(altColor);

    TextView body = (TextView) emptyView.findViewById(R.id.body);
    body.setTextColor(altColor);

    // The empty-state texts are set once here; the view itself stays hidden until a load returns
    // no rows or fails.
    if (blocked) {
      title.setText(getString(R.string.blocked_none));
      body.setText(getString(R.string.blocked_none_body));
    } else if (followers) {
      title.setText(getString(R.string.followers_none));
      body.setText(getString(R.string.no_results_found_body_invite));
    } else {
      title.setText(getString(R.string.followings_none));
      body.setText(getString(R.string.followings_none_body));
    }

    // The first load uses getData; only an EDIT result of 132 asks for getFreshData.
    getFriends(false);
  }

  /**
   * Shows the spinner and rereads the "url" extra into the inherited serviceUrl on each call. This
   * activity is the callback, so the outcome arrives at onDataReady or onDataError, and both paths
   * hide the spinner again.
   */
  private void getFriends(boolean isFresh) {
    progress.setVisibility(View.VISIBLE);
    // get dynamic url
    serviceUrl = extras.getString("url");
    if (isFresh) {
      DataAccess.newInstance().getFreshData(serviceUrl, AppSections.FRIENDS, this);
    } else {
      DataAccess.newInstance().getData(serviceUrl, AppSections.FRIENDS, this);
    }
  }

  /**
   * Builds the toolbar text from the "title" extra plus the adapter count. A count of 1 gives the
   * one_friend text, and 0 to 49 give the bare number, so 12 rows give "<title> (12)". A count of
   * 50 or more fills the count into the top_x format.
   */
  private void updateTitle() {
    StringBuffer sb = new StringBuffer(extras.getString("title"));
    sb.append(" ").append("(");
    int cnt = listAdapter.getItemCount();
    if (cnt == 1) {
      sb.append(getString(R.string.one_friend));
    } else if (cnt < 50) {
      sb.append(listAdapter.getItemCount());
    } else {
      sb.append(String.format(getString(R.string.top_x), listAdapter.getItemCount()));
    }
    sb.append(")");
    configToolBar(sb.toString());
  }

  @Override
  public void onDataError(Exception e) {
    handler.post(error);
  }

  @Override
  public void onDataReady(Object data) {
    // The model is stored on the runnable, and the UI work is posted to handler instead of being
    // done in this callback.
    friendsReady.setData(data);
    handler.post(friendsReady);
  }

  private DataReadyRunnable friendsReady = new DataReadyRunnable() {
    @Override
    public void execute() {
      // The rows of the FriendsModel replace the old contents of items in place, and an empty
      // result switches on the empty view.
      FriendsModel dataModel = (FriendsModel) data;
      items.clear();
      items.addAll(dataModel.getData());

      if (Utils.isEmpty(items)) {
        emptyView(true);
      } else {
        emptyView(false);
      }

      listAdapter.setItems(items);
      updateTitle();
      progress.setVisibility(View.GONE);
    }
  };

  private StateCheckRunnable error = new StateCheckRunnable() {
    @Override
    public void execute() {
      // A failed load shows the empty state and empties the adapter, which after an earlier
      // success also empties the shared items list. The title count then reads 0.
      emptyView(true);
      listAdapter.clearItems();
      listAdapter.notifyDataSetChanged();
      updateTitle();
      progress.setVisibility(View.GONE);
    }
  };

  /**
   * Runs from onStop: it refreshes the title and rows and hides the bottom bar.
   */
  private void resetEdit() {
    updateTitle();
    listAdapter.notifyDataSetChanged();
    bottomContainer.setVisibility(View.GONE);
  }

  @Override
  protected void onStop() {
    super.onStop();
    resetEdit();
  }

  @Override
  protected void onDestroy() {
    // Both runnables are turned off before the base teardown; they are the ones the data callbacks
    // post on handler.
    friendsReady.setEnabled(false);
    error.setEnabled(false);
    super.onDestroy();
  }

  /**
   * Showing the empty state also hides both bars; hiding it leaves the bars as they are.
   */
  private void emptyView(boolean show) {
    if (show) {
      bottomContainer.setVisibility(View.GONE);
      topContainer.setVisibility(View.GONE);

      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case RequestCodes.INVITE:
        // An INVITE result acts only when it carries an "accountType" extra, and that value is
        // passed on to the invite listener.
        if (data != null && data.hasExtra("accountType")) {
          String type = data.getStringExtra("accountType");
          inviteClickListener.invite(type);
        }
        break;
      // A friend's profile changed the lists (result 132): this list reloads, and the account
      // screen that opened it hears the change.
      case RequestCodes.EDIT:
        if (resultCode == 132) {
          getFriends(true);
          setResult(132);
        }
        break;
      default:
        break;
    }
  }
}
