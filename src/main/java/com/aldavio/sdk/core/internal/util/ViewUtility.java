package com.aldavio.sdk.core.internal.util;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

public class ViewUtility {

    /**
     * Gets the String value of an EditText view
     */
    public static String getEditTextString(Activity parent, int view){
        return getEditTextString(parent.findViewById(view));
    }

    /**
     * Gets the String value of an EditText view
     */
    public static String getEditTextString(View view){
        // Throws ClassCastException if the view is not an EditText, and NullPointerException if
        // the id was not found.
        EditText editText = (EditText)view;
        return editText.getText().toString();
    }

    /**
     * Returns 0 for a null view or a null tag; a tag that is not an integer throws
     * NumberFormatException.
     */
    public static int parseTagInt(View v){
        int ret = 0;
        if(v != null && v.getTag() != null){
            ret = Integer.parseInt(v.getTag().toString());
        }

        return ret;
    }
}
