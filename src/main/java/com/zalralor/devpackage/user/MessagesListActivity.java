/*
 * Lists the user's root messages in a ListView and lets a long-press context menu delete one.
 * getMessages asks DataAccess for the messages URL. onDataReady posts messagesReady when there are
 * root messages and error when there are none, so an empty inbox and a failed load both end in the
 * empty view. operationRunning disables the content while work runs and shows the large spinner
 * only until the first result sets the inherited initialized flag. A delete runs on an AsyncTask
 * and then reloads with fresh data.
 */
package com.zalralor.devpackage.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

public class MessagesListActivity extends BaseActivity {
  public static final String TAG = MessagesListActivity.class.getName();

  /**
   * The list the adapter shows, and the one deleteMessage indexes into by context-menu position.
   */
  private List<DataRow> items;
  private MessagesModel messagesModel;
  private MessagesListAdapter listAdapter;

  private RelativeLayout emptyView;
  private RelativeLayout progress;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_messages_list);
    configToolBar(getString(R.string.messages));

    GATrackingHelper.trackScreen(GAScreen.MESSAGES);

    progress = (RelativeLayout) findViewById(R.id.progress_component_large);
    listAdapter = new MessagesListAdapter(this);
    ListView lv = ViewBuilder.listView((ListView) findViewById(android.R.id.list), listAdapter, null);
    ViewBuilder.windowBackground(lv);
    registerForContextMenu(lv);
    // Swipe refresh is switched off, so reloads happen only through getMessages.
    findViewById(R.id.swipe_refresh_layout).setEnabled(false);
    getMessages(false);
  }

  /**
   * Each call rebuilds the URL. isFresh selects getFreshData, which is used after a delete.
   */
  private void getMessages(boolean isFresh) {
    operationRunning(true);
    serviceUrl = confMan.getMessagesUrl("0");
    if (isFresh) {
      DataAccess.newInstance().getFreshData(serviceUrl, AppSections.MESSAGES, this);
    } else {
      DataAccess.newInstance().getData(serviceUrl, AppSections.MESSAGES, this);
    }
  }

  /**
   * Before the first result this toggles the large spinner. After that only the enabled state of
   * the content changes, so a reload after a delete shows no spinner.
   */
  private void operationRunning(boolean running) {
    if (!initialized) {
      progress.setVisibility(running ? View.VISIBLE : View.GONE);
    }
    findViewById(R.id.content).setEnabled(!running);
  }

  @Override
  protected void onDestroy() {
    messagesReady.setEnabled(false);
    error.setEnabled(false);
    super.onDestroy();
  }

  @Override
  public void onDataError(Exception e) {
    handler.post(error);
  }

  @Override
  public void onDataReady(Object data) {
    // The rows are checked before posting, so an empty result takes the error path.
    List<DataRow> items = ((MessagesModel) data).getRootMessages();
    if (items.size() > 0) {
      messagesReady.setData(data);
      handler.post(messagesReady);
    } else {
      handler.post(error);
    }
  }

  private DataReadyRunnable messagesReady = new DataReadyRunnable() {
    @Override
    public void execute() {
      messagesModel = (MessagesModel) data;
      items = messagesModel.getRootMessages();
      listAdapter.setItems(items);
      // emptyView stays null until showEmptyView has run once.
      if (emptyView != null) {
        emptyView.setVisibility(View.GONE);
      }
      operationRunning(false);
      initialized = true;
    }
  };

  private StateCheckRunnable error = new StateCheckRunnable() {
    @Override
    public void execute() {
      listAdapter.clearItems();
      showEmptyView();
      operationRunning(false);
      initialized = true;
    }
  };

  /**
   * Looks up and fills the empty view only the first time, and afterwards just shows it. Its title
   * and body are found through the activity, not through the container.
   */
  private void showEmptyView() {
    if (emptyView == null) {
      emptyView = (RelativeLayout) findViewById(R.id.container);
      int altColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

      TextView emptyTitle = (TextView) findViewById(R.id.title);
      emptyTitle.setText(getString(R.string.no_messages));
      emptyTitle.setTextColor(altColor);

      TextView emptyBody = (TextView) findViewById(R.id.body);
      emptyBody.setText(getString(R.string.no_messages_body));
      emptyBody.setTextColor(altColor);
    }
    emptyView.setVisibility(View.VISIBLE);
  }

  /**
   * The row's id is read in doInBackground, after onPreExecute has disabled the content. The
   * server's reply string is ignored, and onPostExecute reloads fresh data whatever it was.
   */
  private void deleteMessage(final int position) {
    new AsyncTask<Void, Void, String>() {
      @Override
      protected void onPreExecute() {
        operationRunning(true);
      }

      @Override
      protected String doInBackground(Void... params) {
        // The row at the position of the list shown: the root messages.
        String url = confMan.getMessagesDeleteUrl(items.get(position).getValue(R.string.K_ID));
        HttpClient httpClient = HttpClient.get();
        return httpClient.makeHttpGetRequestGetString(url);
      }

      @Override
      protected void onPostExecute(String result) {
        getMessages(true);
      }
    }.execute();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Item id 5 is the id that onContextItemSelected matches to start a delete.
    menu.add(0, 5, 0, R.string.delete);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The menu info gives the position of the long-pressed row, which becomes the index into
    // items.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    switch (item.getItemId()) {
      case 5:
        deleteMessage(info.position);
        break;
      default:
        break;
    }
    return false;
  }

}
