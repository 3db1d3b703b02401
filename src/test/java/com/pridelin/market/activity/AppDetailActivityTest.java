/*
 * Drives the app detail screen under Robolectric, one screen per test. open() fetches a list from
 * the market server, binds the row of app 1004, taps its button and builds the detail activity
 * from the intent the host started, then waits until detail and comments have loaded. Each test
 * then clicks views and checks shown texts, started activities, started services and database
 * records. nextService() pops and checks the next service intent, and broadcast() sends a download
 * broadcast and drains the main looper, so a step's state change is in place before the following
 * assertions.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.control.DownloadClickListenerTest.record;
import static com.pridelin.market.Waits.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The app detail screen on the server stand-in, opened from a list row: detail, screenshots,
 * comments, the download button, favourite and share. Native graphics measure the description's
 * lines, which decide the expand toggle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDetailActivityTest {
    /**
     * List whose fetched items include app 1004, the app open() taps.
     */
    static final String MUSIC = "http://setup.appmarket.example/appdownload/hot/software/2/1.json";
    MyApplication app;
    Activity host;

    /**
     * Started once before all tests, since every fetch that open() makes is answered by this
     * server.
     */
    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // Download tests create files under AppHelper.appDirPath, so storage is reported as
        // mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = MyApplication.getInstance();
        // A plain activity used only to start screens; its shadow records each intent it starts.
        host = Robolectric.setupActivity(Activity.class);
    }

    /** The row of app id in the list at url, as the list adapter binds it. */
    View row(String url, String id) throws Exception {
        // Scans for the first item with the id; if no item matches, ArrayList.get throws
        // IndexOutOfBoundsException and the test fails there.
        ArrayList items = AppHelper.fetchAppList(host, url);
        int i = 0;
        while (!((AppInfo) items.get(i)).id.equals(id)) i++;
        // A fresh ListView serves as the adapter's list, and getView with a null convertView
        // inflates a new row bound to item i.
        AppListAdapter adapter = new AppListAdapter(host, null, new ListView(host));
        adapter.setItems(items);
        return adapter.getView(i, null, null);
    }

    /** Taps the row of app 1004 and opens the screen it starts, with detail and comments loaded. */
    AppDetailActivity open() throws Exception {
        row(MUSIC, "1004").findViewById(R.id.item_button).performClick();
        // getNextStartedActivity pops the intent, so the tapped row's intent can be read only
        // once.
        Intent started = shadowOf(host).getNextStartedActivity();
        AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class, started).setup().get();
        // A visible scroll view together with a set session means both the detail and the comments
        // have arrived.
        waitFor(() -> d.scrollView.getVisibility() == View.VISIBLE && d.session != null);
        return d;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    Intent nextService(int type, String url) {
        // With no started service the intent is null and getAction throws NullPointerException,
        // which fails the test.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.download.services.IDownloadService", intent.getAction());
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(url, intent.getStringExtra("url"));
        return intent;
    }

    void broadcast(int type, String url) {
        app.sendBroadcast(new Intent("com.download.activities.Download").putExtra("type", type).putExtra("url", url));
        // Draining the main looper runs the registered receivers before the caller asserts on the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailShowsServedDescriptionScreenshotsAndThreeLatestComments() throws Exception {
        AppDetailActivity d = open();
        assertEquals("悦听音乐", text(d, R.id.app_name));
        assertTrue(d.contentText.getText().toString().startsWith("海量正版曲库，歌词同步显示"));
        // App 1004 is served with three screenshots, each giving one thumbnail view and one url in
        // the loader.
        assertEquals(3, d.screenshotLayout.getChildCount());
        assertEquals(asList("http://5.iconhost.example/shot/1004_1.png", "http://5.iconhost.example/shot/1004_2.png",
                "http://5.iconhost.example/shot/1004_3.png"), d.screenshotLoader.items);
        assertEquals("用户评论", d.commentFlagText.getText().toString());
        assertEquals(asList("小雨", "阿杰", "夜猫子"), asList(d.userName1.getText().toString(),
                d.userName2.getText().toString(), d.userName3.getText().toString()));
        assertEquals("2013-09-10", d.releaseTime1.getText().toString());
        assertEquals("锁屏播放很方便。", d.commentContent1.getText().toString());
        // The first comment's score of 5 is expected to show in full on its rating bar.
        assertEquals(5f, d.scoreBar1.getRating(), 0f);
    }

    @Test
    public void unknownAppShowsNoDescription() throws Exception {
        // Id 9999 is not served, so the screen gets no detail for it.
        AppInfo info = new AppInfo();
        info.id = "9999";
        info.type = "software";
        info.name = "无此应用";
        AppDetailActivity.start(host, info);
        AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        // The screen is expected to show suggestNull and the placeholder description and to keep
        // the scroll view GONE.
        waitFor(() -> d.suggestNull.getVisibility() == View.VISIBLE);
        assertEquals("暂无描述", d.contentText.getText().toString());
        assertEquals(View.GONE, d.scrollView.getVisibility());
    }

    @Test
    public void expandToggleGrowsAndShrinksTheDescription() throws Exception {
        AppDetailActivity d = open();
        // At four or more measured lines the expand button is expected to be shown.
        assertTrue(d.contentLineCount >= 4);
        assertEquals(View.VISIBLE, d.expandButton.getVisibility());
        // The collapsed height comes from a dimension resource; expanding sets WRAP_CONTENT, and
        // tapping the text restores exactly this height.
        int collapsed = (int) d.getResources().getDimension(R.dimen.app_content_up_text_height);
        d.expandButton.performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, d.contentLayout.getLayoutParams().height);
        d.contentText.performClick();
        assertEquals(collapsed, d.contentLayout.getLayoutParams().height);
    }

    @Test
    public void downloadButtonSendsType6AndRecordsTheTask() throws Exception {
        AppDetailActivity d = open();
        AppInfo info = d.appInfo;
        // The first tap is expected to send service type 6, add a task with state 0 to the app's
        // map, store its apk path and switch to the downloading layout with a task count of 1.
        d.normalLayout.performClick();
        nextService(6, info.url);
        DownloadTask task = app.getAppInfoMap().get(info.url);
        assertEquals(0, task.state);
        assertTrue(new DownloadDatabase(app).isApkPathExist(info.url));
        assertEquals(View.VISIBLE, d.downloadingLayout.getVisibility());
        assertEquals("1", d.taskCountText.getText().toString());

        // The downloading button toggles: type 3 pauses (state 2, text "继续"), then type 5 resumes
        // (state 0).
        d.downloadingButton.performClick();
        nextService(3, info.url);
        assertEquals(2, task.state);
        assertEquals("继续", d.downloadingProgressText.getText().toString());
        d.downloadingButton.performClick();
        nextService(5, info.url);
        assertEquals(0, task.state);

        // The service's broadcasts redraw the button of this url only.
        task.state = 3;
        // With the task at state 3, a type-9 broadcast for another url leaves "0%", while one for
        // this url redraws the text for state 3.
        broadcast(9, "http://other.example/a.apk");
        assertEquals("0%", d.downloadingProgressText.getText().toString());
        broadcast(9, info.url);
        assertEquals("重试", d.downloadingProgressText.getText().toString());
    }

    @Test
    public void finishedDownloadInstallsAtOnceWhenTheSettingIsOn() throws Exception {
        AppDetailActivity d = open();
        // A finished record (state 1) for the open app; the apk is then created at appDirPath plus
        // the task name plus ".apk", the path the screen checks.
        DownloadTask task = record(d.appInfo, 1);
        File apk = new File(AppHelper.appDirPath + task.name + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        while (shadowOf(d).getNextStartedActivityForResult() != null) ;
        broadcast(1, task.url);
        // With the install setting on, the broadcast starts the installer for result, with the
        // apk's file URI and the package-archive MIME type.
        Intent install = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        AppHelper.setInstallFlag(d, false);
        // With the setting off, the same broadcast starts nothing and the button shows the install
        // label.
        broadcast(1, task.url);
        assertNull(shadowOf(d).getNextStartedActivityForResult());
        assertEquals("安装", d.stateText.getText().toString());

        // The file gone, a tap drops the task and its record.
        apk.delete();
        // A tap with the apk deleted is expected to toast, then drop the task from the app's map
        // and its path from the database.
        d.normalLayout.performClick();
        assertEquals("安装文件已丢失,请重新下载!", ShadowToast.getTextOfLatestToast());
        assertNull(app.getAppInfoMap().get(task.url));
        assertFalse(new DownloadDatabase(app).isApkPathExist(task.url));
    }

    @Test
    public void installedAppAsksForARatingThenOpens() throws Exception {
        AppDetailActivity d = open();
        // A record in state 4; onResume is called directly so the screen reads the new state.
        DownloadTask task = record(d.appInfo, 4);
        d.onResume();
        assertEquals("评价", d.stateText.getText().toString());
        d.normalLayout.performClick();
        // The rating screen is started for result, with the package and the app name as extras.
        Intent rate = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(AppCommitComment.class.getName(), rate.getComponent().getClassName());
        assertEquals(task.packageName, rate.getStringExtra("package_name"));
        assertEquals("悦听音乐", rate.getStringExtra("app_name"));

        // Rated, as AppCommitComment records it: the install broadcast then offers to open the app.
        AppItemInfo rated = new AppItemInfo();
        // The stored rating reuses fields: iconUrl holds the package name, index the score and url
        // today's date with dashes.
        rated.iconUrl = task.packageName;
        rated.index = 5;
        rated.url = AppHelper.formatDateDash(System.currentTimeMillis());
        new DownloadDatabase(app).addEvaluate(rated);
        // Registers a launcher activity for the package, so resolving its launch intent finds one.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(task.packageName);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = task.packageName;
        main.activityInfo.name = task.packageName + ".Main";
        shadowOf(d.getPackageManager()).addResolveInfoForIntent(launch, main);
        // After a type-9 broadcast the button shows the launch label, and a tap starts an activity
        // in the package.
        broadcast(9, task.url);
        assertEquals("启动", d.stateText.getText().toString());
        d.normalLayout.performClick();
        assertEquals(task.packageName, shadowOf(d).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void viewMoreManagerAndSearchOpenTheirScreens() throws Exception {
        // The two arrays pair by index; each round opens a new screen, because each click is
        // expected to finish the one before.
        int[] buttons = { R.id.view_more, R.id.app_detail_manager, R.id.serach };
        Class<?>[] screens = { AppComment.class, AppDownLoadManager.class, AppSearch.class };
        for (int i = 0; i < buttons.length; i++) {
            AppDetailActivity d = open();
            d.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
            assertTrue(d.isFinishing());
        }
    }

    @Test
    public void favouriteTogglesAndIsReadBack() throws Exception {
        AppDetailActivity d = open();
        DownloadDatabase db = new DownloadDatabase(app);
        // The first tap stores 1004 as a favourite (isFavoriteApp gives 1), and a newly opened
        // screen reads it back as favourited.
        d.favoriteLayout.performClick();
        assertEquals("已收藏", d.favoriteText.getText().toString());
        assertEquals(1, db.isFavoriteApp("1004"));
        assertEquals("1004", db.getFavoriteApps().get(0).id);
        assertEquals("已收藏", open().favoriteText.getText().toString());

        // The second tap removes it: isFavoriteApp gives 0, and getFavoriteApps returns null
        // rather than an empty list.
        d.favoriteLayout.performClick();
        assertEquals("收藏", d.favoriteText.getText().toString());
        assertEquals(0, db.isFavoriteApp("1004"));
        assertNull(db.getFavoriteApps());
    }

    @Test
    public void shareSendsThePageLinkThroughTheChooser() throws Exception {
        AppDetailActivity d = open();
        // Sharing starts a chooser titled "更多分享" that wraps an ACTION_SEND whose text is the app
        // name, two spaces, then the page link.
        d.shareLayout.performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("更多分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("悦听音乐  http://m.appmarket.example/ruanjian/1004.htm", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thumbnailOpensTheViewerAtItsIndex() throws Exception {
        AppDetailActivity d = open();
        // Tapping the second thumbnail passes index 1, so the viewer opens on page 1 of 3, whose
        // url is the screenshot's "_big" form.
        d.screenshotLayout.getChildAt(1).performClick();
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("index", -1));
        AppChatThumbnail viewer = Robolectric.buildActivity(AppChatThumbnail.class, started).setup().get();
        assertEquals(3, viewer.adapter.getCount());
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals("http://5.iconhost.example/shot/1004_2_big.png", viewer.urls.get(1));

        // Pages load their images asynchronously, so the test waits until page 2's big image holds
        // a bitmap.
        viewer.viewPager.setCurrentItem(2);
        View page = (View) viewer.views.get(2);
        waitFor(() -> ((android.widget.ImageView) page.findViewById(R.id.big_image)).getDrawable() instanceof BitmapDrawable);
    }
}
