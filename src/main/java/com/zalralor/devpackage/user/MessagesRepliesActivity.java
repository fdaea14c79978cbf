/*
 * Shows the replies to one parent message, identified by the "parentId" and "userId" extras.
 * onCreate wires the toolbar comment icon to an OnMessageClickListener and sets up the list with
 * an adapter in replies mode. It then requests the model through DataAccess, passing this activity
 * as the callback. onDataReady and onDataError post runnables to the handler, and those runnables
 * update the list and progress views. Posting a comment or deleting one from the context menu
 * reloads the data through getFreshData.
 */
package com.zalralor.devpackage.user;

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
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnMessageClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;

/**
 * This is an activity showing the replies to a message and a comment icon. It pulls the messages
 * from the messages service url.
 */
public class MessagesRepliesActivity extends BaseActivity
        implements OnUserActionCommentPost {

    public static final String TAG = MessagesRepliesActivity.class.getName();

    //The states of the activity
    private MessagesModel messagesModel;
    private MessagesListAdapter listAdapter;

    private OnMessageClickListener messageClickListener;
    private String parentId;
    private String userId;
    private RelativeLayout emptyView; //Shown in case of no messages
    private RelativeLayout progress;

    //Build the list of messages - On UI thread
    private Runnable messagesReady = new Runnable() {
        public void run() {
            listAdapter.setItems(messagesModel.getData());
            operationRunning(false);
            // After the first successful load, operationRunning uses the title-bar indicator
            // instead of the large progress component.
            initialized = true;
        }
    };

    //Shown when loading the messages fails - On UI thread
    private Runnable error = new Runnable() {
        public void run() {
            // Clears any previously shown replies so that the empty view is not shown on top of
            // stale rows.
            listAdapter.clearItems();
            showEmptyView();
            operationRunning(false);
        }
    };

    /**
     * Posted from the delete thread once the delete request returns; it reloads through
     * getFreshData rather than getData.
     */
    private Runnable messageDeleted = new Runnable() {
        @Override
        public void run() {
            getMessages(true);
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages_list);

        userId = extras.getString("userId");
        parentId = extras.getString("parentId");
        // The listener is built after the extras are read because it needs userId and parentId,
        // and it is attached to the toolbar comment icon just below.
        messageClickListener = new OnMessageClickListener(this, userId, parentId, this);

        configToolBar(getString(R.string.messages));
        ViewBuilder.addFontIconToToolBar(toolbar, R.string.ic_content_comment)
                .setOnClickListener(messageClickListener);

        userId = extras.getString("userId");
        parentId = extras.getString("parentId");

        ViewBuilder.windowBackground(findViewById(R.id.content));

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        listAdapter = new MessagesListAdapter(this);
        // Replies mode makes the adapter ignore row taps, so a reply cannot open a further replies
        // screen.
        listAdapter.setIsReplies(true);
        ListView lv = ViewBuilder.listView((ListView) findViewById(android.R.id.list), listAdapter, null);
        ViewBuilder.windowBackground(lv);
        // A long-press on a row opens the context menu built in onCreateContextMenu, which offers
        // delete.
        registerForContextMenu(lv);

        getMessages(false);

        findViewById(R.id.swipe_refresh_layout).setEnabled(false);

    }

    /**
     * Hides any empty view and shows progress, then builds the replies URL for parentId into the
     * inherited serviceUrl field. isFresh chooses between getFreshData and getData, and either way
     * the result comes back through onDataReady or onDataError.
     */
    private void getMessages(final boolean isFresh) {

        if (emptyView != null) emptyView.setVisibility(View.GONE);
        operationRunning(true);
        serviceUrl = confMan.getMessagesUrl(parentId);
        if (isFresh) {
            DataAccess.newInstance().getFreshData(serviceUrl, AppSections.MESSAGE_REPLIES, this);
        } else {
            DataAccess.newInstance().getData(serviceUrl, AppSections.MESSAGE_REPLIES, this);
        }

    }

    //Changes the view to appropriately reflect a running operation
    private void operationRunning(final boolean running) {
        // initialized is set only by messagesReady, so a reload after an error still uses the
        // large progress component.
        if (initialized) {
            setProgressBarIndeterminateVisibility(running);
        } else {
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
        }
        // The window container is disabled while an operation runs and is enabled again when it
        // ends.
        findViewById(R.id.window_container).setEnabled(!running);
    }

    //Data access callback when loading fails
    @Override
    public void onDataError(final Exception e) {
        // The view work is posted to handler rather than done here, and the runnables' own
        // comments mark it as running on the UI thread.
        handler.post(error);
    }

    //Data access callback when the model is loaded
    @Override
    public void onDataReady(final Object data) {
        // The cast assumes DataAccess delivers a MessagesModel for the MESSAGE_REPLIES section.
        messagesModel = (MessagesModel) data;
        handler.post(messagesReady);
    }

    @Override
    public void onCommentPostedSuccessfully(String messageBody) {
        //After a successful post, re-fetch the screen with fresh data
        getMessages(true);
    }

    private void showEmptyView() {
        // The empty view is looked up and filled with theme-coloured text only on the first call;
        // later calls just make it visible again.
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item id 5 is the value that onContextItemSelected matches to start a delete.
        menu.add(0, 5, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {

            case 5:

                // info.position indexes messagesModel.getData(), the same list given to the
                // adapter in messagesReady, so the row matches the pressed list item.
                DataRow row = messagesModel.getData().get(info.position);

                deleteMessage(row.getValue(MessagesModel.ID));

                break;

        }

        return false;

    }

    private void deleteMessage(final String messageId) {

        operationRunning(true);

        // The delete request runs on a new named thread and its response string is not checked.
        // messageDeleted is posted afterwards, so the list is reloaded whatever the server
        // returned.
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {

                String url = confMan.getMessagesDeleteUrl(messageId);
                HttpClient httpClient = HttpClient.get();

                httpClient.makeHttpGetRequestGetString(url);

                //After the delete request, re-fetch the screen with fresh data
                handler.post(messageDeleted);

            }
        }, Strings.build(TAG, "->", "deleteMessage()")).start();

    }

}
