/*
 * Reads the favorite-app list from the fragment's DownloadDatabase on a background thread. Back on
 * the UI thread, it shows the list in the fragment or shows the empty text instead.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

class FavoriteLoadTask extends AsyncTask {

    final FavoriteFragment outer;
    FavoriteLoadTask(FavoriteFragment outer){
        super();
        this.outer = outer;
    }
    protected ArrayList loadFavorites(String... params)
    {
        return outer.favoriteStore.getFavoriteApps();
    }

    public void showFavorites(ArrayList results)
    {
        // Only null counts as empty here, so an empty list still shows the list view and hides the
        // empty text.
        if(results != null){
            outer.favoriteList.setVisibility(View.VISIBLE);
            outer.emptyView.setVisibility(View.GONE);
            outer.favoriteAdapter.setItems(results);
            outer.favoriteAdapter.notifyDataSetChanged();
        } else{
            outer.favoriteList.setVisibility(View.GONE);
            outer.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        return loadFavorites((String[])arg0);
    }

    @Override
    public void onPostExecute(Object results)
    {
        showFavorites((ArrayList)results);
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
    }
}
