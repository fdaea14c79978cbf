/*
 * Downloads a binary property list from a URL and loads its "players" entry into rows through the
 * base class's parseSimpleList, together with the keys in omittedKeys. The public constants are
 * string resource ids that callers pass to getValue to read a row's fields.
 */
package com.zalralor.devpackage.sports;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class AthleteModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = AthleteModel.class.getName();
	
    public static final int FIRST_NAME   		= R.string.K_FIRST_NAME;
    public static final int HEADSHOT     		= R.string.K_HEADSHOT;
    public static final int LAST_NAME    		= R.string.K_LAST_NAME;
    public static final int NUMBER       		= R.string.K_NUMBER;
    public static final int PLAYER_ID    		= R.string.K_PLAYER_ID;
	
    private List<String> omittedKeys = Arrays.asList(
            "position", 
            "height", 
            "weight", 
            "age");
    
	public AthleteModel (String url) throws Exception{

        HttpClient client = HttpClient.get();
        // The download finishes before the byte array is returned, so the constructor blocks its
        // calling thread for the whole request.
        byte[] binaryData = client.getBinary(url);

        // The cast throws ClassCastException if the root of the list is not a dictionary. That
        // failure, and any download or parse failure, leaves the constructor as an exception.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);

		parseSimpleList(rootDict, "players", omittedKeys);
		
	}
	
}
