package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Event implements Serializable {
	private int eventId;
	private String title;
	private String description;
	private Notification2 notification;
	private Schedule schedule;
	private Action action;
	private HashMap variables;
	private int weight;
	private int offerIntervalMinutes = 0;
	private List conditions = new ArrayList();
	
	public Event(int id) {
		this.eventId = id;
	}

	/**
	 * An unset or non-positive weight counts as 1, so a satisfied event always scores at least 1.
	 */
	int getWeight() {
		return (weight > 0 ? weight : 1);
	}
	
	/**
	 * Returns -1 when the event is paced out, outside its schedule, or has any failed condition.
	 * Otherwise it returns the weight plus the sum of all condition results. The first negative
	 * condition stops the evaluation.
	 */
	protected int computeValue(Context context) {
        int value = -1;
        long time = System.currentTimeMillis();

        // Check pacing
        if (this.offerIntervalMinutes > 0 && isWithinOfferInterval(context, time)) {
            return value;
        };

        // Check schedule
        if (this.schedule != null && !this.schedule.isActiveAt(time)) {
            if (ProximityManager.debugEnabled) {
                Log.d("ProximitySDK", "getSatisfiedValue: Outside of schedule for event " + this.eventId + ".");
            }
            return value;
        };

        // Copy event weight into return value.
        value = getWeight();
        
        // Evaluate all attributes against event conditions
        int cCount = this.conditions.size();
        for (int i = 0; i < cCount; i++) {
            // Get condition
            AttributeCondition condition = (AttributeCondition)this.conditions.get(i);
            
            // Evaluate where condition matches on acknowledgement measure
            int r = condition.evaluate(context, condition.attributeName);
            if (r < 0) {
                if (ProximityManager.debugEnabled) {
                    Log.d("ProximitySDK", "getSatisfiedValue: Condition \"" + condition.attributeName + "\" has not been met for event " + this.eventId + ".");
                }
                value = -1;
                break;
            } else {
                // increment total value
                value += r;
            }
        };		
        
        // If here, event is satisfied with computed value.
        if (value > 0) {
            if (ProximityManager.debugEnabled) {
            	Log.d("ProximitySDK", "getSatisfiedValue: value " + value + " for event " + this.eventId + ".");
            }
        };

        return value;
	}

	void setOfferInterval(int offerInterval) {
		this.offerIntervalMinutes = offerInterval;
	}

	void setAction(Action action) {
		this.action = action;
	}

	void setNotification(Notification2 notification) {
		this.notification = notification;
	}

	void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	void addCondition(AttributeCondition attributeCondition) {
		conditions.add(attributeCondition);
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setVariables(HashMap variables) {
		this.variables = variables;
	}

	protected boolean isWithinOfferInterval(Context context, long time) {
        boolean result = false;

        // Determine if event is still within offer interval
        long lastShown = getLastShown(context);
        // Minutes are converted to milliseconds in long arithmetic. An event never shown has
        // lastShown 0, so it falls outside the interval.
        if ((time - lastShown) < (this.offerIntervalMinutes * 60L * 1000L)) {
            result = true;
            if (ProximityManager.debugEnabled) {
                Log.d("ProximitySDK", "getSatisfiedValue: Event " + this.eventId + " has already been shown within the offer interval: " + this.offerIntervalMinutes);
            }
        };
		
		return result;
	}

	/*
	* Get the last time (in milliseconds) this event was shown
	 */
	protected long getLastShown(Context context) {
		long time = 0;
		
		ProximityManager proximityManager = ProximityManager.getInstance();
		time = proximityManager.getLastShownTime(context, eventId);
		
		return time;
	}

	void setWeight(int weight) {
		this.weight = weight;
	}

	/*
	* Store the last time (in milliseconds) this event was shown
	 */
	void setLastShown(Context context, long time) {
		ProximityManager.getInstance().setLastShownTime(context, eventId, time);
	}

	void setTitle(String title) {
		this.title = title;
	}

	//PUBLIC API
	
	/**
	 * 	Returns the action for this event.
	 * 	@return Action for this event.
	 */
	public Action getAction() {
		return this.action;
	}
	
	/**
	 * 	Returns the description for this event.
	 * 	@return Description of this event.
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * 	Returns the eventID for this event.
	 * 	@return Event id. A unique value for this event.
	 */
	public int getId() {
		return this.eventId;
	}

	/**
	 * 	Returns the notification for this event.
	 * 	@return Notification for this event.
	 */
	public Notification2 getNotification() {
		return this.notification;
	}

	/**
	 * 	Returns the schedule for this event.
	 * 	@return Schedule for this event.
	 */
	public Schedule getSchedule() {
		return this.schedule;
	}

	/**
	 * 	Returns the title for this event.
	 * 	@return Title of this event.
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * 	Returns the hashmap of variables for this event.
	 * 	@return hashmap of variables for this event.
	 */
	public HashMap getVariables() {
		return this.variables;
	}
}
