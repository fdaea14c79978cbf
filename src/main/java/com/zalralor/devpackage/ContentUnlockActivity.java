/*
 * Shows a locked content item and lets the user unlock it by submitting an email address, by
 * sharing it, or by doing both, depending on the lock type in the launching extras. At creation,
 * setUpUnlock picks which controls appear. A submitted email is posted to a server on a worker
 * thread, and the reply is parsed in emailSubmitted. A finished share arrives through
 * onShareSuccess or through a composed tweet. Both paths meet in unlock, which records the unlock
 * through ContentManager. They then either reveal the share step or call goToDetail, which sets
 * result code 130, finishes this screen and opens the section's detail screen.
 */
package com.zalralor.devpackage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.Vals;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.AssociatedContentView;
import com.zalralor.views.ShareSection;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class ContentUnlockActivity extends BaseSocialActivity implements TwitterHelper.GetComposedTweetInterface {
    public final static String TAG = ContentUnlockActivity.class.getName();

    /**
     * Id passed to showDialog and matched in onCreateDialog; it is the only dialog id this
     * activity builds.
     */
    private final static int DIALOG_SUBMIT_EMAIL = 0;
    /**
     * Records and reads unlock state for items and groups; a new instance is created in each
     * onCreate.
     */
    private ContentManager lockedMan;
    private String guid;
    private String groupId;
    /**
     * Lock kind from the extras; it is compared with "e4m", "e4m_share" and "share", and any other
     * value leaves the layout's own controls untouched in setUpUnlock.
     */
    private String lockType;
    /**
     * Compared with the AppSections constants to pick the analytics label, to decide whether to
     * stream music and to choose the detail screen.
     */
    private String section;
    private String contentImageUrl;
    private String contentTitle;
    private String contentSubTitle;
    private String contentDesc;
    /**
     * Written by the email dialog before submitEmail starts its worker thread, which then reads it
     * for the request.
     */
    private String email;
    /**
     * Raw server reply; the worker thread stores it before posting emailSubmitted, which parses
     * it.
     */
    private String submitResponse;

    private TextView lockDesc;
    private Button unlockBtn;
    private AssociatedContentView associatedContentView;
    private ShareSection shareSection;
    private OnShareClickListener shareClickListener;
    @Inject @Named("twitter_result_subject")
    PublishSubject<Long> twitterResultSubject;
    /**
     * Kept so onDestroy can end the subscription made in onCreate.
     */
    private Subscription twitterResultSubscription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ( (App) getApplicationContext())
                .getComponent()
                .inject(this);
        setContentView(R.layout.activity_content_unlock);
        GATrackingHelper.trackScreen(GAScreen.CONTENT_UNLOCK);
        ViewBuilder.toolBar(
                findViewById(R.id.toolbar),
                getString(R.string.locked_track),
                this);

        lockedMan = ContentManager.newInstance();

        // guid, groupId, section and lockType are kept for unlock and goToDetail; the other values
        // only fill the preview view.
        guid           = extras.getString("guid");
        groupId        = extras.getString("groupId"); 
        lockType       = extras.getString("lockType"); 
        section        = extras.getString("section");
        contentImageUrl = extras.getString("image");
        contentTitle   = extras.getString("title");
        contentSubTitle = extras.getString("subtitle");
        contentDesc    = extras.getString("description");

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();

        lockDesc = (TextView) findViewById(R.id.lock_description);
        unlockBtn = (Button) findViewById(R.id.unlock_button);

        associatedContentView = (AssociatedContentView) findViewById(R.id.associated_content_view);
        associatedContentView.setContentImageUrl(contentImageUrl);
        associatedContentView.setTitle(contentTitle);
        associatedContentView.setSubtitle(contentSubTitle);
        associatedContentView.setDetail(contentDesc);
        // The preview starts locked; unlock later switches it to unlocked and makes it clickable.
        associatedContentView.setLocked(true);
        associatedContentView.init();

        shareClickListener = new OnShareClickListener(this, confMan.getAppId(), "app", null);
        shareClickListener.setShareValues(confMan.getAppName(), contentTitle, null, ConfigManager.get().getSocialShareLink());

        shareSection = (ShareSection) findViewById(R.id.share_section);
        shareSection.setButtonText(R.string.share);
        // setUpUnlock runs before shareSection.init, so the visibility and description it sets on
        // the share section are already applied when init runs.
        setUpUnlock();
        shareSection.init(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the music, video and photo sections are tracked; shares from any other
                // section go straight to the native share.
                if(AppSections.MUSIC.equals(section)){
                    GATrackingHelper.trackUnlockShare("Music");
                }
                else if(AppSections.VIDEOS.equals(section)){
                    GATrackingHelper.trackUnlockShare("Video");
                }
                else if(AppSections.PHOTOS.equals(section)){
                    GATrackingHelper.trackUnlockShare("Photo");
                }

                shareClickListener.executeNativeShare();
            }
        });

        // Each tweet id emitted while subscribed is shown through TwitterHelper.showTweet with
        // this activity.
        twitterResultSubscription = twitterResultSubject.subscribe(tweetId -> TwitterHelper.showTweet(tweetId, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        twitterResultSubscription.unsubscribe();
    }

    @Override
    public String getController() {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Twitter results go only to TwitterHelper; every other request code goes to the callback
        // manager and is also queued on ActivityResultBus as an ActivityResultEvent.
        if(requestCode == TwitterHelper.REQUEST_CODE){
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            // Facebook login and share results reach their callbacks, as in BaseSocialActivity.
            getCallbackManager().onActivityResult(requestCode, resultCode, data);
            ActivityResultBus.getInstance().postQueue(
                    new ActivityResultEvent(requestCode, resultCode, data)
            );
        }
    }

    @Override
    public void onGetComposedTweetSuccess(long id, String text) {
        // A composed tweet counts as a share only if its text contains the content title: for the
        // title "Song A", "Listening to Song A" unlocks, while "Listening now" does nothing.
        if(text.contains(contentTitle))
            onShareSuccess();
    }

    private void setUpUnlock(){
        // -1 stands for "no group" when groupId is empty, so the group-state check below can only
        // match when a group id was given.
        int groupState = -1;
        if(!Utils.isEmpty(groupId))
            groupState = lockedMan.getGroupState(groupId);

        // Both email lock types land here; the share description is set to the "unlock more" text
        // even while the share section is hidden, so it is ready when the share step appears.
        if(lockType.equals("e4m") || lockType.equals("e4m_share")){

            // group state 3: partially unlocked
            if(lockType.equals("e4m_share") && groupState == 3){
                setPartiallyUnlockedCopy();
            }
            else{
                ViewBuilder.bodyText(lockDesc, getString(R.string.submit_email_to_unlock_desc));
                lockDesc.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
                // The share section stays hidden until showShareAfterEmail fades it in after a
                // successful email.
                shareSection.setVisibility(View.GONE);
                unlockBtn.setVisibility(View.VISIBLE);
                unlockBtn.setText(getString(R.string.submit_email_title));
                ViewBuilder.buttonStyle(unlockBtn, false);

                unlockBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(DIALOG_SUBMIT_EMAIL);
                    }
                });
            }

            shareSection.setDescription(R.string.share_item_to_unlock_more_desc);
        }
        else if(lockType.equals("share")){
            // A share-only lock needs no email button, so only the share prompt is set and the
            // lock description is hidden.
            shareSection.setDescription(R.string.share_item_to_unlock_desc);
            lockDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the share section: VISIBLE becomes INVISIBLE with a fade-out, and GONE or INVISIBLE
     * becomes VISIBLE with a fade-in, which is the case after setUpUnlock hid it for the email
     * path.
     */
    private void fadeShareSection(){
        Animation fade;
        boolean currentlyVisible = shareSection.getVisibility() == View.VISIBLE;

        if(currentlyVisible){
            shareSection.setVisibility(View.INVISIBLE);
            fade = AnimationUtils.loadAnimation(App.get(), R.anim.fade_out);
        }
        else{
            shareSection.setVisibility(View.VISIBLE);
            fade = AnimationUtils.loadAnimation(App.get(), R.anim.fade_in);
        }

        fade.setDetachWallpaper(true);
        shareSection.startAnimation(fade);
    }

    /**
     * Hides the email button and the lock description only while the button is still visible; no
     * animation runs here.
     */
    private void animateEmailOut(){

        boolean unlockVisible = unlockBtn.getVisibility() == View.VISIBLE;

        if(unlockVisible){
            unlockBtn.setVisibility(View.GONE);
            lockDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the progress indicator started in submitEmail, hides the lock copy and the email
     * controls, then fades the share section in so the user can finish an "e4m_share" unlock.
     */
    private void showShareAfterEmail(){
        setProgressBarVisibility(false);
        setPartiallyUnlockedCopy();
        animateEmailOut();
        fadeShareSection();
    }

    private void setPartiallyUnlockedCopy(){
        lockDesc.setVisibility(View.GONE);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id other than DIALOG_SUBMIT_EMAIL.
        Dialog dialog = null;

        LayoutInflater factory = LayoutInflater.from(this);
        switch (id) {
            case DIALOG_SUBMIT_EMAIL:
                final View dialogView = factory.inflate(R.layout.dialog_email, null);
                final EditText emailField = (EditText) dialogView.findViewById(R.id.email_edit);
                // showDialog builds this dialog once and reuses it for the same id, so the field
                // is prefilled with the primary email only at that first build.
                emailField.setText(Utils.getPrimaryEmail());

                dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.submit_email_title)
                    .setView(dialogView)
                    .setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(AppSections.MUSIC.equals(section)){
                                GATrackingHelper.trackUnlockEmail("Music");
                            }
                            else if(AppSections.VIDEOS.equals(section)){
                                GATrackingHelper.trackUnlockEmail("Video");
                            }
                            else if(AppSections.PHOTOS.equals(section)){
                                GATrackingHelper.trackUnlockEmail("Photo");
                            }

                            // Trimmed so that surrounding spaces do not fail validation.
                            email = emailField.getText().toString().trim();

                            // A valid address goes to submitEmail; empty or invalid input shows a
                            // toast and reopens the dialog after 2000 ms so the user can try
                            // again.
                            if(!Utils.isEmpty(email) && Validator.validateEmailAddress(email))
                                submitEmail();
                            else{
                                MoroToast.makeText(R.string.error_invalid_email, Toast.LENGTH_SHORT);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(DIALOG_SUBMIT_EMAIL);
                                    }
                                }, 2000);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismissDialog(DIALOG_SUBMIT_EMAIL);
                        }
                    }).create();
                break;
        }

        return dialog;
    }
    
    /**
     * Shows progress, then posts the address as the form field "email" to the configured
     * submit-email URL on a new named thread.
     */
    private void submitEmail() {
        setProgressBarVisibility(true);

        Thread thread = ThreadFactory.newThread(new Runnable() {
            public void run() {
                String url = confMan.getSubmitEmailUrl();
                final ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("email", email));

                HttpClient httpClient = HttpClient.get();
                submitResponse = httpClient.postRequest(url, params);
                // The reply is handed to emailSubmitted through handler instead of being processed
                // on this worker thread.
                handler.post(emailSubmitted);
            }
        }, Strings.build(TAG, "->", "postStatus()"));
        thread.start();
    }

    /**
     * Parses the reply as a property list whose root dictionary holds a numeric "status" and an
     * optional string "message". A true status unlocks; then "e4m_share" reveals the share step
     * and other lock types open the detail screen. A false status toasts the message only if it is
     * non-empty. A null or unparsable reply, a non-dictionary root or a missing status throws and
     * ends in the generic error toast.
     */
    private Runnable emailSubmitted = new Runnable() {
        public void run() {
            try {
                NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(submitResponse.getBytes());

                NSString errorMessage = (NSString) rootDict.objectForKey("message");
                NSNumber status = (NSNumber) rootDict.objectForKey("status");

                boolean submitSuccess = status.boolValue();
                if (submitSuccess) {
                    if (unlock()){
                        if (lockType.equals("e4m_share"))
                            showShareAfterEmail();
                        else
                            goToDetail();
                    }

                    else{
                        showGenericError();
                    }
                }
                else{
                    boolean hasReponse = errorMessage != null && !Utils.isEmpty(errorMessage.toString());

                    if (hasReponse){
                        MoroToast.makeText(errorMessage.toString(), Toast.LENGTH_LONG);
                    }
                }
            }
            catch (Exception e) {
                L.e(TAG, "", e);
                showGenericError();
            }

        }
    };

    /**
     * Records the unlock for guid, groupId, section and lockType. For music it then starts
     * streaming and turns the preview into an unlocked, clickable link to the detail screen,
     * whatever unlockItem returned. Only result code 130 and the return value depend on that
     * result.
     */
    private boolean unlock(){
        boolean unlocked = lockedMan.unlockItem(guid, groupId, section, lockType);

        if(AppSections.MUSIC.equals(section)){
            startStreaming();
        }

        associatedContentView.setLocked(false);

        associatedContentView.setClickable(true);
        associatedContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDetail();
            }
        });

        if(unlocked)
            setResult(130, getIntent());

        return unlocked;
    }
    
    /**
     * Sets result code 130 and calls finish before starting the detail screen; finish only marks
     * the activity to close, so the rest still runs. Music opens from the "dataRow" extra, video
     * and photo open by guid, and any other section only closes this screen.
     */
    private void goToDetail(){
        Class<?> clazz = null;

        setResult(130, getIntent());
        finish();

        if(AppSections.MUSIC.equals(section)){
            openMusicDetail((DataRow) extras.get("dataRow"));
        }
        else {

            if (AppSections.VIDEOS.equals(section))
                clazz = VideoDetailActivity.class;
            else if (AppSections.PHOTOS.equals(section))
                clazz = PhotosGalleryActivity.class;

            if(clazz != null){
                final Intent intent = new Intent(context, clazz);
                intent.putExtra("guid", guid);
                // The gallery unlocks the photo it opens on only for the unlock initiator.
                if (AppSections.PHOTOS.equals(section))
                    intent.putExtra("initiator", Vals.UNLOCK);
                startActivity(intent);
            }
        }
    }

    /**
     * Copies the row into MusicDetailActivity extras, mostly under the same key names, with
     * "title" sent as "song" and "description" as "notes"; the thumbnail URL comes from
     * UrlUtils.getListImageUrl.
     */
    private void openMusicDetail(DataRow row){
        Intent intent = new Intent(App.get(), MusicDetailActivity.class);
        intent.putExtra("guid", row.getValue("guid"));
        intent.putExtra("artist", row.getValue("artist"));
        intent.putExtra("song",   row.getValue("title"));
        intent.putExtra("thumbnail", UrlUtils.getListImageUrl(row));
        intent.putExtra("commment_type", row.getValue("comment_type"));
        intent.putExtra("album", row.getValue("album"));
        intent.putExtra("lyrics", row.getValue("lyrics"));
        intent.putExtra("notes", row.getValue("description"));
        intent.putExtra(getString(R.string.K_7DIGITAL_URL), row.getValue(getString(R.string.K_7DIGITAL_URL)));
        startActivity(intent);
    }
    
    @Override
    public void onShareSuccess(){
        super.onShareSuccess();
        unlock();
        goToDetail();
    }

    private void showGenericError(){
        MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
    }

    /**
     * Streams only when the "dataRow" extra exists and the media streamer is bound, and only if
     * the playing item's title differs, so the same track is not restarted. Any exception from the
     * comparison or the start is logged, and streaming is skipped.
     */
    private void startStreaming(){
        DataRow item = (DataRow) extras.getSerializable("dataRow");

        if (item != null && MediaPlayerTask.isMediaStreamerBound()) {
            try{
                if(!MediaPlayerTask.getMediaStreamer().getCurrentPlayingItem().
                        getValue(R.string.K_TITLE).equals(item.getValue(R.string.K_TITLE))){

                    MediaPlayerHelper.getInstance().startStreaming(item);
                }
            }
            catch (Exception e){
                L.e(TAG, "", e);
            }
        }
    }
}
