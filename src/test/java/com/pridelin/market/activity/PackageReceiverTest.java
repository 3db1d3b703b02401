package com.pridelin.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pridelin.market.MyApplication;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The manifest's package receiver keeps the download records in step with installs. */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {
    static final String PKG = "com.example.cleaner";
    MyApplication app;

    /**
     * Delivers a package broadcast as the system does, to the receiver the manifest declares for it
     * (Robolectric registers manifest receivers without their data scheme, so its own delivery
     * misses this one).
     */
    void send(String action) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + PKG));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    @Test
    public void installMarksTheRecordAndRemovalDropsIt() throws Exception {
        app = MyApplication.getInstance();
        DownloadDatabase db = new DownloadDatabase(app);
        DownloadTask task = new DownloadTask();
        task.id = "1001";
        task.name = "手机清理大师";
        task.url = "http://dl.host.example/apk/" + PKG + ".apk";
        task.packageName = PKG;
        task.state = 1;
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(0, 0L);
        db.saveThreadDownload(task, map, 1);
        app.addDownloadTask(task);
        File apk = new File(AppHelper.appDirPath + task.name + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        AppHelper.setDeleteFlag(app, true);

        send(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(4, db.getDownloadByPackage(PKG).state);
        assertEquals(4, app.getAppInfoMap().get(task.url).state);
        assertFalse(apk.exists());
        Intent lower = shadowOf(app).getNextStartedService();
        assertEquals(28, lower.getIntExtra("type", -1));

        send(Intent.ACTION_PACKAGE_REMOVED);
        assertNull(db.getDownloadByPackage(PKG));
        assertNull(app.getAppInfoMap().get(task.url));

        // An update of an app that has no record passes without one.
        send(Intent.ACTION_PACKAGE_REPLACED);
        assertNull(db.getDownloadByPackage(PKG));
    }
}
