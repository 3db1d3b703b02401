/*
 * Drives the theme detail screen under Robolectric. open() fetches the theme list from the market
 * server, checks that its first item is 3007, taps that row's button and builds the screen from
 * the intent the host started. It then waits for the comments and the thumbnail's fade drawable.
 * One test checks the shown fields and comments; the other runs download, broadcast, favourite,
 * share and view-more on a single screen, so each step sees the state left by the steps before it.
 */
package com.pridelin.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.model.AppInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

/** The theme detail screen, opened from a theme row of the wallpaper list on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailThemeTest {
    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    /** Taps the row of wallpaper 3007 and opens the screen it starts, with its comments loaded. */
    static AppDetailTheme open() throws Exception {
        // open() is static and the class has no @Before, so storage state and the host are set up
        // here on each call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity host = Robolectric.setupActivity(Activity.class);
        ArrayList items = AppHelper.fetchAppList(host, "http://setup.appmarket.example/appdownload/hot/theme/7/1.json");
        AppListAdapter adapter = new AppListAdapter(host, null, new ListView(host));
        adapter.setItems(items);
        assertEquals("3007", ((AppInfo) items.get(0)).id);
        adapter.getView(0, null, null).findViewById(R.id.item_button).performClick();
        AppDetailTheme t = Robolectric.buildActivity(AppDetailTheme.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        // A set session means the comments have arrived; a TransitionDrawable on the thumbnail
        // means the picture has been set.
        com.pridelin.market.Waits.waitFor(() -> t.appSession != null && t.thumbnail.getDrawable() instanceof TransitionDrawable);
        return t;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void themeShowsItsDataPictureAndComments() throws Exception {
        AppDetailTheme t = open();
        assertEquals("樱花飘落", text(t, R.id.theme_name));
        assertEquals("398000次下载", text(t, R.id.download_count));
        assertEquals("浪漫爱情", text(t, R.id.theme_type));
        assertEquals(5f, t.ratingScore.getRating(), 0f);
        assertEquals(View.VISIBLE, t.scrollView.getVisibility());
        assertEquals("用户评论", t.commentTextFlag.getText().toString());
        assertEquals("路人乙", t.userName1.getText().toString());
        assertEquals("花花", t.userName2.getText().toString());
        assertEquals("2013-09-08", t.releaseTime2.getText().toString());
        // Wallpaper 3007 is served with two comments, so the third comment layout stays GONE.
        assertEquals(View.GONE, t.commentLayout3.getVisibility());
    }

    @Test
    public void buttonsDownloadFavouriteShareAndViewMore() throws Exception {
        AppDetailTheme t = open();
        MyApplication app = MyApplication.getInstance();
        // The download tap is expected to send type 6, add a state-0 task and show a task count of
        // 1.
        t.normalLayout.performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(6, download.getIntExtra("type", -1));
        assertEquals(t.appInfo.url, download.getStringExtra("url"));
        assertEquals(0, app.getAppInfoMap().get(t.appInfo.url).state);
        assertEquals("1", t.taskCount.getText().toString());
        // Forcing state 3 before a type-0 broadcast, then draining the looper, lets the receiver
        // redraw the button with the text for state 3.
        app.getAppInfoMap().get(t.appInfo.url).state = 3;
        app.sendBroadcast(new Intent("com.download.activities.Download").putExtra("type", 0).putExtra("url", t.appInfo.url));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("重试", t.downloadingProgressText.getText().toString());

        t.favoriteLayout.performClick();
        assertEquals("已收藏", t.favoriteText.getText().toString());
        assertEquals(1, new DownloadDatabase(app).isFavoriteApp("3007"));

        t.shareLayout.performClick();
        Intent send = shadowOf(t).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("樱花飘落  http://m.appstore.example/zhuti/3007.htm", send.getStringExtra(Intent.EXTRA_TEXT));

        t.viewMore.performClick();
        Intent more = shadowOf(t).getNextStartedActivity();
        assertEquals(AppComment.class.getName(), more.getComponent().getClassName());
        // The == check expects the very session object as the extra, not a copy.
        assertTrue(t.appSession == more.getSerializableExtra("comment_info"));
    }
}
