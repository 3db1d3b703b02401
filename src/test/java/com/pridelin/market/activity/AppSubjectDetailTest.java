/*
 * Opens AppSubjectDetail for slot 14, whose only app has id 2010, and checks what the page shows
 * and what its buttons do. The @Before method starts the page from a plain activity and waits
 * until the scroll view is visible and a session exists, so each test begins with a loaded page.
 * Download, favourite, share and more-comments are driven through the page's views. Download state
 * is set up through its DownloadHelper, the application's task list and a download broadcast.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.activity.AppSubjectItemTest.slot;
import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;

/** The single-app subject page: slot "14" holds one app, 2010. */
@RunWith(RobolectricTestRunner.class)
public class AppSubjectDetailTest {
    private AppSubjectDetail page;

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    @Before
    public void open() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        AppSubjectDetail.start(from, slot("14"));
        page = Robolectric.buildActivity(AppSubjectDetail.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Both conditions are waited for before any test reads the page.
        waitFor(() -> page.scrollView.getVisibility() == View.VISIBLE && page.session != null);
    }

    @Test
    public void showsTheAppWithItsDescriptionScreenshotsAndComments() {
        assertEquals("御剑传说", page.appName.getText().toString());
        assertEquals("角色扮演经典之作，数十小时主线剧情，自由培养角色。", page.appContentLong.getText().toString());
        // Three screenshots are added as children of the screenshot layout.
        assertEquals(3, page.screenShotLayout.getChildCount());
        assertEquals(View.VISIBLE, page.commentLayout3.getVisibility());
        assertEquals("路过", page.userName1.getText().toString());
        // The rating bar takes the comment's score of 4, compared with no tolerance.
        assertEquals(4f, page.ratingBarScore1.getRating(), 0f);
        assertEquals("2013-09-09", page.releaseTime1.getText().toString());
        assertEquals("小白", page.userName3.getText().toString()); // the newest three of four
    }

    @Test
    public void itsButtonsDownloadFavouriteShareAndShowMore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page.normalLayout.performClick();
        // The download tap starts a service with type 6 and the app's url, and the page switches
        // to its downloading layout.
        Intent download = shadowOf(page).getNextStartedService();
        assertEquals(6, download.getIntExtra("type", 0));
        assertEquals(page.info.url, download.getStringExtra("url"));
        assertEquals(View.VISIBLE, page.downloadingLayout.getVisibility());

        page.favoriteLayout.performClick();
        // isFavoriteApp returns 1 for the app just marked favourite.
        assertEquals(1, page.downloadHelper.isFavoriteApp("2010"));

        page.shareLayout.performClick();
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's mobile page address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.appstore.example/youxi/2010.htm"));

        page.viewMore.performClick();
        assertEquals(AppComment.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // More comments opens AppComment and finishes this page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void installingALostApkDropsItsRecord() {
        // A record in state 1 is saved and registered as a task, but no apk file is ever written
        // for it.
        DownloadTask task = new DownloadTask();
        task.url = page.info.url;
        task.id = page.info.id;
        task.name = page.info.name;
        task.state = 1;
        page.downloadHelper.saveThreadDownload(task, new HashMap<Integer, Long>(), 1);
        page.app.addDownloadTask(task);
        assertTrue(page.downloadHelper.isApkPathExist(task.url));
        // Tapping while the file is missing drops the record, and the state text returns to the
        // download label.
        page.normalLayout.performClick();
        assertFalse(page.downloadHelper.isApkPathExist(task.url));
        assertEquals("下载", page.stateText.getText().toString());
    }

    @Test
    public void anInstalledAppRatedHereWithNoTypeOffersToOpenIt() {
        DownloadTask task = new DownloadTask();
        task.url = page.info.url;
        task.id = page.info.id;
        task.packageName = page.info.packageName;
        // State 4 together with a stored rating for the package is the case where the page offers
        // to launch the app.
        task.state = 4;
        page.app.addDownloadTask(task);
        AppItemInfo rating = new AppItemInfo();
        rating.iconUrl = task.packageName; // addEvaluate keeps the package there
        page.downloadHelper.addEvaluate(rating);
        // A type 1 broadcast for the url makes the page update its state; idling the main looper
        // delivers it.
        page.app.sendBroadcast(new Intent("com.download.activities.Download").putExtra("type", 1).putExtra("url", task.url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("启动", page.stateText.getText().toString());
    }
}
