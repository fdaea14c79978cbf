package com.zalralor.batchdownload;

/**
 * Makes transactions, numbering them 0, 1, 2... in the order they are made; the numbering starts
 * again at each {@link #resetIdGenerator()}, which the manager calls as it starts a level, so the
 * next level's transactions are numbered by their place in its list.
 */
public class Factory {

	/**
	 * One counter shared by all callers, read and bumped only under the class lock of the methods
	 * below.
	 */
	private static int nextId = 0;

	/** A data feed transaction; the feed type names the model DataAccess parses it with. */
	public static synchronized Transaction newTransaction( String url, String feedType ) {
		return new Transaction( nextId++, url, Type.DataFeed, feedType );
	}

	/**
	 * Both overloads draw from the same sequence. This one's feed type is null.
	 */
	public static synchronized Transaction newTransaction( String url, Type type ) {
		return new Transaction( nextId++, url, type, null );
	}

	/**
	 * Transactions still held from before a reset share ids with the ones made after it.
	 */
	public static synchronized void resetIdGenerator() {
		nextId = 0;
	}

}//class: Factory
