/*
 * Wraps a PopupWindow tied to an anchor view. The constructor builds the window, installs a
 * PopupTouchListener that dismisses it on outside touches and then calls onInit. Subclasses supply
 * content through setContentView and call show, which runs onPrepare and then sets size,
 * background and touch flags.
 */
package com.pridelin.market.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopupWindow {

	protected final WindowManager windowManager;
	protected final PopupWindow popup;
	protected final View anchor;

	private View contentView;
	private Drawable background = null;
	
	public BasePopupWindow(View anchor) {
		this.anchor = anchor;
		this.popup = new PopupWindow(anchor.getContext());

		this.popup.setTouchInterceptor(new PopupTouchListener(this));
		
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		// onInit runs inside this constructor, before any subclass field initializers, so
		// overrides must not rely on subclass fields.
		onInit();
	}

	protected void onInit() {
	}

	public void setContentView(View root) {
		this.contentView = root;
		popup.setContentView(contentView);
	}

	protected void onPrepare() {
	}

	protected void show() {
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		onPrepare();

		if (background == null) {
			popup.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popup.setBackgroundDrawable(background);
		}

		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		// show calls no display method on popup, so putting the window on screen is left to
		// whoever holds popup.
		popup.setContentView(contentView);
	}

	public void dismiss() {
		popup.dismiss();
	}

}
