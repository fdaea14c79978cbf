package com.zalralor.batchdownload;

/**
 * What a {@link Transaction} fetches: a data feed, or an image.
 */
public enum Type {
	/**
	 * Factory's feed-type overload always makes a DataFeed.
	 */
	DataFeed, Image
}
