/*
 * Drives the download manager screen under Robolectric, using records that record() writes both to
 * the download database and to the app's task map, with apk or .tmp files created under
 * AppHelper.appDirPath. open() builds the screen, waits for its loadTask and drains the main
 * looper; row() and header() find a task's row by its url tag and read the header in the row's
 * wrapper. Tests act by clicks, long-presses through choose() or press(), and download broadcasts.
 * They then check the next service intent with service(), the stored records, toasts and started
 * activities. setUp empties the apk directory before every test.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.ShadowOldTargetContextImpl;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;
import com.pridelin.market.model.AppInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * J20: the download manager on the server stand-in's apps: its list under the two headers, the row
 * buttons, the long-press dialogs, the download broadcasts and the title popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOldTargetContextImpl.class)
public class AppDownLoadManagerTest {
    MyApplication app;
    AppDownLoadManager manager;

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = MyApplication.getInstance();
        File dir = new File(AppHelper.appDirPath);   // fixed once per JVM: clear what earlier tests left
        // mkdirs runs first so that listFiles returns an array even on the first run.
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    @Test
    public void managerButtonListsTheDownloadsUnderTheirHeaders() throws Exception {
        // Five records: 1004 is finished but has no apk, so four are listed, 1001 and 1002 under
        // the first header and 1003 and 1005 under the second.
        DownloadTask cleaner = record("1001", "手机清理大师", "com.example.cleaner", 0);
        record("1002", "省电管家", "com.example.battery", 2);
        DownloadTask files = record("1003", "文件管家", "com.example.filemanager", 1);
        file(files, ".apk");
        record("1004", "悦听音乐", "com.example.musicplayer", 1);   // its apk is gone: not listed
        DownloadTask update = record("1005", "全能视频播放器", "com.example.videoplayer", 7);
        // The update's apk is copied from the bytes its url serves, so the file on storage carries
        // a real package.
        Files.copy(new URL(update.url).openStream(), Paths.get(AppHelper.appDirPath + update.name + ".apk"));

        Activity host = Robolectric.setupActivity(Activity.class);
        AppDownLoadManager.start2(host);
        Intent start = shadowOf(host).getNextStartedActivity();
        // assertEquals on getFlags requires FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, start.getFlags());
        open(start);

        assertEquals("4", text(manager, R.id.app_count));
        assertEquals("下载中(2)", header(cleaner));
        assertEquals("已下载(2)", header(files));
        assertEquals(1, update.state);   // an update whose apk is on storage, as new as it asks, is done
        assertEquals(2, headers());
        assertEquals("手机清理大师", text(row(cleaner), R.id.download_item_name));
        // 300 of 1000 bytes gives 30%.
        assertEquals("30%", text(row(cleaner), R.id.downloading_txtProgress));
        assertEquals("文件管家", text(row(files), R.id.app_name));
        assertEquals(View.GONE, row(files).findViewById(R.id.downloaded_totalContainer).getVisibility());

        // The download notifications open the same screen.
        AppHelper.showProgressNotify(app, 2, "2");
        // The progress notification's content intent is expected to target this same manager
        // screen.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(35331111);
        assertEquals(AppDownLoadManager.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rowButtonsPauseAndResume() throws Exception {
        DownloadTask cleaner = record("1001", "手机清理大师", "com.example.cleaner", 0);
        DownloadTask battery = record("1002", "省电管家", "com.example.battery", 7);
        file(battery, ".tmp");
        open(null);

        // The row button pauses with type 3, and the stored record then shows state 2 with its 300
        // bytes kept; a second tap resumes with type 5 and state 0.
        row(cleaner).findViewById(R.id.download_item_btn).performClick();
        service(3, cleaner);
        assertEquals(2, cleaner.state);
        assertEquals(300, stored(cleaner).downloadedSize);
        assertEquals(2, stored(cleaner).state);
        row(cleaner).findViewById(R.id.download_item_btn).performClick();
        service(5, cleaner);
        assertEquals(0, cleaner.state);

        // Tapping the row does the same; an update waiting for its .tmp is stored paused first.
        row(battery).findViewById(R.id.downloaded_totalContainer).performClick();
        service(5, battery);
        assertEquals(0, battery.state);
        // The second tap pauses the update with type 3 and stores it in state 2.
        row(battery).findViewById(R.id.downloaded_totalContainer).performClick();
        service(3, battery);
        assertEquals(2, stored(battery).state);

        // A download of the in-app engine (DownloadTask2) is held and woken there, not in the service.
        cleaner.viewState = 100;
        app.getListeners().put(cleaner.url, new DownloadTask2(manager, cleaner));
        row(cleaner).findViewById(R.id.download_item_btn).performClick();
        row(cleaner).findViewById(R.id.download_item_btn).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, cleaner.state);
    }

    @Test
    public void installButtonChecksTheServicesDownloads() throws Exception {
        DownloadTask files = record("1003", "文件管家", "com.example.filemanager", 1);
        File apk = file(files, ".apk");
        open(null);
        // Task versionCode is 5: no installed package or installed 4 starts the installer,
        // installed 5 or 6 toasts, and a size text of "0 B" toasts as damaged.
        View install = row(files).findViewById(R.id.donwload_button);

        install.performClick();   // not the service's: installed straight away
        assertEquals(android.net.Uri.fromFile(apk), shadowOf(manager).getNextStartedActivityForResult().intent.getData());

        files.statusCode = 101;
        install.performClick();   // not installed
        assertEquals(android.net.Uri.fromFile(apk), shadowOf(manager).getNextStartedActivityForResult().intent.getData());
        installed("com.example.filemanager", 4);
        install.performClick();   // an upgrade
        assertEquals(android.net.Uri.fromFile(apk), shadowOf(manager).getNextStartedActivityForResult().intent.getData());
        installed("com.example.filemanager", 5);
        install.performClick();
        assertEquals("已安装过了", ShadowToast.getTextOfLatestToast());
        installed("com.example.filemanager", 6);
        install.performClick();
        assertEquals("已安装新版本", ShadowToast.getTextOfLatestToast());
        files.sizeText = "0 B";
        install.performClick();
        assertEquals("安装文件已破损", ShadowToast.getTextOfLatestToast());
        // The three toast cases must have started no installer; the earlier installer intents were
        // already popped.
        assertNull(shadowOf(manager).getNextStartedActivityForResult());

        // A tap with the apk deleted drops the task from the map and its path from the database.
        apk.delete();
        install.performClick();
        assertEquals("安装文件已丢失,请重新下载!", ShadowToast.getTextOfLatestToast());
        assertNull(app.getAppInfoMap().get(files.url));
        assertFalse(new DownloadDatabase(app).isApkPathExist(files.url));
    }

    @Test
    public void finishedRowOpensItsDetailPage() throws Exception {
        DownloadTask files = record("1003", "文件管家", "com.example.filemanager", 1);
        file(files, ".apk");
        open(null);
        // A finished software row opens AppDetailActivity with the row's AppInfo; with type
        // "theme" it opens AppDetailTheme instead.
        row(files).findViewById(R.id.item_button).performClick();
        Intent detail = shadowOf(manager).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        AppInfo info = (AppInfo) detail.getSerializableExtra("detail_info");
        assertEquals("1003", info.id);
        assertEquals("com.example.filemanager", info.packageName);

        files.type = "theme";
        row(files).findViewById(R.id.item_button).performClick();
        assertEquals(AppDetailTheme.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnADownloadCancelsItOrOpensItsDetail() throws Exception {
        DownloadTask cleaner = record("1001", "手机清理大师", "com.example.cleaner", 0);
        File tmp = file(cleaner, ".tmp");
        DownloadTask battery = record("1002", "省电管家", "com.example.battery", 2);
        file(record("1003", "文件管家", "com.example.filemanager", 1), ".apk");
        file(record("1004", "悦听音乐", "com.example.musicplayer", 1), ".apk");
        open(null);

        // A long-press on an unfinished row is expected to open DialogActivity with request code
        // 102, and picking the info option starts the detail page.
        choose(row(cleaner).findViewById(R.id.downloaded_totalContainer), 102, DialogActivity.class, R.id.chat_app_info);
        Intent detail = shadowOf(manager).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row carries a version but no rating: the page shows the row's version.
        TextView version = (TextView) Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get().findViewById(R.id.app_version);
        assertEquals("V2.1", version.getText().toString());

        // The cancel option sends type 4; the .tmp file and the stored path go asynchronously,
        // hence the wait, and the count falls from 4 to 3.
        choose(row(cleaner).findViewById(R.id.downloaded_totalContainer), 102, DialogActivity.class, R.id.cancel_load);
        service(4, cleaner);
        waitFor(() -> !tmp.exists() && !new DownloadDatabase(app).isApkPathExist(cleaner.url));
        assertNull(app.getAppInfoMap().get(cleaner.url));
        assertEquals("3", text(manager, R.id.app_count));

        // A download that finished while the dialog was open: its apk is deleted, and only its row goes.
        View batteryRow = row(battery).findViewById(R.id.downloaded_totalContainer);
        // The state changes and the apk appears after the row view is taken, so the cancel result
        // meets a finished task and leaves two rows.
        battery.state = 1;
        File apk = file(battery, ".apk");
        choose(batteryRow, 102, DialogActivity.class, R.id.cancel_load);
        waitFor(() -> !new DownloadDatabase(app).isApkPathExist(battery.url));
        assertFalse(apk.exists());
        assertEquals(2, manager.adapter.getCount());
        assertEquals("2", text(manager, R.id.app_count));
    }

    @Test
    public void longPressOnAFinishedRowDeletesItOrOpensItsDetail() throws Exception {
        DownloadTask files = record("1003", "文件管家", "com.example.filemanager", 1);
        File apk = file(files, ".apk");
        file(record("1004", "悦听音乐", "com.example.musicplayer", 1), ".apk");
        open(null);

        // A finished row's long-press opens AppCompleteDialog with request code 103.
        choose(row(files).findViewById(R.id.item_button), 103, AppCompleteDialog.class, R.id.chat_app_info);
        assertEquals(AppDetailActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        // The delete option sends type 28; the apk is removed asynchronously, and only 1004 is
        // left.
        choose(row(files).findViewById(R.id.item_button), 103, AppCompleteDialog.class, R.id.cancel_load);
        service(28, files);
        waitFor(() -> !apk.exists());
        assertFalse(new DownloadDatabase(app).isApkPathExist(files.url));
        assertNull(app.getAppInfoMap().get(files.url));
        assertEquals(1, manager.adapter.getCount());
        assertEquals("1", text(manager, R.id.app_count));
    }

    @Test
    public void longPressOnARowOpensOnlyItsDialog() throws Exception {
        DownloadTask battery = record("1002", "省电管家", "com.example.battery", 2);
        DownloadTask files = record("1003", "文件管家", "com.example.filemanager", 1);
        file(files, ".apk");
        open(null);

        // Unlike performLongClick, press() sends real down and up events, so this checks that the
        // release after a long-press fires no click.
        press(row(battery).findViewById(R.id.downloaded_totalContainer));
        assertEquals(DialogActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());   // the release doesn't resume it
        assertEquals(2, battery.state);

        press(row(files).findViewById(R.id.item_button));
        assertEquals(AppCompleteDialog.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(manager).getNextStartedActivity());   // nor opens the detail page
    }

    @Test
    public void downloadBroadcastsUpdateTheRows() throws Exception {
        DownloadTask cleaner = record("1001", "手机清理大师", "com.example.cleaner", 0);
        DownloadTask battery = record("1002", "省电管家", "com.example.battery", 0);
        DownloadTask files = record("1003", "文件管家", "com.example.filemanager", 0);
        open(null);

        // 600 of 1000 bytes gives 60%.
        cleaner.downloadedSize = 600;
        broadcast(0, cleaner);
        assertEquals("60%", text(row(cleaner), R.id.downloading_txtProgress));

        // Finished: the row moves under 已下载 and the installer opens, unless the service ran it.
        cleaner.state = 1;
        File apk = file(cleaner, ".apk");
        broadcast(1, cleaner);
        assertEquals("已下载(1)", header(cleaner));
        assertEquals(android.net.Uri.fromFile(apk), shadowOf(manager).getNextStartedActivityForResult().intent.getData());
        // A finished task with status code 101 and an apk starts no installer.
        battery.state = 1;
        battery.statusCode = 101;
        file(battery, ".apk");
        broadcast(1, battery);
        assertNull(shadowOf(manager).getNextStartedActivityForResult());
        // A finished task without an apk toasts and is dropped from both the map and the database.
        files.state = 1;
        broadcast(1, files);
        assertEquals("安装文件已丢失,请重新下载!", ShadowToast.getTextOfLatestToast());
        assertNull(app.getAppInfoMap().get(files.url));
        assertFalse(new DownloadDatabase(app).isApkPathExist(files.url));

        // The service reports more downloads than shown: the list is loaded again.
        DownloadTask music = record("1004", "悦听音乐", "com.example.musicplayer", 0);
        // The type-6 broadcast carries its count as the "downcout" extra.
        app.sendBroadcast(new Intent("com.download.activities.Download").putExtra("type", 6).putExtra("downcout", 2));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the reload, then drains again so its result reaches the views: 1004 is the
        // only unfinished row, and the count is 3 with the two finished rows.
        waitFor(() -> manager.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载中(1)", header(music));
        assertEquals("3", text(manager, R.id.app_count));
    }

    @Test
    public void emptyListSaysSo() throws Exception {
        // No records and an empty apk directory leave nothing to list.
        open(null);
        assertEquals(View.VISIBLE, manager.suggestNullView.getVisibility());
        assertEquals("还没有下载记录", text(manager, R.id.suggest_null));
        assertEquals(View.GONE, manager.downList.getVisibility());
        assertEquals("0", text(manager, R.id.app_count));
    }

    @Test
    public void titlePopupSwitchesScreensAndBackLeaves() throws Exception {
        open(null);
        assertEquals("下载管理", text(manager, R.id.manager_type));
        // Popup item 0 closes the popup and starts nothing; item 1 starts AppPackageManage with
        // exactly FLAG_ACTIVITY_CLEAR_TOP.
        manager.findViewById(R.id.app_manage_type_layout).performClick();
        popupItem(0).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(manager).getNextStartedActivity());

        manager.findViewById(R.id.app_manage_type_layout).performClick();
        popupItem(1).performClick();
        Intent packages = shadowOf(manager).getNextStartedActivity();
        assertEquals(AppPackageManage.class.getName(), packages.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, packages.getFlags());

        // Both the back layout and a back key-down are expected to finish the screen; a new screen
        // is opened for the key test.
        manager.findViewById(R.id.back_layout).performClick();
        assertTrue(manager.isFinishing());
        open(null);
        manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(manager.isFinishing());
    }

    /** Long-presses the view, picks the option in the dialog it opens and hands the result back. */
    void choose(View view, int request, Class<? extends Activity> dialogClass, int option) {
        // The popped for-result intent must carry the expected request code and dialog class
        // before the dialog is built from it.
        view.performLongClick();
        ShadowActivity.IntentForResult ask = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(request, ask.requestCode);
        assertEquals(dialogClass.getName(), ask.intent.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(dialogClass, ask.intent).setup().get();
        dialog.findViewById(option).performClick();
        assertTrue(dialog.isFinishing());
        // The chosen option must finish the dialog; its result intent goes back to the manager
        // with RESULT_OK, and the looper is drained so the handling posted from there runs.
        shadowOf(manager).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the view as a finger does, past the long-press timeout, and releases it. */
    static void press(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling 200 ms past the long-press timeout lets the long-press fire while the finger is
        // down; the up event keeps the same down time, so both events belong to one gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(int type, DownloadTask task) {
        app.sendBroadcast(new Intent("com.download.activities.Download").putExtra("type", type).putExtra("url", task.url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View popupItem(int index) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((ViewGroup) popup.findViewById(R.id.tracks)).getChildAt(index);
    }

    /** Opens the manager (from intent, or as the launcher does) and waits for its list. */
    void open(Intent intent) throws Exception {
        manager = Robolectric.buildActivity(AppDownLoadManager.class, intent).setup().get();
        // loadTask runs off the main thread; the idle after it applies the result posted back to
        // the main looper.
        waitFor(() -> manager.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A download record in the database and the app's map, 300 of 1000 bytes done. */
    DownloadTask record(String id, String name, String pkg, int state) {
        DownloadTask task = new DownloadTask();
        task.id = id;
        task.name = name;
        task.packageName = pkg;
        task.type = "software";
        task.state = state;
        // The url is built from the package, so each record's url is distinct and serves as its
        // row tag.
        task.url = "http://dl.host.example/apk/" + pkg + ".apk";
        task.iconUrl = "http://5.iconhost.example/ico/software/" + id + ".png";
        task.versionCode = 5;
        task.versionName = "2.1";
        task.sizeText = "1.2 MB";
        task.totalSize = 1000;
        task.downloadedSize = 300;
        Map<Integer, Long> progress = new HashMap<Integer, Long>();
        // Progress for thread 0 is 300 bytes, matching downloadedSize; the record is stored with
        // the given state and then added to the map, so the screen and the database agree.
        progress.put(0, 300L);
        new DownloadDatabase(app).saveThreadDownload(task, progress, state);
        app.addDownloadTask(task);
        return task;
    }

    DownloadTask stored(DownloadTask task) {
        // Reads the stored copy back by url, so assertions see what was saved rather than the
        // in-memory task; returns null if no copy matches.
        for (DownloadTask t : new DownloadDatabase(app).getAllDownloads()) {
            if (t.url.equals(task.url)) {
                return t;
            }
        }
        return null;
    }

    static File file(DownloadTask task, String extension) throws Exception {
        // The file is named after the task name and is left empty; createNewFile leaves an
        // existing file as it is.
        File f = new File(AppHelper.appDirPath + task.name + extension);
        f.createNewFile();
        return f;
    }

    static void installed(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registers the package with this version code in the shadow package manager, which the
        // install checks compare against.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    void service(int type, DownloadTask task) {
        // With no started service the intent is null and getAction throws NullPointerException,
        // which fails the test.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.download.services.IDownloadService", intent.getAction());
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(task.url, intent.getStringExtra("url"));
    }

    /** The shown row of the task (the list tags each row with its url). */
    View row(DownloadTask task) {
        // The tag is the task's url, so finding it needs the row to be laid out in downList.
        View row = manager.downList.findViewWithTag(task.url);
        assertTrue("no row for " + task.name, row != null);
        return row;
    }

    /** The header above the task's row. */
    String header(DownloadTask task) {
        // The row's parent wrapper holds the header text in its first child.
        ViewGroup wrapper = (ViewGroup) row(task).getParent();
        return text(wrapper.getChildAt(0), R.id.item_catalog);
    }

    int headers() {
        int n = 0;
        for (int i = 0; i < manager.downList.getChildCount(); i++) {
            n += ((ViewGroup) manager.downList.getChildAt(i)).getChildCount() - 1;
        }
        return n;
    }

    static String text(Object in, int id) {
        // Any argument other than an Activity or a View throws ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
