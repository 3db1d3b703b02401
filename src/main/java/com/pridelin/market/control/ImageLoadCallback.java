/*
 * Receives a drawable once it has been loaded for its URL.
 */
package com.pridelin.market.control;

import android.graphics.drawable.Drawable;

public interface ImageLoadCallback {
	/**
	 * 实现加载图片成功后的显示
	 */
	void onImageLoaded(final Drawable drawable, final String imageUrl);
}
