package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Beacon extends BeaconBase implements Serializable, Cloneable {
	private double latitude = 0.0d;
	private double longitude = 0.0d;
	private float accuracy;
	private float maxRssi;
	private float averageRssi;
	private boolean hasDistance;
	private boolean hasMaxRssi;
	private boolean hasAverageRssi;		
	private double distance;
	private String serverName;
	private boolean enabled;
	private byte[] data;
	private int id;
	private int state;
	private	long stateTime;
	private String uuid;
	private int major;
	private int minor;
	private String name;
	private	int rssi;	
	private int rssi1m;
	private int dwellTime;
	private int hoverTime;
	private int counter;
	private long lastUpdate;
	private long firstSeen;
	private List properties;
	private List enterEvents;
	private List dwellEvents;
	private List hoverEvents;
	private List exitEvents;
	private String timezone;
	private double mapX;
	private double mapY;
	private long enterTime;
	private long hoverStart;
	private String metadata;
	private long remainingTicks;
	private long timestamp;
	private String visitId;

	private int rank;
	
	public final static int DISCOVERED 		= 0;
	public final static int ENTERED 		= 1;
	public final static int DWELLED 		= 2;
	public final static int EXITED 			= 3;
	public final static int HOVERED 		= 4;
	
	/**
	 *	Constructor for Beacon class.
	 *  @param uuid		iBeacon uuid.
	 *  @param major	iBeacon major number.
	 *  @param minor	iBeacon minor number. 
	 *  @param name		Beacon name.
	 * 	@param rssi_1m	RSSI @ 1M.
	 */	
	public Beacon(String uuid, int major, int minor, String name, int rssi_1m) 
	{
		// Defaults are a 60 s dwell time and a 10 s hover time, both in milliseconds. Rank -1
		// means unranked.
		properties 	= new ArrayList();
		dwellTime	= 60000;
		hoverTime	= 10000;
		counter		= 0;
		lastUpdate	= 0;
		enabled 	= false;
		rank		= -1;
		state		= DISCOVERED;

		/*
		 *	initialize event lists
		 */
        this.enterEvents 	= new ArrayList();
        this.dwellEvents 	= new ArrayList();
        this.hoverEvents 	= new ArrayList();
        this.exitEvents 	= new ArrayList();
		
        this.mapX	= 0;
        this.mapY	= 0;
        
		// Set primary iBeacon properties
		this.uuid		= uuid;
		this.major		= major;
		this.minor		= minor;
		this.name		= name;
		this.rssi1m		= rssi_1m;
		
		// Remember first time seen and initialize state time
		this.firstSeen 	= System.currentTimeMillis();
		this.state		= DISCOVERED;
		this.stateTime	= System.currentTimeMillis();
		this.lastUpdate	= System.currentTimeMillis();
	}

	/**
	 * Unlike addOrReplaceInList, this never adds; it returns false when no event has that id.
	 */
	private boolean replaceInList(Event event, List p_list) {
        boolean bFound = false;
        
        int len = p_list.size();
        for (int i = 0; i < len; i++) {
            Event evWork = (Event)p_list.get(i);
            if (event.getId() == evWork.getId()) {
                p_list.set(i, event);
                bFound = true;
                break;
            }
        }
        
        return bFound;
	}
	
	/**
	 * Event ids are unique within each list: an event with an existing id replaces that entry in
	 * place and keeps its position.
	 */
	private void addOrReplaceInList(Event event, List p_list) {
        boolean bFound = false;
        
        int len = p_list.size();
        for (int i = 0; i < len; i++) {
            Event evWork = (Event)p_list.get(i);
            if (event.getId() == evWork.getId()) {
                bFound = true;
                p_list.set(i, event);
                break;
            }
        }
        if (!bFound) { // Not found, add event to list
            p_list.add(event);
        }
	}

	protected int getCounter() {
		return counter;
	}

	@Override
	protected Event buildEvent(Context context, EventType eventType) {
		Event result = null;
		ProximityManager proximityManager = ProximityManager.getInstance();

		/*
		 * Select event based on event type
		 */
        switch(eventType) {
        	case ENTER_EVENT:
        		result = proximityManager.selectEvent(context, enterEvents);
        		break;
        	case EXIT_EVENT:
        		result = proximityManager.selectEvent(context, exitEvents);
        		break;
        	case DWELL_EVENT:
        		result = proximityManager.selectEvent(context, dwellEvents);
        		break;
        	case HOVER_EVENT:
        		result = proximityManager.selectEvent(context, hoverEvents);
        		break;
        	default:	// Should never get here
        		break;
        };
		
		return result;
	}

	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	void setHoverTime(int hoverTime) {
		this.hoverTime = hoverTime;
	}

	protected void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

    @Override
    protected void resetEvents(EventType eventType) {
    	switch(eventType) {
	    	case ENTER_EVENT:
	        	this.enterEvents = new ArrayList();
	        	break;
	        case EXIT_EVENT:
	        	this.exitEvents = new ArrayList();
	        	break;
        	case DWELL_EVENT:
        		this.dwellEvents = new ArrayList();
        		break;
        	case HOVER_EVENT:
        		this.hoverEvents = new ArrayList();
        		break;
	        default:
	        	break;
    	};
    }

	@Override
	protected void addEvent(EventType eventType, Event event) {
    	/*
    	 * Add to matching list
    	 */
		switch (eventType) {
			case ENTER_EVENT:
				addOrReplaceInList(event, enterEvents);
				break;
			case EXIT_EVENT:
				addOrReplaceInList(event, exitEvents);
				break;
			case DWELL_EVENT:
				addOrReplaceInList(event, dwellEvents);
				break;
			case HOVER_EVENT:
				addOrReplaceInList(event, hoverEvents);
				break;
			default:
				break;
		}
	}

	void setServerName(String serverName) {
		this.serverName = serverName;
	}

	void addProperty(String name, String value) {
		properties.add(new NameValuePair(name, value));
	}
	
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void setData(byte[] data) {
		this.data = data;
	}

	protected long getLastUpdate() {
		return lastUpdate;
	}
   
	void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	void setAverageRssi(float averageRssi) {
		this.averageRssi = averageRssi;
		this.hasAverageRssi = true;
	}

	protected void setCounter(int counter) {
		this.counter = counter;
	}

	void setFirstSeen(long firstSeen) {
		this.firstSeen = firstSeen;
	}

	void setTimezone(String timezone) {
        this.timezone = timezone;
	}
	
	@Override
	protected boolean replaceEvent(EventType eventType, Event event) {
		boolean bFound = false;
		
    	/*
    	 * Replace in matching list
    	 */
		switch (eventType) {
			case ENTER_EVENT:
				bFound = replaceInList(event, enterEvents);
				break;
			case EXIT_EVENT:
				bFound = replaceInList(event, exitEvents);
				break;
			case DWELL_EVENT:
				bFound = replaceInList(event, dwellEvents);
				break;
			case HOVER_EVENT:
				bFound = replaceInList(event, hoverEvents);
				break;
			default:
				break;
		}
		
		return bFound;
	}

	long getFirstSeen() {
		return firstSeen;
	}

    void setMapX(double mapX) {
            this.mapX = mapX;
    }
    
	void setMaxRssi(float maxRssi) {
		this.maxRssi = maxRssi;
		this.hasMaxRssi = true;
	}

	void setId(int id) {
		this.id = id;
	}

	void setStateTime(long stateTime) {
		this.stateTime = stateTime;
	}

    void setMetadata(String metadata) {
    	this.metadata = metadata;
    }
    
	/**
	 * Shallow copy: the event and property lists and the data array are shared with the clone.
	 */
	@Override
    protected Object clone() throws CloneNotSupportedException {
           return super.clone();
    }

    void setMapY(double mapY) {
            this.mapY = mapY;
    }

    void setRssi1m(int rssi1m) {
            this.rssi1m = rssi1m;
    }
    
    @Override
	protected void setTimestamp(long time) {
		this.timestamp = time;
	}

	boolean isEnabled() {
		return enabled;
	}

	int getRank() {
		return rank;
	}

	void setDistance(double distance) {
		this.distance = distance;
		this.hasDistance = true;
	}

	void setState(int state) {
		this.state = state;
	}

	void setRemainingTicks(long remainingTicks) {
		this.remainingTicks = remainingTicks;
	}

	long getStateTime() {
		return stateTime;
	}

	void setRank(int rank) {
		this.rank = rank;
	}

	void setEnterTime(long enterTime) {
		this.enterTime = enterTime;
	}

	String getTimezone() {
		return timezone;
	}

	void setDwellTime(int dwellTime) {
		this.dwellTime = dwellTime;
	}

	void setHoverStart(long hoverStart) {
		this.hoverStart = hoverStart;
	}
	
	//PUBLIC
	
	/**
	 * 	Get accuracy of beacon for distance estimation.
	 *	@return Accuracy.
	 */
	public float getAccuracy() {
		return accuracy;
	}
	
	/**
	 *	Returns a collection of NamedValuePair of the beacon attributes.
	 *  @return A collection of  NamedValuePair, where the name is the 
	 *  beacon attribute name, and the value is the beacon attribute 
	 *  value.
	 */
	public List getBeaconProperties() {
		List result		= new ArrayList();
		
		/*
		 * Parameters shared by all iBeacons
		 */
		result.add(new NameValuePair("id", String.valueOf(getId())));
		result.add(new NameValuePair("uuid", getUuid()));
		result.add(new NameValuePair("major", String.valueOf(getMajor())));
		result.add(new NameValuePair("minor", String.valueOf(getMinor())));
		result.add(new NameValuePair("name", getName()));
		result.add(new NameValuePair("timezone", getTimezone()));
		result.add(new NameValuePair("server_name", getServerName()));
		result.add(new NameValuePair("latitude", String.valueOf(getLatitude())));
		result.add(new NameValuePair("longitude", String.valueOf(getLongitude())));
		result.add(new NameValuePair("dwell_time", String.valueOf(getDwellTime())));
		result.add(new NameValuePair("state", String.valueOf(getState())));
		result.add(new NameValuePair("state_time", String.valueOf(getStateTime())));
		
		/*
		 * Copy in remaining custom properties
		 */				
		Iterator iterator = properties.iterator();
		while(iterator.hasNext()) {
			/*
			 * Get name value pair and add to list
			 */
			result.add(iterator.next());
		};

		return result;
	}
	
	/**
	 *	Get dwell time.
	 *	@return dwell time in milliseconds.
	 */
	public int getDwellTime() {
		return dwellTime;
	}

	/**
	 *	Get hover time.
	 *	@return hover time in milliseconds.
	 */
	public int getHoverTime() {
		return hoverTime;
	}
	
	/**
	 *	Get iBeacon id.
	 *	@return iBeacon id.
	 */
	@Override
	public int getId() {
		return id;
	}

	/**
	 *	Get iBeacon major number.
	 *	@return iBeacon major number.
	 */	
	public int getMajor() {
		return major;
	}

	/**
	 *	Get iBeacon minor number.
	 *	@return iBeacon minor number.
	 */
	public int getMinor() {
		return minor;
	}

	/**
	 *	Get iBeacon name.
	 *	@return iBeacon name.
	 */	
	@Override
	public String getName() {
		return name;
	}

	/**
	 *	Get last updated RSSI received.
	 *	@return RSSI.
	 */
	public int getRssi() {
		return rssi;
	}
	
	/**
	 *	Get reference RSSI at 1M.
	 *	@return reference RSSI at 1M.
	 */
	public int getRssi_1m() {
		return rssi1m;
	}
	
	/**
	 *	Get server name.
	 *	@return Server name.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 *	Get give beacon state. 
	 * 	@return State, <code>DISCOVERED = 0;
	 *					ENTERED = 1;
	 *					DWELLED = 2;
	 *					EXITED = 3;
	 *					HOVERED = 4;
	 */	
	public int getState() {
		return state;
	}

	/**
	 *	Get iBeacon uuid.
	 *	@return iBeacon uuid.
	 */	
	public String getUuid() {
		return uuid;
	}

	/**
	 *	Returns the name value pair of a specific Beacon property.
	 *  @param  property_name Name of the property.
	 *  @return The NamedValuePair named by property_name.
	 */
	public String getValue(String property_name) {
		int i;
		NameValuePair nvp;
		String result = null;
		
		// Lookup and return name value
		for (i = 0; i < properties.size(); i++) {
			nvp = (NameValuePair)properties.get(i);
			result = (nvp.getName().equals(property_name) ?
					  nvp.getValue() :
					  result);
		};
		
		return(result);
	}

	/**
	 *	Returns the session visitID for this object.
	 */
	@Override
	public String getVisitID() {
		return visitId;
	}

	double getLatitude() {
		return latitude;
	}

	void setRssi(int rssi) {
		this.rssi = rssi;
	}

	double getLongitude() {
		return longitude;
	}

	@Override
	protected long getTimestamp() {
		return timestamp;
	}

	/*
	 * Sets the visitID for this object using a random unique generator.
	 */
	@Override
	void generateVisitId() {
		this.visitId = UUID.randomUUID().toString();
	}

	/*
	 * Decrements the remaining ticks; returns true once the countdown has run out.
	 */
	boolean isCountdownDone() {
		return (remainingTicks-- < 1);
	}

	/*
	 * Returns true if this object has expired, and false otherwise.
	 */
	boolean isStale() {
		boolean result = false;
		
		// Check if beacon exceeded stale threshold
		if ((System.currentTimeMillis() - this.getFirstSeen()) > ProximityManager.getInstance().getStaleThreshold()) {

			// Check if beacon is currently 'entered' or 'dwelled'
			if (this.getState() != Beacon.ENTERED && this.getState() != Beacon.DWELLED) {
					result = true;
			}
		}
		
		return result;
	}
	
	byte[] getData() {
		return data;
	}

	String getMetadata() {
		return metadata;
	}

	double getMapX() {
		return mapX;
	}

	double getMapY() {
		return mapY;
	}

	long getEnterTime() {
		return enterTime;
	}

	long getHoverStart() {
		return hoverStart;
	}

	double getDistance() {
		return distance;
	}

	float getAverageRssi() {
		return averageRssi;
	}

	float getMaxRssi() {
		return maxRssi;
	}

	boolean hasDistance() {
		return hasDistance;
	}

	boolean hasAverageRssi() {
		return hasAverageRssi;
	}

	boolean hasMaxRssi() {
		return hasMaxRssi;
	}
}
