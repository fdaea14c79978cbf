/*
 * Maps the activity type strings found in feed data to five constants; getActivityType ignores
 * case and returns null for an unknown or null string.
 */
package com.zalralor.devpackage.recentactivity;

public enum RecentActivityType {
	
	PHOTO("photos"), 
	NEWS("news_items"), 
	EVENT("shows"),  
	VIDEO("videos"),  
	AUDIO("audio");

	private String type;

    private RecentActivityType(String type) { 
    	this.type = type;
    }

    public String getType() {
    	return type;
    }
    
    public static RecentActivityType getActivityType(String type){
        for(RecentActivityType s: values()){
            if(s.type.equalsIgnoreCase(type))
				return s;
        }
        return null;
    }

}
