/*
 * Pairs a list of event rows with a position limit for its group. Both are stored as passed, and
 * the raw List parameter is assigned unchecked to List<DataRow>.
 */
package com.zalralor.devpackage.events;

import com.zalralor.models.DataRow;

import java.util.List;

public class DayEvents {
	private List<DataRow> mEvents;
	private int mPositionLimitInGroup;

	public DayEvents(int maxPositionInGroup, List ev) {
		super();
		this.mPositionLimitInGroup = maxPositionInGroup;
		this.mEvents = ev;
	}

	public List<DataRow> getEvents() {
		return mEvents;
	}

	public int getPositionLimitInGroup() {
		return mPositionLimitInGroup;
	}

}
