/*
 * Loads the list of apps that have updates on a background thread and shows it on the update
 * screen. loadUpdates fetches the list from the network when the app has none cached; otherwise it
 * adds missing apps and filters the cached list. showUpdates stores the result on the app, hands
 * it to the adapter and saves it through downloadStore. Execute arguments are ignored.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;

public class UpdateListLoader extends AsyncTask {
    final AppUpdate update;

    public UpdateListLoader(AppUpdate update) {
        this.update = update;
    }

    public ArrayList loadUpdates(Integer... params) {
        if (this.update.app.getUpdateList().isEmpty()) {
            return this.update.filterUpdates(AppHelper.fetchUpdateAppsList(this.update.activity));
        }
        DebugLog.verbose("tag", "appupdate is run2");
        this.update.addMissingApps();
        return this.update.filterUpdates(this.update.app.getUpdateList());
    }

    public void showUpdates(ArrayList result) {
        super.onPostExecute(result);
        // Any result, even an empty one, replaces the cached update list; an empty one also shows
        // the no-updates message.
        if (result != null) {
            this.update.app.setUpdateList(result);
            this.update.adapter.setItems(result);
            this.update.loadingLayout.setVisibility(View.GONE);
            this.update.emptyView.setVisibility(View.GONE);
            this.update.downloadStore.saveAppInfos(result);
            if (result.size() == 0) {
                this.update.loadingLayout.setVisibility(View.GONE);
                this.update.failLayout.setVisibility(View.GONE);
                this.update.emptyView.setText("暂无可升级应用");
                this.update.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // On failure, setItems(null) keeps any rows already shown, and the empty view shows
            // the retry message.
            this.update.adapter.setItems((ArrayList) null);
            this.update.loadingLayout.setVisibility(View.GONE);
            this.update.failLayout.setVisibility(View.GONE);
            this.update.emptyView.setText("没有内容,请重试!");
            this.update.emptyView.setVisibility(View.VISIBLE);
        }
        this.update.adapter.notifyDataSetChanged();
    }

    @Override
    public Object doInBackground(Object... params) {
        return loadUpdates();
    }

    @Override
    public void onPostExecute(Object result) {
        showUpdates((ArrayList) result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.update.loadingLayout.setVisibility(View.VISIBLE);
    }
}
