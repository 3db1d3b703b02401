/*
 * Fragment showing a paged list of new games or wallpaper themes for a category and sub-type held
 * in static fields. The static setters fill those fields before the fragment loads. onCreate
 * registers a download receiver that refreshes adapter rows, and onCreateView builds the views and
 * the list. onResume then checks the network: with none, it shows the failure layout; otherwise it
 * starts a load, unless a result is already cached under the current type name. Loading, scrolling
 * and retry are handed to SpecialNewPageLoadTask, SpecialNewScrollListener and
 * SpecialNewRetryClickListener, each of which receives the fragment itself.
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
import com.pridelin.market.util.NetworkUtils;
import com.pridelin.market.model.AppListResult;

import java.util.HashMap;
import java.util.Map;

public class SpecialClassifyNewGameAndWallPaper extends Fragment {

    AppListAdapter adapter;
    ListView hotList;
    TextView nullText;
    LinearLayout loadingLayout;
    LinearLayout grayLoadingLayout;
    LinearLayout networkFailLayout;
    Button retryButton;

    /**
     * Static, so every instance of this fragment shares one category and sub-type. Changing either
     * affects the next load and cache lookup of all instances.
     */
    static int category;
    static int subType;
    Map pendingMap;
    /**
     * Results keyed by the name from getTypeName. onResume only checks whether the current key is
     * present.
     */
    Map<String, AppListResult> dataCache;
    int page;
    Context context;
    boolean loading = false;
    boolean refreshing = false;
    int offset = 0;
    int position;
    MyApplication app;
    SpecialClassifyNewGameAndWallPaper$MyReceiver downloadReceiver;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    final Handler handler = new Handler();

    /**
     * Maps a category and sub-type to the cache key. Type 8 accepts sub-types 0 to 14 and type 9
     * accepts 0 to 13. Anything else, including other types, gives the empty string, so all
     * unknown combinations share one key. For example, (8, 3) gives CasualGame and (9, 14) gives
     * an empty string. The subType parameter shadows the static field, so callers pass the value
     * explicitly.
     */
    String getTypeName(int type, int subType) {
        String typeName = "";
        if (type == 8) {
            if (subType == 0) {
                typeName = "NetGame";
            } else if (subType == 1) {
                typeName = "SportGame";
            } else if (subType == 2) {
                typeName = "ActionGame";
            } else if (subType == 3) {
                typeName = "CasualGame";
            } else if (subType == 4) {
                typeName = "ChessGame";
            } else if (subType == 5) {
                typeName = "ShootGame";
            } else if (subType == 6) {
                typeName = "IntellectualGame";
            } else if (subType == 7) {
                typeName = "GrappleGame";
            } else if (subType == 8) {
                typeName = "AdventureGame";
            } else if (subType == 9) {
                typeName = "RolePlayingGame";
            } else if (subType == 10) {
                typeName = "FlyGame";
            } else if (subType == 11) {
                typeName = "TacticsGame";
            } else if (subType == 12) {
                typeName = "OperateGame";
            } else if (subType == 13) {
                typeName = "ImmediateGame";
            } else if (subType == 14) {
                typeName = "OtherGame";
            }
        } else if (type == 9) {
            if (subType == 0) {
                typeName = "LandSpaceTheme";
            } else if (subType == 1) {
                typeName = "MovieTheme";
            } else if (subType == 2) {
                typeName = "NonMainTheme";
            } else if (subType == 3) {
                typeName = "StarTheme";
            } else if (subType == 4) {
                typeName = "GameTheme";
            } else if (subType == 5) {
                typeName = "CarTheme";
            } else if (subType == 6) {
                typeName = "LoveTheme";
            } else if (subType == 7) {
                typeName = "SportTheme";
            } else if (subType == 8) {
                typeName = "HumorTheme";
            } else if (subType == 9) {
                typeName = "AnimalTheme";
            } else if (subType == 10) {
                typeName = "FoodTheme";
            } else if (subType == 11) {
                typeName = "FestivalTheme";
            } else if (subType == 12) {
                typeName = "ClassicTheme";
            } else if (subType == 13) {
                typeName = "OtherTheme";
            }
        }

        return typeName;
    }

    /**
     * Static setter that affects all instances. It must run before onResume so that the load and
     * the cache lookup use the new category.
     */
    public static void setCategory(int cat) {
        category = cat;
    }

    private void initViews(View container) {
        // Both maps are created here, so onResume() and the load task depend on the view having been
        // built first.
        dataCache = new HashMap();
        pendingMap = new HashMap();
        nullText = (TextView) container.findViewById(R.id.suggest_null);
        hotList = (ListView) container.findViewById(R.id.suggest_list_hot);
        loadingLayout = (LinearLayout) container.findViewById(R.id.suggest_loading);
        adapter = new AppListAdapter(null, getActivity(), hotList);
        View grayLoadingView = LayoutInflater.from(context).inflate(R.layout.grayloading, null);
        // The footer is added before initList calls setAdapter. Older platform versions require
        // addFooterView to come first.
        hotList.addFooterView(grayLoadingView);
        grayLoadingLayout = (LinearLayout) container.findViewById(R.id.grayloading);
        networkFailLayout = (LinearLayout) container.findViewById(R.id.network_fail_layout);
        retryButton = (Button) container.findViewById(R.id.network_btn);
        retryButton.setOnClickListener(new SpecialNewRetryClickListener(this));
    }

    /**
     * The task gets the type name so results can be stored under the same key that onResume() checks.
     */
    void loadData(boolean isShow, Boolean onScrollLoad) {
        SpecialNewPageLoadTask task = new SpecialNewPageLoadTask(this, isShow, onScrollLoad, getTypeName(category, subType));
        // From API 11 on, plain execute() runs tasks one at a time on a shared serial executor.
        // Using the thread pool lets this load run alongside other tasks. Before API 11, execute()
        // already ran tasks in parallel.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        } else {
            task.execute(new Integer[]{1});
        }
    }

    /**
     * Returns a format string with one %d placeholder for the given type and sub-type. It returns
     * the empty string outside the same ranges that getTypeName accepts. Games (type 8) and themes
     * (type 9) use separate paths whose number is the sub-type plus one, so (8, 0) ends in game/1
     * and (9, 13) ends in theme/14.
     */
    String getUrlTemplate(int type, int subType) {
        String urlTemplate = "";
        if (type == 8) {
            if (subType == 0) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/1/%d.json";
            } else if (subType == 1) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/2/%d.json";
            } else if (subType == 2) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/3/%d.json";
            } else if (subType == 3) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/4/%d.json";
            } else if (subType == 4) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/5/%d.json";
            } else if (subType == 5) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/6/%d.json";
            } else if (subType == 6) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/7/%d.json";
            } else if (subType == 7) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/8/%d.json";
            } else if (subType == 8) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/9/%d.json";
            } else if (subType == 9) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/10/%d.json";
            } else if (subType == 10) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/11/%d.json";
            } else if (subType == 11) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/12/%d.json";
            } else if (subType == 12) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/13/%d.json";
            } else if (subType == 13) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/14/%d.json";
            } else if (subType == 14) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/game/15/%d.json";
            }
        } else if (type == 9) {
            if (subType == 0) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/1/%d.json";
            } else if (subType == 1) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/2/%d.json";
            } else if (subType == 2) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/3/%d.json";
            } else if (subType == 3) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/4/%d.json";
            } else if (subType == 4) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/5/%d.json";
            } else if (subType == 5) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/6/%d.json";
            } else if (subType == 6) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/7/%d.json";
            } else if (subType == 7) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/8/%d.json";
            } else if (subType == 8) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/9/%d.json";
            } else if (subType == 9) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/10/%d.json";
            } else if (subType == 10) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/11/%d.json";
            } else if (subType == 11) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/12/%d.json";
            } else if (subType == 12) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/13/%d.json";
            } else if (subType == 13) {
                urlTemplate = "http://setup.appstore.example/appdownload/new/theme/14/%d.json";
            }
        }
        return urlTemplate;
    }

    /**
     * Any exception, such as a null grayLoadingLayout, is logged and swallowed, so a call before
     * or after the views exist does not crash.
     */
    final void hideGrayLoading() {
        try {
            grayLoadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            DebugLog.error("star", "remove view exception");
        }
    }

    /**
     * Static, like setCategory. Together they choose the key and template used by the next load.
     */
    public static void setSubType(int type) {
        subType = type;
    }

    /**
     * Needs initViews to have run first, since that creates the adapter and adds the footer.
     * Setting the adapter last keeps the footer in place.
     */
    private void initList(View container) {
        hotList.setOnScrollListener(new SpecialNewScrollListener(this));
        hotList.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the pixel format for the hosting activity's whole window, not only this fragment's
        // views.
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        View root = inflater.inflate(R.layout.app_hot, container, false);
        initViews(root);
        initList(root);
        return root;
    }

    /**
     * Lets the adapter release its contents first, then notifies the list so it redraws from
     * whatever the adapter holds afterwards.
     */
    public void refresh() {
        adapter.release();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is captured here. initViews, onResume and onDestroy all use it, so
        // they rely on onCreate having run.
        context = getActivity();
        app = MyApplication.getInstance();
        // The receiver is registered against the hosting context here. It must be unregistered in
        // onDestroy(), or it outlives the fragment.
        downloadReceiver = new SpecialClassifyNewGameAndWallPaper$MyReceiver(this);
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.download.activities.Download");
        context.registerReceiver(downloadReceiver, intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A network type of 0 is treated as no connection. The spinner is hidden, the retry layout
        // is shown, and no load starts.
        int networkType = NetworkUtils.getNetworkType(context);
        if (networkType == 0) {
            loadingLayout.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.VISIBLE);
        } else {
            // A cached entry under the current type name only triggers a notify, with no new
            // request. Without one, a fresh load starts with both flags true.
            Object cache = dataCache.get(getTypeName(category, subType));
            if (cache == null) {
                loadData(true, true);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Uses the context saved in onCreate, which is the one the receiver was registered on.
        context.unregisterReceiver(downloadReceiver);

        super.onDestroy();
    }
}
