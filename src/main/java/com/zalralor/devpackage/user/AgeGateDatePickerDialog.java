package com.zalralor.devpackage.user;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.zalralor.devpackage.R;

/**
 * Makes the date picker modal: back cannot cancel it, and the title shows the age gate message
 * once the date changes.
 */
public class AgeGateDatePickerDialog extends DatePickerDialog {

    @SuppressLint("NewApi")
    public AgeGateDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);

        // Relabels the positive button and makes this dialog its listener so onClick below handles
        // it.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setCancelable(false);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        setTitle(R.string.age_gate_message);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button passes through to the base class, which delivers the date to
        // the callback; any other button just dismisses.
        if (which == BUTTON_POSITIVE) {
            super.onClick(dialog, which);
        } else {
            dialog.dismiss();
        }
    }
}
