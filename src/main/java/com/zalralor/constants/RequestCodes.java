/*
 * Distinct integer codes, one per flow, ranging from 207 to 222.
 */
package com.zalralor.constants;

public interface RequestCodes {
	int TOUR_GOING = 209;
	int INVITE = 210;
	int LOGIN = 211;
	int AGE_GATE = 216;
	int POLL = 213;
	int UNLOCK = 214;
	int EDIT = 215;
	int COMMENT = 207;
	int LOGIN_FOURSQUARE = 221;
	int CHECKIN_REQUEST = 222;
}
