/*
 * Reloads the installed apps off the main thread, sorts them by the index passed to execute, and
 * hands the sorted list to the adapter on the main thread. onPreExecute may show the loading
 * layout, and applyResult always hides it again.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import com.pridelin.market.control.AppHelper;

import java.util.ArrayList;

class AppLoadTask extends AsyncTask {

    final AppManage manage;

    AppLoadTask(AppManage appManage) {
        this.manage = appManage;
    }

    /**
     * sortIndexs must have at least one element, and only the first is used. A null list from
     * toAppList skips sorting and returns null.
     */
    public ArrayList loadApps(Integer... sortIndexs) {
        manage.app.reload();
        ArrayList itemList = AppManage.toAppList(manage.app.installedMap);
        return itemList != null ?
                AppHelper.sortApps(itemList, sortIndexs[0].intValue(), manage.context) : null;
    }

    public void applyResult(ArrayList itemList) {
        super.onPostExecute(itemList);
        manage.loadingLayout.setVisibility(View.GONE);

        // A null result keeps the previous appList and adapter contents.
        if (itemList != null) {
            manage.appList = itemList;
            manage.adapter.setItems(itemList);
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        // params[0] must be an Integer sort index, or the cast or index fails.
        return loadApps((Integer) params[0]);
    }

    @Override
    public void onPostExecute(Object itemList) {
        applyResult((ArrayList)itemList);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The loading layout is shown only when neither the dirty flag nor the packageRemoved flag
        // is set.
        if (!manage.dirty && !manage.packageRemoved) {
            manage.loadingLayout.setVisibility(View.VISIBLE);
        }
    }
}
