/*
 * Tests the download button of the app list rows in AppListAdapter and the DownloadService that
 * the button starts, using the market server started before the class runs. setUp loads the rows
 * of HOT into the adapter. Each test then clicks a row with click and takes the service intent
 * that click queued with nextServiceIntent. Where a download must run, the test builds the service
 * by hand from that intent and polls with waitFor until the DownloadTask reaches the wanted state.
 * The saved file is then compared with bytes read straight from the url with served. Tests share
 * state through the MyApplication instance, its map of tasks keyed by url and DownloadDatabase;
 * record puts a task into both.
 */
package com.pridelin.market.control;

import static org.junit.Assert.assertArrayEquals;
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
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.download.services.DownloadService;
import com.sun.net.httpserver.HttpServer;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The download button of an app list row, and the download service it drives. */
@RunWith(RobolectricTestRunner.class)
public class DownloadClickListenerTest {
    /**
     * Feed of the rows loaded in setUp; the tests use rows 0 to 3, so it must list at least four
     * apps.
     */
    static final String HOT = "http://setup.appmarket.example/appdownload/hotapp/1.json";

    MyApplication app;
    Activity activity;
    ListView list;
    AppListAdapter adapter;

    @BeforeClass
    public static void server() {
        // The feed and every apk url are fetched over HTTP, so the server must be up before setUp
        // fetches HOT.
        server.MarketServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts with storage mounted; wifiOnlyWithoutWifiAndAnUnmountedCardStartNothing
        // switches it to removed partway through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 = 1048576 blocks in total, free and available for the external
        // directory, so any StatFs query on it sees free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        app = MyApplication.getInstance();
        // Starts the completed count at 0, so the one download of the first test gives the
        // notification title with 1.
        AppHelper.updateCompleteNotify(app, 0);
        activity = Robolectric.setupActivity(Activity.class);
        list = new ListView(activity);
        adapter = new AppListAdapter(activity, null, list);
        // The list is fetched and returned before the adapter gets it, so rows exist when tests
        // call getAppInfo.
        adapter.setItems(AppHelper.fetchAppList(activity, HOT));
    }

    /** Clicks the download button of row i and returns the row. */
    View click(int i) {
        // A null convertView makes a fresh row each call, so the row is bound to the task state as
        // it stands at that click; buttonFollowsTheTaskState changes task.state between clicks and
        // relies on this.
        View row = adapter.getView(i, null, list);
        row.findViewById(R.id.donwload_button).performClick();
        return row;
    }

    /**
     * Pops the oldest service intent the application recorded, so each call consumes one. It
     * checks the action, type and url, then returns the intent so it can be handed to
     * buildService.
     */
    Intent nextServiceIntent(int type, String url) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.download.services.IDownloadService", intent.getAction());
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(url, intent.getStringExtra("url"));
        return intent;
    }

    /** Runs the main looper, as the system would, until the task reaches state. */
    public static void waitFor(DownloadTask task, int state) throws InterruptedException {
        // Up to 400 turns of about 50 ms, roughly 20 s in all. The download runs on other threads,
        // and idling the main looper lets whatever they post to it run; the loop stops as soon as
        // the state matches.
        for (int i = 0; i < 400 && task.state != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // On timeout this fails, showing the expected state against the last one seen.
        assertEquals(state, task.state);
    }

    /**
     * The expected bytes, read in 8 KB pieces over a connection of the test's own, apart from the
     * app's download path.
     */
    static byte[] served(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** The url of body served as a chunked reply, with no Content-Length, from a port of this machine. */
    public static String chunked(byte[] body) throws Exception {
        // Port 0 lets the system pick a free loopback port; a backlog of 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A response length of 0 makes the JDK HttpServer send the body chunked, with no
            // Content-Length header.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the chunked stream with its final empty chunk.
            exchange.close();
        });
        server.start();
        // The context "/" answers any path, so the name only gives the url an .apk ending.
        return "http://localhost:" + server.getAddress().getPort() + "/chunked.apk";
    }

    /** A download record of info in state, stored as the app stores one. */
    public static DownloadTask record(AppInfo info, int state) {
        // Builds a task from the fields of info, then stores it both in DownloadDatabase and in
        // the application's task map, where the button and getAppInfoMap look it up by url.
        MyApplication app = MyApplication.getInstance();
        DownloadTask task = new DownloadTask();
        task.id = info.id;
        task.name = info.name;
        task.url = info.url;
        task.type = info.type;
        task.packageName = info.packageName;
        task.state = state;
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        // The one map entry records 0 bytes even when a test has put bytes in the .tmp file;
        // pausedRowResumesFromWhereTheTmpFileEnds expects the resume point to follow the file, not
        // this entry.
        map.put(0, 0L);
        new DownloadDatabase(app).saveThreadDownload(task, map, state);
        app.addDownloadTask(task);
        return task;
    }

    @Test
    public void downloadButtonFetchesTheApkThroughTheService() throws Exception {
        AppInfo info = adapter.getAppInfo(0);
        // The click alone registers a task in state 0 under the url and queues a type 5 start;
        // nothing downloads until the service is built below.
        click(0);
        DownloadTask task = app.getAppInfoMap().get(info.url);
        assertEquals(0, task.state);
        // create and then startCommand, as the system would do, with flags 0 and start id 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                nextServiceIntent(5, info.url)).create().startCommand(0, 1);

        waitFor(task, 1);
        File apk = new File(AppHelper.appDirPath + info.name + ".apk");
        assertArrayEquals(served(info.url), Files.readAllBytes(apk.toPath()));
        // The download is written to a .tmp file; once it has finished, only the .apk may remain.
        assertFalse(new File(AppHelper.appDirPath + info.name + ".tmp").exists());
        assertEquals(1, new DownloadDatabase(app).getDownloadByPackage(info.packageName).state);
        boolean finished = false;
        // Broadcasts are checked in any order; the test passes only if one of them has the action,
        // type 1 and this url.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            finished |= sent.getAction().equals("com.download.activities.Download")
                    && sent.getIntExtra("type", -1) == 1 && info.url.equals(sent.getStringExtra("url"));
        }
        assertTrue(finished);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id under which the test expects the completion notification.
        Notification done = shadowOf(nm).getNotification(35332222);
        assertEquals("1项任务已经完成", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Installing it lowers the count of completed downloads (type 28) to none.
        service.withIntent(new Intent("com.download.services.IDownloadService").putExtra("type", 28)).startCommand(0, 2);
        assertNull(shadowOf(nm).getNotification(35332222));
    }

    @Test
    public void aReplyWithNoContentLengthIsDownloadedWhole() throws Exception {
        AppInfo info = adapter.getAppInfo(2);
        // The bytes are read from the original url before info.url is replaced.
        byte[] whole = served(info.url);
        // The test changes the AppInfo that the adapter returns, relying on click reading that
        // same object, so the button and the service both use the chunked url.
        info.url = chunked(whole);
        click(2);
        // The task is keyed by the new url.
        DownloadTask task = app.getAppInfoMap().get(info.url);
        Robolectric.buildService(DownloadService.class, nextServiceIntent(5, info.url)).create().startCommand(0, 1);
        waitFor(task, 1);
        assertArrayEquals(whole, Files.readAllBytes(new File(AppHelper.appDirPath + info.name + ".apk").toPath()));
    }

    @Test
    public void pausedRowResumesFromWhereTheTmpFileEnds() throws Exception {
        AppInfo info = adapter.getAppInfo(1);
        // A paused record (state 2) whose .tmp file holds 1000 zero bytes.
        DownloadTask task = record(info, 2);
        byte[] whole = served(info.url);
        File tmp = new File(AppHelper.appDirPath + info.name + ".tmp");
        // The app directory may not exist yet in a fresh test, so it is created first.
        tmp.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(new byte[1000]);
        out.close();

        click(1);
        // Clicking a paused row starts it again: state 0 and a type 5 intent.
        assertEquals(0, task.state);
        Robolectric.buildService(DownloadService.class, nextServiceIntent(5, info.url)).create().startCommand(0, 1);
        waitFor(task, 1);

        // The first 1000 bytes are the ones on disk; the rest came with "Range: bytes=1000-".
        byte[] got = Files.readAllBytes(new File(AppHelper.appDirPath + info.name + ".apk").toPath());
        assertEquals(whole.length, got.length);
        // Byte 999 comes from the zero-filled file on disk, not from the server.
        assertEquals(0, got[999]);
        assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length),
                Arrays.copyOfRange(got, 1000, got.length));
    }

    @Test
    public void buttonFollowsTheTaskState() throws Exception {
        AppInfo info = adapter.getAppInfo(2);
        DownloadTask task = record(info, 0);
        // A task in state 0 shows 继续; the click then sends type 3 and moves the task to state 2.
        assertEquals("继续", ((TextView) click(2).findViewById(R.id.download_state_text)).getText().toString());
        nextServiceIntent(3, info.url);
        assertEquals(2, task.state);

        // Sets the state on the same object the app's map holds, without touching the database;
        // the next click binds a fresh row that reads it.
        task.state = 3;
        click(2);
        nextServiceIntent(5, info.url);
        assertEquals(0, task.state);

        task.state = 1;
        File apk = new File(AppHelper.appDirPath + info.name + ".apk");
        apk.getParentFile().mkdirs();
        // An empty file is enough: with an .apk present, a finished task (state 1) opens the
        // installer for that file.
        apk.createNewFile();
        click(2);
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.net.Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With the .apk gone, the click drops the task from the map and from the database and
        // shows a toast.
        apk.delete();
        click(2);
        assertNull(app.getAppInfoMap().get(info.url));
        assertFalse(new DownloadDatabase(app).isApkPathExist(info.url));
        assertEquals("安装文件已丢失,请重新下载!", ShadowToast.getTextOfLatestToast());

        // Registers a launcher activity for the package, so a launch intent for it resolves to a
        // component.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName);
        android.content.pm.ResolveInfo main = new android.content.pm.ResolveInfo();
        main.activityInfo = new android.content.pm.ActivityInfo();
        main.activityInfo.packageName = info.packageName;
        main.activityInfo.name = info.packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, main);
        // Stores a task in state 4 under the same url; clicking it is expected to start the app's
        // own activity.
        record(info, 4);
        click(2);
        assertEquals(info.packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void wifiOnlyWithoutWifiAndAnUnmountedCardStartNothing() {
        // Wifi-only mode with wifi off: the click is expected to show an alert dialog.
        AppHelper.setWifiOnly(activity, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        AppInfo info = adapter.getAppInfo(3);
        click(3);
        assertEquals("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppHelper.setWifiOnly(activity, false);
        // Storage removed: the click is expected to show a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(3);
        assertEquals("请插入可用SD卡!", ShadowToast.getTextOfLatestToast());
        // Neither click queued any service start, and neither left a task in the map or a path in
        // the database.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(app.getAppInfoMap().get(info.url));
        assertFalse(new DownloadDatabase(app).isApkPathExist(info.url));
    }
}
