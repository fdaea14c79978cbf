/*
 * Builds and reads a mailing-list form inside a layout supplied by the host. init stores the
 * activity, config row and layout, works out whether custom terms are required, then wires each
 * field into the view holder vh. Spinner and date-picker listeners write the user's choices into
 * fields. setStringParams copies view text into fields and blanks any value still equal to its
 * placeholder. validateInput and submit both call it first. validateInput returns 0 or an error
 * string id, and it can set a lockMailingList preference that makes every later submit return
 * "false" without posting.
 */
package com.zalralor.devpackage.mailinglist;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.Providers;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class MailingListHelper {

    public static final String TAG = MailingListHelper.class.getName();

    /**
     * Keys read from the config DataRow. Custom terms count as required only when the flag is "1"
     * and the terms text is non-empty.
     */
    public static final String CUSTOM_TERMS_KEY = "custom_terms";
    public static final String CUSTOM_FIELD_NAME_KEY = "custom_field_name";
    public static final String CUSTOM_TERMS_REQUIRED = "custom_terms_required";

    /**
     * Holds every view that setStringParams and validateInput read later.
     */
    private MailingListViewHolder vh = new MailingListViewHolder();

    private ConfigManager confMan = ConfigManager.get();
    private PreferenceManager prefMan = PreferenceManager.get();

    private FragmentActivity activity;
    private DataRow row;
    private LinearLayout contentLayout;

    /**
     * Epoch milliseconds at init. It is the latest date the birthday picker allows.
     */
    private long today;
    private ColorStateList userTextColor;

    /**
     * Placeholder labels passed to ViewBuilder.editText. setStringParams also uses them to tell an
     * untouched field from a real answer.
     */
    private String defaultName;
    private String defaultSurename;
    private String defaultEmail;
    private String defaultZip;

    /**
     * Form values sent by submit. The text fields are refreshed by setStringParams. genre, country
     * and gender are set only by spinner selection events, so they stay null until one fires.
     */
    private String name;
    private String surename;
    private String email;
    private String gender;
    private String genre;
    private String country;
    private String emailUpdates;
    private String birthday;
    private String zip;
    private String comment;
    private String customField;

    /**
     * Date chosen in the picker, zero-based month. It starts as today and is read by
     * validateBirthday.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Today's date, fixed in createBirthday. It is used to spot a birthday field left at today.
     */
    private int thisYear;
    private int thisMonth;
    private int thisDay;

    private boolean customTermsRequired;

    /**
     * Call this once before validateInput or submit. setDefaultLabels must run before the create
     * steps that use the labels. userTextColor must be set before the spinner adapters are built.
     */
    public void init(FragmentActivity pHostActivity, DataRow pRow, LinearLayout pContentLayout) {

        L.d(TAG, "MailingListHelper init()");

        this.activity = pHostActivity;
        this.row = pRow;
        this.contentLayout = pContentLayout;

        today = new Date().getTime();

        if (row != null) {
            // A null row leaves the flag false, which hides the custom terms block and skips its
            // check.
            customTermsRequired = "1".equals(row.getValue(CUSTOM_TERMS_REQUIRED)) &&
                    !TextUtils.isEmpty(row.getValue(CUSTOM_TERMS_KEY));
        }

        setDefaultLabels();

        userTextColor = ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_MAIN_COLOR);

        createInstructions();
        createName();
        createSurename();
        createEmail();
        createGenre();
        createPostalCode();
        createCustomField();
        createMoroTerms();
        createMozes();
        createCustomTerms();
        createCountry();
        createBirthday();
        createSex();
        createComments();
    }

    private void createInstructions() {
        TextView headerText = (TextView) contentLayout.findViewById(R.id.instructions);
        headerText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        if (row != null) {
            // The layout's own instruction text is replaced only when the row has a non-empty
            // custom message.
            String customMsg = row.getValue(R.string.K_CUSTOM_MESSAGE);
            if (!Utils.isEmpty(customMsg)) {
                headerText.setText(customMsg);
            }
        }
    }

    private void createName() {
        vh.nameTxt = (EditText) contentLayout.findViewById(R.id.name);
        ViewBuilder.editText(vh.nameTxt, defaultName);

    }

    private void createSurename() {
        vh.surenameTxt = (EditText) contentLayout.findViewById(R.id.surename);
        ViewBuilder.editText(vh.surenameTxt, defaultSurename);
    }

    private void createEmail() {
        vh.emailTxt = (EditText) contentLayout.findViewById(R.id.email);
        ViewBuilder.editText(vh.emailTxt, defaultEmail);
        vh.emailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing a blank email field pre-fills it with the primary account email from
                // Utils.
                if (hasFocus && Utils.isEmpty(vh.emailTxt.getText().toString().trim())) {
                    vh.emailTxt.setText(Utils.getPrimaryEmail());
                }
            }
        });
    }

    private void createGenre() {
        Spinner genreSpn = (Spinner) contentLayout.findViewById(R.id.genre);

        // When K_HAS_GENRE_LIST is not true, the spinner is hidden and genre is sent as null.
        if (!Utils.isTrue(confMan.getValue(R.string.K_HAS_GENRE_LIST))) {
            genreSpn.setVisibility(View.GONE);
        } else {
            genreSpn.setAdapter(Strings.buildPaddedArrayAdapter(R.array.genre,
                    android.R.layout.simple_spinner_item,
                    2,
                    userTextColor, 13, null));
            genreSpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Looks up the selected position in the same R.array.genre that the adapter
                    // was built from.
                    genre = activity.getResources().getStringArray(R.array.genre)[arg2];
                }
            });
        }
    }

    private void createPostalCode() {
        vh.zipTxt = (EditText) contentLayout.findViewById(R.id.zip);
        ViewBuilder.editText(vh.zipTxt, defaultZip);
    }


    private void createCustomField() {

        vh.customFieldValueTxt = (EditText) contentLayout.findViewById(R.id.custom_field);

        // The field is shown and labelled only when a custom field name is configured. Its text is
        // still read into customField either way.
        if (row != null) {

            String customFieldName = row.getValue(CUSTOM_FIELD_NAME_KEY);

            if (!Utils.isEmpty(customFieldName)) {
                ViewBuilder.editText(vh.customFieldValueTxt, customFieldName);
                vh.customFieldValueTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    private void createMoroTerms() {
        vh.moroTermsChk = (CheckBox) contentLayout.findViewById(R.id.moro_agree);
        ViewBuilder.checkBox(vh.moroTermsChk);

        vh.moroTermsLink = (TextView) contentLayout.findViewById(R.id.moro_agree_text);
        vh.moroTermsHint = (TextView) contentLayout.findViewById(R.id.terms_label);
        vh.moroTermsHint.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        // set url styles
        SpannableString ss = new SpannableString(vh.moroTermsLink.getText());
        // The span covers the whole link text and uses that text as its URL. The actual page is
        // opened by the click listener below.
        ss.setSpan(new URLSpan(ss.toString()), 0, ss.length(), 0);
        vh.moroTermsLink.setText(ss);
        vh.moroTermsLink.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));

        vh.moroTermsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A certType stored in preferences wins. Otherwise the bundled cert_type string is
                // used.
                String certType = prefMan.getString("certType");
                if (Utils.isEmpty(certType)) {
                    certType = activity.getString(R.string.cert_type);
                }

                String termUrl = Strings.build(Providers.MORO_PRIVACY_URL, "/", confMan.getAppId());

                // The whitelabel cert type swaps the provider privacy URL for a fixed privacy
                // host. The app id is still appended.
                if ("whitelabel".equals(certType)) {
                    termUrl = Strings.build("http://privacy-host.example/home/privacy", "/", confMan.getAppId());
                }

                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", termUrl);
                activity.startActivity(intent);
            }
        });
    }

    private void createCustomTerms() {

        // The whole custom terms block is hidden unless init found the terms required.
        contentLayout.findViewById(R.id.custom_terms_container)
                .setVisibility(customTermsRequired ? View.VISIBLE : View.GONE);

        vh.customTermsChk = (CheckBox) contentLayout.findViewById(R.id.custom_agree);
        ViewBuilder.checkBox(vh.customTermsChk);

        vh.customTermsLink = (TextView) contentLayout.findViewById(R.id.custom_agree_text);
        vh.customTermsHint = (TextView) contentLayout.findViewById(R.id.custom_terms_label);
        vh.customTermsHint.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        // set url styles
        SpannableString ss = new SpannableString(vh.customTermsLink.getText());
        ss.setSpan(new URLSpan(ss.toString()), 0, ss.length(), 0);
        vh.customTermsLink.setText(ss);
        vh.customTermsLink.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));

        vh.customTermsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, WebActivity.class);
                // Opens the configured terms text, wrapped by WebHelper, as HTML in WebActivity
                // instead of a URL.
                intent.putExtra("html", WebHelper.constructWebDetail(row.getValue(CUSTOM_TERMS_KEY)));
                activity.startActivity(intent);
            }
        });
    }

    private void createMozes() {

        // This box sets email_updates only when K_HAS_MOZES is true; see setStringParams.
        vh.mozesTermsChk = (CheckBox) contentLayout.findViewById(R.id.mozes_agree);
        ViewBuilder.checkBox(vh.mozesTermsChk);

        TextView mozesTermsHint = (TextView) contentLayout.findViewById(R.id.mozes_agree_text);
        mozesTermsHint.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
    }

    private void createCountry() {
        final Spinner countrySpn = (Spinner) contentLayout.findViewById(R.id.country);

        ArrayAdapter<CharSequence> adapter = Strings.buildCountriesAdapter(android.R.layout.simple_spinner_item,
                2, userTextColor, 13, activity.getString(R.string.country), activity.getString(R.string.not_specified));
        countrySpn.setAdapter(adapter);

        countrySpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Sends the text of the chosen adapter item, which may be one of the leading
                // labels passed to buildCountriesAdapter.
                country = countrySpn.getAdapter().getItem(arg2).toString();
            }
        });
        countrySpn.getBackground().setColorFilter(ThemeManager.get().
                        getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR),
                PorterDuff.Mode.SRC_ATOP);
        countrySpn.setSelection(0);
    }

    private void createBirthday() {
        vh.birthdayTxt = (EditText) contentLayout.findViewById(R.id.birthday);
        ViewBuilder.editText(vh.birthdayTxt, activity.getString(R.string.birthday));

        // TYPE_NULL keeps the keyboard from opening. The touch listener returns true for every
        // event, so the field only ever opens the picker, once per ACTION_UP.
        vh.birthdayTxt.setInputType(InputType.TYPE_NULL);

        vh.birthdayTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePickerDialog();
                }
                return true;
            }
        });

        // The same current date seeds both the picker's starting value and the fixed today fields.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // helper for date validation
        thisYear = c.get(Calendar.YEAR);
        thisMonth = c.get(Calendar.MONTH);
        thisDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void createSex() {
        Spinner genderSpn = (Spinner) contentLayout.findViewById(R.id.gender);
        genderSpn.getBackground().setColorFilter(ThemeManager.get().
                        getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR),
                PorterDuff.Mode.SRC_ATOP);
        genderSpn.setAdapter(Strings.buildPaddedArrayAdapter(R.array.gender,
                android.R.layout.simple_spinner_item,
                2, userTextColor, 13, activity.getString(R.string.sex)));
        genderSpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Maps the position into R.array.gender, the array this adapter was built from.
                gender = App.get().getResources().getStringArray(R.array.gender)[arg2];
            }
        });
    }

    private void createComments() {
        vh.commentTxt = (EditText) contentLayout.findViewById(R.id.comment);
        ViewBuilder.editText(vh.commentTxt, activity.getString(R.string.comments_hint));
    }

    /**
     * Stores the chosen date and writes it into the birthday field in constructDate's format.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateBirthday();
        }
    };

    private void updateBirthday() {
        vh.birthdayTxt.setText(constructDate());
    }

    /**
     * The month is zero-based, hence +1, and the result ends with a space. For example, mMonth 2
     * and mDay 5 in year Y give "3-5-Y ".
     */
    private String constructDate() {
        return Strings.build(String.valueOf(mMonth + 1), "-", String.valueOf(mDay), "-",
                String.valueOf(mYear), " ");
    }

    /**
     * Same format as constructDate but from today's fixed date. setStringParams compares it after
     * trimming.
     */
    private String constructToday() {
        return Strings.build(String.valueOf(thisMonth + 1), "-", String.valueOf(thisDay), "-",
                String.valueOf(thisYear), " ");
    }

    private boolean validateBirthday() {
        // A blank birthday passes. Otherwise the check passes 13 and the picked day, month and
        // year to Validator.validateAge.
        return Utils.isEmpty(birthday) || Validator.validateAge(13, mDay, mMonth, mYear);
    }

    private void setDefaultLabels() {
        defaultName = activity.getString(R.string.name);
        defaultSurename = activity.getString(R.string.surename);
        defaultEmail = activity.getString(R.string.email);
        defaultZip = activity.getString(R.string.postal_code);

        // Only name, surname and email get the required suffix, so the zip label stays plain.
        defaultName += " (" + activity.getString(R.string.required) + ")";
        defaultSurename += " (" + activity.getString(R.string.required) + ")";
        defaultEmail += " (" + activity.getString(R.string.required) + ")";

    }

    private void setStringParams() {
        name = vh.nameTxt.getText().toString().trim();
        // Text equal to the field's label counts as empty, and the same applies to the fields
        // below.
        if (name.equals(defaultName)) {
            name = "";
        }
        surename = vh.surenameTxt.getText().toString().trim();
        if (surename.equals(defaultSurename)) {
            surename = "";
        }
        email = vh.emailTxt.getText().toString().trim();
        if (email.equals(defaultEmail)) {
            email = "";
        }
        zip = vh.zipTxt.getText().toString().trim();
        if (zip.equals(defaultZip)) {
            zip = "";
        }
        birthday = vh.birthdayTxt.getText().toString().trim();
        // A birthday equal to today's date counts as not given, so picking today leaves birthday
        // blank.
        if (birthday.equals(constructToday().trim())) {
            birthday = "";
        }
        comment = vh.commentTxt.getText().toString().trim();
        // The comment is compared to its hint ignoring case, unlike the other fields.
        if (comment.equalsIgnoreCase(activity.getString(R.string.comments_hint))) {
            comment = "";
        }
        // Sends "1" only when the feature is on and its box is checked. Every other case sends
        // "0".
        if (Utils.isTrue(confMan.getValue(R.string.K_HAS_MOZES)) && vh.mozesTermsChk.isChecked()) {
            emailUpdates = "1";
        } else {
            emailUpdates = "0";
        }
        customField = vh.customFieldValueTxt.getText().toString().trim();
    }

    @SuppressLint("NewApi")
    private void showDatePickerDialog() {
        // The dialog opens on the last picked date and allows no day after the time stored at
        // init.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, mDateSetListener, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(today);
        datePickerDialog.show();
    }

    /**
     * Runs on SubmitTask's background thread. It re-reads the form, then returns "false" without
     * posting if the under-13 lock was ever set. Otherwise it returns the server's answer, which
     * the caller parses as JSON.
     */
    public String submit() {
        setStringParams();

        if (prefMan.getBoolean("lockMailingList")) {
            return "false";
        }

        HttpClient httpClient = HttpClient.get();
        String url = confMan.getMailingListPostUrl();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // First name and surname go in one parameter, joined by a space.
        params.add(new BasicNameValuePair("name", name + " " + surename));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("birthday", birthday));
        params.add(new BasicNameValuePair("zip", zip));
        params.add(new BasicNameValuePair("country", country));
        params.add(new BasicNameValuePair("genre", genre));
        params.add(new BasicNameValuePair("sex", gender));
        params.add(new BasicNameValuePair("body", comment));
        params.add(new BasicNameValuePair("custom_field_value", customField));
        params.add(new BasicNameValuePair("email_updates", emailUpdates));

        return httpClient.postRequest(url, params);
    }


    /**
     * Checks run in a fixed order and the first failure wins. The text-field failures also move
     * focus to the field at fault. A result of 0 means every check passed.
     */
    public int validateInput() {
        setStringParams();
        int errMsg = 0;

        if (Utils.isEmpty(name)) {
            errMsg = R.string.error_name_required;
            vh.nameTxt.requestFocus();
        } else if (Utils.isEmpty(surename)) {
            errMsg = R.string.error_surename_required;
            vh.surenameTxt.requestFocus();
        } else if (!Validator.validateEmailAddress(email)) {
            errMsg = R.string.error_invalid_email;
            vh.emailTxt.requestFocus();
        } else if (!validateBirthday()) {
            // The lock is stored in preferences, so it outlives this screen and makes every later
            // submit return "false".
            prefMan.setBoolean("lockMailingList", true);
            errMsg = R.string.mailing_list_copa_error_message;
        } else if (customTermsRequired && !vh.customTermsChk.isChecked()) {
            errMsg = R.string.error_mailing_list_custom_terms_required;
        } else if (!vh.moroTermsChk.isChecked()) {
            errMsg = R.string.error_mailing_list_privacy_policy_required;
        }

        return errMsg;
    }

    static class MailingListViewHolder {

        EditText nameTxt;
        EditText surenameTxt;
        EditText emailTxt;
        EditText customFieldValueTxt;
        EditText birthdayTxt;
        EditText zipTxt;
        CheckBox moroTermsChk;
        CheckBox customTermsChk;
        CheckBox mozesTermsChk;
        EditText commentTxt;

        TextView moroTermsLink;
        TextView moroTermsHint;
        TextView customTermsLink;
        TextView customTermsHint;
    }

    /**
     * Gson target for the server answer. An absent or empty errors list means success.
     */
    public class MailingListResponse {
        List<Result> errors;
    }

    public class Result {
        String code;
    }
}
