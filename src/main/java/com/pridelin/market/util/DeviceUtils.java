/*
 * Static device helpers that pick a newer platform call when Build.VERSION.SDK_INT is high enough
 * and fall back to an older computation otherwise. They cover bitmap memory size, free space, an
 * external cache directory, storage removability, package presence and the per-app memory class,
 * plus a fixed list of Chinese app-name keywords. The methods share no state and need no call
 * order.
 */
package com.pridelin.market.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DeviceUtils {
	public static int getBitmapSize(Bitmap bmp) {
		if (Build.VERSION.SDK_INT >= 12) {
			return bmp.getByteCount();
		}
		// Below API 12 the size is bytes per row times row count, e.g. 400 row bytes × 300 rows =
		// 120000 bytes.
		return bmp.getRowBytes() * bmp.getHeight();
	}

	@SuppressLint("NewApi")
	public static long getAvailableSpace(File dir) {
		long availableSpace;
		if (Build.VERSION.SDK_INT >= 9) {
			availableSpace = dir.getUsableSpace();
		} else {
			StatFs stats = new StatFs(dir.getPath());
			// The block size is cast to long before multiplying so big volumes don't overflow int:
			// 4096 × 1,000,000 blocks = 4,096,000,000, which is past the int range.
			availableSpace = (long) stats.getBlockSize() * stats.getAvailableBlocks();
		}
		return availableSpace;
	}

	@SuppressLint("NewApi")
	public static File getDiskCacheDir(Context context) {
		File cacheDir = null;
		// On API 8 and up the platform's external cache directory is returned; below that the same
		// layout is built by hand under the external storage root.
		if (isExternalCacheSupported()) {
			cacheDir = context.getExternalCacheDir();
		} else {
			String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
			cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
		}
		return cacheDir;
	}

	@SuppressLint("NewApi")
	public static boolean isRemovableStorage() {
		if (Build.VERSION.SDK_INT >= 9) {
			return Environment.isExternalStorageRemovable();
		}

		// Before API 9 there is no call to ask, so storage is reported as removable.
		return true;
	}

	public static List getBlacklist() {
		return Arrays
				.asList("QQ", "新浪微博", "微信", "神庙逃亡", "输入法", "消灭星星", "淘宝", "汤姆猫", "二维码", "浏览器", "极品飞车", "导航", "水果忍者", "足球", "地图", "手电筒", "斗地主", "播放器", "陌陌", "捕鱼达人", "视频", "唱吧", "闹钟", "360", "相机", "日历", "跑跑卡丁车", "支付宝", "ROOT", "塔防");

	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean installed = false;
		// A null or empty name reports not installed without asking PackageManager.
		if (pkgName == null || "".equals(pkgName)) {
			return installed;
		}
		try {
			// Presence is signalled only by the lookup not throwing NameNotFoundException;
			// GET_UNINSTALLED_PACKAGES also lets it match packages removed with their data kept.
			context.getPackageManager().getApplicationInfo(pkgName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getMemoryClassMb(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getMemoryClass();

	}

	public static boolean isExternalCacheSupported() {
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 8) {
			return true;
		}
		return false;
	}
}
