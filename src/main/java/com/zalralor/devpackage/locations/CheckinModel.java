/*
 * Parses a property-list byte array and keeps its "message" and "error" strings for the
 * package-local getters.
 */
package com.zalralor.devpackage.locations;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

public class CheckinModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;

    public static final String TAG = CheckinModel.class.getName();

    public static final int DESCRIPTION = R.string.K_DESCRIPTION;
    public static final int NAME = R.string.K_NAME;

    private String message;

    private String error;

    public CheckinModel(byte[] data) throws Exception {

        // The cast assumes a dictionary root; a parse failure or any other root type ends the
        // constructor with an exception.
        NSDictionary dict = (NSDictionary) PropertyListParser.parse(data);

        message = NSUtils.parseString(dict, "message");

        error = NSUtils.parseString(dict, "error");
    }

    String getMessage() {
        return message;
    }

    String getError() {
        return error;
    }

}
