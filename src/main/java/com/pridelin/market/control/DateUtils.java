/*
 * Compares two dates written as yyyy-MM-dd and reports whether the first falls strictly later than
 * the second.
 */
package com.pridelin.market.control;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static boolean isDateAfter(String startDate, String endDate) {

		boolean isAfter = false;
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = sdf.parse(startDate);
			Date date2 = sdf.parse(endDate);
			// Equal dates leave isAfter false, as does any parse failure, which is printed and
			// swallowed.
			if (date1.getTime() > date2.getTime()) {
				isAfter = true;
			} else if (date1.getTime() < date2.getTime()) {
				isAfter = false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return isAfter;
	}
}
