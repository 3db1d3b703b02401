/*
 * Loads a Properties table from the classpath resource /assets/unicode_to_hanyu_pinyin.txt and
 * returns the readings listed for a character. getPinyins goes through one lazily created
 * instance, so the file is read only on first use. Each entry is keyed by the character's
 * uppercase hex code, and its comma-separated readings sit inside parentheses.
 */
package com.pridelin.market.util;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class UnicodePinyinTable {
	private Properties table = null;

	private static UnicodePinyinTable instance = null;

	private UnicodePinyinTable() {
		loadTable();
	}

	public static UnicodePinyinTable getInstance() {
		if (instance == null) {
			instance = new UnicodePinyinTable();
		}
		return instance;
	}

	private BufferedInputStream openAsset(String file) {
		return new BufferedInputStream(UnicodePinyinTable.class.getResourceAsStream(file));
	}

	public static String[] getPinyins(char ch) {
		return UnicodePinyinTable.getInstance().parseEntry(ch);
	}

	private void loadTable() {

		try {
			table = new Properties();
			BufferedInputStream in = openAsset("/assets/unicode_to_hanyu_pinyin.txt");
			try {
				table.load(in);
			} finally {
				in.close();
			}
		}

		catch (FileNotFoundException e) {
			// If loading fails, the trace is printed and the table keeps what was read, so later
			// lookups may return null.
			e.printStackTrace();
		}

		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String[] parseEntry(char ch) {

		String entry = findEntry(ch);

		String[] pinyins = null;

		if (entry != null) {
			int left = entry.indexOf("(");
			int right = entry.lastIndexOf(")");
			// The text between the first "(" and the last ")" is split on commas, e.g. "(x,y)"
			// gives ["x", "y"].
			entry = entry.substring(left + "(".length(), right);
			pinyins = entry.split(",");
		}

		return pinyins;
	}

	private String findEntry(char ch) {

		// Hex is not zero-padded, so char 0x4E00 looks up "4E00" and char 0x41 looks up "41"; a
		// missing key gives null, and parseEntry turns that into a null array.
		String unicode = Integer.toHexString(ch).toUpperCase();

		return table.getProperty(unicode);
	}
}
