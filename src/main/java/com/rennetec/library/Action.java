/*
 * Holds an integer action type and an ordered list of NameValuePair entries. getValue scans the
 * whole list, so when a name appears more than once the last match wins, and an absent name gives
 * null.
 */
package com.rennetec.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Action implements Serializable {
	private List nameValues 	= new ArrayList();
	private int type;

	public Action(int type) {
		setType(type);
	}
	
	public void addNameValue(String nameValue, String nameValue2) {
		nameValues.add(new NameValuePair(nameValue, nameValue2));
	}

	public List getNameValues() {
		return nameValues;
	}

	public int getType() {
		return type;
	}

	public String getValue(String nameValue) {
		int i;
		NameValuePair nvp;
		String result = null;
		
		// Lookup and return name value
		for (i = 0; i < nameValues.size(); i++) {
			nvp = (NameValuePair)nameValues.get(i);
			result = (nvp.getName().equals(nameValue) ? nvp.getValue() : result);
		};
		
		return(result);
	}

	public void setType(int type) {
		this.type = type;
	}
}
