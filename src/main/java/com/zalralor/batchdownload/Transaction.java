package com.zalralor.batchdownload;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One download of the offline batch: its URL, what it fetches, the rows and model it brought and
 * the work to run once it is done.
 */
public class Transaction {

	private String url;
	/**
	 * The no-argument constructor keeps this default.
	 */
	private Type type = Type.DataFeed;
	private String feedType;
	private int id;
	/**
	 * Created once and never replaced. Callers fill the list that getResults returns.
	 */
	private final List<DataRow> results = new ArrayList<DataRow>();
	private Object dataModel;
	private Runnable finishedRunnable;
	/**
	 * Volatile, so a flag set on a download thread is seen by other threads without a lock.
	 */
	private volatile boolean complete;

	/**
	 * Leaves id 0, type DataFeed and no URL until they are set. Numbered transactions come from
	 * Factory.
	 */
	public Transaction() {
	}

	Transaction( int id, String url, Type type, String feedType ) {
		this.id = id;
		this.url = url;
		this.type = type;
		this.feedType = feedType;
	}

	public String getUrl() { return url; }

	public void setUrl( String url ) { this.url = url; }

	public Type getType() { return type; }

	public String getFeedType() { return feedType; }

	public void setFeedType( String feedType ) { this.feedType = feedType; }

	/** The transaction's position in its level's list. */
	public int getId() { return id; }

	public List<DataRow> getResults() { return results; }

	public Object getDataModel() { return dataModel; }

	public void setDataModel( Object dataModel ) { this.dataModel = dataModel; }

	public Runnable getFinishedRunnable() { return finishedRunnable; }

	public void setFinishedRunnable( Runnable finishedRunnable ) { this.finishedRunnable = finishedRunnable; }

	public boolean isComplete() { return complete; }

	public void setComplete( boolean complete ) { this.complete = complete; }

}//class: Transaction
