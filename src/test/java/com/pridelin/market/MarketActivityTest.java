/*
 * Robolectric tests of the home activity: its five pager tabs, the download badge and title
 * buttons, the popup menu and menu key, the first-start recommend dialog and the double back-press
 * exit. Each test builds a fresh activity through home(), which runs the main looper's queued work
 * before any assertion. The test server is started once for the whole class. Checks on started
 * activities and services read Robolectric's queues, and each getNext call consumes one entry.
 */
package com.pridelin.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridelin.market.activity.AppAbout;
import com.pridelin.market.activity.AppDownLoadManager;
import com.pridelin.market.activity.AppHot;
import com.pridelin.market.activity.AppManageActivity;
import com.pridelin.market.activity.AppNew;
import com.pridelin.market.activity.AppRecentHot;
import com.pridelin.market.activity.AppSearch;
import com.pridelin.market.activity.AppSettings;
import com.pridelin.market.activity.ClassifyFragment;
import com.pridelin.market.activity.SubjectFragment;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.recommand.RecommadServer;
import com.pridelin.market.recommand.RecommendDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J3, J4, J5, J32: the home screen's tabs, its title bar, its menu and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
    /**
     * The application whose shadow records popup windows and started or stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    private MarketActivity home() {
        // setup() runs create, start and resume. Idling afterwards lets posted work, such as tab
        // loading, finish.
        MarketActivity home = Robolectric.buildActivity(MarketActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void opensOnTab1OfFiveTabsEachOnItsLayout() {
        MarketActivity home = home();
        // The pager opens on index 1, not on the first tab.
        assertEquals(1, home.viewPager.getCurrentItem());
        assertEquals(5, home.pagerAdapter.getCount());
        Class<?>[] tabs = {ClassifyFragment.class, SubjectFragment.class, AppHot.class, AppNew.class, AppRecentHot.class};
        // The three list tabs share one layout, so all three look for suggest_list_hot.
        int[] ids = {R.id.systemanager, R.id.subjec_info, R.id.suggest_list_hot, R.id.suggest_list_hot, R.id.suggest_list_hot};
        for (int i = 0; i < 5; i++) {
            home.viewPager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>,
            // which is how the fragment for tab i is found.
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(tabs[i], f.getClass());
            assertNotNull(f.getView().findViewById(ids[i]));
        }
        // Index 4 is the recent-hot tab, and this is its title.
        assertEquals("近期最热", home.pagerAdapter.getPageTitle(4));
    }

    @Test
    public void titleBarBadgeAndButtonsOpenTheirScreens() {
        DownloadTask paused = new DownloadTask();
        paused.url = "http://dl.host.example/apk/com.example.browser.apk";
        paused.name = "浏览器";
        // Saved with state 2, a paused download, before the activity is built, so the badge shows
        // 1.
        new DownloadDatabase(app).saveDownload(paused, 2);
        MarketActivity home = home();
        TextView badge = (TextView) home.findViewById(R.id.download_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        home.findViewById(R.id.manager).performClick();
        assertEquals(AppDownLoadManager.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.serach).performClick();
        assertEquals(AppSearch.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private ViewGroup openMenu(MarketActivity home) {
        home.findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
    }

    @Test
    public void menuItemsOpenTheirScreensAndMenuKeyToggles() {
        MarketActivity home = home();
        // A null entry marks menu item 1, which shows RecommendDialog instead of starting an
        // activity.
        Class<?>[] screens = {AppManageActivity.class, null, AppSettings.class, AppAbout.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is opened again on each round, because every item click closes it.
            ViewGroup items = openMenu(home);
            assertEquals(5, items.getChildCount());
            items.getChildAt(i).performClick();
            assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
            if (screens[i] != null)
                assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            else
                assertTrue(ShadowDialog.getLatestDialog() instanceof RecommendDialog);
        }
        // The menu key opens the popup when it is closed and closes it when it is open.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // Item 4, the fifth one, finishes the activity.
        openMenu(home).getChildAt(4).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstStartShowsThePrefetchedRecommendListOnce() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1. The wait that follows holds until the
        // update results reach MyApplication.
        Robolectric.buildService(RecommadServer.class).create().startCommand(0, 1);
        Waits.await(() -> MyApplication.getInstance().getUpdateResults() != null);
        MarketActivity home = home();
        Waits.await(() -> ShadowDialog.getLatestDialog() instanceof RecommendDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the dialog has shown, the activity also reports it through isSettingShow.
        assertTrue(home.isSettingShow());
    }

    @Test
    public void backOnceWarnsTwiceWithin2sExits() {
        MarketActivity home = home();
        // The first back press only warns with a toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        Intent stopAll = null;
        // Drains every started service and keeps the last one that has the download service
        // action.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
            if ("com.download.services.IDownloadService".equals(s.getAction())) stopAll = s;
        // Type 7 is the extra that the exit sends to the download service.
        assertEquals(7, stopAll.getIntExtra("type", -1));
        // The exit also stops MarketService.
        assertEquals(MarketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
