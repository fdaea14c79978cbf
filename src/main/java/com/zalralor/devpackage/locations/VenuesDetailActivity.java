/*
 * Shows one venue and lets the user check in there through the service named by serviceType. The
 * venue arrives in the extras as parallel key and value lists, which onCreate turns into a DataRow
 * before building the check-in panel. Tapping the button runs an HTTP POST on a worker thread and
 * parses the reply into a CheckinModel. The result goes to onDataReady or onDataError, which post
 * the checkedIn or error runnable to the handler. On success the check-in panel is swapped for the
 * checked-in panel and the result is set to OK.
 */
package com.zalralor.devpackage.locations;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VenuesDetailActivity extends BaseActivity {

    public static final String TAG = VenuesDetailActivity.class.getName();

    /**
     * Defaults to foursquare and is replaced by the extras' type when that is non-empty; it picks
     * both the check-in URL and the POST parameters.
     */
    private String  serviceType = "foursquare",
                    venueId;
    /**
     * Read from the venue row in onCreate and sent only with facebook check-ins.
     */
    private String lat,lon;
    private EditText shoutOutEdit;
    private Button checkInButton;
    private DataRow item;
    /**
     * Parallel lists from the extras, matched index for index, that make up the venue row.
     */
    private List<String> keys, vals;

    /**
     * Kept so initCheckedInState can hide the check-in panel later, so initCheckInState must have
     * run first.
     */
    private View checkInContainer;

    /**
     * Posted by onDataError when building or handling the reply throws; it undoes the busy state
     * the same way the failure branches of checkedIn do.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);

            setSupportProgressBarIndeterminateVisibility(false);
            checkInButton.setEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_venue_detail);

        GATrackingHelper.trackScreen(GAScreen.CHECK_IN);

        int bgColor = ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR);
        findViewById(R.id.window_container).setBackgroundColor(bgColor);

        // An empty title falls back to the check-in label.
        if (TextUtils.isEmpty(title))
            title = getString(R.string.check_in);
        configToolBar(title);
        ViewBuilder.setElevation(toolbar);
        setSupportProgressBarIndeterminateVisibility(false);

        // Builds the venue row from the keys and vals lists that processExtras fills; the id,
        // coordinates, name and image are all read from this row.
        item = new DataRow(keys, vals);
        venueId = item.getValue(R.string.K_ID);
        lat = item.getValue(R.string.K_GEOLAT);
        lon = item.getValue(R.string.K_GEOLONG);

        initCheckInState();
    }


    @Override
    protected void onDestroy() {
        // An in-flight worker thread can still post either runnable after the screen closes, so
        // both are switched off before the base teardown.
        checkedIn.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    /**
     * Blocks double taps by disabling the button before the request starts; only the failure paths
     * turn it back on.
     */
    private View.OnClickListener checkIn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewBuilder.hideSoftKeyboard(shoutOutEdit);
            setSupportProgressBarIndeterminateVisibility(true);
            checkInButton.setEnabled(false);

            // The network call runs off the UI thread and ends by calling onDataReady or
            // onDataError.
            ThreadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    String url = confMan.getCheckinUrl(serviceType, venueId);
                    HttpClient httpClient = HttpClient.get();
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    // facebook sends the stored user id and session plus the venue coordinates,
                    // foursquare sends an empty username and the stored token, and any other type
                    // sends only the shout.
                    if ("facebook".equals(serviceType)) {
                        params.add(new BasicNameValuePair("fbuid", prefMan.getString("fbuid")));
                        params.add(new BasicNameValuePair("session", prefMan.getString("fbsession")));
                        params.add(new BasicNameValuePair("lat", lat));
                        params.add(new BasicNameValuePair("lon", lon));

                    } else if ("foursquare".equals(serviceType)) {
                        params.add(new BasicNameValuePair("username", ""));
                        params.add(new BasicNameValuePair("token", prefMan.getString("token")));
                    }

                    // Trimmed, so a shout of only spaces is sent as empty.
                    String shout = shoutOutEdit.getText().toString().trim();

                    // if this is the default value replace with an empty value
                    if (getString(R.string.add_shout).equals(shout))
                        shout = "";

                    params.add(new BasicNameValuePair("shout", shout));

                    // Blocks this worker thread until the POST returns.
                    byte[] bytes = httpClient.postRequestGetBytes(url, params);

                    // A parse failure in CheckinModel, or any exception from onDataReady, goes to
                    // onDataError.
                    try {
                        CheckinModel checkinModel = new CheckinModel(bytes);
                        onDataReady(checkinModel);
                    } catch (Exception e) {
                        L.e(TAG, "", e);
                        onDataError(e);
                    }
                }
            }, Strings.build(TAG, "->", "checkIn()")).start();
        }
    };

    /**
     * Runs on the UI thread. A null model or a reported error shows a toast, turns the spinner off
     * and re-enables the button.
     */
    private DataReadyRunnable checkedIn = new DataReadyRunnable() {
        @Override
        public void execute() {
            CheckinModel checkinModel = (CheckinModel) data;

            if (checkinModel == null) {
                MoroToast.makeText(R.string.error_checking_in, Toast.LENGTH_SHORT);
                setSupportProgressBarIndeterminateVisibility(false);
                checkInButton.setEnabled(true);

            } else if (!Utils.isEmpty(checkinModel.getError())) {
                // The service's own error text is shown unchanged.
                MoroToast.makeText(checkinModel.getError(), Toast.LENGTH_SHORT);
                setSupportProgressBarIndeterminateVisibility(false);
                checkInButton.setEnabled(true);

            } else {
                MoroToast.makeText(R.string.checked_in_successfully, Toast.LENGTH_SHORT);

                // Lets the starting activity know that the check-in went through.
                setResult(RESULT_OK);

                // The button is not re-enabled here because its panel is hidden and replaced.
                initCheckedInState();

                setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    };

    /**
     * Wires the button to checkIn and gives the shout field the add_shout string, which onClick
     * treats as no shout, so the two must stay the same string.
     */
    private void initCheckInState() {
        checkInContainer = findViewById(R.id.checkin_container);

        checkInButton = (Button) checkInContainer.findViewById(R.id.checkin_button);
        ViewBuilder.buttonStyle(checkInButton, false);
        checkInButton.setText(getString(R.string.check_in));
        checkInButton.setOnClickListener(checkIn);

        shoutOutEdit = (EditText) checkInContainer.findViewById(R.id.shout_edit);
        ViewBuilder.editText(shoutOutEdit, getString(R.string.add_shout));

        TextView venueName = (TextView) checkInContainer.findViewById(R.id.title);
        String name = item.getValue(R.string.K_NAME);
        ViewBuilder.titleText(venueName, name);

        // The check-in panel tints the fallback icon with the inactive tab color, while the
        // checked-in panel uses the navigation bar color.
        int markerColor = ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR);
        int bgColor = ThemeManager.get().getColor(R.string.K_LIST_ITEM_PRESSED_COLOR);

        findViewById(R.id.avatar_wrapper).setBackgroundColor(bgColor);

        String url = item.getValue(R.string.K_IMAGE);
        initAvatar(R.id.avatar, R.id.default_avatar, markerColor, url);
    }

    /**
     * Logs the result screen, retitles the toolbar and swaps the two panels; the venue name is the
     * single argument to the checked_in_at format.
     */
    private void initCheckedInState() {

        GATrackingHelper.trackScreen(GAScreen.CHECK_IN_RESULT);

        configToolBar(getString(R.string.checked_in));

        View checkedInContainer = findViewById(R.id.checked_in_container);
        checkedInContainer.setVisibility(View.VISIBLE);

        checkInContainer.setVisibility(View.GONE);

        TextView checkedInTitle = (TextView) checkedInContainer.findViewById(R.id.checked_in_title);
        String titleText = item.getValue(R.string.K_NAME);
        ViewBuilder.titleText(checkedInTitle, titleText);

        TextView checkedInSubTitle = (TextView) checkedInContainer.findViewById(R.id.checked_in_sub_title);
        String subTitleText = String.format(getString(R.string.checked_in_at), titleText);
        ViewBuilder.subtitleText(checkedInSubTitle, subTitleText);

        int markerColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        int bgColor = ThemeManager.get().getColor(R.string.K_LIST_ITEM_PRESSED_COLOR);

        findViewById(R.id.checked_in_avatar_wrapper).setBackgroundColor(bgColor);

        String url = item.getValue(R.string.K_IMAGE);
        initAvatar(R.id.checked_in_avatar, R.id.checked_in_default_avatar, markerColor, url);
    }

    /**
     * Exactly one of the image and the font icon is visible, and INVISIBLE rather than GONE keeps
     * the hidden one's space. Only a non-empty url starts a Glide load, cropped to fill, faded in,
     * and disk-cached as the transformed result.
     */
    private void initAvatar(int avatarId, int fontIconId, int markerColor, String url) {
        ImageView avatar = (ImageView) findViewById(avatarId);
        FontIcon defaultAvatar = (FontIcon) findViewById(fontIconId);
        defaultAvatar.setTextColor(markerColor);

        boolean hasUrl = !TextUtils.isEmpty(url);
        avatar.setVisibility(hasUrl ? View.VISIBLE : View.INVISIBLE);

        defaultAvatar.setVisibility( !hasUrl ? View.VISIBLE : View.INVISIBLE);

        if (hasUrl) {
            Glide.with(this)
                    .load(url)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(avatar);
        }
    }

    @Override
    protected void processExtras() {
        super.processExtras();
        // The type, keys and values are read only when a non-empty type is present; otherwise
        // serviceType keeps its default and keys and vals stay null.
        if (extras !=null && !Utils.isEmpty(extras.getString("type"))) {
            serviceType = extras.getString("type");
            keys = extras.getStringArrayList("keys");
            vals = extras.getStringArrayList("values");
        }
    }

    @Override
    public void onDataError(Exception e) {
        // Called on the worker thread; the handler carries the error runnable back to the UI
        // thread.
        L.e(TAG, "Checkin service returned invalid data", e);
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        // The data is stored on the shared runnable before posting so that execute reads this
        // reply.
        checkedIn.setData(data);
        handler.post(checkedIn);
    }
}
