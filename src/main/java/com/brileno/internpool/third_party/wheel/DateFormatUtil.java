package com.brileno.internpool.third_party.wheel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class DateFormatUtil {
	/** True when the whole string is a real date in the pattern (strict parse). */
	public static boolean isDate(String value, String pattern) {
		if (value == null) return false;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(value, position) != null && position.getIndex() == value.length();
	}
}
