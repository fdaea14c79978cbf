/*
 * Handles taps on video list rows: a locked row opens an unlock screen, and an unlocked row either
 * opens a detail preview or starts playback, depending on whether a group id has been set. The
 * hosting activity must be a VideoListActivity. It is cast once in the constructor and later used
 * to start the unlock screen for a result and the preview screen. VideosHelper answers the lock
 * check and performs playback, and refreshView reloads the helper's content state before
 * redrawing.
 */
package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

abstract class VideosListAdapterAbstract extends AbstractListAdapter {
    static final String TAG = VideosListAdapterAbstract.class.getName();
    private VideoListActivity videoListActivity;
    private String groupId;

    protected VideosHelper videosHelper;

    VideosListAdapterAbstract(Activity act) {
        super(act);
        // The cast throws ClassCastException if the adapter is built from any other activity type.
        videoListActivity = (VideoListActivity)act;
        videosHelper = new VideosHelper(act);
    }

    public void refreshView() {
        // The helper reloads first so that rows redrawn by the following notify see its new state.
        videosHelper.refreshContentManager();
        this.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataRow row = items.get(position);
        if (videosHelper.isLocked(row)) {
            handleLockedItem(row);
        }
        else {
            // With no group id set, a tap opens the preview; once the fragment passes a non-empty
            // group id, the same tap plays the video directly.
            if (Utils.isEmpty(groupId)) {
                openPreview(position);
            }
            else{
                playVideo(position);
            }
        }
    }

    void handleLockedItem(DataRow row) {
        String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
        if (Utils.isEmpty(lockType)) {
            // Rows that carry no unlock method are treated as "qr" locks.
            lockType = "qr";
        }
        Intent intent = new Intent(videoListActivity, ContentUnlockActivity.class);
        populateIntent(intent, row, lockType);
        // The whole row travels with the intent as well as the individual fields picked out in
        // populateIntent.
        intent.putExtra("dataRow", row);
        // The unlock screen's result comes back to the list activity under RequestCodes.UNLOCK.
        videoListActivity.startActivityForResult(intent, RequestCodes.UNLOCK);
    }

    private void populateIntent(Intent intent, DataRow row, String lockType) {
        intent.putExtra("guid", row.getValue(R.string.K_GUID));
        intent.putExtra("title", row.getValue(R.string.K_TITLE));
        intent.putExtra("subtitle", row.getValue(R.string.K_TITLE));
        intent.putExtra("description", row.getValue(R.string.K_DESCRIPTION));
        intent.putExtra("image", UrlUtils.getListImageUrl(row));
        intent.putExtra("groupId", row.getValue(R.string.K_UNLOCK_GROUP_ID));
        intent.putExtra("lockType", lockType);
        intent.putExtra("section", AppSections.VIDEOS);
    }

    void playVideo(int position) {
        DataRow video = items.get(position);
        videosHelper.playVideo(video);
    }

    void openPreview(int position) {
        Intent intent = new Intent(activity, VideoDetailActivity.class);
        String videoGUID = items.get(position).getValue(R.string.K_GUID);
        intent.putExtra("guid", videoGUID);
        // The likes section is shown on the detail screen only when this row has a non-empty likes
        // value.
        intent.putExtra("ShowLikes", !items.get(position).getValue(R.string.K_LIKES).isEmpty());
        videoListActivity.startActivity(intent);
    }

    @Override
    public long getItemId(int pos) {
        // A GUID that fails to parse as a long gives id 0, so "42" yields 42 while "abc" yields 0,
        // and several such rows can share id 0.
        long id = 0;
        try {
            id = Long.parseLong(items.get(pos).getValue(R.string.K_GUID));
        }
        catch(Exception e) {}
        return id;
    }

    void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
