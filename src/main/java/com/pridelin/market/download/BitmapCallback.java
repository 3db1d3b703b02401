package com.pridelin.market.download;

import android.graphics.Bitmap;

/**
 * 图像下载任务回调接口
 * 
 * @see ImageDownloadTask
 *
 */
public interface BitmapCallback {
	
	/**
	 * 表示下载素材文件完成时触发调用
	 * @param result 已下载完成的图像文件
	 */
	void onBitmapLoaded(Bitmap result);
}
