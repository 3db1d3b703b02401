/*
 * Starts UpdateAppService with the upgrade action and a download URL, then follows the
 * notification it keeps under one id and the intents it leaves behind. A served URL must end with
 * a view request for the saved apk and a finished notification whose tap installs. An unreachable
 * URL must end with a notification whose tap starts the same service again with the same URL.
 */
package com.pridelin.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** J2 self-update: download of the served apk with its notifications, the install request, and retry after a failure. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so each test reads the notification shadow of its own
     * application.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    private void upgrade(String url) {
        // The intent names the class explicitly and carries the action and the URL extra; create
        // then startCommand runs the service in the order the platform starts one.
        Intent intent = new Intent("action_upgrade_market").setClass(app, UpdateAppService.class).putExtra("download_url", url);
        Robolectric.buildService(UpdateAppService.class, intent).create().startCommand(0, 1);
    }

    private Intent tapIntent() {
        // Reads the intent inside the notification's content PendingIntent; this throws if no
        // notification with this id has been posted, so callers check for one first.
        return shadowOf(notifications.getNotification(1223533).contentIntent).getSavedIntent();
    }

    @Test
    public void downloadsTheServedApkNotifiesAndAsksToInstall() throws Exception {
        upgrade("http://setup.appmarket.example/thirdapk/PrideLinMarket.apk");
        Waits.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(UpdateAppService.APK_PATH + ".apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        // Parsing the saved file as an archive that names this package shows that what was written
        // is a readable package of this app, not just a path.
        assertEquals("com.pridelin.market", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
        Notification done = notifications.getNotification(1223533);
        assertEquals(R.drawable.ic_notify_finish, done.icon);
        assertEquals("action_install_market", tapIntent().getAction());
    }

    @Test
    public void failedDownloadNotifiesAndItsTapRetries() throws Exception {
        // Nothing is expected to listen on port 1 of the loopback address, so the download fails
        // at connect.
        String url = "http://127.0.0.1:1/PrideLinMarket.apk";
        upgrade(url);
        // The && order keeps tapIntent from running before the notification exists; the wait lasts
        // until the tap action has turned to the retry action.
        Waits.await(() -> notifications.getNotification(1223533) != null
                && "action_upgrade_market".equals(tapIntent().getAction()));
        Intent retry = tapIntent();
        assertEquals(UpdateAppService.class.getName(), retry.getComponent().getClassName());
        assertEquals(url, retry.getStringExtra("download_url"));
        assertTrue(shadowOf(notifications.getNotification(1223533).contentIntent).isServiceIntent());
    }
}
