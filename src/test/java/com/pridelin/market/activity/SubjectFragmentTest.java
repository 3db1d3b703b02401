/*
 * Checks the featured page, home tab 1, against the local market server. The page is taken from
 * HomePagerAdapter's position 1 and added to a bare FragmentActivity, so it is the same fragment
 * the home pager would show. Tests wait for spreadList, bottomSpreadList or subjectInfo to become
 * non-null before reading bound text. banner() waits for an image to become a TransitionDrawable
 * and reads the width of its second layer, which tells which banner size was picked. Slot clicks
 * are checked by the Intent they start and its extras.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.control.HomePagerAdapter;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.SubjectInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** The featured page (home tab 1) on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubjectFragmentTest {
    private ActivityController<FragmentActivity> host;
    private SubjectFragment page;

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The cast fails here if the pager's position 1 stops returning a SubjectFragment.
        page = (SubjectFragment) new HomePagerAdapter(host.get().getSupportFragmentManager()).getItem(1);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Runs the commit now so getView() is available to every test.
        host.get().getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void bindsItsSlotsAndSpreadListsFromTheServedData() throws Exception {
        waitFor(() -> page.spreadList != null && page.bottomSpreadList != null);
        assertEquals("手机清理大师", text(R.id.spread_text_1));
        assertEquals("樱花飘落", text(R.id.spread_text_8));
        assertEquals("无线连接助手", text(R.id.bottom_spread_text1));
        // The default 320 px wide screen takes cover_url1, the 480 px wide banner.
        assertEquals(480, banner(R.id.app_subject_top));
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void a720PixelScreenTakesTheBigBanner() throws Exception {
        assertEquals(720, banner(R.id.spread_app_left));
    }

    @Test
    public void aTapBeforeTheDataArrivesFetchesAgain() throws Exception {
        // Read and clicked without waiting, so the first fetch is still pending. The tap replaces
        // categoryDataTask with a new instance and starts no screen.
        CategoryDataTask first = page.categoryDataTask;
        click(R.id.app_subject_top);
        assertNotSame(first, page.categoryDataTask);
        assertEquals(null, shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void aSlotOpensTheScreenItsDataAsksFor() throws Exception {
        waitFor(() -> page.subjectInfo != null && page.spreadList != null);
        click(R.id.spread_app_left); // "14": one app
        assertEquals("14", subject(next(AppSubjectDetail.class), "detail_info").cateId);
        click(R.id.editor_favourite); // "9": an app list
        Intent list = next(AppSubjectItem.class);
        assertEquals("9", list.getStringExtra("index"));
        assertEquals("编辑推荐", list.getStringExtra("title"));
        click(R.id.app_subject); // "8": a group of subjects
        assertEquals("8", subject(next(AppSubjectChildItem.class), "data").cateId);
        // Image slot 2 opens the app detail screen with that slot's AppInfo, id 1004.
        click(R.id.spread_image_2);
        AppInfo app = (AppInfo) next(AppDetailActivity.class).getSerializableExtra("detail_info");
        assertEquals("1004", app.id);
        click(R.id.spread_text_2); // the app's name opens it too
        assertEquals("1004", ((AppInfo) next(AppDetailActivity.class).getSerializableExtra("detail_info")).id);
    }

    @Test
    public void comingBackBindsTheCachedPage() throws Exception {
        waitFor(() -> page.spreadList != null && page.bottomSpreadList != null);
        // The text is cleared, then pause and resume are run, and the test asserts with no wait;
        // the name coming back shows the page is rebound from data it already holds.
        page.spreadText1.setText("");
        host.pause().resume();
        assertEquals("手机清理大师", text(R.id.spread_text_1));
    }

    private int banner(int id) throws Exception {
        ImageView view = (ImageView) page.getView().findViewById(id);
        waitFor(() -> view.getDrawable() instanceof TransitionDrawable);
        // Layer 1 of the TransitionDrawable is the bitmap that was faded in; its pixel width tells
        // which banner image was chosen.
        return ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap().getWidth();
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        page.getView().findViewById(id).performClick();
    }

    private Intent next(Class<?> screen) {
        // Started Intents are recorded on the host activity's shadow in order; this takes the
        // oldest and checks its target class.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static SubjectInfo subject(Intent intent, String extra) {
        return (SubjectInfo) intent.getSerializableExtra(extra);
    }
}
