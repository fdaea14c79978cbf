/*
 * Fetches a binary property list from a URL and turns the entries under its "friends" key into
 * DataRow rows, dropping a fixed set of keys.
 */
package com.zalralor.devpackage.user;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class FriendsModel extends AbstractDataRowModel {
  public static final String TAG = FriendsModel.class.getName();
  private static final long serialVersionUID = 1L;

  /**
   * These resource ids name the row fields that the friend screens read.
   */
  public static final int DEVICE_ID = R.string.K_DEVICE_ID;
  public static final int NICKNAME = R.string.K_NICKNAME;
  public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;

  private List<String> omittedKeys = Arrays.asList("since", "gowalla_id", "foursquare_id", "facebook_id", "twitter_id",
      "name");

  /**
   * The network fetch and the parse both run in the constructor, so building the model blocks. Any
   * failure, including a root that is not a dictionary, is thrown to the caller.
   */
  public FriendsModel(String url) throws Exception {
    HttpClient client = HttpClient.get();
    byte[] binaryData = client.getBinary(url);
    NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
    parseSimpleList(rootDict, "friends", omittedKeys);
  }
}
