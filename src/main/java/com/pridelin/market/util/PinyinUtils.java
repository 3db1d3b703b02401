/*
 * Expands a string into every sequence of per-character options. A CJK character contributes the
 * first letter of each reading returned by UnicodePinyinTable. ASCII letters, digits and '*'
 * contribute themselves, and any other character contributes a fixed placeholder. cartesianProduct
 * joins one option per character, and the returned set merges duplicates.
 */
package com.pridelin.market.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PinyinUtils {

	public static Set toSet(Object[] arr) {
		return new HashSet(Arrays.asList(arr));
	}

	/**
	 * Counts like a mixed-radix number with the last set changing fastest. For example, {a,b} and
	 * {x,y,z} give 6 outputs, where output i takes sets[0][(i/3)%2] and sets[1][i%3]: ax, ay, az,
	 * bx, by, bz.
	 */
	private String[] cartesianProduct(String[][] sets) {
		int combinations = 1;
		int size = sets.length;

		for (int j = 0; j < size; j++) {
			// An empty inner array makes combinations zero, so the result is empty.
			combinations *= sets[j].length;
		}
		String[] output = new String[combinations];
		for (int i = 0; i < combinations; i++) {
			int j = 1;

			output[i] = "";

			for (int k = 0; k < size; k++) {
				j *= sets[k].length;

				output[i] += sets[k][((i / (combinations / j)) % sets[k].length)];
			}
		}
		return output;
	}

	// All combinations of pinyin initials for the characters of the source.
	public Set pinyinPermutations(String source) {
		char[] tempHolder = source.toCharArray();

		String[][] allPinyins = new String[source.length()][];

		for (int i = 0; i < tempHolder.length; i++) {
			char tempChar = tempHolder[i];

			String str = String.valueOf(tempChar);

			// Only characters from U+4E00 to U+9FA5 are looked up.
			if (str.matches("[\\u4E00-\\u9FA5]+")) {
				String[] tempPinyins = UnicodePinyinTable
						.getPinyins(tempChar);

				allPinyins[i] = new String[tempPinyins.length];

				for (int pos = 0; pos < tempPinyins.length; pos++) {
					// Only the first letter of each reading is kept, so readings that share an
					// initial give duplicate options, which the set later merges.
					allPinyins[i][pos] = tempPinyins[pos].substring(0, 1);
				}
			}

			else if (((tempChar >= 'A') && (tempChar <= 'Z'))
					|| ((tempChar >= 'a') && (tempChar <= 'z'))
					|| ((tempChar >= '0') && (tempChar <= '9'))
					|| (tempChar == '*')) {

				allPinyins[i] = new String[] { String.valueOf(tempHolder[i]) };
			} else {

				// The fixed text "null!" then appears in every resulting string.
				allPinyins[i] = new String[] { "null!" };
			}

		}

		String[] tempArray = cartesianProduct(allPinyins);

		return toSet(tempArray);
	}
}
