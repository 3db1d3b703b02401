/*
 * Shows the user's favorite apps in a list. onAttach opens the DownloadDatabase, and onCreateView
 * builds the list with an AppListAdapter that starts out empty. Each onStart launches a
 * FavoriteLoadTask, which reads the favorites off the UI thread and then fills the adapter or
 * shows the empty view.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.download.DownloadDatabase;

public class FavoriteFragment extends Fragment {

    ListView favoriteList;
    TextView emptyView;
    AppListAdapter favoriteAdapter;
    Context context;
    DownloadDatabase favoriteStore;

    public FavoriteFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        View view = inflater.inflate(R.layout.app_favorite, container, false);
        favoriteList = (ListView)view.findViewById(R.id.favorite_list);
        emptyView = (TextView)view.findViewById(R.id.suggest_null);
        // The adapter starts with no items; FavoriteLoadTask supplies them later through setItems.
        favoriteAdapter = new AppListAdapter(null, getActivity(), favoriteList);
        favoriteList.setAdapter(favoriteAdapter);
        return view;
    }

    public void refresh()
    {
        favoriteAdapter.release();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        // favoriteStore must exist before onStart runs the load task that reads from it, and
        // onAttach comes before onStart in the fragment lifecycle.
        favoriteStore = new DownloadDatabase(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FavoriteLoadTask task = new FavoriteLoadTask(this);
        // From Honeycomb on, plain execute runs tasks one at a time on a single thread, so the
        // thread pool lets this load run beside other tasks.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});}
		else{
			task.execute(new String[]{});;
		}
       
    }
}
