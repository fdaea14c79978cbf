package com.zalralor.helpers;

import java.util.Calendar;
import java.util.regex.Pattern;

public class Validator {

	private static final Pattern EMAIL = Pattern.compile( "[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}" );

	public static boolean validateEmailAddress( String email ) {
		// Null is false; spaces around the address are trimmed before matching.
		return email != null && EMAIL.matcher( email.trim() ).matches();
	}

	/**
	 * True when someone born on day/month/year (month zero-based, as Calendar gives it) is at
	 * least minAge years old today.
	 */
	public static boolean validateAge( int minAge, int day, int month, int year ) {
		Calendar today = Calendar.getInstance();
		int age = today.get( Calendar.YEAR ) - year;
		int thisMonth = today.get( Calendar.MONTH );
		// One year less while this year's birthday is still ahead. Born 15 June 2000 (month 5),
		// checked 10 June 2018: 18 - 1 = 17.
		if( thisMonth < month || ( thisMonth == month && today.get( Calendar.DAY_OF_MONTH ) < day ) ) age--;
		return age >= minAge;
	}//method: validate age

}//class: Validator
