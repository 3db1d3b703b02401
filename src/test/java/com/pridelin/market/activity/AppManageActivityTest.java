/*
 * Robolectric tests for the My apps screen, AppManageActivity, whose static helpers AppIgnoreTest
 * also uses. installCatalogApps registers three packages and storage sizes in Robolectric's
 * shadows. The update list then holds exactly the two apps whose installed versionCode is below
 * the catalog's, and the installed list can be sorted by letter, install time or apk size. The
 * helpers lay out list views so that their rows exist, read row text, click popup menu items by
 * title, and pop started service intents while checking their type and url extras. Tests click,
 * then poll with waitFor, because the lists load asynchronously.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.download.services.DownloadService;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * My apps on the server stand-in: the three tabs and the more popup, the update list with its row
 * button, ignore and update all, the installed apps with their sorts, and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManageActivityTest {
    /**
     * Milliseconds in a day; as a long it keeps daysAgo * DAY from overflowing int, since 40 days
     * is 3,456,000,000 ms, above Integer.MAX_VALUE.
     */
    static final long DAY = 86400000L;
    MyApplication app;
    AppManageActivity screen;

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    /** A user app whose apk has versionCode * 100 bytes and which was installed daysAgo days ago. */
    static void install(String pkg, int versionCode, String label, int daysAgo) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = versionCode;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        // A temp file of versionCode * 100 zero bytes sets the apk size that the size sort uses:
        // cleaner 1000, battery 700, browser 4000 bytes.
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[versionCode * 100]);
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
        pi.firstInstallTime = System.currentTimeMillis() - daysAgo * DAY;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** Installs three catalog apps, two of them older than the catalog's, as MarketService finds them. */
    static void installCatalogApps() throws Exception {
        // External storage with 100000 blocks and 40000 free reads as 60% used; the data directory
        // with 1000 blocks and 250 free reads as 75% used, as the installed-apps test checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 40000, 40000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        install("com.example.cleaner", 10, "手机清理大师", 10);   // catalog: 12
        install("com.example.battery", 7, "省电管家", 0);         // catalog: 7
        install("com.example.browser", 40, "极速浏览器", 40);     // catalog: 45
        // Called after the three installs so that it runs over all of them.
        MyApplication.getInstance().getInstalledApps();
    }

    /**
     * ListView creates child views only in a layout pass; the fixed exact size of 480 x 1600 gives
     * room for the few rows the tests inspect.
     */
    static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent nextService(int type, String url) {
        // Takes the oldest service start not yet taken; if none is left, the intent is null and
        // getIntExtra throws NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(url, intent.getStringExtra("url"));
        return intent;
    }

    static void clickMenuItem(String title) {
        // Searches the children of the latest popup's R.id.tracks by title text, so a menu must be
        // opened first; an unknown title throws AssertionError.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(text(items.getChildAt(i), R.id.title))) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Opens My apps and waits for the update list, laid out. */
    static AppManageActivity openUpdates() throws InterruptedException {
        AppManageActivity screen = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        waitFor(() -> screen.appUpdateFragment.loadingLayout.getVisibility() == View.GONE);
        layout(screen.appUpdateFragment.listView);
        return screen;
    }

    /** The row of the update list that shows the app named name. */
    View updateRow(String name) {
        ListView list = screen.appUpdateFragment.listView;
        // Searches only laid-out children, so the caller must run layout again after the list
        // changes.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.app_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    AppInfo updateItem(String name) {
        for (AppInfo info : app.getUpdateList()) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        throw new AssertionError("no update " + name);
    }

    List<String> updateNames() {
        List<String> names = new ArrayList<>();
        for (Object info : screen.appUpdateFragment.filteredList) {
            names.add(((AppInfo) info).name);
        }
        // Sorted so that the check doesn't depend on list order; natural String order puts 手
        // (U+624B) before 极 (U+6781).
        names.sort(null);
        return names;
    }

    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        installCatalogApps();
    }

    @Test
    public void myAppsHasThreeTabsAndItsMorePopupUpdatesAll() throws Exception {
        screen = openUpdates();
        assertEquals(3, screen.pagerAdapter.getCount());
        assertEquals(asList("应用更新", "应用管理", "我的收藏"), asList(screen.pagerAdapter.getPageTitle(0),
                screen.pagerAdapter.getPageTitle(1), screen.pagerAdapter.getPageTitle(2)));
        // Page 1 shows the manage layout and hides the update layout; page 0 brings the update
        // layout back.
        screen.viewPager.setCurrentItem(1);
        assertEquals(View.VISIBLE, screen.appManageLayout.getVisibility());
        assertEquals(View.GONE, screen.appUpdateLayout.getVisibility());
        screen.viewPager.setCurrentItem(0);
        assertEquals(View.VISIBLE, screen.appUpdateLayout.getVisibility());

        screen.findViewById(R.id.more).performClick();
        clickMenuItem("查看忽略");
        assertEquals(AppIgnore.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.more).performClick();
        clickMenuItem("全部更新");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确实要更新全部应用吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming posts work to the main looper, and idle runs that work before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Drains every started service: each must be a start (type 6), and there must be two, one
        // per update-list entry, each with a task in state 0.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(6, i.getIntExtra("type", -1));
            started.add(i.getStringExtra("url"));
        }
        assertEquals(2, started.size());
        for (AppInfo info : app.getUpdateList()) {
            assertTrue(started.contains(info.url));
            assertEquals(0, app.getAppInfoMap().get(info.url).state);
        }
    }

    @Test
    public void updatesListTheInstalledAppsTheServerHasNewerAndTheRowButtonDownloadsAndInstalls() throws Exception {
        screen = openUpdates();
        // Cleaner (10 < 12) and browser (40 < 45) are listed; battery (7 = 7) is not.
        assertEquals(asList("手机清理大师", "极速浏览器"), updateNames());
        assertEquals("可更新到V2.3.1", text(updateRow("手机清理大师"), R.id.app_version));
        assertEquals("无新版本特性", text(updateRow("手机清理大师"), R.id.update_content_short));
        assertEquals("更新", text(updateRow("手机清理大师"), R.id.update_state_text));

        // Start, pause (type 3, "继续") and resume (type 5).
        AppInfo browser = updateItem("极速浏览器");
        // Three clicks on one row: start (type 6, state 0, apk path stored), pause (type 3, state
        // 2, 继续), resume (type 5, state 0).
        updateRow("极速浏览器").findViewById(R.id.update_button).performClick();
        nextService(6, browser.url);
        DownloadTask task = app.getAppInfoMap().get(browser.url);
        assertEquals(0, task.state);
        assertTrue(new DownloadDatabase(app).isApkPathExist(browser.url));
        updateRow("极速浏览器").findViewById(R.id.update_button).performClick();
        nextService(3, browser.url);
        assertEquals(2, task.state);
        assertEquals("继续", text(updateRow("极速浏览器"), R.id.update_state_text));
        updateRow("极速浏览器").findViewById(R.id.update_button).performClick();
        nextService(5, browser.url);
        assertEquals(0, task.state);

        // The service fetches the apk; the finished row installs it.
        AppInfo cleaner = updateItem("手机清理大师");
        updateRow("手机清理大师").findViewById(R.id.update_button).performClick();
        // Runs DownloadService with the started intent so that the apk is actually fetched;
        // waitFor then polls until the task reaches state 1 and the row label turns to 安装.
        Robolectric.buildService(DownloadService.class, nextService(6, cleaner.url)).create().startCommand(0, 1);
        DownloadTask done = app.getAppInfoMap().get(cleaner.url);
        waitFor(() -> done.state == 1 && "安装".equals(text(updateRow("手机清理大师"), R.id.update_state_text)));
        updateRow("手机清理大师").findViewById(R.id.update_button).performClick();
        // The install is started for a result, with the file uri of the apk named after the app in
        // AppHelper.appDirPath.
        Intent install = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(new File(AppHelper.appDirPath + "手机清理大师.apk")), install.getData());

        // With the apk gone the row drops its task; update all then starts the download again.
        new File(AppHelper.appDirPath + "手机清理大师.apk").delete();
        // With the apk deleted, this click removes the app's entry from getAppInfoMap instead of
        // installing.
        updateRow("手机清理大师").findViewById(R.id.update_button).performClick();
        assertNull(app.getAppInfoMap().get(cleaner.url));
        screen.findViewById(R.id.more).performClick();
        clickMenuItem("全部更新");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first queued service is checked: update all starts cleaner again.
        nextService(6, cleaner.url);
    }

    @Test
    public void ignoreMovesARowToTheIgnoredListAndRecountsTheNotification() throws Exception {
        screen = openUpdates();
        AppInfo cleaner = updateItem("手机清理大师");
        // Ignoring moves the app to the database's ignored list and retitles the update
        // notification with the remaining count, 2 - 1 = 1.
        updateRow("手机清理大师").findViewById(R.id.ignore).performClick();
        assertEquals(asList("极速浏览器"), updateNames());
        assertEquals(1, app.getUpdateList().size());
        ArrayList<AppInfo> ignored = new DownloadDatabase(app).getIgnoredApps();
        assertEquals(1, ignored.size());
        assertEquals(cleaner.id, ignored.get(0).id);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(nm).getNotification(35333533);
        assertEquals("1个应用可更新", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AppManageActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        // Lays the list out again because removing a row changed its children.
        layout(screen.appUpdateFragment.listView);
        updateRow("极速浏览器").findViewById(R.id.ignore).performClick();
        // With both apps ignored, the empty view shows and the notification is cancelled.
        assertEquals(View.VISIBLE, screen.appUpdateFragment.emptyView.getVisibility());
        assertEquals("暂无可升级应用", screen.appUpdateFragment.emptyView.getText().toString());
        assertNull(shadowOf(nm).getNotification(35333533));

        // A new fetch from the server leaves the ignored apps out.
        screen = openUpdates();
        assertEquals(0, screen.appUpdateFragment.adapter.getCount());
        assertEquals("暂无可升级应用", screen.appUpdateFragment.emptyView.getText().toString());
    }

    @Test
    public void withoutNetworkTheUpdateListOffersARetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network at setup, the update fragment shows its fail layout instead of
        // loading.
        screen = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        AppUpdate update = screen.appUpdateFragment;
        assertEquals(View.VISIBLE, update.failLayout.getVisibility());
        assertEquals(View.GONE, update.loadingLayout.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        update.retryButton.performClick();
        // Idling 500 ms of main-looper time runs delayed work that the retry posts; the list then
        // fills with the two updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, update.failLayout.getVisibility());
        waitFor(() -> update.adapter.getCount() == 2);
    }

    @Test
    public void installedAppsFollowTheSavedSortAndPackageChanges() throws Exception {
        ActivityController<AppManageActivity> controller = Robolectric.buildActivity(AppManageActivity.class).setup();
        screen = controller.get();
        screen.viewPager.setCurrentItem(1);
        // Page 1's fragment and its list both appear asynchronously, and the wait covers both.
        waitFor(() -> screen.appManageFragment != null && screen.appManageFragment.adapter.getCount() > 0);
        AppManage manage = screen.appManageFragment;
        // 75 and 60 follow from the StatFs stats set in installCatalogApps.
        assertEquals(75, manage.phoneProgress.getProgress());
        assertEquals("已用75%", manage.phonePercentText.getText().toString());
        assertEquals(60, manage.sdProgress.getProgress());
        assertEquals("已用60%", manage.sdPercentText.getText().toString());
        // By letter (pinyin): 极 J before 省 and 手 S.
        List<String> byLetter = rows(manage);
        assertEquals("J:极速浏览器", byLetter.get(0));
        // 省 and 手 share the letter S; whichever comes first carries the S header and the other
        // carries none, so either order passes.
        assertTrue(byLetter.containsAll(asList("S:省电管家", ":手机清理大师"))
                || byLetter.containsAll(asList("S:手机清理大师", ":省电管家")));

        screen.findViewById(R.id.app_manage_layout).performClick();
        clickMenuItem("按时间排序");
        // Choosing a sort saves its index: 0 for letter and 1 for time, as the assertions here
        // show.
        assertEquals(1, AppHelper.getSortIndex(screen));
        assertEquals("按时间排序", screen.sortTitle.getText().toString());
        waitFor(() -> manage.memoryType == 1 && rows(manage).get(0).equals("今天:省电管家"));
        // Battery, installed 0 days ago, is under 今天; cleaner, 10 days ago, opens 早些时候; browser,
        // 40 days ago, shares that group with no header.
        assertEquals(asList("今天:省电管家", "早些时候:手机清理大师", ":极速浏览器"), rows(manage));

        screen.findViewById(R.id.app_manage_layout).performClick();
        clickMenuItem("按大小排序");
        // The market's own package (its apk is the largest) opens the single group.
        waitFor(() -> manage.memoryType == 2 && rows(manage).get(1).equals(":手机清理大师"));
        // By apk bytes: browser 4000, cleaner 1000, battery 700; the market's row carries the 从大到小
        // header, and rows filters that row out, so all three show no header.
        assertEquals(asList(":极速浏览器", ":手机清理大师", ":省电管家"), rows(manage));
        assertEquals("从大到小", text(manage.listView.getChildAt(0), R.id.item_catalog));

        // getView with a null convertView builds the battery row directly, whether or not it is on
        // screen.
        View row = manage.adapter.getView(manage.indexOfPackage("com.example.battery"), null, manage.listView);
        row.findViewById(R.id.uninstall_button).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.battery", uninstall.getDataString());
        // Back from the system's uninstall screen, the letter sort can be chosen again.
        controller.pause().resume();
        screen.findViewById(R.id.app_manage_layout).performClick();
        clickMenuItem("按字母排序");
        assertEquals(0, AppHelper.getSortIndex(screen));
        waitFor(() -> manage.memoryType == 0 && rows(manage).get(0).equals("J:极速浏览器"));

        install("com.example.weather", 14, "天气预报", 0);
        // Weather adds a fourth row, under T.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.weather");
        waitFor(() -> rows(manage).size() == 4);
        assertTrue(rows(manage).contains("T:天气预报"));

        // Removing battery from the package manager and broadcasting drops the list to 3 rows.
        shadowOf(app.getPackageManager()).deletePackage("com.example.battery");
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.battery");
        waitFor(() -> rows(manage).size() == 3);
        assertTrue(!rows(manage).contains(":省电管家"));
        // Back on the screen after that, a new install is listed again.
        controller.pause().resume();
        // A different package with the same label counts again, because rows matches by name.
        install("com.example.battery.lite", 7, "省电管家", 0);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.battery.lite");
        waitFor(() -> rows(manage).size() == 4);
    }

    /**
     * Sends a package broadcast as the system does: to the manifest's PackageReceiver (which
     * Robolectric registers without its data scheme, so it is called here) and to the screens.
     */
    static void sendPackageBroadcast(String action, String pkg) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // Calls the manifest receiver directly; sendBroadcast then reaches the receivers that the
        // screens registered.
        new PackageReceiver().onReceive(context, intent);
        context.sendBroadcast(intent);
    }

    /** "header:name" of each catalog app's row in the laid-out sticky list; "" where no header opens the row. */
    static List<String> rows(AppManage manage) {
        layout(manage.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < manage.listView.getChildCount(); i++) {
            View row = manage.listView.getChildAt(i);
            TextView header = (TextView) row.findViewById(R.id.item_catalog);
            String name = text(row, R.id.app_name);
            // The empty check matters because every string contains "", so rows with an empty name
            // would pass without it; other names, such as the market's own, are dropped.
            if (!name.isEmpty() && "手机清理大师 省电管家 极速浏览器 天气预报".contains(name)) {
                // A row without an item_catalog view reads as an empty header.
                rows.add((header != null ? header.getText() : "") + ":" + name);
            }
        }
        return rows;
    }

    @Test
    public void favouritesListTheAppsFavouritedOnDetailPages() throws Exception {
        screen = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        screen.viewPager.setCurrentItem(2);
        // Before anything is favourited, the favourites empty view shows.
        waitFor(() -> screen.extraFragment != null && screen.extraFragment.emptyView.getVisibility() == View.VISIBLE);

        // Fetches the hot list, takes its second app and favourites it on its detail page.
        ArrayList<AppInfo> hot = AppHelper.fetchAppList(app, "http://setup.appmarket.example/appdownload/hotapp/1.json");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(app, AppDetailActivity.class).putExtra("detail_info", hot.get(1))).setup().get();
        detail.findViewById(R.id.favorite_layout).performClick();

        // A new activity reloads the favourites, which now hold exactly that one app.
        screen = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        screen.viewPager.setCurrentItem(2);
        FavoriteFragment favourites = screen.extraFragment;
        waitFor(() -> favourites.favoriteAdapter.getCount() == 1);
        assertEquals(View.GONE, favourites.emptyView.getVisibility());
        View row = favourites.favoriteAdapter.getView(0, null, favourites.favoriteList);
        assertEquals(hot.get(1).name, text(row, R.id.app_name));
    }
}
