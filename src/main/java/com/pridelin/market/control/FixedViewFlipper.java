package com.pridelin.market.control;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * Android project issue 6191 workaround: flipping is always stopped when the
 * view is detached, even if detaching throws.
 */
public class FixedViewFlipper extends ViewFlipper {
	public FixedViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only API 7 and later get the guarded detach; older versions call through unchanged.
		if (Build.VERSION.SDK_INT >= 7) {
			try {
				super.onDetachedFromWindow();
			} catch (IllegalArgumentException e) {
				DebugLog.warn("storefront","Android project  issue 6191  workaround.");
			} finally {
				// Runs even when the parent detach throws, so flipping never continues after
				// detach.
				super.stopFlipping();
			}

		} else {
			super.onDetachedFromWindow();
		}
	}
}
