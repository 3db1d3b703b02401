/*
 * Robolectric tests of when the home activity shows RecommendDialog. It shows once on the first
 * start after the list is prefetched, never without a prefetched list, and from the menu's bundle
 * item only while wifi is on. The shown flag is stored in the settings preferences under
 * showKeyName. prefetch() makes the same service start as the splash and waits until the list is
 * in MyApplication.
 */
package com.pridelin.market;

import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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


/** The recommend dialog on the home screen: once on the first start, then from the menu's bundle item. */
@RunWith(RobolectricTestRunner.class)
public class MarketRecommendTest {

    @BeforeClass
    public static void startServer() {
        server.MarketServer.ensureStarted();
    }

    @Test
    public void firstHomeScreenShowsTheDialogOnce() throws Exception {
        prefetch();
        Robolectric.buildActivity(MarketActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RecommendDialog);
        RecommendDialog dialog = (RecommendDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog lists all 15 entries of the served recommend list.
        assertEquals(15, ((android.widget.ListView) dialog.findViewById(R.id.dialog_listview)).getAdapter().getCount());
        // Showing the dialog sets the flag, which keeps it from showing again.
        assertTrue(prefs().getBoolean(MarketActivity.showKeyName, false));

        // Reset so that an earlier dialog can't satisfy the null check below.
        ShadowDialog.reset();
        Robolectric.buildActivity(MarketActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives background work time to post back, and the second idle runs what it
        // posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noDialogWithoutAPrefetchedList() throws Exception {
        Robolectric.buildActivity(MarketActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Without a list nothing is shown, so the flag stays unset.
        assertFalse(prefs().getBoolean(MarketActivity.showKeyName, false));
    }

    @Test
    public void bundleMenuItemOpensTheDialogOnlyOnWifi() throws Exception {
        // With the flag already set, the first-start dialog is skipped, so any dialog here comes
        // from the menu.
        prefs().edit().putBoolean(MarketActivity.showKeyName, true).commit();
        prefetch();
        MarketActivity home = Robolectric.buildActivity(MarketActivity.class).setup().get();
        WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
        // With wifi off, the item only shows a toast, opens no dialog and still closes the menu.
        wifi.setWifiEnabled(false);
        home.findViewById(R.id.more).performClick();
        clickMenuItem("装机套餐");
        assertEquals("请在wifi下使用此功能.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.popupMenu.isPopupShowing());

        // With wifi back on, the same item opens the dialog.
        wifi.setWifiEnabled(true);
        home.findViewById(R.id.more).performClick();
        clickMenuItem("装机套餐");
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecommendDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** What the splash starts: the recommend list is fetched before the home screen opens. */
    private static void prefetch() throws Exception {
        Robolectric.buildService(RecommadServer.class).create().startCommand(0, 1);
        waitFor(() -> MyApplication.getInstance().getUpdateResults() != null);
    }

    /**
     * The settings preferences that hold the shown flag, opened in private mode 0.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MarketActivity.settingPrefsName, 0);
    }

    /**
     * Finds the menu item by its title text rather than by index, and fails the test when no item
     * has that title.
     */
    private static void clickMenuItem(String title) {
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
