package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;

/**
 * A condition of an event on one user attribute, e.g. "visits gt 3".
 */
class AttributeCondition implements Serializable {
	final String attributeName;
	private final String operator;
	private final String value;
	private final int weight;

	AttributeCondition(String attributeName, String operator, String value, int weight) {
		this.attributeName = attributeName;
		this.operator = operator;
		this.value = value;
		this.weight = weight;
	}

	/**
	 * @return the condition's weight when the attribute meets it, -1 when it does not or is unset.
	 */
	int evaluate(Context context, String name) {
		String actual = Attribute.getInstance(context).getAttributeValue(name);
		if (actual == null) {
			return -1;
		}
		boolean met;
		// Text operators ignore case, so "Gold" eq "gold" is met.
		if ("eq".equals(operator)) {
			met = actual.equalsIgnoreCase(value);
		} else if ("ne".equals(operator)) {
			met = !actual.equalsIgnoreCase(value);
		} else if ("contains".equals(operator)) {
			met = actual.toLowerCase().contains(value.toLowerCase());
		} else {
			// Every other operator is compared numerically; an operator it does not know is never
			// met.
			met = compareNumbers(actual);
		}
		return met ? weight : -1;
	}

	private boolean compareNumbers(String actual) {
		try {
			// A numeric comparison: "10" gt "9" is met, though it would not be as text.
			int compared = Double.compare(Double.parseDouble(actual), Double.parseDouble(value));
			if ("gt".equals(operator)) return compared > 0;
			if ("ge".equals(operator)) return compared >= 0;
			if ("lt".equals(operator)) return compared < 0;
			if ("le".equals(operator)) return compared <= 0;
		} catch (NumberFormatException e) {
			// a value that is not a number meets no comparison
		}
		return false;
	}
}
