package com.pridelin.market.download;

import android.os.Handler;

import java.io.Serializable;

/**
 * The stored record of one download: what is downloaded, where from, how far, and its state code
 * (0 running, 1 finished, 2 paused, 3 failed, 4 installed, 7 update pending). MyApplication keeps
 * them in getAppInfoMap() by url, DownloadDatabase stores them in the table duandian, and
 * DownloadTask2 waits on one while it is paused.
 */
public class DownloadTask implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id, name, url, iconUrl, versionName, sizeText, rating, downloadCount, type, typeName, imageUrl,
            description, author, packageName, updateTime, typeId, subtitle, md5, signature, remark, hot, themeType,
            sourceId, notifyId, kind, flagA, flagB, flagC, extraInfo, extraData, extraValue, extraDetail,
            referrerRankId, softTypeId, updateId;
    public int state, versionCode, downMode, ignoreIndex, ignoreStatus, progress,
            updateFlag, viewState, statusCode;
    public long totalSize, downloadedSize, time;
    public Long completedTime;
    public boolean enabled, queued;
    public transient Handler handler;
}
