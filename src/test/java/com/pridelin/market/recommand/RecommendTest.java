/*
 * Tests the recommend prefetch service RecommadServer and RecommendDialog against the market
 * server. WelcomeActivity starts the service unless showKeyName is already set in the settings
 * preferences. The service puts the parsed list in MyApplication's update results. The dialog
 * shows that list, toggles each row's check on the shared AppInfo objects, loads further pages as
 * the list scrolls to its end, and on install sends download intents or opens the installer.
 * openDialog runs the prefetch, then opens the dialog with its list laid out so that rows exist.
 * The tests share state through MyApplication.getInstance() and wait for the other threads with
 * Waits.waitFor.
 */
package com.pridelin.market.recommand;

import static com.pridelin.market.Waits.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pridelin.market.MarketActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.WelcomeActivity;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recommend ("装机必备") prefetch and dialog on the server stand-in, whose recommend list has
 * 18 apps in pages of 15.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    /**
     * The 15 names of the first page, in feed order. The prefetch test drops 美肤相机 from this list
     * after installing com.example.camera.
     */
    private static final List<String> PAGE_1 = asList("极速浏览器", "仙侠世界Online", "掌上地图", "手机清理大师",
            "聊天宝", "切水果乐园", "悦听音乐", "快乐斗地主", "天气预报", "新闻早知道", "美肤相机", "御剑传说", "书香阅读",
            "无线连接助手", "忍者跑酷");

    @BeforeClass
    public static void startServer() {
        server.MarketServer.ensureStarted();
    }

    @Test
    public void splashPrefetchKeepsTheListMinusInstalledApps() throws Exception {
        PackageInfo camera = new PackageInfo();
        camera.packageName = "com.example.camera";
        // Puts the package in the package manager, so the prefetch finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(camera);
        // onCreate alone is enough to start the service.
        Robolectric.buildActivity(WelcomeActivity.class).create();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecommadServer.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so it is built from the recorded
        // intent.
        Robolectric.buildService(RecommadServer.class, started).create().startCommand(0, 1);
        waitFor(() -> app().getUpdateResults() != null);
        List<String> expected = new ArrayList<>(PAGE_1);
        expected.remove("美肤相机");
        // The prefetch keeps only page 1: 15 apps minus the installed one leaves 14.
        assertEquals(expected, names(app().getUpdateResults()));
        AppInfo first = (AppInfo) app().getUpdateResults().get(0);
        assertEquals("com.example.browser", first.packageName);
        assertEquals("5.2", first.versionName);
        assertEquals(45, first.versionCode);
        assertTrue(first.url.endsWith(".apk"));
        // The id is derived from the url, so the same url always gives the same id.
        assertEquals(String.valueOf(first.url.hashCode()), first.id);
        assertTrue(first.checked);
        assertEquals(1, app().getMode());
        assertEquals(2, app().getState());
        assertTrue(app().isInBackground());
    }

    @Test
    public void splashStartsNoPrefetchOnceTheDialogWasShown() {
        // commit writes at once, before the activity reads the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences(MarketActivity.settingPrefsName, 0).edit()
                .putBoolean(MarketActivity.showKeyName, true).commit();
        Robolectric.buildActivity(WelcomeActivity.class).create();
        Intent started;
        // Drains every started service; any number may have started, none of them a
        // RecommadServer, and no start at all also passes.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertFalse(RecommadServer.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void failedPrefetchStopsTheService() throws Exception {
        // Built without an intent, so feedUrl can be replaced before the start command reads it.
        ServiceController<RecommadServer> controller = Robolectric.buildService(RecommadServer.class).create();
        // A feed url the test expects to fail.
        controller.get().feedUrl = "http://json.recommend.example/json/none.json";
        controller.startCommand(0, 1);
        // Waits on isInBackground, not on results, since a failed prefetch leaves the results
        // null.
        waitFor(() -> app().isInBackground());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(app().getUpdateResults());
    }

    @Test
    public void dialogListsTheAppsAndATapTogglesTheCheck() throws Exception {
        RecommendDialog dialog = openDialog();
        // Given a prefetched list, the dialog shows it at once, with no loading view.
        assertEquals(View.VISIBLE, dialog.listView.getVisibility());
        assertEquals(View.GONE, dialog.loadingView.getVisibility());
        assertEquals(PAGE_1, names(dialog.adapter.items));
        // Child 1 exists only because openDialog measured and laid out the list.
        View row = dialog.listView.getChildAt(1);
        assertTrue(check(row).isChecked());
        // Position 1, id 0; the click toggles both the row's CheckBox and the checked field of the
        // same AppInfo in the app's list.
        dialog.listView.performItemClick(row, 1, 0);
        assertFalse(check(row).isChecked());
        assertFalse(((AppInfo) app().getUpdateResults().get(1)).checked);
        dialog.listView.performItemClick(row, 1, 0);
        assertTrue(check(row).isChecked());
    }

    @Test
    public void dialogWithoutAPrefetchedListLoadsTheFirstPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendDialog dialog = new RecommendDialog(host);
        // No prefetch has run in this test, so the dialog shows its loading view and fetches the
        // first page itself.
        dialog.showRecommends(app().getUpdateResults());
        assertEquals(View.VISIBLE, dialog.loadingView.getVisibility());
        waitFor(() -> dialog.adapter.getCount() == 15);
        assertEquals(View.VISIBLE, dialog.listView.getVisibility());
        assertEquals(View.GONE, dialog.loadingView.getVisibility());
        // The page the dialog fetched becomes the app's update results.
        assertEquals(PAGE_1, names(app().getUpdateResults()));
        // 18 apps in pages of 15 make 2 pages, 15 rounded up from 18/15.
        assertEquals(2, dialog.totalPages);
    }

    @Test
    public void scrollingToTheEndLoadsPageTwo() throws Exception {
        RecommendDialog dialog = openDialog();
        AbsListView.OnScrollListener listener = shadowOf(dialog.listView).getOnScrollListener();
        // First visible 9 plus 6 visible reaches the 15 items, the end of page 1; the idle scroll
        // state that follows starts the load of page 2.
        listener.onScroll(dialog.listView, 9, 6, 15);
        listener.onScrollStateChanged(dialog.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 15 + 3 = 18 once page 2 has arrived.
        waitFor(() -> dialog.adapter.getCount() == 18);
        assertEquals(asList("三国策略", "全能视频播放器", "文件管家"), names(app().getUpdateResults()).subList(15, 18));
        assertEquals(2, dialog.curPage);
        // 12 + 6 = 18 is the end again, but page 2 is the last of 2, so nothing loads and
        // pageLoading stays false.
        listener.onScroll(dialog.listView, 12, 6, 18);
        listener.onScrollStateChanged(dialog.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(dialog.pageLoading);
    }

    @Test
    public void installDownloadsTheCheckedAppsOrInstallsTheDownloadedOnes() throws Exception {
        RecommendDialog dialog = openDialog();
        List<AppInfo> apps = app().getUpdateResults();
        for (int i = 0; i < apps.size(); i++) {
            // Only the first four apps are checked.
            apps.get(i).checked = i < 4;
        }
        // App 1 is finished with its .apk on disk, so install opens the installer instead of a
        // download.
        DownloadTask done = record(apps.get(1), 1);
        new File(AppHelper.appDirPath).mkdirs();
        // The "/" may double a separator; the canonical paths compared below absorb that.
        File apk = new File(AppHelper.appDirPath + "/" + done.name + ".apk");
        apk.createNewFile();
        // App 2 is already in state 0, so no download is sent for it. App 3 is paused (state 2),
        // so its download is sent again; app 0 has no task, so a new one is started.
        record(apps.get(2), 0);
        record(apps.get(3), 2);
        dialog.findViewById(R.id.btn_recommand_dialog_install).performClick();

        assertEquals(asList(apps.get(0).url, apps.get(3).url), downloadsSent());
        // The new task of app 0 copies its fields from the AppInfo, with size going to sizeText.
        DownloadTask task = app().getAppInfoMap().get(apps.get(0).url);
        assertEquals(0, task.state);
        assertEquals("极速浏览器", task.name);
        assertEquals(apps.get(0).id, task.id);
        assertEquals("com.example.browser", task.packageName);
        assertEquals(apps.get(0).size, task.sizeText);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(apk.getCanonicalPath(), new File(install.getData().getPath()).getCanonicalPath());
        assertFalse(dialog.isShowing());
        // Removes the .apk so no later test finds it.
        apk.delete();
    }

    @Test
    public void skipButtonDismissesWithoutDownloads() throws Exception {
        RecommendDialog dialog = openDialog();
        dialog.findViewById(R.id.btn_recommand_dialog_jumb).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(asList(), downloadsSent());
    }

    /** Prefetches as the splash does, then opens the dialog as the menu's bundle item does. */
    private static RecommendDialog openDialog() throws Exception {
        Robolectric.buildService(RecommadServer.class).create().startCommand(0, 1);
        waitFor(() -> app().getUpdateResults() != null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendDialog dialog = new RecommendDialog(host);
        dialog.showRecommends(app().getUpdateResults());
        dialog.show();
        ListView list = dialog.listView;
        // Measured and laid out at 480 by 800, so the ListView creates child rows; getChildAt
        // needs them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return dialog;
    }

    /**
     * Puts a task with url, name and state into the app's map only; nothing is written to
     * DownloadDatabase.
     */
    private static DownloadTask record(AppInfo info, int state) {
        DownloadTask task = new DownloadTask();
        task.url = info.url;
        task.name = info.name;
        task.state = state;
        app().addDownloadTask(task);
        return task;
    }

    /** The urls of the type-6 intents sent to the download service. */
    private static List<String> downloadsSent() {
        // Draining also throws away the other started intents, so a later call sees only the ones
        // started after it.
        List<String> urls = new ArrayList<>();
        Intent sent;
        while ((sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.download.services.IDownloadService".equals(sent.getAction())) {
                assertEquals(6, sent.getIntExtra("type", -1));
                urls.add(sent.getStringExtra("url"));
            }
        }
        return urls;
    }

    private static CheckBox check(View row) {
        return (CheckBox) row.findViewById(R.id.app_check);
    }

    private static MyApplication app() {
        return MyApplication.getInstance();
    }

    /**
     * Each element must be an AppInfo, or the cast fails.
     */
    private static List<String> names(List<?> apps) {
        List<String> names = new ArrayList<>();
        for (Object app : apps) {
            names.add(((AppInfo) app).name);
        }
        return names;
    }
}
