/*
 * Key listener for a QuickActionPopup's view: a MENU key-down closes the popup if it is showing.
 */
package com.pridelin.market.control;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
    final QuickActionPopup popup;

    PopupKeyListener(QuickActionPopup popup) {
        this.popup = popup;
    }

    @Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN
                && popup.popup != null && popup.popup.isShowing()) {
            popup.popup.dismiss();
        }
        // Returning true consumes every key event, even those that leave the popup open.
        return true;
    }
}
