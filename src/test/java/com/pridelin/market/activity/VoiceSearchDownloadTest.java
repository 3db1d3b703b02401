/*
 * Drives downloads started from the search screen through the local market server, with external
 * storage shadowed as mounted and holding free space. The end of a run is detected by polling
 * until the URL leaves the application's listener map, then idling the main looper. The saved .apk
 * is compared with bytes fetched straight from the same URL by served(). The cases are a full
 * download confirmed through the voice search dialog, a reply without Content-Length, and a paused
 * task resumed from a 1000 byte .tmp file.
 */
package com.pridelin.market.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DownloadClickListenerTest;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** Downloads of the second engine, DownloadTask2 on MyApplication's executor, as the search screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchDownloadTest {
    static final String URL = "http://setup.appmarket.example/thirdapk/voicesearch.apk";

    MyApplication app;
    AppSearch search;

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 (1,048,576) total, free and available blocks for the external storage
        // directory, so any free-space check on it passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        app = MyApplication.getInstance();
        search = Robolectric.buildActivity(AppSearch.class).setup().get();
    }

    /**
     * Reads the whole reply in 8 KB chunks; these bytes are the expected content of the saved
     * .apk.
     */
    static byte[] served() throws Exception {
        InputStream in = new URL(URL).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Waits for the executor's run to end: it drops the worker from getListeners(). */
    void waitForEnd() throws InterruptedException {
        // Up to 400 tries at 50 ms, 20 seconds in all; the idle afterwards runs main-thread
        // messages posted as the run ended.
        for (int i = 0; i < 400 && app.getListeners().containsKey(URL); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voiceSearchDownloadFetchesTheApk() throws Exception {
        search.findViewById(R.id.btn_voice_search).performClick();
        // The voice search button shows a confirmation dialog, and its positive button starts the
        // download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForEnd();

        DownloadTask task = app.getAppInfoMap().get(URL);
        assertEquals(1, task.state);
        File apk = new File(AppHelper.appDirPath + task.name + ".apk");
        assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
        // Every stored download row, not only this task's, must have reached state 1.
        for (DownloadTask row : new DownloadDatabase(app).getAllDownloads()) {
            assertEquals(1, row.state);
        }
        boolean started = false, finished = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Type 6 is accepted from any broadcast, while type 1 counts only when it carries this
            // URL.
            started |= sent.getIntExtra("type", -1) == 6;
            finished |= sent.getIntExtra("type", -1) == 1 && URL.equals(sent.getStringExtra("url"));
        }
        assertTrue(started && finished);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = null;
        // The notification may be posted after the run has ended, so it is polled up to 100 times
        // at 50 ms.
        for (int i = 0; i < 100 && done == null; i++, Thread.sleep(50)) {
            done = shadowOf(nm).getNotification(4626);
        }
        assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aReplyWithNoContentLengthIsDownloadedWhole() throws Exception {
        byte[] whole = served();
        DownloadTask task = new DownloadTask();
        task.id = "4626";
        task.name = "谷歌语音搜索";
        // chunked serves the given bytes without a Content-Length header, so the total size is
        // unknown while the file is written.
        task.url = DownloadClickListenerTest.chunked(whole);

        search.startDownload(task);
        // Polls until the task reaches state 1, the same state the first test expects for a
        // finished download.
        DownloadClickListenerTest.waitFor(task, 1);
        assertArrayEquals(whole, Files.readAllBytes(new File(AppHelper.appDirPath + task.name + ".apk").toPath()));
    }

    @Test
    public void pausedTaskResumesWithARangeFromItsDownloadedSize() throws Exception {
        byte[] whole = served();
        DownloadTask task = new DownloadTask();
        task.id = "4626";
        task.name = "谷歌语音搜索";
        task.url = URL;
        task.state = 2;
        task.totalSize = whole.length;
        // downloadedSize matches the 1000 zero bytes written to the .tmp file below, so a resume
        // starts at byte 1000.
        task.downloadedSize = 1000;
        File tmp = new File(AppHelper.appDirPath + task.name + ".tmp");
        tmp.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(new byte[1000]);
        out.close();

        search.startDownload(task);
        waitForEnd();

        assertEquals(1, task.state);
        byte[] got = Files.readAllBytes(new File(AppHelper.appDirPath + task.name + ".apk").toPath());
        assertEquals(whole.length, got.length);
        // Byte 999 still holds the zero from the .tmp file, so the first 1000 bytes were kept
        // rather than fetched again, and the rest must equal the served bytes from offset 1000 on.
        assertEquals(0, got[999]);
        assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(got, 1000, got.length));
    }
}
