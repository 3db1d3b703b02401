/*
 * Checks the home screen's three ranking tabs, pager pages 2 to 4, against the local market
 * server. Each tab loads 10 apps, a scroll to the end adds 10 more, and a tab that is returned to
 * still has its 20. Tabs are reached by moving the ViewPager, and their fragments are found by the
 * "android:switcher:" tag that FragmentPagerAdapter gives them. Each tab's adapter and scroll
 * listener are read by reflection. A second test starts offline and checks that each tab's retry
 * button reloads once the network returns.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pridelin.market.MarketActivity;
import com.pridelin.market.R;
import com.pridelin.market.control.AppListAdapter;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J13: the Hot, Newest and Recent-hot tabs of the home screen on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankingTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MarketActivity home;
    private ViewPager pager;

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    private Fragment tab(int i) {
        // The idle lets the pager attach the page's fragment before it is looked up by tag;
        // without it the lookup can return null.
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private void start() {
        home = Robolectric.buildActivity(MarketActivity.class).setup().get();
        pager = (ViewPager) home.findViewById(R.id.pager);
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.suggest_list_hot);
    }

    private static AppListAdapter adapter(Fragment f) {
        // Reads a field named "adapter" by reflection, so renaming that field in the fragment
        // breaks this helper at run time.
        return (AppListAdapter) ReflectionHelpers.getField(f, "adapter");
    }

    @Test
    public void listsLoadPage1ThenTheNextAtTheEndAndKeepThemWhenTheTabComesBack() throws Exception {
        start();
        for (int i = 2; i <= 4; i++) {
            Fragment f = tab(i);
            await(() -> adapter(f).getCount() == 10);
            assertEquals(View.VISIBLE, list(f).getVisibility());
            assertEquals(View.GONE, f.getView().findViewById(R.id.suggest_loading).getVisibility());
            // mOnScrollListener is AbsListView's own field holding the listener the fragment set.
            AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list(f), "mOnScrollListener");
            // First visible 5, 6 visible, total 11: the window reaches the last position, one past
            // the ten apps, and the idle report that follows asks for the next page.
            scroll.onScroll(list(f), 5, 6, 11);
            scroll.onScrollStateChanged(list(f), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            await(() -> adapter(f).getCount() == 20);
        }
        Fragment hot = tab(2);   // its view was dropped on the way to tab 4
        assertEquals(20, adapter(hot).getCount());
        assertEquals(View.VISIBLE, list(hot).getVisibility());
    }

    @Test
    public void noNetworkShowsTheRetryLayoutWhoseButtonReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is saved before it is cleared, so it can be restored for each
        // tab's retry.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        for (int i = 2; i <= 4; i++) {
            Fragment f = tab(i);
            View fail = f.getView().findViewById(R.id.network_fail_layout);
            assertEquals(View.VISIBLE, fail.getVisibility());
            // Online only for this tab's retry; the loop clears it again at its end, so the next
            // tab is created offline and shows its failure layout.
            shadowOf(cm).setActiveNetworkInfo(online);
            f.getView().findViewById(R.id.network_btn).performClick();
            await(() -> adapter(f).getCount() == 10);
            assertEquals(View.GONE, fail.getVisibility());
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }
}
