/*
 * Callback for a changed position, with visibility, orientation and one more int.
 */
package com.pridelin.market.control;

public interface OnPositionChangeListener {
	public void onPositionChanged(int visibility,int orientation,int position,int i);
}
