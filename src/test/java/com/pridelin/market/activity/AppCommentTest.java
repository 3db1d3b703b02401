/*
 * Runs the comment screens against the market server from a bare host activity. app() installs a
 * package when asked and finds the app's entry in a category list. open() fetches a first comment
 * page and opens AppComment from the intent the host queued, form() opens the rating form from a
 * request for result, and commit() fills and submits it. The tests then check the screen's views
 * and started intents, what DownloadDatabase stored, or a fresh fetch of the server's comment
 * page.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.CommentPage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * J18 and J19 on the server stand-in: the comment list of an app (histogram, pages of 30, retry,
 * its download, favourite and share buttons), and rating or posting a comment from it or from the
 * detail page. Each test uses its own app, as the server keeps comments for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCommentTest {
    /**
     * The one placeholder takes the category id that app() is given.
     */
    static final String LIST = "http://setup.appmarket.example/appdownload/hot/software/%s/1.json";
    MyApplication app;
    Activity host;
    DownloadDatabase db;

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // External storage reads as mounted, for code that checks its state before saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = MyApplication.getInstance();
        // A bare activity hosts the starts: its shadow queues what AppComment.start and
        // AppDetailActivity.start launch.
        host = Robolectric.setupActivity(Activity.class);
        db = new DownloadDatabase(app);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** App id of category sub's list, as the list gives it; installed first when pkg is given. */
    AppInfo app(String sub, String id, String pkg) throws Exception {
        // A given package is installed at version code 99 before the installed list is read, so
        // that list includes it.
        if (pkg != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionCode = 99;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.publicSourceDir = "/data/app/" + pkg + ".apk";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        app.getInstalledApps();   // as the home screen does at start
        // Each call fetches the whole category list; ids are compared as strings, and an id
        // missing from the list fails the test with that id.
        for (Object o : AppHelper.fetchAppList(host, String.format(LIST, sub))) {
            if (((AppInfo) o).id.equals(id)) return (AppInfo) o;
        }
        throw new AssertionError(id);
    }

    /** The comment list as the detail page's view more opens it, with the page the detail page holds. */
    ActivityController<AppComment> open(AppInfo info) throws Exception {
        CommentPage page = AppHelper.fetchComments(info.id, info.url, "new", "3", "0", "");
        // start only queues the intent on the host; the screen is then built from that queued
        // intent.
        AppComment.start(host, page, info, info.rating, info.name, info.packageName);
        ActivityController<AppComment> c = Robolectric.buildActivity(AppComment.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // The loading view hides when the first load ends, whether loaded or failed, so the
        // offline test also gets its screen back.
        waitFor(() -> c.get().suggestLoading.getVisibility() == View.GONE);
        return c;
    }

    /** The rating form the screen's 评价 button opens, with the request it was opened by. */
    static AppCommitComment form(IntentForResult asked) {
        // 12 is the request code the screens use for the rating form; a form started under any
        // other code fails here.
        assertEquals(12, asked.requestCode);
        return Robolectric.buildActivity(AppCommitComment.class, asked.intent).setup().get();
    }

    static void commit(AppCommitComment form, float rating, String text) throws InterruptedException {
        form.ratingBar.setRating(rating);
        form.commentText.setText(text);
        form.commitButton.performClick();
        // A zero rating is refused with a toast and the form stays open, so only a positive rating
        // waits for it to finish; waiting at zero would run out the 20 s.
        if (rating > 0) waitFor(form::isFinishing);
    }

    @Test
    public void listShowsTheHistogramAndLoadsTheNextPageAtTheEnd() throws Exception {
        AppInfo info = app("7", "1017", null);
        for (int i = 0; i < 35; i++) {
            // Posts 35 comments: indices 0 to 19 rate 5, 20 to 29 rate 4 and 30 to 34 rate 1, so
            // none rate 2 or 3.
            AppHelper.postComment(info.id, info.name, i < 20 ? 5 : i < 30 ? 4 : 1, "评论" + i, "");
        }
        AppComment screen = open(info).get();
        assertEquals(info.name, text(screen, R.id.app_name));
        assertEquals("35", text(screen, R.id.comment_people_count));
        // The mean is (20·5 + 10·4 + 5·1) / 35 = 145 / 35 ≈ 4.14, shown as 4.
        assertEquals("4", text(screen, R.id.comment_score));
        assertEquals("57%", text(screen, R.id.comment_percent_5));
        // Percentages drop the fraction: 20/35 ≈ 57.1 shows 57%, 10/35 ≈ 28.6 shows 28% where
        // rounding would give 29%, and 5/35 ≈ 14.3 shows 14%.
        assertEquals("28%", text(screen, R.id.comment_percent_4));
        assertEquals("0%", text(screen, R.id.comment_percent_2));
        assertEquals("14%", text(screen, R.id.comment_percent_1));
        // Only the first page of 30 is loaded, newest first, so row 0 holds the last comment
        // posted.
        assertEquals(30, screen.commentAdapter.getCount());
        View row = screen.commentAdapter.getView(0, null, screen.commentList);
        assertEquals("评论34", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.user_name)).getText().toString().startsWith("网友"));
        // The footer row stays while comments remain beyond the loaded ones.
        assertEquals(1, screen.commentList.getFooterViewsCount());

        AbsListView.OnScrollListener scroll = shadowOf(screen.commentList).getOnScrollListener();
        // The first visible row, 24, plus 7 visible rows reaches the total of 31, which is 30 rows
        // and the footer, so the list is at its end; going idle then loads the next page.
        scroll.onScroll(screen.commentList, 24, 7, 31);
        scroll.onScrollStateChanged(screen.commentList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> screen.commentAdapter.getCount() == 35);
        // The second page appends the remaining 5, ending with the first comment posted, and the
        // footer then goes.
        assertEquals("评论0", screen.commentAdapter.getComment(34).content);
        assertEquals(0, screen.commentList.getFooterViewsCount());
    }

    @Test
    public void offlineShowsRetryWhichLoadsOnceOnline() throws Exception {
        AppInfo info = app("4", "1008", null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AppComment screen = open(info).get();
        // Offline, the first load ends in the failure layout with an empty list.
        assertEquals(View.VISIBLE, screen.networkFailLayout.getVisibility());
        assertEquals(0, screen.commentAdapter.getCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        screen.networkFailLayout.performClick();
        // This app has two comments on the server, fetched once the failure layout is tapped while
        // online.
        waitFor(() -> screen.commentAdapter.getCount() == 2);
        assertEquals(View.GONE, screen.networkFailLayout.getVisibility());
        assertEquals("小明", screen.commentAdapter.getComment(1).userName);
    }

    @Test
    public void downloadFavouriteAndShareWorkAsOnTheDetailPage() throws Exception {
        AppInfo info = app("6", "1014", null);
        AppComment screen = open(info).get();
        assertEquals("下载", screen.stateText.getText().toString());
        // Pressing download starts the download service with the app's type and URL, and registers
        // a task for that URL in the application at state 0.
        screen.normalLayout.performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(6, service.getIntExtra("type", -1));
        assertEquals(info.url, service.getStringExtra("url"));
        assertEquals(0, ((DownloadTask) app.getAppInfoMap().get(info.url)).state);

        screen.favoriteLayout.performClick();
        assertEquals("已收藏", screen.favoriteText.getText().toString());
        // isFavoriteApp gives 1 once the app is stored as a favourite.
        assertEquals(1, db.isFavoriteApp(info.id));

        screen.shareLayout.performClick();
        // Share goes through a chooser, so the send intent is the one wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(info.name + "  " + info.url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void postedCommentIsStoredAndShowsWhenTheListReloads() throws Exception {
        AppInfo info = app("6", "1013", "com.example.weather");
        DownloadTask task = new DownloadTask();   // its download record, installed
        task.id = info.id;
        task.url = info.url;
        task.packageName = info.packageName;
        task.type = info.type;
        task.state = 4;
        // The record goes both to the database and to the application's task list, so the screen
        // finds the app installed and its button offers rating.
        db.saveThreadDownload(task, new HashMap<Integer, Long>(), 4);
        app.addDownloadTask(task);
        ActivityController<AppComment> c = open(info);
        AppComment screen = c.get();
        assertEquals("评价", screen.stateText.getText().toString());
        screen.normalLayout.performClick();
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        AppCommitComment form = form(asked);
        commit(form, 4, "预报很准");

        Intent result = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result carries the session id the database stored for this app's comment.
        assertEquals(result.getStringExtra("session_id"), db.getCommentSessionId(info.id));
        // A comment with text sets the package's comment state to 1; the rating-only test expects
        // 0.
        assertEquals(1, db.getCommentState(info.packageName));
        assertEquals("预报很准", db.getEvaluateByPackage(info.packageName).title);

        c.pause();
        // The result arrives between pause and resume, the order of a real return from an activity
        // started for a result; the list then reloads with the new comment.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
        c.resume();
        waitFor(() -> screen.commentAdapter.getCount() == 1);
        assertEquals("预报很准", screen.commentAdapter.getComment(0).content);
        assertEquals(4f, screen.commentAdapter.getComment(0).rating, 0f);
        assertEquals("启动", screen.stateText.getText().toString());
    }

    @Test
    public void detailPageRatingFormPostsToTheAppItLists() throws Exception {
        AppInfo info = app("6", "1015", "com.example.flashlight");
        // start only queues the detail intent on the host; the activity is then built from it.
        AppDetailActivity.start(host, info);   // as a featured-page slot opens it
        AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The button shows the rating label once the page has found the install, which the test
        // waits for before pressing it.
        waitFor(() -> "评价".equals(d.stateText.getText().toString()));
        d.normalLayout.performClick();
        IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
        AppCommitComment form = form(asked);
        commit(form, 5, "很亮");

        shadowOf(d).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> "很亮".equals(d.commentContent1.getText().toString()));
        assertTrue(d.userName1.getText().toString().startsWith("网友"));   // the server's copy, not the saved one
    }

    @Test
    public void ratingIsRequiredAndAloneGoesToTheRateEndpoint() throws Exception {
        AppInfo info = app("7", "1016", "com.example.maps");
        AppComment screen = open(info).get();
        screen.normalLayout.performClick();
        AppCommitComment form = form(shadowOf(screen).getNextStartedActivityForResult());
        commit(form, 0, "没打分");
        assertEquals("提交评论需要给评分的哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // A rating with empty text is accepted and goes to the rate endpoint, not the comment one.
        commit(form, 3, "");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // A fresh fetch shows the rating counted as one three-star vote with score 3 but no
        // comment in the list, and the stored comment state stays 0.
        CommentPage page = AppHelper.fetchComments(info.id, info.url, "new", "30", "0", "");
        assertEquals(1, page.threeStarCount);
        assertEquals(3, page.score);
        assertEquals(0, page.comments.size());
        assertEquals(0, db.getCommentState(info.packageName));
    }
}
