/*
 * Background task that fetches the update list through AppHelper and filters it with
 * MarketService.filterUpdates off the main thread. On completion it replaces the application's
 * update list, saves the list to the service database and shows an update notification with its
 * size. Results are dropped if the task was cancelled or the fetch returned null.
 */
package com.pridelin.market;

import android.os.AsyncTask;

import com.pridelin.market.control.AppHelper;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ServiceLoadTask extends AsyncTask {
    final MarketService service;

    public ServiceLoadTask(MarketService marketService) {
        service = marketService;
    }

    /**
     * The array argument is unused; doInBackground passes null.
     */
    public ArrayList load(Integer ainteger[]) { 
        if (isCancelled())
            return null;
        return service.filterUpdates(AppHelper
                .fetchUpdateAppsList(service.context));
    }

    public void apply(ArrayList arraylist) {
        super.onPostExecute(arraylist);
        // An empty list still passes this check, so it replaces the stored list and the
        // notification gets a count of zero.
        if (isCancelled() == false && arraylist != null) {
            Object obj = service.application.getUpdateList();
            synchronized (obj) {
                service.application.setUpdateList(arraylist);
            }
            service.database.saveAppInfos(arraylist);            
            service.showUpdateNotification(arraylist.size());
        }
    }

    @Override
    protected Object doInBackground(Object... aobj) {
        return load(null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object obj) {
        apply((ArrayList) obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
