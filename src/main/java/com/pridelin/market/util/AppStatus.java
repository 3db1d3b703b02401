package com.pridelin.market.util;

/**
 * 安装包的安装状态, kept in SearchItem.count. The codes are those of
 * AppDownLoadManager.checkInstallStatus. DAMAGED and BROKEN are one status under two names.
 */
public class AppStatus {
	/** 已安装: the same version is installed. */
	public static final int INSTALLED = 0;
	/** 未安装 */
	public static final int NOT_INSTALLED = 1;
	/** 可升级: the installed version is older. */
	public static final int UPGRADABLE = 2;
	/** 已破损: the file size is "0 B". */
	public static final int DAMAGED = 3;
	public static final int BROKEN = DAMAGED;
	/** 已装新版: the installed version is newer. */
	public static final int NEWER_INSTALLED = 4;
}
