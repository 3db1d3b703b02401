/*
 * Loads the ignored apps from AppIgnore's data store in the background and hands them to the
 * screen's adapter. The loading view is shown while the task runs.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

public class IgnoreLoadTask
    extends AsyncTask
{

    final AppIgnore outer;

    public IgnoreLoadTask(AppIgnore outer)
    {
        super();
        this.outer = outer;
    }

    public ArrayList loadIgnored(Integer... integers)
    {
        return outer.dataStore.getIgnoredApps();
    }

    public void showIgnored(ArrayList items)
    {
        super.onPostExecute(items);
        // Both branches hide the loading view; a null result is passed to the adapter as null
        // instead of a list.
        if(items != null)
        {
            outer.adapter.setItems(items);
            outer.loadingLayout.setVisibility(View.GONE);
        } else
        {
            outer.adapter.setItems((ArrayList) null);
            outer.loadingLayout.setVisibility(View.GONE);
        }
        outer.adapter.notifyDataSetChanged();
    }

    @Override
    public Object doInBackground(Object[] params)
    {
        // The task's params are not passed on, since loadIgnored reads none.
        return loadIgnored();
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Object results)
    {
        showIgnored((ArrayList)results);
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        outer.loadingLayout.setVisibility(View.VISIBLE);
    }
}
