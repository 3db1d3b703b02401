/*
 * Drives the category screens through Robolectric against a local market server started once per
 * class, checking what each screen opens, loads and shows. Each test starts a screen through its
 * static start method with the bare FragmentActivity host as Context. open() then pops that Intent
 * from the application's started-activity queue and builds the real activity from it, so the
 * screen reads exactly the extras its start method put in. Lists load off the main thread, so
 * tests poll adapter counts with waitFor before asserting order or visibility. scrollToEnd feeds
 * scroll events straight to a list's listener instead of laying out and flinging, and
 * clickMenuItem finds popup entries by their title text.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.download.DownloadTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Categories on the server stand-in: the grid, the category lists, the game and wallpaper
 * sub-categories, the download receivers and the title bar and menus of these screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {
    /**
     * Rebuilt before every test; it serves only as the Context that screens are started from and,
     * in the grid test, as the fragment's container.
     */
    private FragmentActivity host;

    @BeforeClass
    public static void startServer() {
        // Runs once before the class so every request in these tests finds the server listening;
        // other test classes call ensureStarted too.
        server.MarketServer.ensureStarted();
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void gridTilesOpenTheirCategory() {
        ClassifyFragment grid = new ClassifyFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commit();
        // A commit is asynchronous, so without executing the pending transaction the fragment has
        // no view yet and getView() returns null when the tiles are clicked.
        host.getSupportFragmentManager().executePendingTransactions();
        // tiles and titles are parallel arrays: position i is both the expected "index" extra and
        // the expected title, so reordering one without the other breaks the test.
        int[] tiles = { R.id.systemanager, R.id.musicplay, R.id.picture, R.id.net, R.id.social, R.id.life,
                R.id.map, R.id.reader, R.id.game, R.id.livewallpaper };
        String[] titles = { "系统管理", "媒体播放", "图形图像", "网络工具", "通讯管理", "生活工具", "地图导航",
                "阅读工具", "游戏", "动态壁纸" };
        for (int i = 0; i < tiles.length; i++) {
            grid.getView().findViewById(tiles[i]).performClick();
            Intent started = nextStarted();
            // Tiles 0 to 7 open the general list screen, while the game tile (8) and the live
            // wallpaper tile (9) open the game and wallpaper screen, which still receives the
            // absolute index, not 0 or 1.
            Class<?> screen = i < 8 ? ClassifyMainACtivity.class : ClassifyGameAndWallPaperActivity.class;
            assertEquals(screen.getName(), started.getComponent().getClassName());
            assertEquals(i, started.getIntExtra("index", -1));
            assertEquals(titles[i], started.getStringExtra("title"));
        }
    }

    @Test
    public void categoryListsShowItsServedApps() throws Exception {
        // Index 5 is the same index the grid's sixth tile sends, so this opens the screen that
        // tile would.
        ClassifyMainACtivity.start(host, 5, "生活工具");
        ClassifyMainACtivity screen = open(ClassifyMainACtivity.class);
        // The hot and new fragments load separately, so the test waits on both counts. loaded
        // compares with ==, so a list that held more than 3 apps would keep waiting until the wait
        // gives up.
        waitFor(() -> loaded(screen.hotFragment.listAdapter, 3) && loaded(screen.newFragment.listAdapter, 3));
        assertEquals("生活工具", screen.titleView.getText().toString());
        // Both tabs hold the same three apps in different orders, which shows that each fragment
        // bound its own reply rather than a shared list.
        assertEquals(asList("天气预报", "手电筒", "万年历"), names(screen.hotFragment.listAdapter));
        assertEquals(asList("天气预报", "万年历", "手电筒"), names(screen.newFragment.listAdapter));
        assertEquals(View.VISIBLE, screen.hotFragment.listView.getVisibility());
        assertEquals(View.GONE, screen.hotFragment.loadingLayout.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        ClassifyGameAndWallPaperActivity.start(host, 8, "游戏");
        ClassifyGameAndWallPaperActivity screen = open(ClassifyGameAndWallPaperActivity.class);
        // The first page holds 10 apps; after a scroll to the end of each list, 16 means a second
        // page of 6 was appended to each.
        waitFor(() -> loaded(screen.hotFragment.listAdapter, 10) && loaded(screen.newFragment.listAdapter, 10));
        scrollToEnd(screen.hotFragment.listView);
        scrollToEnd(screen.newFragment.listView);
        waitFor(() -> loaded(screen.hotFragment.listAdapter, 16) && loaded(screen.newFragment.listAdapter, 16));
        // The cache is keyed "game" for this category, and pageIndex reads 2 once the second page
        // has been appended.
        assertEquals(2, screen.hotFragment.dataCache.get("game").pageIndex);
        assertEquals(2, screen.newFragment.dataCache.get("game").pageIndex);
        // The last page is held: no further request.
        scrollToEnd(screen.hotFragment.listView);
        assertFalse(screen.hotFragment.loading);
    }

    @Test
    public void retryAfterAFailureReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is saved before it is cleared, so it can be restored before
        // the retry. With none active, both fragments show their failure layout on creation
        // instead of loading.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ClassifyMainACtivity.start(host, 4, "通讯管理");
        ClassifyMainACtivity screen = open(ClassifyMainACtivity.class);
        AppClassifyHot hot = screen.hotFragment;
        AppClassifyNew fresh = screen.newFragment;
        assertEquals(View.VISIBLE, hot.networkFailLayout.getVisibility());
        assertEquals(View.VISIBLE, fresh.networkFailLayout.getVisibility());
        // A drag on the failure screen reaches the empty list under it.
        scrollToEnd(hot.listView);
        scrollToEnd(fresh.listView);

        // The network is restored before the clicks; otherwise the retry would meet the same
        // missing connection and fail again.
        shadowOf(cm).setActiveNetworkInfo(connected);
        hot.retryButton.performClick();
        fresh.retryButton.performClick();
        // Checked straight after the click, before any reply, so this is the loading state that
        // the retry shows first.
        assertEquals(View.VISIBLE, hot.loadingLayout.getVisibility());
        // Advances the paused main looper's clock by 500 ms, so main-thread messages posted with a
        // delay of up to that long run before the test starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> loaded(hot.listAdapter, 3) && loaded(fresh.listAdapter, 3));
        assertEquals(View.GONE, hot.networkFailLayout.getVisibility());
        assertEquals(View.GONE, fresh.networkFailLayout.getVisibility());
        assertEquals(asList("聊天宝", "短信卫士", "通讯录助手"), names(hot.listAdapter));
    }

    @Test
    public void subCategoryTileOpensItsLists() throws Exception {
        ClassifyGameAndWallPaperActivity.start(host, 8, "游戏");
        ClassifyGameAndWallPaperActivity games = open(ClassifyGameAndWallPaperActivity.class);
        // On the game screen the sub-category grid is the wallPaperFragment. Its casual-game tile
        // sends its own index 3 and the parent category's index 8 as classify_index.
        games.wallPaperFragment.getView().findViewById(R.id.casual_game).performClick();
        Intent started = nextStarted();
        assertEquals(3, started.getIntExtra("index", -1));
        assertEquals(8, started.getIntExtra("classify_index", -1));
        // Built directly from the captured Intent: open() would pop the next Intent from the
        // queue, and this one has already been taken.
        SpecialClassifyActivity screen = Robolectric.buildActivity(SpecialClassifyActivity.class, started)
                .setup().get();
        waitFor(() -> loaded(screen.hotFragment.adapter, 2) && loaded(screen.newFragment.adapter, 2));
        assertEquals("休闲游戏", screen.titleView.getText().toString());
        assertEquals(asList("切水果乐园", "泡泡龙"), names(screen.hotFragment.adapter));
        assertEquals(asList("泡泡龙", "切水果乐园"), names(screen.newFragment.adapter));
        // The back button finishes the sub-category screen.
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadBroadcastRefreshesTheRowButton() throws Exception {
        ClassifyMainACtivity.start(host, 6, "地图导航");
        ClassifyMainACtivity screen = open(ClassifyMainACtivity.class);
        waitFor(() -> loaded(screen.hotFragment.listAdapter, 2) && loaded(screen.newFragment.listAdapter, 2));
        ListView hot = screen.hotFragment.listView;
        ListView fresh = screen.newFragment.listView;
        // A ListView creates its row views only once it is measured and laid out; without this,
        // getChildAt in rowState returns null.
        layout(hot);
        layout(fresh);
        // The task is stored under the first hot row's url with state 2 before the broadcast.
        // After the broadcast, that row shows "继续" in both tabs, while row 1, which has no task,
        // keeps "下载".
        DownloadTask task = new DownloadTask();
        task.url = screen.hotFragment.listAdapter.getAppInfo(0).url;
        task.state = 2;
        MyApplication.getInstance().getAppInfoMap().put(task.url, task);
        // A broadcast of type 0 for that url. The idle on the next line delivers it on the main
        // looper to the screen's receivers before the rows are read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.download.activities.Download")
                .putExtra("type", 0).putExtra("url", task.url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("继续", rowState(hot, 0));
        assertEquals("继续", rowState(fresh, 0));
        assertEquals("下载", rowState(hot, 1));
        // With the one task added to the application's map, the title bar's download count reads
        // 1.
        assertEquals("1", screen.downloadCountView.getText().toString());
    }

    @Test
    public void titleBarAndMenusOpenTheirScreens() {
        ClassifyMainACtivity.start(host, 0, "系统管理");
        ClassifyMainACtivity screen = open(ClassifyMainACtivity.class);
        // The more button opens the popup menu, and clickMenuItem then reads the most recent popup
        // window.
        screen.findViewById(R.id.more).performClick();
        clickMenuItem("设置");
        assertEquals(AppSettings.class.getName(), nextStarted().getComponent().getClassName());
        // Choosing a menu item also dismisses the popup.
        assertFalse(screen.popupMenu.isPopupShowing());
        // The MENU key opens the same popup as the more button.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        clickMenuItem("关于");
        assertEquals(AppAbout.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.manager).performClick();
        assertEquals(AppDownLoadManager.class.getName(), nextStarted().getComponent().getClassName());
        // The manager button starts the download manager and also finishes this screen.
        assertTrue(screen.isFinishing());

        // The second half covers the live wallpaper category, index 9, on the game and wallpaper
        // screen.
        ClassifyGameAndWallPaperActivity.start(host, 9, "动态壁纸");
        ClassifyGameAndWallPaperActivity games = open(ClassifyGameAndWallPaperActivity.class);
        games.findViewById(R.id.serach).performClick();
        assertEquals(AppSearch.class.getName(), nextStarted().getComponent().getClassName());
        games.findViewById(R.id.more).performClick();
        clickMenuItem("我的应用");
        assertEquals(AppManageActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The other_theme tile starts SpecialClassifyActivity, which open() then builds from the
        // queued Intent.
        games.wallPaperFragment.getView().findViewById(R.id.other_theme).performClick();
        SpecialClassifyActivity special = open(SpecialClassifyActivity.class);
        special.findViewById(R.id.more).performClick();
        clickMenuItem("关于");
        assertEquals(AppAbout.class.getName(), nextStarted().getComponent().getClassName());
        special.findViewById(R.id.more).performClick();
        clickMenuItem("退出");
        // Exit finishes not only the screen whose menu was used but also the game screen built
        // earlier.
        assertTrue(special.isFinishing());
        assertTrue(games.isFinishing());
    }

    /** Starts the screen the last startActivity asked for. */
    private static <T extends Activity> T open(Class<T> screen) {
        // nextStarted removes the Intent from the queue, so each started Intent can be opened
        // once. Checking the class first means a wrong screen fails here, not later with a
        // ClassCastException.
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        // Runs main-thread work posted during setup, so the screen has handled its first messages
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextStarted() {
        // Robolectric records each startActivity on the application's shadow in order; this
        // removes and returns the oldest one, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean loaded(AppListAdapter adapter, int count) {
        return adapter.getCount() == count;
    }

    /**
     * Collects AppInfo.name in adapter order, so tests can assert both which apps are served and
     * in what order.
     */
    static List<String> names(AppListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getAppInfo(i).name);
        }
        return names;
    }

    /** What a fling to the bottom reports: the last rows and the footer in view, then idle. */
    static void scrollToEnd(ListView list) {
        // The listener the fragment registered on the list, read from Robolectric's shadow.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int total = list.getAdapter().getCount();
        // At most 6 rows are reported as visible and the window ends at the last row. With 10
        // rows, onScroll gets first 4, visible 6, total 10; with 3 rows it gets first 0, visible
        // 3, total 3.
        int visible = Math.min(total, 6);
        listener.onScroll(list, total - visible, visible, total);
        // The idle state follows the scroll report, as it does at the end of a real fling.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void layout(ListView list) {
        // Exact 480 by 800 pixel specs give the list a fixed size, so it creates rows for the
        // first items.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static String rowState(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.download_state_text)).getText().toString();
    }

    private static void clickMenuItem(String title) {
        // Menu rows sit inside the tracks container of the most recently shown popup window.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tracks);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        // Fails the test with the missing title instead of silently clicking nothing.
        throw new AssertionError("no menu item " + title);
    }
}
