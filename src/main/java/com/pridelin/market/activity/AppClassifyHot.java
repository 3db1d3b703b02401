/*
 * Fragment showing one category's hot app list, with the category chosen by the static currentType
 * shared by all instances. currentType (0 to 9) maps to a type name through getTypeName and to a
 * page URL template through getUrlTemplate. loadData runs an AppClassifyHotPageLoadTask for that
 * name, and AppClassifyHotScrollListener is attached to the list for scrolling. Results are cached
 * by type name in dataCache, so onResume reloads only when the current type has no entry. A
 * MyReceiver registered in onCreate and unregistered in onDestroy refreshes rows when download
 * broadcasts arrive.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class AppClassifyHot extends Fragment {
    Context context;
    MyApplication app;
    LinearLayout loadingLayout;
    LinearLayout grayLoadingLayout;
    LinearLayout networkFailLayout;
    Button retryButton;
    TextView emptyText;
    ListView listView;
    AppListAdapter listAdapter;
    boolean loaded = false;
    boolean loading = false;
    int position;
    int pageIndex;
    int sortType = 0;

    AppClassifyHot$MyReceiver receiver;

    /**
     * Static, so setCurrentType affects every instance and the value outlives the fragment. It
     * takes effect only when loadData or onResume next read it.
     */
    static int currentType = 0;
    /**
     * Keyed by type name. onResume() reloads only when the current category has no entry here.
     */
    Map<String, AppListResult> dataCache;
    /**
     * Raw map, cleared together with dataCache in clearData.
     */
    Map urlCache;

    public static void setCurrentType(int type) {
        currentType = type;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so work posted to it runs on
     * that thread.
     */
    final Handler handler = new Handler();

    /**
     * Any exception is caught and logged, so a call made while grayLoadingLayout is still
     * unassigned does not crash.
     */
    final void hideGrayLoading() {
        try {
            grayLoadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            DebugLog.error("star", "remove view exception");
        }
    }

    private void initViews(View view) {
        // Both caches are recreated each time the view is rebuilt, so a new view starts with
        // nothing cached and onResume loads again.
        dataCache = new HashMap();
        urlCache = new HashMap();

        emptyText = (TextView) view.findViewById(R.id.suggest_null);
        listView = (ListView) view.findViewById(R.id.suggest_list_hot);
        loadingLayout = (LinearLayout) view.findViewById(R.id.suggest_loading);
        listView.setDivider(null);
        listView.setDivider(getResources().getDrawable(R.drawable.list_line));        
        listAdapter = new AppListAdapter(null, getActivity(),listView);
        // The footer is added before setListeners calls setAdapter, the order older ListView
        // versions require.
        listView.addFooterView(LayoutInflater.from(context).inflate(R.layout.grayloading, null));

        grayLoadingLayout = (LinearLayout) view.findViewById(R.id.grayloading);
        networkFailLayout = (LinearLayout) view.findViewById(R.id.network_fail_layout);
        retryButton = (Button) view.findViewById(R.id.network_btn);
        retryButton.setOnClickListener(new DelayedShowClickListener(this));

    }

    /**
     * The category is fixed when the task is built from currentType, so a later setCurrentType
     * does not change a task already created. On API 11 and above the task runs on the thread pool
     * instead of the serial default executor, so it can run alongside other tasks. 1 is its single
     * argument.
     */
    void loadData(boolean isFirst, Boolean reset) {
        AppClassifyHotPageLoadTask loadTask = new AppClassifyHotPageLoadTask(this, isFirst, reset,getTypeName(currentType));
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        } else {
            loadTask.execute(1);
        }
    }

    /**
     * Maps 0 to 9 to the category name used as the dataCache key and passed to the load task. Any
     * other value gives an empty string, for example 12 gives "". It uses the same numbering as
     * getUrlTemplate.
     */
    String getTypeName(int type) {
        String typeString = "";
        if (type == 0) {
            typeString = "systemanger";
        } else if (type == 1) {
            typeString = "media";
        } else if (type == 2) {
            typeString = "image";
        } else if (type == 3) {
            typeString = "net";
        } else if (type == 4) {
            typeString = "social";
        } else if (type == 5) {
            typeString = "life";
        } else if (type == 6) {
            typeString = "map";
        } else if (type == 7) {
            typeString = "read";
        } else if (type == 8) {
            typeString = "game";
        } else if (type == 9) {
            typeString = "wallpaper";
        }
        return typeString;
    }

    private void setListeners(View view) {
        listView.setOnScrollListener(new AppClassifyHotScrollListener(this));
        listView.setAdapter(listAdapter);
    }

    /**
     * Returns a template with one %d placeholder for String.format. Types 0 to 7 differ only in
     * the numbered software path, while 8 and 9 use other sections. Any other type gives an empty
     * string.
     */
    String getUrlTemplate(int type) {
        String urlTemplate = "";
        if (type == 0) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/software/1/%d.json";
        } else if (type == 1) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/software/2/%d.json";
        } else if (type == 2) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/software/3/%d.json";
        } else if (type == 3) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/software/4/%d.json";
        } else if (type == 4) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/software/5/%d.json";
        } else if (type == 5) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/software/6/%d.json";
        } else if (type == 6) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/software/7/%d.json";
        } else if (type == 7) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/software/8/%d.json";
        } else if (type == 8) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/game/0/%d.json";
        } else if (type == 9) {
            urlTemplate = "http://setup.3533.com/appdownload/hot/theme/0/%d.json";
        }
        return urlTemplate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the host window to a 32-bit RGBA pixel format before the layout is inflated.
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        View view = inflater.inflate(R.layout.app_hot, container, false);
        // initViews must run before setListeners, which reads listView and listAdapter.
        initViews(view);
        setListeners(view);
        return view;
    }

    /**
     * Only delegates to the adapter's release and starts no reload.
     */
    public void refresh() {
        listAdapter.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for receiver registration, the network check and
        // footer inflation.
        context = getActivity();
        app = MyApplication.getInstance();
        // The receiver is registered on the host context here and unregistered in onDestroy(). The two
        // calls must stay paired.
        receiver = new AppClassifyHot$MyReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.download.activities.Download");
        context.registerReceiver(receiver, filter);
    }

    /**
     * The null checks cover a call made before initViews has created the caches.
     */
    public void clearData() {
        Log.i("tag", "tree this destroy data-=========>");
        if (dataCache != null) {
            dataCache.clear();
        }
        if (urlCache != null) {
            urlCache.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value of 0 means no connection: the spinner is hidden, the retry layout is shown and
        // nothing is loaded.
        int net = NetworkUtils.getNetworkType(context);
        if (net == 0) {
            loadingLayout.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.VISIBLE);
        } else {
            // A cache hit redisplays the list without network traffic. A miss starts a first,
            // resetting load for the current type.
            AppListResult result = (AppListResult) dataCache.get(getTypeName(currentType));
            if (result == null) {
                loadData(true, true);
            } else {
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, and the caches are cleared
        // afterwards.
        context.unregisterReceiver(receiver);
        super.onDestroy();
        clearData();
    }
}
