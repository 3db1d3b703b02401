/*
 * Orders AppRecord objects newest first. Each date string is parsed with AppHelper.parseDate, and
 * the operands are compared in reverse.
 */
package com.pridelin.market.util;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppRecord;

import java.util.Comparator;
import java.util.Date;

public class ByDateComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			
			
			AppRecord p1 = (AppRecord) o1;
			
			AppRecord p2 = (AppRecord) o2;
			
			Date dateP1 = AppHelper.parseDate(p1.date);
			
			Date dateP2 = AppHelper.parseDate(p2.date);
			
			return dateP2.compareTo(dateP1);
		}
		
	}
