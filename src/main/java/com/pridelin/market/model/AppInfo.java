package com.pridelin.market.model;

import java.io.Serializable;

/**
 * One app as the server lists it. AppHelper fills it from JSON; the lists, the detail pages and the
 * download records read it.
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id, name, url, iconUrl, versionName, size, rating, downloadCount, type, typeName, imageUrl,
            description, author, packageName, updateTime, typeId, subtitle, md5, signature, remark, payType, up, down,
            hot, appType, themeType, refresh, kind, flagA, flagB, flagC, extraInfo, extraData, extraValue,
            extraDetail, referrerRankId, softTypeId, updateId;
    public int versionCode, ignoreIndex, ignoreStatus, downMode, updateFlag, progress, position, lineCount;
    public boolean checked, expanded;
}
