/*
 * Process-wide state for the market app, reached through the static instance set in onCreate. It
 * holds the URL-keyed cache of download tasks loaded from DownloadDatabase, the installed-apps
 * map, search and lookup caches, update lists, a shared thread pool and the bitmap cache built at
 * startup. Most collections are created lazily by their getters. onLowMemory and clearCaches empty
 * several of them in place, so anyone holding the same reference sees them empty.
 */
package com.pridelin.market;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.pridelin.image.ImageLoader;
import com.pridelin.bitmapfun.util.ImageFetcher;
import com.pridelin.market.activity.AppSearch;
import com.pridelin.market.util.ImageCache;
import com.pridelin.market.util.ImageCacheBuilder;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;
import com.pridelin.market.util.SearchItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
    public boolean inBackground = false;
    private int state = 0;
    public int mode = 1;
    public Map<String, DownloadTask2> listeners;
    public Map utilMap;
    public Map installedMap;
    public ArrayList<AppInfo> updateList;
    public ExecutorService executor;
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    static MyApplication instance;
    Context context;
    Map lookupMap;
    Map secondaryLookupMap;
    Stack searchStack;
    ArrayList updateResults;

    /**
     * Keyed by download URL, so a later task with the same URL replaces the earlier one. onCreate
     * creates it through reloadAppInfo.
     */
    private Map<String, DownloadTask> appInfoCache;

    private ImageCache imageCache;


    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Returns how many download tasks remain after the removal. A missing key leaves the size
     * unchanged.
     */
    public int removeAppInfo(String key) {
        appInfoCache.remove(key);
        return appInfoCache.size();
    }

    public void setState(int type) {
        this.state = type;
    }

    /**
     * Appends the item at the end, creating the list on first use.
     */
    public void addToUpdateList(int index, AppInfo item) {
        if (updateList == null) {
            updateList = new ArrayList();
        }
        updateList.add(updateList.size(), item);
    }

    public void pushSearch(AppSearch search) {
        if (searchStack == null) {
            searchStack = new Stack();
        }
        // Only one search screen is kept open at a time
        if (!searchStack.isEmpty()) {
            AppSearch lastSearch = (AppSearch) searchStack.pop();
            if (lastSearch != null) {
                // Finishing the popped search activity closes that screen, rather than only
                // dropping the reference.
                lastSearch.finish();
            }
        }
        searchStack.add(search);
    }

    /**
     * Null tasks are ignored. When the cache is missing it is created empty, without the database
     * load that getAppInfoMap performs.
     */
    public void addDownloadTask(DownloadTask downloadTask) {
        if (downloadTask != null) {
            if (appInfoCache == null)
                appInfoCache = Collections.synchronizedMap(new HashMap());
            appInfoCache.put(downloadTask.url, downloadTask);
        }
    }

    public void addSearchItem(SearchItem item) {
        if (item != null) {
            if (utilMap == null) {
                utilMap = new HashMap();
            }
            utilMap.put(item.summary, item);
        }
    }

    /**
     * lookupMap is created only by getLookupMap, so that getter must have run before this call.
     * putSecondaryLookup depends on getSecondaryLookupMap in the same way.
     */
    public void putLookup(String key, AppListResult appList) {
        lookupMap.put(key, appList);
    }

    public void setUpdateList(ArrayList<AppInfo> updateList) {
        this.updateList = updateList;
    }

    /**
     * Sets every registered DownloadTask2 to suspended or resumed according to isSuspend, and does
     * nothing when none are registered.
     */
    public void notifyListeners(boolean isSuspend) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        Collection collection = listeners.values();
        for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
            DownloadTask2 downloadTask = (DownloadTask2) iterator.next();
            downloadTask.setSuspended(isSuspend);
        }
    }
    
    public ImageCache getImageCache() {
        return imageCache;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void putSecondaryLookup(String key, AppListResult appList) {
        secondaryLookupMap.put(key, appList);
    }

    public void setUpdateResults(ArrayList updateResults) {
        this.updateResults = updateResults;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    /**
     * Creates a pool of five threads on the first call and returns that same pool afterwards.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        return executor;
    }

    public Map<String, DownloadTask2> getListeners() {
        if (listeners == null) {
            listeners = new HashMap();
        }
        return listeners;
    }

    /**
     * Loads all downloads from the database only when the cache does not exist yet. Otherwise it
     * returns the existing map unchanged, so in-memory additions and removals are kept.
     */
    public Map<String, DownloadTask> getAppInfoMap() {
        DownloadDatabase db = new DownloadDatabase(context);
        if (appInfoCache == null) {
            appInfoCache = Collections.synchronizedMap(new HashMap());
            ArrayList downloadList = db.getAllDownloads();
            if (downloadList != null) {
                for (Iterator iterator = downloadList.iterator(); iterator
                        .hasNext();) {
                    DownloadTask downloadTask = (DownloadTask) iterator
                            .next();
                    appInfoCache.put(downloadTask.url, downloadTask);
                }
            }
        }

        return appInfoCache;
    }

    /** Reads the installed apps again from the package manager (the installed-apps tab's load). */
    public void reload() {
        installedMap = AppHelper.getInstalledApps(context);
    }

    /**
     * Clears and refills the existing map instead of replacing it, so code that holds or
     * synchronizes on the map from getAppInfoMap sees current data. Needs context, which onCreate
     * sets first.
     */
    public void reloadAppInfo() {
        DownloadDatabase db = new DownloadDatabase(context);
        if (appInfoCache == null) {
            appInfoCache = Collections.synchronizedMap(new HashMap());
        }
        appInfoCache.clear();
        ArrayList downloadList = db.getAllDownloads();
        if (downloadList != null) {
            for (Iterator iterator = downloadList.iterator(); iterator
                    .hasNext();) {
                DownloadTask downloadTask = (DownloadTask) iterator
                        .next();
                appInfoCache.put(downloadTask.url, downloadTask);
            }
        }
    }

    public Map getLookupMap() {
        if (lookupMap == null) {
            lookupMap = new HashMap();
        }
        return lookupMap;
    }

    public Map getSecondaryLookupMap() {
        if (secondaryLookupMap == null) {
            secondaryLookupMap = new HashMap();
        }
        return secondaryLookupMap;

    }

    public ArrayList<AppInfo> getUpdateList() {
        if (updateList == null) {
            updateList = new ArrayList<AppInfo>();
        }
        return updateList;
    }

    /**
     * Returns at once, possibly still empty, and starts an AppInitThread to fill the map. Each
     * call made while the map is empty starts another thread. getInstalledApps instead loads
     * synchronously on the caller's thread.
     */
    public Map getInstalledMap() {
        if(installedMap == null) {
            installedMap = Collections.synchronizedMap(new HashMap());
        }
        // Filled in the background when still empty
        if(installedMap.isEmpty()) {
            new AppInitThread(this).start();
        }
        return installedMap;
    }

    public Map getInstalledApps() {
        if(installedMap == null) {
            installedMap = Collections.synchronizedMap(new HashMap());
        }
        if(installedMap.isEmpty()) {
            // Replaces the map object with the helper's result, so a reference obtained earlier
            // from getInstalledMap is no longer the current installedMap.
            installedMap = AppHelper.getInstalledApps(context);
        }
        return installedMap;
    }

    public Map getUtilMap() {
        if(utilMap == null) {
            utilMap = new HashMap();
        }
        return utilMap;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public ArrayList getUpdateResults() {
        return updateResults;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context must be set before reloadAppInfo, which builds a DownloadDatabase from it.
        // instance is published only after the download cache is loaded.
        context = this;
        listeners = new HashMap();
        reloadAppInfo();
        instance = this;
        Resources resources = getResources();
        Configuration conf = new Configuration();
        conf.setToDefaults();
        android.util.DisplayMetrics outMetrics = resources.getDisplayMetrics();
        resources.updateConfiguration(conf, outMetrics);
        File bitmapCachePath = null;
        
        // Bitmaps are cached on external storage when it is mounted, otherwise under the app's
        // private files directory. mkdirs creates the folder when it is absent.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            bitmapCachePath = new File(Environment.getExternalStorageDirectory()
                    + "/pridelin/Pridelin-BitmapCache");
        } else {
            bitmapCachePath = new File(getFilesDir() + "/Pridelin-BitmapCache");
        }
        bitmapCachePath.mkdirs();

        // The built cache keeps bitmaps both in memory and in the directory chosen above.
        ImageCacheBuilder builder = new ImageCacheBuilder(this);
        builder.setMemoryCache(true).initMemoryCache();

        builder.setDiskCache(true).setDiskCacheDir(bitmapCachePath);
        imageCache = builder.build();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Empties collections in place, so a later check of the update results sees an empty list.
        // Unlike clearCaches, this also empties secondaryLookupMap and updateList.
        if (utilMap != null && !utilMap.isEmpty()) {
            utilMap.clear();
        }
        ImageFetcher.getInstance(context).clearMemoryCache();
        ImageLoader.getInstance(context).clearCache();
        if (searchStack != null && !searchStack.isEmpty()) {
            searchStack.clear();
        }
        if (updateResults != null && !updateResults.isEmpty()) {
            updateResults.clear();
        }
        if (secondaryLookupMap != null && !secondaryLookupMap.isEmpty()) {
            secondaryLookupMap.clear();
        }
        if (updateList != null && !updateList.isEmpty()) {
            updateList.clear();
        }
        Log.e("application", "Market app  is low memory");
    }

    public int getMode() {
        return mode;
    }

    /**
     * Clears the same caches as onLowMemory except secondaryLookupMap and updateList.
     */
    public void clearCaches() {
        if (utilMap != null && !utilMap.isEmpty()) {
            utilMap.clear();
        }
        ImageFetcher.getInstance(context).clearMemoryCache();
        if (searchStack != null && !searchStack.isEmpty()) {
            searchStack.clear();
        }
        ImageLoader.getInstance(context).clearCache();
        if (updateResults != null && !updateResults.isEmpty()) {
            updateResults.clear();
        }
    }

}
