/*
 * Downloads a binary property list from the given URL and parses its root dictionary under the
 * photocards key into the base model's data rows. It keeps the cards children of the first row.
 * Each card's image URLs child then gets a thumbnail value copied from its 1x URL. Network, parse
 * or shape failures surface as exceptions from the constructor.
 */
package com.zalralor.devpackage.photos;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotocardsModel.class.getName();
    public static final String PHOTOCARDS = "photocards";
	
    /* DataRow keys */
    public static final int URLS = R.string.K_URLS,
    		CARDS = R.string.K_CARDS,
    		IMAGE = R.string.K_IMAGE,
    		HEIGHT = R.string.K_HEIGHT,
    		WIDTH = R.string.K_WIDTH,
    		ONE_X = R.string.K_ONE_X,
    		ID = R.string.K_ID;

    private List<String> omittedKeys = new ArrayList<String>();
	private List<DataRow> cards = new ArrayList<>();
	
	public PhotocardsModel(String url) throws Exception {
	
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		this.parseSimpleList(rootDict, PHOTOCARDS, omittedKeys);
		// Needs at least one parsed row; an empty result throws here.
		cards.addAll(dataRows.get(0).getChildren(CARDS));

		// Expose the 1x image URL as the card's thumbnail
		for (DataRow card : cards) {
			String thumbUrl = card.getChild(IMAGE).getChild(URLS).getValue(ONE_X);
			card.getChild(IMAGE).getChild(URLS).addValue("thumbnail", thumbUrl);
		}
		
		
	}

	public List<DataRow> getCards() {
		return cards;
	}

}
