/*
 * Checks AppSubjectItem, the list of a subject's apps, which loads pages from MarketServer as the
 * list scrolls and shows a retry layout when there is no network. slot reads a subject from the
 * categories map that AppHelper fetches, and open starts the screen with it from a plain activity;
 * the other subject tests import slot too. flingToTheEnd calls the list's scroll listener directly
 * to report the last row as visible and the scroll as finished. Tests wait on both the adapter
 * count and loaded turning false.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.SubjectInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A subject's app list: pages of its url, loaded as the list is scrolled. */
@RunWith(RobolectricTestRunner.class)
public class AppSubjectItemTest {
    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    /** The slot as the featured page gets it from catedata.json. */
    static SubjectInfo slot(String id) {
        // Fetches the categories map and casts the entry for id to SubjectInfo; callers read title
        // from it, so the id has to be in the map.
        return (SubjectInfo) AppHelper.fetchCategoriesMap(RuntimeEnvironment.getApplication(),
                "http://setup.appstore.example/appdownload/catedata.json").get(id);
    }

    private static AppSubjectItem open(String id) {
        Activity from = Robolectric.setupActivity(Activity.class);
        AppSubjectItem.start(from, slot(id), id, slot(id).title);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(AppSubjectItem.class, intent).setup().get();
    }

    @Test
    public void pagesItsListAsTheUserScrolls() throws Exception {
        AppSubjectItem list = open("11"); // 12 apps, pages of 10
        // Waiting for loaded to be false as well means the first load has ended, not just filled
        // the adapter.
        waitFor(() -> list.adapter.getCount() == 10 && !list.loaded);
        assertEquals("本周热门", list.titleTextView.getText().toString());
        // The first row is the app with id 2001.
        assertEquals("2001", ((AppInfo) list.adapter.getItem(0)).id);
        flingToTheEnd(list);
        // The second page adds the remaining two for 12 in all, ending with id 1015.
        waitFor(() -> list.adapter.getCount() == 12 && !list.loaded);
        assertEquals("1015", ((AppInfo) list.adapter.getItem(11)).id);
        // Past the last page the footer goes and nothing more is asked for.
        flingToTheEnd(list);
        assertEquals(View.GONE, list.grayLoadingLayout.getVisibility());
        assertEquals(false, list.loaded);
    }

    /** What the list tells its scroll listener when the user flings it to its last row. */
    private static void flingToTheEnd(AppSubjectItem list) {
        // The listener is read by reflection from the ListView's private mOnScrollListener field.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list.listView, "mOnScrollListener");
        int rows = list.listView.getCount();
        // Reports the last five rows as visible: with 11 rows, a first visible row of 6 and 5
        // visible rows end at the final row, 10.
        scroll.onScroll(list.listView, rows - 5, 5, rows);
        // SCROLL_STATE_IDLE follows, marking the end of the fling.
        scroll.onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void withoutNetworkItWaitsForTheRetryTap() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen shows the failure layout and loads nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppSubjectItem list = open("9");
        assertEquals(View.VISIBLE, list.networkFailLayout.getVisibility());
        assertEquals(0, list.adapter.getCount());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With network back, tapping the failure layout retries; slot 9's seven apps fit on one
        // page and the layout hides.
        list.networkFailLayout.performClick();
        waitFor(() -> list.adapter.getCount() == 7 && !list.loaded);
        assertEquals(View.GONE, list.networkFailLayout.getVisibility());
    }
}
