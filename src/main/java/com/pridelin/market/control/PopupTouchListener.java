/*
 * Closes a BasePopupWindow's PopupWindow when a touch lands outside it.
 */
package com.pridelin.market.control;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

    final BasePopupWindow popup;
    
    PopupTouchListener(BasePopupWindow popup) {
        this.popup = popup;
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			popup.popup.dismiss();
			// Returning true consumes the outside touch; false lets the window handle every other
			// event.
			return true;
		}

		return false;
	}
}
