/*
 * Shows an age check screen that keeps the continue button disabled until a birth date is picked
 * in a date dialog. The chosen day, month and year live in three fields that the dialog callback
 * updates and that the validator reads. Passing the check at 13 or older records a preference
 * flag, may set the result code the caller passed in, and closes the screen; failing shows a
 * toast.
 */
package com.zalralor.devpackage.user;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AgeGateActivity extends BaseActivity {
    public static final String TAG = AgeGateActivity.class.getName();

    private EditText birthday;
    private TextView message;
    private Button submitButton;

    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Read from the launching extras; any value of 0 or more is returned through setResult on
     * success.
     */
    private int resultCode;

    /**
     * Stores the pick, enables submit on the first pick and shows the date in the field.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            ViewBuilder.enableButton(submitButton);
            updateBirthday();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_gate);
        GATrackingHelper.trackScreen(GAScreen.AGE_GATE);

        if (extras != null) {
            resultCode = extras.getInt("resultCode");
            // Falls back to the age verification text when no title was provided.
            title = TextUtils.isEmpty(title) ? getString(R.string.age_verification) : title;
        }

        configToolBar(getString(R.string.age_verification));

        setValues();
    }

    private void setValues() {
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        final ImageView image = (ImageView) findViewById(R.id.onboarding_icon);
        // A square of 30 percent of screen height, for example 576 by 576 pixels on a 1920 pixel
        // tall screen.
        final int imgHeight = (int) (Utils.getDeviceHeight() * 0.3); // 30% of the device height

        Glide.with(this).load(R.drawable.onboarding_icon).asBitmap().centerCrop().override(imgHeight, imgHeight)
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(image) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        image.setImageDrawable(circularBitmapDrawable);
                    }
                });

        message = (TextView) findViewById(R.id.message);
        message.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        setBirthdayField();

        submitButton = (Button) findViewById(R.id.continue_button);
        ViewBuilder.buttonStyle(submitButton, false);
        ViewBuilder.disableButton(submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pass flag is written to preferences before the screen finishes.
                if (validateBirthday()) {
                    prefMan.setString("age_gate", "passed");
                    // Callers pass a negative resultCode to close without setting a result.
                    if (resultCode > -1) {
                        setResult(resultCode);
                    }
                    finish();
                } else {
                    MoroToast.makeText(getString(R.string.mailing_list_copa_error_message), 0, 215132);
                }
            }
        });
    }

    public void setBirthdayField() {
        birthday = (EditText) findViewById(R.id.birthday);
        birthday = ViewBuilder.birthday(birthday);
        // Consumes every touch, so the field never takes typed input; lifting the finger opens the
        // picker.
        birthday.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePickerDialog();
                }
                return true;
            }
        });

        // The stored date starts at today, which is where the picker first opens.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Checks a minimum age of 13, passing the month zero-based as the picker and Calendar give it.
     */
    private boolean validateBirthday() {
        return Validator.validateAge(13, mDay, mMonth, mYear);
    }

    private void updateBirthday() {
        // The month is shifted by one to match MM/dd/yyyy: 5 March 1990 is stored as month 2 and
        // built as 3/5/1990.
        final String dateOfBirth = Strings.build(String.valueOf(mMonth + 1), "/", String.valueOf(mDay), "/", String.valueOf(mYear));
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        Date date = null;
        try {
            date = sdf.parse(dateOfBirth);
        } catch (Exception e) {
        }

        // Reformats the parsed date with the device's locale date format for display.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        birthday.setText(dateFormat.format(date));
    }

    /**
     * Opens at the last chosen date, or today if none was picked.
     */
    private void showDatePickerDialog() {
        new AgeGateDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
    }
}
