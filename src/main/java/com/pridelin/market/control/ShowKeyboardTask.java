/*
 * A TimerTask that, when run, asks the InputMethodManager from the view's context to show the soft
 * keyboard for that view, with no flags.
 */
package com.pridelin.market.control;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
	private final View view;

	ShowKeyboardTask(View view) {
		this.view = view;
	}

	@Override
	public void run() {
		InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(view, 0);
	}
}
