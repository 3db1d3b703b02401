/*
 * Orders AppRecord objects by the single index letter that PinyinUtils2.getFirstLetter gives for
 * their names, treating a null or empty name as "#". Only that letter is compared, so two names
 * starting with the same letter compare equal.
 */
package com.pridelin.market.util;

import android.text.TextUtils;

import com.pridelin.market.model.AppRecord;

import java.util.Comparator;

/**
 * 排序类，按名称的拼音首字母排序，名称为空的按#处理
 */
public class PinyinComparator implements Comparator {

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object o1, Object o2) {
		AppRecord app1 = (AppRecord) o1;
		AppRecord app2 = (AppRecord) o2;
		String name1 = app1.name;
		String name2 = app2.name;
		String py1 = "#";
		String py2 = "#";
		// "#" has a lower char code than "A" to "Z", so nameless records sort ahead of lettered
		// ones.
		if (TextUtils.isEmpty(name1) && TextUtils.isEmpty(name2)) {
			return py1.compareTo(py2);
		} else if (TextUtils.isEmpty(name1)) {
			return py1.compareTo(PinyinUtils2.getFirstLetter(app2.name));
		} else if (TextUtils.isEmpty(name2)) {
			return PinyinUtils2.getFirstLetter(app1.name).compareTo(py2);
		} else {
			return PinyinUtils2.getFirstLetter(app1.name).compareTo(
					PinyinUtils2.getFirstLetter(app2.name));
		}
	}

}
