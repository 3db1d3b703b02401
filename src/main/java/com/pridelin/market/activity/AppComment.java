/*
 * Shows an app's star-rating breakdown and comment list, and drives one button that downloads,
 * pauses, installs, launches or opens rating for that app. onCreate reads the rating page, app
 * info, name and package from the launching intent, binds views, fills the histogram and favourite
 * label, and registers AppComment$MyReceiver for download broadcasts until onDestroy. onResume
 * checks the network, sets the pending-task badge, starts a CommentLoadTask2 and sets the button
 * through updateDownloadButton. Button clicks go to handleButtonClick, which acts on the task's
 * state in the application's URL-keyed task map and sends numbered commands to the download
 * service. Per the code's own comments, states 0 to 4 mean downloading, install, continue,
 * failed/retry and launch.
 */
package com.pridelin.market.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.model.CommentCache;
import com.pridelin.market.model.CommentPage;
import com.pridelin.market.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AppComment extends BaseActivity implements OnClickListener {

    TextView appNameText;
    ImageView fiveStarProgress, fourStarProgress, threeStarProgress,
            twoStarProgress, oneStarProgress;
    TextView fiveStarPercent, fourStarPercent, threeStarPercent,
            twoStarPercent, oneStarPercent;
    TextView scoreText;
    RatingBar ratingBar;
    TextView peopleCountText;
    ListView commentList;
    ImageButton searchButton;
    ImageButton managerButton;
    LinearLayout backButton;
    LinearLayout footerLoading;
    LinearLayout favoriteLayout;
    LinearLayout normalLayout;
    LinearLayout downloadingButton;
    LinearLayout shareLayout;
    FrameLayout downloadingLayout;
    RelativeLayout bottomLayout;
    LinearLayout commentContentLayout, networkFailLayout;
    TextView favoriteText;
    TextView commentNullText;
    ImageView stateImage;
    TextView stateText;
    ProgressBar downloadingProgressBar;
    ImageView downloadingStateImage;
    TextView downloadingProgressText;
    TextView hintText;
    LinearLayout suggestLoading;
    TextView suggestNull;
    TextView taskCountText;
    ImageButton actionBarSearchButton;
    ImageButton actionBarManagerButton;
    LinearLayout backLayout;
    LinearLayout hintLayout;
    /**
     * Star counts and score from the "comment_info" extra. It can be null, which is why
     * bindAppDetails checks it before drawing the histogram.
     */
    CommentPage commentInfo;
    Context context;
    ArrayList pendingList;
    /**
     * Its comments list is cleared in onPause and onResume, so each return to the screen starts
     * the list over.
     */
    CommentCache commentCache;
    MyApplication application;
    int totalPages;
    /**
     * Reset to 1 in onPause whenever the cache's list exists.
     */
    int pageNumber = 1;
    CommentAdapter commentAdapter;
    DownloadDatabase downloadStore; // 数据库
    /**
     * Keyed by package name, with AppRecord values. It is taken from application.installedMap and
     * read by isNotInstalled, updateDownloadButton and handleButtonClick.
     */
    Map installedApps;
    /**
     * Mirrors the database favourite flag. onClick flips it together with the label before writing
     * the change.
     */
    boolean favorited;
    /**
     * Must be set by the "app_info" extra. bindAppDetails, the click handlers and the receiver
     * dereference it without a null check.
     */
    AppInfo appInfo = null;
    /**
     * Read from the database for this app id and passed to AppCommitComment as "session_id".
     */
    String sessionId;
    /**
     * Sum of the five star counts and the divisor in percentOf.
     */
    int totalCount;
    int loadedCount;
    AppComment$MyReceiver downloadReceiver; // 下载的广播接收
    String packageName;
    String appName = "";
    boolean pendingLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_comment_main);
        // The activity itself. It is used for receiver registration, toasts, dialogs and service
        // starts.
        context = this;
        commentInfo = new CommentPage();
        commentCache = new CommentCache();
        application = MyApplication.getInstance();
        downloadStore = new DownloadDatabase(this);
        if (getIntent() != null) {
            // Replaces the empty CommentPage made above. A missing extra leaves this null.
            commentInfo = (CommentPage) getIntent().getSerializableExtra(
                    "comment_info");
            appInfo = (AppInfo) getIntent().getSerializableExtra("app_info");
            appName = getIntent().getStringExtra("app_name");
            packageName = (String) getIntent().getStringExtra("app_package");
        }
        // Must be set before any click or resume reaches the lookups that use it.
        installedApps = application.installedMap;
        // Views have to be bound first because bindAppDetails writes into them.
        bindViews();
        bindAppDetails();
        // Registered at runtime, so broadcasts arrive only between this point and
        // unregisterReceiver in onDestroy.
        downloadReceiver = new AppComment$MyReceiver(this);
        // 注册广播
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.download.activities.Download");
        context.registerReceiver(downloadReceiver, filter2);
    }

    /**
     * Builds an explicit intent carrying the rating page, app info, score string, name and package
     * as extras. With FLAG_ACTIVITY_CLEAR_TOP, an AppComment already in the task is brought
     * forward and the activities above it are removed.
     */
    public static void start(Context context, CommentPage info, AppInfo app,
            String socre, String appName, String asPackage) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("comment_info", info);
        intent.putExtra("app_info", app);
        intent.putExtra("score", socre);
        intent.putExtra("app_name", appName);
        intent.putExtra("app_package", asPackage);
        intent.setClass(context, AppComment.class);
        context.startActivity(intent);
    }

    /**
     * Multiplies by the display density and adds 0.5 so the int cast rounds to nearest. For
     * example, 25 dip at density 1.5 gives 37.5 + 0.5 = 38 px.
     */
    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same context.
        context.unregisterReceiver(downloadReceiver);
    }

    /**
     * 绑定控件
     */
    @SuppressWarnings("deprecation")
    private void bindViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        appNameText = (TextView) findViewById(R.id.app_name);
        managerButton = (ImageButton) findViewById(R.id.manager);
        searchButton = (ImageButton) findViewById(R.id.serach);
        // Title from the "app_name" extra.
        appNameText.setText(appName);
        fiveStarProgress = (ImageView) findViewById(R.id.comment_progress_5);
        fourStarProgress = (ImageView) findViewById(R.id.comment_progress_4);
        threeStarProgress = (ImageView) findViewById(R.id.comment_progress_3);
        twoStarProgress = (ImageView) findViewById(R.id.comment_progress_2);
        oneStarProgress = (ImageView) findViewById(R.id.comment_progress_1);
        fiveStarPercent = (TextView) findViewById(R.id.comment_percent_5);
        fourStarPercent = (TextView) findViewById(R.id.comment_percent_4);
        threeStarPercent = (TextView) findViewById(R.id.comment_percent_3);
        twoStarPercent = (TextView) findViewById(R.id.comment_percent_2);
        oneStarPercent = (TextView) findViewById(R.id.comment_percent_1);
        scoreText = (TextView) findViewById(R.id.comment_score);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar_score);
        peopleCountText = (TextView) findViewById(R.id.comment_people_count);
        commentList = (ListView) findViewById(R.id.comment_list);

        // The loading row is added as a footer before setAdapter, which older ListView versions
        // require. removeLoadingFooter takes it away again.
        footerLoading = (LinearLayout) View.inflate(context,
                R.layout.app_loading, null);
        commentList.addFooterView(footerLoading);
        commentAdapter = new CommentAdapter(this);
        commentList.setAdapter(commentAdapter);
        commentList.setOnScrollListener(new CommentScrollListener(this));
        favoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        normalLayout = (LinearLayout) findViewById(R.id.normal_layout);
        downloadingLayout = (FrameLayout) findViewById(R.id.downloading_layout);
        downloadingButton = (LinearLayout) findViewById(R.id.btn_downloading);
        favoriteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        downloadingButton.setOnClickListener(this);
        stateImage = (ImageView) findViewById(R.id.state_image);
        stateText = (TextView) findViewById(R.id.state_text);
        downloadingProgressBar = (ProgressBar) findViewById(R.id.downloading_progressBar);
        downloadingStateImage = (ImageView) findViewById(R.id.downing_state_image);
        downloadingProgressText = (TextView) findViewById(R.id.downing_progress_text);
        suggestLoading = (LinearLayout) findViewById(R.id.suggest_loading);
        suggestNull = (TextView) findViewById(R.id.suggest_null);
        commentNullText = (TextView) findViewById(R.id.comment_null);
        hintLayout = (LinearLayout) findViewById(R.id.hint_layout);
        hintText = (TextView) findViewById(R.id.hint_text);
        favoriteText = (TextView) findViewById(R.id.favorite_text);
        taskCountText = (TextView) findViewById(R.id.task_count);
        // These look up the same view ids as the manager, search and back fields above. onClick
        // tells the views apart only by id.
        actionBarManagerButton = (ImageButton) findViewById(R.id.manager);
        actionBarSearchButton = (ImageButton) findViewById(R.id.serach);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        backLayout.setOnClickListener(this);
        actionBarManagerButton.setOnClickListener(this);
        actionBarSearchButton.setOnClickListener(this);
        commentContentLayout = (LinearLayout) findViewById(R.id.comment_content_layout);
        networkFailLayout = (LinearLayout) findViewById(R.id.network_fail_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        networkFailLayout = (LinearLayout) findViewById(R.id.network_fail_layout);
        // A tap on the network-failure panel is handled by CommentToggleListener rather than by
        // onClick.
        networkFailLayout.setOnClickListener(new CommentToggleListener(this));
    }

    /**
     * Fills the percentage texts, bar widths, rating and voter count, then loads the session id
     * and favourite flag. The histogram is skipped when commentInfo is null, but the database
     * reads always run and need appInfo.
     */
    private void bindAppDetails() {
        if (commentInfo != null) {
            totalCount = commentInfo.oneStarCount + commentInfo.twoStarCount
                    + commentInfo.threeStarCount + commentInfo.fourStarCount
                    + commentInfo.fiveStarCount;
            // The largest count sets the scale. Its bar gets the full width and the other bars are
            // sized relative to it.
            int maxCount = maxOfFive(commentInfo.oneStarCount,
                    commentInfo.twoStarCount, commentInfo.threeStarCount,
                    commentInfo.fourStarCount, commentInfo.fiveStarCount);
            // Percentages are truncated separately, so they can add up to less than 100. For
            // counts 1,1,1 the total is 3, and each shows 33% for a sum of 99.
            oneStarPercent.setText("" + percentOf(commentInfo.oneStarCount) + "%");
            twoStarPercent.setText("" + percentOf(commentInfo.twoStarCount) + "%");
            threeStarPercent.setText("" + percentOf(commentInfo.threeStarCount) + "%");
            fourStarPercent.setText("" + percentOf(commentInfo.fourStarCount) + "%");
            fiveStarPercent.setText("" + percentOf(commentInfo.fiveStarCount) + "%");
            LayoutParams params1 = (LayoutParams) oneStarProgress
                    .getLayoutParams();
            params1.width = computeBarWidth(commentInfo.oneStarCount, maxCount);
            oneStarProgress.setLayoutParams(params1);
            LayoutParams params2 = (LayoutParams) twoStarProgress
                    .getLayoutParams();
            params2.width = computeBarWidth(commentInfo.twoStarCount, maxCount);
            twoStarProgress.setLayoutParams(params2);
            LayoutParams params3 = (LayoutParams) threeStarProgress
                    .getLayoutParams();
            params3.width = computeBarWidth(commentInfo.threeStarCount, maxCount);
            threeStarProgress.setLayoutParams(params3);
            LayoutParams params4 = (LayoutParams) fourStarProgress
                    .getLayoutParams();
            params4.width = computeBarWidth(commentInfo.fourStarCount, maxCount);
            fourStarProgress.setLayoutParams(params4);
            LayoutParams params5 = (LayoutParams) fiveStarProgress
                    .getLayoutParams();
            params5.width = computeBarWidth(commentInfo.fiveStarCount, maxCount);
            fiveStarProgress.setLayoutParams(params5);
            ratingBar.setRating(Float.valueOf(commentInfo.score));
            scoreText.setText(String.valueOf(commentInfo.score));
            peopleCountText.setText(String.valueOf(totalCount));
        }
        // The database returns an int flag for favourites, and only the value 1 counts as
        // favourited.
        sessionId = downloadStore.getCommentSessionId(appInfo.id);
        favorited = downloadStore.isFavoriteApp(appInfo.id) == 1;
        if (favorited) {
            favoriteText.setText("已收藏");
        } else {
            favoriteText.setText("收藏");
        }
    }

    /**
     * Multiplying by 1.0 forces floating-point division. With num 3 and totalCount 8, this gives
     * 0.375 * 100 = 37.5, which is cast to 37. When every count is zero, 0/0.0 is NaN, and the int
     * cast gives 0%.
     */
    public int percentOf(int num) {
        return (int) (1.0 * num / totalCount * 100);
    }

    /**
     * There are three cases. A zero count gives 0 px. The largest count uses the app_comment_width
     * dimension, already converted to pixels by getDimension. Any other count is scaled against
     * 160 dip. With maxCount 40 and a count of 10, that is 160/40*10 = 40 dip, or 80 px at density
     * 2. A maxCount of zero only occurs when every count is zero, and those counts take the first
     * branch.
     */
    @SuppressWarnings("deprecation")
    public int computeBarWidth(int valueOfStar, int maxCount) {
        final float zoom = 160;
        int lengthPx = 0;
        if (valueOfStar == 0) {
            lengthPx = 0;
        } else if (valueOfStar == maxCount)// 最大为app_comment_width
        {
            lengthPx = (int) getResources().getDimension(
                    R.dimen.app_comment_width);
        } else {
            lengthPx = AppComment.dipToPx(this, zoom / maxCount * valueOfStar);
        }
        return lengthPx;
    }

    /**
     * Folds the values into d in pairs: b becomes max(a,b), d becomes max(c,d), then max(b,d),
     * then e is compared. For (3,9,4,2,7), b is 9 and d is 4, then d becomes 9 and stays 9 against
     * 7.
     */
    public int maxOfFive(int a, int b, int c, int d, int e) {
        if (a > b) {
            b = a;
        }
        if (c > d) {
            d = c;
        }
        if (b > d) {
            d = b;
        }
        if (e > d) {
            d = e;
        }
        return d;
    }

    /**
     * Picks the button face from the task stored for appInfo.url, or from the installed-app record
     * when there is no task. Each state sets which of the normal and downloading layouts is
     * visible, along with the icon, the label and the hint below.
     */
    public void updateDownloadButton() {
        DownloadTask link = getDownloadTask(appInfo.url);
        // An app with no task that is not installed gets the plain download face.
        if (link == null && isNotInstalled(appInfo.packageName)) {
            normalLayout.setVisibility(View.VISIBLE);
            downloadingLayout.setVisibility(View.GONE);
            stateImage.setImageResource(R.drawable.ic_download_appdetail);
            stateText.setText("下载");
        } else {
            // This branch is reached only when the app is installed, so the record exists. The app
            // is then treated as a state-4 task built from that record. Its type stays unset, so
            // the "theme" check below is false and the launch face is shown.
            if (link == null) {
                link = new DownloadTask();
                AppRecord record = (AppRecord) installedApps.get(appInfo.packageName);
                link.state = 4;
                link.versionCode = record.versionCode;
                link.packageName = record.packageName;
                link.name = record.name;
            }
            downloadingProgressBar.setMax(100);
            // The bar's maximum is fixed at 100 so AppHelper.percentOfStats can be shown as a
            // percentage.
            downloadingProgressBar.setProgress(AppHelper
                    .percentOfStats(link));
            switch (link.state) {
            case 0: // 下载中
                normalLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
                downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
                downloadingProgressText.setText(AppHelper
                        .formatPercentOfStats(link));
                hintLayout.setVisibility(View.VISIBLE);
                hintText.setText("下载后可参与评论");
                break;
            case 1: // 安装
                normalLayout.setVisibility(View.VISIBLE);
                downloadingLayout.setVisibility(View.GONE);
                normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
                stateImage.setImageResource(R.drawable.ic_install_appdetail);
                stateText.setText("安装");
                hintText.setText("安装后可参与评论");
                break;
            case 2: // 继续
                normalLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
                downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
                downloadingProgressText.setText("继续");
                hintLayout.setVisibility(View.VISIBLE);
                hintText.setText("下载后可参与评论");
                break;
            case 3: // 失败,重试
                normalLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
                downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
                downloadingProgressText.setText("重试");
                hintLayout.setVisibility(View.VISIBLE);
                hintText.setText("下载后可参与评论");
                break;
            case 4: // 启动
                // A comment state of 1 means this package has already been rated. The button then
                // launches the app, or reads as installed for themes. Otherwise it offers rating.
                boolean hasCommented = downloadStore
                        .getCommentState(link.packageName) == 1;
                if (hasCommented) // 启动
                {
                    hintLayout.setVisibility(View.GONE);
                    if ("theme".equals(link.type)) {
                        normalLayout.setVisibility(View.VISIBLE);
                        downloadingLayout.setVisibility(View.GONE);
                        normalLayout.setBackgroundResource(R.drawable.btn_installed_detail);
                        stateImage.setImageResource(R.drawable.ic_installed_appdetail);
                        stateText.setText("已安装");
                    } else {
                        normalLayout.setVisibility(View.VISIBLE);
                        downloadingLayout.setVisibility(View.GONE);
                        normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
                        stateImage.setImageResource(R.drawable.ic_open_appdetail);
                        stateText.setText("启动");
                    }
                } else {
                    hintLayout.setVisibility(View.GONE);
                    normalLayout.setVisibility(View.VISIBLE);
                    downloadingLayout.setVisibility(View.GONE);
                    normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
                    stateImage.setImageResource(R.drawable.ic_comment_appdetail);
                    stateText.setText("评价");
                }
                break;
            // Covers states outside 0 to 4, such as -1 from addFavorite. It scans installed apps
            // for a matching package. Each non-matching entry sets the download face, and the
            // matching entry sets update or launch/installed and ends the loop, so a match
            // anywhere wins. An empty map leaves the previous face in place.
            default:
                if (installedApps == null) {
                    installedApps = application.installedMap;
                }
                for (Entry<String, AppRecord> entry : (Set<Entry<String, AppRecord>>) installedApps.entrySet()) {
                    if (appInfo.packageName.equals(entry.getValue().packageName)) {
                        // A higher version code in appInfo than the installed one offers an
                        // update. For example, 12 against an installed 10 shows the update face.
                        if (appInfo.versionCode > entry.getValue().versionCode) {
                            normalLayout.setVisibility(View.VISIBLE);
                            downloadingLayout.setVisibility(View.GONE);
                            normalLayout.setBackgroundResource(R.drawable.btn_update_detail);
                            stateImage.setImageResource(R.drawable.ic_update_appdetail);
                            stateText.setText("更新");
                            hintLayout.setVisibility(View.VISIBLE);
                            hintText.setText("更新后可参与评论");
                        } else {
                            if (appInfo.type.equals("theme")) {
                                normalLayout.setVisibility(View.VISIBLE);
                                downloadingLayout.setVisibility(View.GONE);
                                normalLayout.setBackgroundResource(R.drawable.btn_installed_detail);
                                stateImage.setImageResource(R.drawable.ic_installed_appdetail);
                                stateText.setText("已安装");
                            } else {
                                normalLayout.setVisibility(View.VISIBLE);
                                downloadingLayout.setVisibility(View.GONE);
                                normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
                                stateImage.setImageResource(R.drawable.ic_open_appdetail);
                                stateText.setText("启动");
                            }

                        }
                        break;
                    } else {
                        normalLayout.setVisibility(View.VISIBLE);
                        downloadingLayout.setVisibility(View.GONE);
                        normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
                        stateImage.setImageResource(R.drawable.ic_download_appdetail);
                        stateText.setText("下载");
                        hintLayout.setVisibility(View.VISIBLE);
                        hintText.setText("下载后可参与评论");
                    }
                }
                break;
            }
        }
    }

    /**
     * An installed package takes priority. A state-4 task is built from its record and carries
     * appInfo.id for the rating screen. Only when the app is not installed is the URL-keyed task
     * map consulted.
     */
    private void handleButtonClick(String tag) {
        com.pridelin.market.control.DebugLog.error("tag", "nox");
        DownloadTask link = null;
        AppRecord record = (AppRecord) installedApps.get(appInfo.packageName);
        if (record != null) {
            link = new DownloadTask();
            record = (AppRecord) installedApps.get(appInfo.packageName);
            link.state = 4;
            link.versionCode = record.versionCode;
            link.packageName = record.packageName;
            link.name = record.name;
            link.id = appInfo.id;
        } else {
            link = application.getAppInfoMap().get(appInfo.url);
        }
        com.pridelin.market.control.DebugLog.error("tag", "tree app is have installed"
                + appInfo.url + "||" + appInfo.packageName);
        // No task means a fresh download. It proceeds unless the wifi-only setting is on and wifi
        // is off, in which case only the warning dialog appears. It also needs mounted external
        // storage.
        if (link == null) {
            if (!(AppHelper.isWifiOnly(context) && !AppHelper.isWifiEnabled(context))) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(context, "请插入可用SD卡!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The new task is stored with a one-entry map {0: 0L} as its thread record.
                    Map<Integer, Long> threadMap = new HashMap<Integer, Long>();
                    threadMap.put(0, 0l);
                    link = new DownloadTask();
                    link.name = appInfo.name;
                    link.url = appInfo.url;
                    link.id = appInfo.id;
                    link.iconUrl = appInfo.iconUrl;
                    link.type = appInfo.type;
                    link.sizeText = appInfo.size;
                    link.versionName = appInfo.versionName;
                    link.versionCode = appInfo.versionCode;
                    link.packageName = appInfo.packageName;
                    link.author = appInfo.author;
                    link.description = appInfo.description;
                    link.type = appInfo.type;
                    link.downloadCount = appInfo.downloadCount;
                    // The task is persisted before the service is started and before it joins the
                    // application's task list.
                    downloadStore.saveThreadDownload(link, threadMap, link.state);
                    startDownloadService(link);
                    application.addDownloadTask(link);
                }
            } else if (AppHelper.isWifiEnabled(context)) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(context, "请插入可用SD卡!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Map<Integer, Long> threadMap = new HashMap<Integer, Long>();
                    threadMap.put(0, 0l);
                    link = new DownloadTask();
                    link.name = appInfo.name;
                    link.url = appInfo.url;
                    link.id = appInfo.id;
                    link.iconUrl = appInfo.iconUrl;
                    link.type = appInfo.type;
                    link.sizeText = appInfo.size;
                    link.versionName = appInfo.versionName;
                    link.versionCode = appInfo.versionCode;
                    link.packageName = appInfo.packageName;
                    link.author = appInfo.author;
                    link.description = appInfo.description;
                    link.type = appInfo.type;
                    link.downloadCount = appInfo.downloadCount;
                    downloadStore.saveThreadDownload(link, threadMap, link.state);
                    startDownloadService(link);
                    application.addDownloadTask(link);
                }
            } else {
                showDataWarning(link);
            }
        } else {
            switch (link.state) {
            // Sends the pause command, then marks the task paused (2) in the shared map right
            // away. The next click therefore resumes instead of pausing again.
            case 0: // 去暂停
                pauseDownload(link);
                link.state = 2;
                application.getAppInfoMap().put(link.url, link);
                break;
            case 1: // 安装
                // The APK location depends on whether installs go to phone storage. If the file is
                // gone, the task is deleted from the database and the map, so the next redraw
                // falls back to the not-downloaded path.
                String apkPath = null;
                if (AppHelper.isInstallPhone(context)) {
                    apkPath = AppHelper.dataDirPath + link.name + ".apk";
                } else {
                    apkPath = AppHelper.appDirPath + link.name + ".apk";
                }
                if (FileUtils.exists(apkPath)) {
                    AppHelper.installApk(context, apkPath);
                } else {
                    downloadStore.deleteByApkPath(link.url);
                    application.getAppInfoMap().remove(link.url);
                    Toast.makeText(context, "安装文件已丢失,请重新下载!",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: // 继续
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(context, "请插入可用SD卡!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    resumeDownload(link);
                }
                break;
            // Retry goes through startDownloadService, which resends the start command and sets
            // the state back to 0.
            case 3: // 失败,重试
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(context, "请插入可用SD卡!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    startDownloadService(link);
                }
                break;
            case 4: // 启动
                boolean hasCommented = downloadStore
                        .getCommentState(link.packageName) == 1;
                // Already rated: non-theme apps are opened through their launch intent, and themes
                // do nothing. Not yet rated: AppCommitComment is opened with request code 12,
                // carrying the session id, app id, name and package.
                if (hasCommented) // 启动
                {
                    if (link.type == null) {
                        Intent appIntent = context.getPackageManager()
                                .getLaunchIntentForPackage(link.packageName);
                        if (appIntent != null) {
                            context.startActivity(appIntent);
                        }
                        return;
                    } else {
                        if (link.type.equals("theme") == false) {
                            Intent appIntent = context.getPackageManager()
                                    .getLaunchIntentForPackage(link.packageName);
                            if (appIntent != null) {
                                context.startActivity(appIntent);
                                return;
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("session_id", sessionId);
                    intent.putExtra("serviceid", link.id);
                    intent.putExtra("app_name", link.name);
                    intent.putExtra("package_name", link.packageName);
                    intent.setClass(AppComment.this, AppCommitComment.class);
                    startActivityForResult(intent, 12);
                }
                break;
            // State 7, like any other state not handled above, starts a new download from appInfo
            // with the same wifi and storage checks as the no-task path.
            case 7:
                if (!(AppHelper.isWifiOnly(context) && !AppHelper.isWifiEnabled(context))) {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(context, "请插入可用SD卡!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Map<Integer, Long> threadMap = new HashMap<Integer, Long>();
                        threadMap.put(0, 0l);
                        link = new DownloadTask();
                        link.name = appInfo.name;
                        link.url = appInfo.url;
                        link.id = appInfo.id;
                        link.iconUrl = appInfo.iconUrl;
                        link.type = appInfo.type;
                        link.sizeText = appInfo.size;
                        link.versionName = appInfo.versionName;
                        link.versionCode = appInfo.versionCode;
                        link.packageName = appInfo.packageName;
                        link.author = appInfo.author;
                        link.description = appInfo.description;
                        link.type = appInfo.type;
                        link.downloadCount = appInfo.downloadCount;
                        downloadStore.saveThreadDownload(link, threadMap,
                                link.state);
                        startDownloadService(link);
                        application.addDownloadTask(link);
                    }
                } else if (AppHelper.isWifiEnabled(context)) {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(context, "请插入可用SD卡!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Map<Integer, Long> threadMap = new HashMap<Integer, Long>();
                        threadMap.put(0, 0l);
                        link = new DownloadTask();
                        link.name = appInfo.name;
                        link.url = appInfo.url;
                        link.id = appInfo.id;
                        link.iconUrl = appInfo.iconUrl;
                        link.type = appInfo.type;
                        link.sizeText = appInfo.size;
                        link.versionName = appInfo.versionName;
                        link.versionCode = appInfo.versionCode;
                        link.packageName = appInfo.packageName;
                        link.author = appInfo.author;
                        link.description = appInfo.description;
                        link.type = appInfo.type;
                        link.downloadCount = appInfo.downloadCount;
                        downloadStore.saveThreadDownload(link, threadMap,
                                link.state);
                        startDownloadService(link);
                        application.addDownloadTask(link);
                    }
                } else {
                    showDataWarning(link);
                }
                break;
            default:
                if (!(AppHelper.isWifiOnly(context) && !AppHelper.isWifiEnabled(context))) {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(context, "请插入可用SD卡!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Map<Integer, Long> threadMap = new HashMap<Integer, Long>();
                        threadMap.put(0, 0l);
                        link = new DownloadTask();
                        link.name = appInfo.name;
                        link.url = appInfo.url;
                        link.id = appInfo.id;
                        link.iconUrl = appInfo.iconUrl;
                        link.type = appInfo.type;
                        link.sizeText = appInfo.size;
                        link.versionName = appInfo.versionName;
                        link.versionCode = appInfo.versionCode;
                        link.packageName = appInfo.packageName;
                        link.author = appInfo.author;
                        link.description = appInfo.description;
                        link.type = appInfo.type;
                        link.downloadCount = appInfo.downloadCount;
                        downloadStore.saveThreadDownload(link, threadMap,
                                link.state);
                        startDownloadService(link);
                        application.addDownloadTask(link);
                    }
                } else if (AppHelper.isWifiEnabled(context)) {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(context, "请插入可用SD卡!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Map<Integer, Long> threadMap = new HashMap<Integer, Long>();
                        threadMap.put(0, 0l);
                        link = new DownloadTask();
                        link.name = appInfo.name;
                        link.url = appInfo.url;
                        link.id = appInfo.id;
                        link.iconUrl = appInfo.iconUrl;
                        link.type = appInfo.type;
                        link.sizeText = appInfo.size;
                        link.versionName = appInfo.versionName;
                        link.versionCode = appInfo.versionCode;
                        link.packageName = appInfo.packageName;
                        link.author = appInfo.author;
                        link.description = appInfo.description;
                        link.type = appInfo.type;
                        link.downloadCount = appInfo.downloadCount;
                        downloadStore.saveThreadDownload(link, threadMap,
                                link.state);
                        startDownloadService(link);
                        application.addDownloadTask(link);
                    }
                } else {
                    showDataWarning(link);
                }
                break;

            }

        }
    }

    /**
     * Only shows the wifi-only notice. Nothing is queued, and the dialog's button is handled by
     * CommentDismissListener.
     */
    protected void showDataWarning(final DownloadTask info) {
        // 数据信息
        new AlertDialog.Builder(context).setTitle("温馨提示")
                .setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。")
                .setPositiveButton("确定", new CommentDismissListener(this))
                .create().show();
    }

    /**
     * True when installedApps has no record under this package name.
     */
    public boolean isNotInstalled(String packageName) {
        return installedApps.get(packageName) == null;
    }

    /**
     * Counts tasks for the download-manager badge. Tasks in states 0, 2 and 3 always count, and
     * state-1 tasks count only while their APK file still exists. For example, tasks in states 0,
     * 2, 1 with file, 1 without file, and 4 give 3.
     */
    public int countPendingDownloads() {
        Map<String, DownloadTask> downlaodMap = application.getAppInfoMap();
        ArrayList pendingList = new ArrayList();
        ArrayList finishList = new ArrayList();
        Iterator iterator = downlaodMap.values().iterator();
        do {
            // The do/while with an explicit break is a plain loop over the map's values.
            if (!iterator.hasNext()) {
                break;
            }
            DownloadTask info = (DownloadTask) iterator.next();
            if (info.state == 2 || info.state == 3 || info.state == 0) {
                pendingList.add(info);
            } else if (info.state == 1) {
                String apkPath = null;
                if (AppHelper.isInstallPhone(context)) {
                    apkPath = AppHelper.dataDirPath + info.name + ".apk";
                } else {
                    apkPath = AppHelper.appDirPath + info.name + ".apk";
                }
                if (FileUtils.exists(apkPath)) {
                    finishList.add(info);
                }
            }
        } while (true);

        return pendingList.size() + finishList.size();
    }

    /**
     * 刷新下载状态
     * 
     * @param url
     */
    public void refreshDownloadState(String url) {
        // Called by the receiver with only a URL, so the current state is reread from the shared
        // map. An unknown URL changes nothing. Unlike updateDownloadButton, this leaves the hint
        // panel alone and ignores states outside 0 to 4.
        DownloadTask link = application.getAppInfoMap().get(
                url);
        if (link != null) {
            downloadingProgressBar.setMax(100);
            downloadingProgressBar.setProgress(AppHelper
                    .percentOfStats(link));
            downloadingProgressText.setText(AppHelper
                    .formatPercentOfStats(link));
            switch (link.state) {
            case 0: // 去暂停
                normalLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
                downloadingProgressText.setText(AppHelper
                        .formatPercentOfStats(link));
                break;
            case 1: // 安装
                normalLayout.setVisibility(View.VISIBLE);
                downloadingLayout.setVisibility(View.GONE);
                stateImage.setImageResource(R.drawable.ic_install_appdetail);
                stateText.setText("安装");
                hintText.setText("安装后可参与评论");
                break;
            case 2: // 继续
                normalLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
                downloadingProgressText.setText("继续");
                break;
            case 3: // 失败,重试
                // This toast appears on every redraw that finds the task failed.
                Toast.makeText(context, link.name + " 下载失败!", Toast.LENGTH_SHORT)
                        .show();
                normalLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
                downloadingProgressText.setText("重试");
                break;
            case 4:
                boolean hasCommented = downloadStore
                        .getCommentState(link.packageName) == 1;
                if (hasCommented) // 启动
                {
                    if ("theme".equals(link.type)) {
                        normalLayout.setVisibility(View.VISIBLE);
                        downloadingLayout.setVisibility(View.GONE);
                        normalLayout.setBackgroundResource(R.drawable.btn_installed_detail);
                        stateImage.setImageResource(R.drawable.ic_installed_appdetail);
                        stateText.setText("已安装");
                    } else {
                        normalLayout.setVisibility(View.VISIBLE);
                        downloadingLayout.setVisibility(View.GONE);
                        stateImage.setImageResource(R.drawable.ic_open_appdetail);
                        stateText.setText("启动");
                    }
                } else {
                    normalLayout.setVisibility(View.VISIBLE);
                    downloadingLayout.setVisibility(View.GONE);
                    stateImage
                            .setImageResource(R.drawable.ic_comment_appdetail);
                    stateText.setText("评价");
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns null when no task is stored under the URL.
     */
    public DownloadTask getDownloadTask(String url) {
        @SuppressWarnings("unchecked")
        DownloadTask info = application.getAppInfoMap().get(url);
        return info;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page counter is reset only when a comment list exists to clear.
        if (commentCache.comments != null) {
            commentCache.comments.clear();
            pageNumber = 1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int loadMode = NetworkUtils.getNetworkType(context);
        // A network type of 0 means no connection. The fail panel is shown, and no comments load
        // and the button is not redrawn until a later resume.
        if (loadMode == 0) { // 无网络
            suggestLoading.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.VISIBLE);
        } else {
            networkFailLayout.setVisibility(View.GONE);
            if (commentCache.comments != null) {
                commentCache.comments.clear();
            }
            // The badge hides at zero. Otherwise it shows the count and switches the manager icon.
            int size = countPendingDownloads();
            if (size == 0) {
                taskCountText.setVisibility(View.GONE);
                actionBarManagerButton
                        .setImageResource(R.drawable.ic_downloadmanager);
            } else {
                taskCountText.setVisibility(View.VISIBLE);
                taskCountText.setText(String.valueOf(size));
                actionBarManagerButton
                        .setImageResource(R.drawable.ic_downloadmanger_actionbar);
            }
            // AsyncTask来进行评论加载
            CommentLoadTask2 task = new CommentLoadTask2(this, true, "30",
                    "0", "new");
            // From API 11, plain execute runs AsyncTasks one after another. Using the thread pool
            // lets the comment load run alongside other tasks.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[0]);
            } else {
                task.execute(new String[0]);
            }
            // Redrawn on every resume so the button reflects downloads or installs made on other
            // screens.
            updateDownloadButton();
        }
    }

    /**
     * 移除加载页
     */
    final void removeLoadingFooter() {
        // Removes the loading row added as a footer in bindViews.
        commentList.removeFooterView(footerLoading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.manager:
            // The manager and search screens replace this one, because the activity finishes right
            // after starting them.
            AppDownLoadManager.start2(context);
            finish();
            break;
        case R.id.serach:
            AppSearch.start(context);
            finish();
            break;
        case R.id.favorite_layout:
            // The label and flag change before the database write, so the UI does not wait for
            // storage.
            if (favorited) {
                favoriteText.setText("收藏");
                favorited = false;
                removeFavorite();
            } else {
                favoriteText.setText("已收藏");
                favorited = true;
                addFavorite();
            }
            break;
        case R.id.normal_layout:
            handleButtonClick("normal_layout");
            break;
        case R.id.btn_downloading:
            handleButtonClick("btn_downloading");
            break;
        case R.id.share_layout:
            String dialogTitle = "更多分享";
            String subject = appInfo.name;
            String text = appInfo.name + "  " + appInfo.url;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooserIntent = null;
            // createChooser and startActivity sit inside the try so that a failure to start the
            // share shows a toast instead of crashing.
            try {
                chooserIntent = Intent.createChooser(shareIntent, dialogTitle);
                startActivity(chooserIntent);
            } catch (Exception e) {
                Toast.makeText(this, "没有找到分享软件!", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    private void addFavorite() {
        // The favourite is tied to a stored app row. A missing app is first saved as a task in
        // state -1 and added to the task list. That state falls through to the default branches,
        // so clicking the button later starts a normal download.
        if (!downloadStore.isAppExist(appInfo)) { // 如果app不在数据库中，先添加app
            DownloadTask link = new DownloadTask();
            link.name = appInfo.name;
            link.url = appInfo.url;
            link.id = appInfo.id;
            link.iconUrl = appInfo.iconUrl;
            link.type = appInfo.type;
            link.sizeText = appInfo.size;
            link.versionName = appInfo.versionName;
            link.versionCode = appInfo.versionCode;
            link.packageName = appInfo.packageName;
            link.state = -1;
            downloadStore.saveDownload(link, link.state);
            application.addDownloadTask(link);
            downloadStore.saveFavoriteApp(appInfo);
        } else { // 已在数据库中，直接收藏
            downloadStore.saveFavoriteApp(appInfo);
        }
    }

    private void removeFavorite() {
        downloadStore.unfavoriteApp(appInfo.id);
    }

    // 开始下载
    private void startDownloadService(DownloadTask info) {
        // Sends start command 6 for the URL, marks the task downloading (0) and stores it in the
        // shared map. When the wifi-only setting is on and wifi is off, the warning dialog is
        // shown unless a second wifi check now reports wifi on.
        if ((AppHelper.isWifiOnly(context) && !AppHelper.isWifiEnabled(context))) {
            if (AppHelper.isWifiEnabled(context)) {
                Intent intent = new Intent("com.download.services.IDownloadService");
                intent.putExtra("type", 6);
                intent.putExtra("url", info.url);
                context.startService(intent);
                info.state = 0;
                application.getAppInfoMap().put(info.url, info);
            } else {
                showDataWarning(info);
            }
        } else {
            Intent intent = new Intent("com.download.services.IDownloadService");
            intent.putExtra("type", 6);
            intent.putExtra("url", info.url);
            context.startService(intent);
            info.state = 0;
            application.getAppInfoMap().put(info.url, info);
        }
    }

    // 停止下载
    private void pauseDownload(DownloadTask info) {
        // Only sends pause command 3. The caller is responsible for marking the task paused in the
        // map.
        Intent intent = new Intent("com.download.services.IDownloadService");
        intent.putExtra("type", 3);
        intent.putExtra("url", info.url);
        context.startService(intent);
    }

    // 继续下载
    private void resumeDownload(DownloadTask info) {
        // Same gating as startDownloadService but with command 5. On success the task is marked
        // downloading (0) in the shared map.
        if ((AppHelper.isWifiOnly(context) && !AppHelper.isWifiEnabled(context))) {
            if (AppHelper.isWifiEnabled(context)) {
                Intent intent = new Intent("com.download.services.IDownloadService");
                intent.putExtra("type", 5);
                intent.putExtra("url", info.url);
                context.startService(intent);
                info.state = 0;
                application.getAppInfoMap().put(info.url, info);
            } else {
                showDataWarning(info);
            }
        } else {
            Intent intent = new Intent("com.download.services.IDownloadService");
            intent.putExtra("type", 5);
            intent.putExtra("url", info.url);
            context.startService(intent);
            info.state = 0;
            application.getAppInfoMap().put(info.url, info);
        }
    }

}
