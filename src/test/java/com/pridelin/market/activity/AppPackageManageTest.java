/*
 * Drives the apk management screens under Robolectric with real apk files built by aapt, checking
 * their listing, install state, single delete and batch delete. makeApk packages a manifest into
 * an apk on external storage, and install registers a matching PackageInfo with the shadow package
 * manager; the screens' load tasks then scan storage and compare the two. Each test waits for the
 * screen's loadTask to finish before reading its adapter. The row helper asks the adapter for a
 * new view on each call and finds rows by file name, so clicks go to those views rather than to
 * laid-out list children.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * J21: the apk files on storage, reached from the download manager's title popup, listed with their
 * install state, deleted one at a time and in batch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPackageManageTest {

    @Test
    public void downloadManagerPopupListsTheApksAndDeletesOne() throws Exception {
        // One apk goes directly in the Download directory and one in a nested old directory, so
        // the count of two at the adapter check depends on the scan reaching subdirectories.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        File fresh = makeApk(dir, "fresh.apk", "com.example.fresh", 3);
        // older.apk carries versionCode 2 while the installed copy registered next has 1, which is
        // the case the row labels as upgradable; fresh.apk has no installed package at all.
        makeApk(new File(dir, "old"), "older.apk", "com.example.older", 2);
        install("com.example.older", 1);

        // 安装包管理 in the download manager's title popup.
        AppDownLoadManager manager = Robolectric.buildActivity(AppDownLoadManager.class).setup().get();
        // The popup is opened from the type layout, and child 1 of its tracks group is the package
        // management entry.
        manager.showPopupMenu(manager.findViewById(R.id.app_manage_type_layout));
        popupItem(1).performClick();
        // Robolectric only records the start, so the recorded intent is used to build a real
        // AppPackageManage.
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals(AppPackageManage.class.getName(), started.getComponent().getClassName());

        AppPackageManage screen = Robolectric.buildActivity(AppPackageManage.class, started).setup().get();
        // The scan runs in an AsyncTask; reading the adapter before its status is FINISHED could
        // see an empty or partial list.
        waitFor(() -> screen.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(2, screen.adapter.getCount());
        assertEquals("未安装", text(row(screen, "fresh.apk"), R.id.app_state));
        assertEquals("可升级", text(row(screen, "older.apk"), R.id.app_state));
        // app_version shows the apk's versionName, which makeApk writes as versionCode plus ".0",
        // so versionCode 2 yields 2.0.
        assertEquals("2.0", text(row(screen, "older.apk"), R.id.app_version));

        // 删除 on the row, then OK in AppDelPackageDialog.
        row(screen, "fresh.apk").findViewById(R.id.uninstall_button).performClick();
        // The delete button does not remove the file itself; it asks AppDelPackageDialog for a
        // result under request code 101, and removal waits for that result.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(101, ask.requestCode);
        AppDelPackageDialog dialog = Robolectric.buildActivity(AppDelPackageDialog.class, ask.intent).setup().get();
        dialog.findViewById(R.id.ok).performClick();
        // The result intent set by the dialog's OK button is delivered to the screen with
        // RESULT_OK; this is the step that deletes the file and drops its row.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        assertFalse(fresh.exists());
        assertEquals(1, screen.adapter.getCount());
        // The application's util map is keyed by absolute apk path, and the deleted file's entry
        // must be gone along with the file.
        assertFalse(MyApplication.getInstance().getUtilMap().containsKey(fresh.getAbsolutePath()));
    }

    @Test
    public void batchDeletesTheCheckedApks() throws Exception {
        // Here the apks sit directly in the external storage root, and two.apk is installed at the
        // same versionCode 1, the case labelled installed.
        File dir = Environment.getExternalStorageDirectory();
        File one = makeApk(dir, "one.apk", "com.example.one", 1);
        File two = makeApk(dir, "two.apk", "com.example.two", 1);
        File three = makeApk(dir, "three.apk", "com.example.three", 1);
        install("com.example.two", 1);

        AppPackageManageBatch batch = Robolectric.buildActivity(AppPackageManageBatch.class).setup().get();
        waitFor(() -> batch.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, batch.adapter.getCount());
        assertEquals("已安装", text(row(batch, "two.apk"), R.id.app_state));

        // Checking one.apk and three.apk marks them in checkedMap; two.apk stays unchecked.
        row(batch, "one.apk").findViewById(R.id.checkbox_package).performClick();
        row(batch, "three.apk").findViewById(R.id.checkbox_package).performClick();
        batch.findViewById(R.id.delete_button).performClick();
        // The batch delete finishes after the click returns, so the test polls until only the
        // unchecked row remains.
        waitFor(() -> batch.adapter.getCount() == 1);

        assertFalse(one.exists());
        assertFalse(three.exists());
        assertTrue(two.exists());
        // After the delete the checked set is empty and the application's util map holds a single
        // entry, matching the one apk left on disk.
        assertTrue(batch.checkedMap.isEmpty());
        assertEquals(1, MyApplication.getInstance().getUtilMap().size());
    }

    /** A real minimal apk, packaged by aapt from a manifest. */
    private static File makeApk(File dir, String name, String pkg, int versionCode) throws Exception {
        // Each call writes its manifest into a new temporary directory, so repeated calls never
        // overwrite each other's manifest.
        Path work = Files.createTempDirectory("apm-apk");
        Path manifest = work.resolve("AndroidManifest.xml");
        // versionName is derived from versionCode as N.0, so the apk made with versionCode 3
        // reports 3.0.
        Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\""
                + " android:versionName=\"" + versionCode + ".0\"><application /></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        dir.mkdirs();
        File apk = new File(dir, name);
        // aapt packages the manifest against the framework resources apk at a fixed path, with -f
        // overwriting an apk of the same name; the aapt binary and that framework file must exist
        // for these tests to run.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getAbsolutePath())
                .redirectErrorStream(true).start();
        // Output is read to the end before waitFor, because a process that fills the merged output
        // pipe would block and waitFor would never return.
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test with aapt's own output as the message.
        assertEquals(log, 0, p.waitFor());
        return apk;
    }

    /**
     * Only the name and versionCode are set; the screens compare this versionCode with the apk's
     * to choose between the not installed, installed and upgradable labels.
     */
    private static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static View popupItem(int index) {
        // Reads the latest popup window the application has shown, so it has to be called right
        // after the popup opens.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((ViewGroup) popup.findViewById(R.id.tracks)).getChildAt(index);
    }

    /** The row the screen's adapter makes for the file of that name. */
    private static View row(Activity screen, String fileName) {
        // Both screens use the package_list id; the adapter comes from whichever of the two screen
        // types is passed, and any other Activity fails the cast.
        ListView list = (ListView) screen.findViewById(R.id.package_list);
        BaseAdapter adapter = screen instanceof AppPackageManage
                ? ((AppPackageManage) screen).adapter : ((AppPackageManageBatch) screen).adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null convert view the adapter has no row to reuse, so each call binds a row
            // built just for this lookup.
            View row = adapter.getView(i, null, list);
            // Rows are matched on their app_name text, which on these screens is the apk file
            // name.
            if (fileName.equals(text(row, R.id.app_name))) {
                return row;
            }
        }
        // Naming the file makes a missing row plain in the failure message.
        throw new AssertionError("no row for " + fileName);
    }

    private static String text(View row, int id) {
        // The view under id must be a TextView, or the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
