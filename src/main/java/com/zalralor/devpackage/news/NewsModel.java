/*
 * Downloads a binary property list from a URL and turns its "news" entries into DataRow lists
 * split by category. The constructor does everything in one pass. It reads the featured image URL
 * and the per-category counts, lets the inherited parseSimpleList fill dataRows, and then filters
 * those rows by their type value into official, buzz and Twitter lists. The Twitter rows are split
 * again by twitter_type. The getters only choose among the prebuilt lists and stored counts, and
 * any value not matched earlier falls to the last branch.
 */
package com.zalralor.devpackage.news;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsModel extends AbstractDataRowModel {
    
    private static final long serialVersionUID = 1L;

    public static final String TAG = NewsModel.class.getName();
    
    public static final int 
            ID = R.string.K_ID,
            TITLE = R.string.K_TITLE,
            FULLPOST = R.string.K_FULLPOST,
            DESCRIPTION = R.string.K_DESCRIPTION,
            THUMBNAIL = R.string.K_THUMBNAIL,
            ORIGINAL_IMAGE = R.string.K_ORIGINAL_IMAGE,
            FULLSIZE = R.string.K_FULLSIZE,
            PUB_DATE = R.string.K_PUB_DATE,
            GUID = R.string.K_GUID,
            TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS,
            TYPE = R.string.K_TYPE;
    
    public enum NewsTypes { official, buzz, twitter }
    public enum TwitterTypes { all, official, reply }    
    
    
    private String featuredImageUrl = "";
    private int newsOfficialCount = 0;
    private int twitterOfficialCount = 0;
    private int twitterMentionsCount = 0;
    private int newsBuzzCount = 0;
    
    private List<DataRow> official = new ArrayList<DataRow>();
    private List<DataRow> buzz = new ArrayList<DataRow>();
    
    private List<DataRow> twitterAll = new ArrayList<DataRow>();
    private List<DataRow> twitterOfficial = new ArrayList<DataRow>();
    private List<DataRow> twitterMentions = new ArrayList<DataRow>();
    
    private List<String> omittedKeys = Arrays.asList("entity_id", "category_id", "timeago");
    

    /**
     * A failed download or parse, or a root that is not a dictionary (ClassCastException),
     * propagates out of the constructor, so no model is returned.
     */
    public NewsModel(String url) throws Exception {
        super();
        HttpClient client = HttpClient.get();

        byte[] binaryData = client.getBinary(url);

        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        
        featuredImageUrl = NSUtils.parseString(rootDict, "featured_image");      
        // Missing counts default to 0. A zero count below leaves that category's list empty even
        // if rows of that type were parsed.
        newsOfficialCount = NSUtils.parseInt(rootDict, "o_cnt", 0);
        newsBuzzCount = NSUtils.parseInt(rootDict, "b_cnt", 0);
        twitterOfficialCount = NSUtils.parseInt(rootDict, "t_cnt", 0);
        twitterMentionsCount = NSUtils.parseInt(rootDict, "r_cnt", 0);
        
        parseSimpleList(rootDict, "news", omittedKeys);
        
        if (newsOfficialCount >  0) 
            official.addAll(parseDataRows(NewsTypes.official));
        if (newsBuzzCount > 0) 
            buzz.addAll(parseDataRows(NewsTypes.buzz));
        if (twitterOfficialCount > 0 || twitterMentionsCount > 0) { 
            // twitterAll is replaced rather than appended to. It holds every row typed twitter,
            // whatever its twitter_type.
            twitterAll = new ArrayList<>(parseDataRows(NewsTypes.twitter));
            parseTwitterRows(twitterAll);
        }
    }

    
    /**
     * Keeps the rows of dataRows whose K_TYPE value equals the enum name; for example, a row typed
     * "buzz" is kept for NewsTypes.buzz. Rows with an empty type are skipped, and the order
     * follows dataRows.
     */
    private List<DataRow> parseDataRows(NewsTypes type) {
        List<DataRow> result = new ArrayList<>();
        
        for (DataRow item : dataRows) {
            String val = item.getValue(R.string.K_TYPE);
            if ( !Utils.isEmpty(val) && val.equals(type.toString()) )
                result.add(item);
        }            
        
        return result;
    }
    
    /**
     * Rows with twitter_type "official" go to twitterOfficial and rows with "reply" go to
     * twitterMentions. Rows with any other or an empty value stay only in twitterAll.
     */
    private void parseTwitterRows(List<DataRow> allTwitter) {
        for (DataRow row : allTwitter) {
            String val = row.getValue("twitter_type");
            if ( !Utils.isEmpty(val) ) {
                if (val.equals(TwitterTypes.official.toString()))
                    twitterOfficial.add(row);
                else if (val.equals(TwitterTypes.reply.toString()))
                    twitterMentions.add(row);
            }
        }                    
    }
    
    public String getFeaturedImageUrl() {
        return featuredImageUrl;
    }
    
    public List<DataRow> getNews(NewsTypes type) {
        // Any type other than official or buzz, that is twitter, gets twitterAll.
        return type.equals(NewsTypes.official) ? official : type.equals(NewsTypes.buzz) ? buzz : twitterAll;
    }

    public List<DataRow> getTwitterNews(TwitterTypes type) {
        return type.equals(TwitterTypes.official) ? twitterOfficial : type.equals(TwitterTypes.reply) ? twitterMentions : twitterAll;    
    }
    
    /**
     * Answers by list membership. A Twitter row that is in neither twitterOfficial nor
     * twitterMentions returns the empty string, and so does a row that is in no list.
     */
    public String getType(DataRow row) {
        return official.contains(row) ? NewsTypes.official.toString() : 
            buzz.contains(row) ? NewsTypes.buzz.toString() :
                twitterOfficial.contains(row) || twitterMentions.contains(row) ? NewsTypes.twitter.toString() : "";
    }    
    
    public int getNewsCount(NewsTypes type) {
        // The twitter count is the sum of the official and reply counts; for example, t_cnt 3 and
        // r_cnt 5 give 8. Official is the fallback branch.
        return type.equals(NewsTypes.buzz) ? newsBuzzCount : type.equals(NewsTypes.twitter) ? twitterOfficialCount + twitterMentionsCount : newsOfficialCount;
    }     
    
    public int getTwitterCount(TwitterTypes type) {
        // TwitterTypes.all, the fallback branch, gets the sum of both Twitter counts.
        return type.equals(TwitterTypes.official) ? twitterOfficialCount : type.equals(TwitterTypes.reply) ? twitterMentionsCount : twitterOfficialCount + twitterMentionsCount;
    }    
    
    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        
        // Two models are equal only when the superclass comparison holds and both featured image
        // URLs match.
        if (o != null && o instanceof NewsModel) {
            flag = super.equals(o);
            if (flag) {
                NewsModel model = (NewsModel) o;
                flag = featuredImageUrl.equals(model.getFeaturedImageUrl());
            }
        }
        
        return flag;
    }    
}
