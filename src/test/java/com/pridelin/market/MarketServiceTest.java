/*
 * Checks that MarketService runs its update check only while the notify flag is on. The test
 * installs an older copy of a package and starts the service with the flag off, expecting no check
 * task. It then turns the flag on, starts a second service and waits for the update notification.
 * Finally it checks the application's update list, the notification's ticker and the activity its
 * tap opens.
 */
package com.pridelin.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pridelin.market.activity.AppManageActivity;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** J16 MarketService: the update check at start and its notification, only when settings/notiy is on. */
@RunWith(RobolectricTestRunner.class)
public class MarketServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Static JUnit setup runs once before any test of the class, so the server is up before
        // the service makes its first request.
        server.MarketServer.ensureStarted();
    }

    @Test
    public void updateCheckNotifiesOnlyWhenNotifyIsOn() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.cleaner";
        // Version code 10 has to stay low enough that the update list names this package, as the
        // assertion on the list below requires.
        old.versionCode = 10;
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        old.applicationInfo.publicSourceDir = "/data/app/com.example.cleaner-1.apk";
        shadowOf(app.getPackageManager()).installPackage(old);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

        AppHelper.setNotifyFlag(app, false);
        // get() returns the service instance after startCommand; a null checkTask means no check
        // was started while the flag is off.
        assertNull(Robolectric.buildService(MarketService.class).create().startCommand(0, 1).get().checkTask);

        AppHelper.setNotifyFlag(app, true);
        Robolectric.buildService(MarketService.class).create().startCommand(0, 1);
        // The check finishes off the main thread and reaches the notification through the looper,
        // so await keeps advancing the looper's clock until a notification with this id exists.
        Waits.await(() -> notifications.getNotification(35333533) != null);
        assertEquals("com.example.cleaner", ((AppInfo) MyApplication.getInstance().getUpdateList().get(0)).packageName);
        assertEquals("您有1个应用可更新", notifications.getNotification(35333533).tickerText.toString());
        assertEquals(AppManageActivity.class.getName(),
                shadowOf(notifications.getNotification(35333533).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
