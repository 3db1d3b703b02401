/*
 * Orders AppRecord objects by count in descending order, so higher counts sort first and equal
 * counts compare as 0.
 */
package com.pridelin.market.util;

import com.pridelin.market.model.AppRecord;

import java.util.Comparator;

public class ByCountComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			
			AppRecord p1 = (AppRecord) o1;  
			AppRecord p2 = (AppRecord) o2;  
			return (p1.count > p2.count ? -1 : (p1.count < p2.count ? 1 : 0));
		}
		
	}
