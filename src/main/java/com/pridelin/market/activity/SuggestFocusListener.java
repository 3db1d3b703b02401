/*
 * Position listener for SuggestActivity that requests focus for suggestContain when the chosen
 * length equals minLength and oldtop is nonzero, as when top 40 follows oldtop 20.
 */
package com.pridelin.market.activity;

import com.pridelin.market.control.OnPositionChangeListener;

class SuggestFocusListener implements OnPositionChangeListener {
	final SuggestActivity owner;

	SuggestFocusListener(SuggestActivity suggest) {
		this.owner = suggest;
	}

	@Override
	public void onPositionChanged(int left, int top, int oldleft, int oldtop) {
		int scrllayout = owner.minLength;
		scrllayout = top < oldtop ? owner.maxLength : owner.minLength;

		if (scrllayout == owner.minLength && oldtop != 0) {
			owner.suggestContain.requestFocus();
		}
	}

}
