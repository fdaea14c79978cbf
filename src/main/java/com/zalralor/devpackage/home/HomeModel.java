/*
 * Builds the home screen's data from a binary property list fetched over HTTP. The constructor
 * downloads the bytes, parses them into a root dictionary and fills the inherited rows from its
 * "homephotos" entry. When a "modal" dictionary is present, the constructor also flattens it into
 * one extra row. Equality covers both the inherited rows and that modal row, and the integer
 * constants are string resource ids used as row keys.
 */
package com.zalralor.devpackage.home;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class HomeModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = HomeModel.class.getName();
	
	private DataRow modalDataRow;
	private List<String> omittedKeys = Arrays.asList("guid", "pubDate");
	private List<String> omittedModalKeys = Arrays.asList("width", "height", "@2x");
	
	/**
	 * Any fetch or parse failure leaves the constructor as an exception, so no half-built model is
	 * returned. This includes a root that is not a dictionary, which fails at the cast with
	 * ClassCastException.
	 */
	public HomeModel(String dataUrl) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(dataUrl);

		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "homephotos", omittedKeys);
		
		NSDictionary modal = (NSDictionary)rootDict.objectForKey("modal");
		if (modal != null) {
			NSUtils.resetIndex();
			modalDataRow = new DataRow(15);
			NSUtils.parseDictFlatten(modal, modalDataRow, omittedModalKeys);
			// Only a present modal forces the data-ready flag; without one the flag keeps its
			// inherited value.
			forceIsDataReady = true;
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof HomeModel) {
			HomeModel model = (HomeModel)o;
			// Two models are equal only when the inherited rows compare equal and the modal rows
			// also match.
			boolean dataRowsSame = super.equals(o);
			if (dataRowsSame) {
				result = modalDataRowEqual(model.getModalDataRow());
			}
		}
		return result;
	}
	
	/**
	 * Both null counts as equal and exactly one null as unequal; otherwise DataRow.equals decides.
	 */
	private boolean modalDataRowEqual(DataRow oModalDataRow) {
		return modalDataRow == null && oModalDataRow == null ? true :
			   modalDataRow != null && oModalDataRow != null ?
					   modalDataRow.equals(oModalDataRow) : false;
	}
	
	DataRow getModalDataRow() {
		return modalDataRow;
	}
	

	public enum TransitionType {
		DefaultFade, ShiftLeft, ShiftRight,	RevealFromRight, 
		RevealFromLeft,	RevealFromTop, RevealFromBottom, 
		MoveInFromLeft,	MoveInFromRight, MoveInFromTop,	MoveInFromBottom, 
		LaunchClose, LaunchOpen;
	}
	
	public static final int TITLE 	   		 = R.string.K_TITLE;
	public static final int DETAIL_TEXT	     = R.string.K_DETAIL_TEXT;
	public static final int IMG   			 = R.string.K_IMG;
	public static final int ACTION_TITLE     = R.string.K_ACTION_TITLE;
	public static final int ACTION_URL 	     = R.string.K_ACTION_URL;
	public static final int ONE_X  			 = R.string.K_ONE_X;
	public static final int ID    			 = R.string.K_ID;
	public static final int URL_CONTROLLER   = R.string.K_MUSIC_URL;
	public static final int URL          	 = R.string.K_URL;
}
