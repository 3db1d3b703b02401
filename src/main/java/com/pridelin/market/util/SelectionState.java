/*
 * Holds a selection's label, position and count; reset leaves count unchanged.
 */
package com.pridelin.market.util;

public class SelectionState {

	public String label;

	public int position;

	public int count;

	public void reset() {
		label = "";
		position = 0;
	}
}
