/*
 * Robolectric tests for the ignored-updates screen, AppIgnore, built on the static helpers of
 * AppManageActivityTest. setUp installs the catalog apps, ignores both offered updates on the
 * update list and drains the services that ignoring started. Each test therefore opens the ignored
 * list with two rows and an empty service queue. The first test un-ignores one row and then all
 * rows, and checks the database and the update list after each step. The second drives a row's
 * update button through start and pause, opens the detail page and leaves with the back key.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.activity.AppManageActivityTest.layout;
import static com.pridelin.market.activity.AppManageActivityTest.nextService;
import static com.pridelin.market.activity.AppManageActivityTest.openUpdates;
import static com.pridelin.market.activity.AppManageActivityTest.text;
import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;

/** Ignored updates: the list, un-ignoring one or all, updating from here and opening the detail. */
@RunWith(RobolectricTestRunner.class)
public class AppIgnoreTest {
    MyApplication app;
    AppIgnore screen;

    @BeforeClass
    public static void server() {
        // Started once per class, before any setUp, because setUp and open load lists that need it
        // running.
        server.MarketServer.ensureStarted();
    }

    /** Ignores both updates on the update list, then opens the ignored list. */
    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        AppManageActivityTest.installCatalogApps();
        AppManageActivity updates = openUpdates();
        // Clicks row 0 twice because ignoring removes the row, so after the first click the second
        // app moves up to row 0; layout runs before each click because getChildAt only sees views
        // that a layout pass created.
        for (int i = 0; i < 2; i++) {
            layout(updates.appUpdateFragment.listView);
            updates.appUpdateFragment.listView.getChildAt(0).findViewById(R.id.ignore).performClick();
        }
        assertEquals(0, app.getUpdateList().size());
        // Empties the started-service queue so that each later nextService call sees only the
        // services the test itself starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the pauses (type 3) that ignoring sends
        }
        screen = open();
    }

    static AppIgnore open() throws InterruptedException {
        AppIgnore screen = Robolectric.buildActivity(AppIgnore.class).setup().get();
        // The list loads asynchronously; the loading layout turning GONE marks it done, and then a
        // layout pass creates the row views.
        waitFor(() -> screen.loadingLayout.getVisibility() == View.GONE);
        layout(screen.listView);
        return screen;
    }

    /**
     * Only rows created by the last layout pass exist, so open or layout must run first.
     */
    View row(int i) {
        return screen.listView.getChildAt(i);
    }

    @Test
    public void ignoredUpdatesComeBackOneOrAll() throws Exception {
        assertEquals(2, screen.adapter.getCount());
        AppInfo first = (AppInfo) screen.adapter.getItem(0);
        assertEquals(first.name, text(row(0), R.id.app_name));
        assertEquals("可更新到V" + first.versionName, text(row(0), R.id.app_version));

        // Un-ignoring sends a pause (type 3) for the app's url and removes the row, leaving 2 - 1
        // = 1 ignored app in the database and putting the app back on the update list.
        row(0).findViewById(R.id.ignore).performClick();
        nextService(3, first.url);
        assertEquals(1, screen.adapter.getCount());
        assertEquals(1, new DownloadDatabase(app).getIgnoredApps().size());
        assertEquals(first.id, app.getUpdateList().get(0).id);
        // Back on the update list, the app is offered again.
        AppManageActivity updates = openUpdates();
        assertEquals(1, updates.appUpdateFragment.adapter.getCount());
        assertEquals(first.name, text(updates.appUpdateFragment.listView.getChildAt(0), R.id.app_name));
        assertEquals("更新", text(updates.appUpdateFragment.listView.getChildAt(0), R.id.update_state_text));

        // Reopens the screen so that the list is reloaded from the database, where one app is
        // still ignored.
        screen = open();
        screen.findViewById(R.id.all_ignore).performClick();
        assertEquals(0, screen.adapter.getCount());
        // With nothing ignored, getIgnoredApps returns null rather than an empty list, and the
        // update list offers both apps again.
        assertNull(new DownloadDatabase(app).getIgnoredApps());
        updates = openUpdates();
        assertEquals(2, updates.appUpdateFragment.adapter.getCount());
    }

    @Test
    public void rowUpdatesPausesAndOpensTheDetail() throws Exception {
        AppInfo info = (AppInfo) screen.adapter.getItem(1);
        // The first click starts the download (type 6), with task state 0 and a stored apk path;
        // the second click pauses it (type 3), giving state 2 and the label 继续.
        row(1).findViewById(R.id.update_button).performClick();
        nextService(6, info.url);
        DownloadTask task = app.getAppInfoMap().get(info.url);
        assertEquals(0, task.state);
        assertTrue(new DownloadDatabase(app).isApkPathExist(info.url));
        row(1).findViewById(R.id.update_button).performClick();
        nextService(3, info.url);
        assertEquals(2, task.state);
        assertEquals("继续", text(row(1), R.id.update_state_text));

        // item_button opens AppDetailActivity with the row's AppInfo under the extra detail_info.
        row(1).findViewById(R.id.item_button).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(info.id, ((AppInfo) detail.getSerializableExtra("detail_info")).id);

        // Back finishes the screen and leaves 1 under the key update in the UpdateApp preferences.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(1, screen.getSharedPreferences("UpdateApp", 0).getInt("update", 0));
    }
}
