/*
 * Exercises AppSearch against MarketServer, started once for the class, checking keyword search,
 * history suggestions, hot words, type filters, paging and voice input. Each test opens the screen
 * through AppSearch.start and the open helper, drives it through its views and adapters, and waits
 * on adapter counts because results arrive asynchronously. The SearchHistoryStore built in setUp
 * reads the same history the screen writes, so assertions on it show what a search saved. Result
 * names are read with ClassifyTest.names and lists are scrolled with ClassifyTest.scrollToEnd.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.Waits.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.util.SearchHistoryStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Search (AppSearch) on the server stand-in: keywords, hot words, history, types, paging and voice. */
@RunWith(RobolectricTestRunner.class)
public class AppSearchTest {
    /**
     * The running application, used for its package manager, executor, broadcasts and maps.
     */
    private MyApplication app;
    /**
     * Seeds and reads the history that the screen itself writes to.
     */
    private SearchHistoryStore history;

    @BeforeClass
    public static void startServer() {
        // Runs once before the tests so their search requests have MarketServer to answer them.
        server.MarketServer.ensureStarted();
    }

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
        history = new SearchHistoryStore(app);
    }

    @Test
    public void imeSearchShowsServedResultsAndSavesHistory() throws Exception {
        AppSearch search = open();
        // Before any search the hot words panel is what the screen shows.
        assertEquals(View.VISIBLE, search.hotWordsLayout.getVisibility());
        // The keyword 手电 matches a single app with a longer name, and history keeps the typed
        // keyword rather than that name.
        imeSearch(search, "手电");
        waitFor(() -> search.resultAdapter.getCount() == 1);
        assertEquals(asList("手电筒"), ClassifyTest.names(search.resultAdapter));
        assertEquals(View.VISIBLE, search.searchResultList.getVisibility());
        // A successful search swaps the hot words panel for the result list.
        assertEquals(View.GONE, search.hotWordsLayout.getVisibility());
        assertEquals(asList("手电"), history.getHistory());
    }

    @Test
    public void typingShowsMatchingHistoryByPinyin() throws Exception {
        // The entry with the larger second argument sorts first, which is why 浏览器 heads the
        // suggestions below.
        history.addHistory("手机清理", 1);
        history.addHistory("浏览器", 2);
        AppSearch search = open();
        // Tapping the empty input shows the whole history as suggestions.
        search.searchInput.performClick();
        assertEquals(View.VISIBLE, search.searchWordsList.getVisibility());
        assertEquals(asList("浏览器", "手机清理"), words(search));
        // sjq matches 手机清理 through the pinyin initials of its first three characters, narrowing
        // the list to that one entry.
        search.searchInput.setText("sjq");
        waitFor(() -> search.searchWordsAdapter.getCount() == 1);
        assertEquals(asList("手机清理"), words(search));
        // A Chinese character matches by containment, here the middle character of 浏览器.
        search.searchInput.setText("览");
        waitFor(() -> words(search).equals(asList("浏览器")));
        // A history word searches and is saved again.
        search.searchWordsList.performItemClick(null, 0, 0);
        waitFor(() -> search.resultAdapter.getCount() == 1);
        assertEquals(asList("极速浏览器"), ClassifyTest.names(search.resultAdapter));
        assertEquals("浏览器", search.searchInput.getText().toString());
    }

    @Test
    public void hotWordSearches() throws Exception {
        AppSearch search = open();
        ListView hot = search.hotWordsList;
        // The row is the index in categories shifted past the header, so if 手电筒 were at index 2
        // the click would go to row 3.
        int row = 1 + search.categories.indexOf("手电筒"); // position 0 is the header
        hot.performItemClick(null, row, row);
        waitFor(() -> search.resultAdapter.getCount() == 1);
        assertEquals(asList("手电筒"), ClassifyTest.names(search.resultAdapter));
        // A hot word search is saved to history like a typed one.
        assertEquals(asList("手电筒"), history.getHistory());
        // The header row does nothing.
        hot.performItemClick(null, 0, 0);
        assertEquals(asList("手电筒"), history.getHistory());
    }

    @Test
    public void typePopupSearchesAgainWithThatType() throws Exception {
        AppSearch search = open();
        // The keyword is only typed, not submitted; choosing a type runs the search with both
        // keyword and type.
        search.searchInput.setText("星");
        chooseType(search, "游戏");
        waitFor(() -> search.resultAdapter.getCount() == 1);
        assertEquals(asList("星际战机"), ClassifyTest.names(search.resultAdapter));
        // The type label takes the title of the chosen type.
        assertEquals("游戏", search.typeLabel.getText().toString());
        chooseType(search, "动态壁纸");
        waitFor(() -> search.resultAdapter.getCount() == 2);
        assertEquals(asList("星空银河", "舞台之星"), ClassifyTest.names(search.resultAdapter));
        // Searching a type again shows its first page once, not appended to the earlier one.
        chooseType(search, "游戏");
        // Waiting for loaded to be false as well means the reload has ended, so a count of one
        // shows the page replaced the earlier results instead of being appended.
        waitFor(() -> search.resultAdapter.getCount() == 1 && !search.loaded);
        assertEquals(asList("星际战机"), ClassifyTest.names(search.resultAdapter));
        chooseType(search, "全部");
        // 全部 drops the type filter, giving all three matches for the keyword: one game and two
        // wallpapers.
        waitFor(() -> search.resultAdapter.getCount() == 3);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        AppSearch search = open();
        imeSearch(search, "游戏");
        // The first page holds ten results; reaching the end of the list asks for the next page,
        // which brings four more for fourteen in all.
        waitFor(() -> search.resultAdapter.getCount() == 10);
        ClassifyTest.scrollToEnd(search.searchResultList);
        waitFor(() -> search.resultAdapter.getCount() == 14);
        // The last page is held: no further request.
        ClassifyTest.scrollToEnd(search.searchResultList);
        // With the last page in, another scroll to the end starts no request, so loaded stays
        // false and the count stays at 14.
        assertFalse(search.loaded);
        assertEquals(14, search.resultAdapter.getCount());
    }

    @Test
    public void aSecondSearchScreenFinishesTheFirst() {
        // Opening a second search screen finishes the first, leaving only the newer one running.
        AppSearch first = open();
        AppSearch second = open();
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void voiceResultsGoToTheChooserAndTheChosenWordIsSearched() throws Exception {
        // Registers an activity for ACTION_RECOGNIZE_SPEECH with the shadow package manager, so
        // the voice button finds a recogniser to start.
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "com.google.android.voicesearch";
        recogniser.activityInfo.name = "Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        AppSearch search = open();
        search.findViewById(R.id.btn_voice_search).performClick();
        // The voice button starts recognition for a result.
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // Two recognised phrases come back, and the screen hands them to ChooseDlg for a choice
        // instead of searching at once.
        ArrayList<String> heard = new ArrayList<>(asList("手电", "收点"));
        shadowOf(search).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        ShadowActivity.IntentForResult choose = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ChooseDlg.class.getName(), choose.intent.getComponent().getClassName());
        ChooseDlg dialog = Robolectric.buildActivity(ChooseDlg.class, choose.intent).setup().get();
        assertEquals(2, dialog.list.getAdapter().getCount());
        // Choosing row 0 sets the dialog's result and finishes it; the test passes that code and
        // intent back to the search screen.
        dialog.list.performItemClick(null, 0, 0);
        assertTrue(dialog.isFinishing());
        shadowOf(search).receiveResult(choose.intent, shadowOf(dialog).getResultCode(),
                shadowOf(dialog).getResultIntent());
        waitFor(() -> search.resultAdapter.getCount() == 1);
        assertEquals(asList("手电筒"), ClassifyTest.names(search.resultAdapter));
        assertEquals("手电", search.searchInput.getText().toString());
        assertEquals(asList("手电"), history.getHistory());
    }

    @Test
    public void withoutARecogniserTheDialogDownloadsVoiceSearch() throws Exception {
        // Mounted storage and StatFs figures of 1 << 20, that is 1048576, for the total, free and
        // available blocks give the download path a storage state and space to read for the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        AppSearch search = open();
        search.findViewById(R.id.btn_voice_search).performClick();
        // No recogniser is registered in this test, so the voice button starts nothing and offers
        // a dialog instead.
        assertNull(shadowOf(search).getNextStartedActivityForResult());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the positive button before the executor is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        // DownloadTask2 runs on the application's executor (VoiceSearchDownloadTest follows it to the apk).
        app.getExecutor().shutdown();
        // Shutting the executor down and awaiting termination, for at most 20 seconds, lets the
        // queued download task finish; after shutdown the executor accepts no further work in this
        // test.
        assertTrue(app.getExecutor().awaitTermination(20, TimeUnit.SECONDS));
        String url = "http://setup.appmarket.example/thirdapk/voicesearch.apk";
        // The first broadcast carries type 6 and the voice search apk url.
        Intent started = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(6, started.getIntExtra("type", -1));
        assertEquals(url, started.getStringExtra("url"));
        // The app info map is keyed by download url.
        assertEquals("谷歌语音搜索", app.getAppInfoMap().get(url).name);
        assertTrue(new DownloadDatabase(app).isApkPathExist(url));
    }

    @Test
    public void anEmptyKeywordOnlyAsks() throws Exception {
        AppSearch search = open();
        imeSearch(search, "");
        // An empty keyword only shows a toast: history stays null and hot words stay visible.
        assertEquals("请输入关键字!", ShadowToast.getTextOfLatestToast());
        assertNull(history.getHistory());
        assertEquals(View.VISIBLE, search.hotWordsLayout.getVisibility());
        // The empty action still starts the 3 s guard, so a search right after it is dropped.
        imeSearch(search, "手电");
        // Idling the main looper runs anything the dropped search posted, so the null history
        // after it shows nothing was saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(history.getHistory());
        // The type popup asks too.
        search.searchInput.setText("");
        chooseType(search, "应用");
        // Choosing a type with an empty input shows a second toast, bringing the count to two.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aKeywordWithoutMatchesShowsTheEmptyTextAndBackReturnsToHotWords() throws Exception {
        AppSearch search = open();
        imeSearch(search, "zzzz");
        // A keyword with no matches shows nullText and hides the result list.
        waitFor(() -> search.nullText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.searchResultList.getVisibility());
        // The first back press leaves the results: hot words return and the input is cleared,
        // while the screen stays open.
        search.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, search.hotWordsLayout.getVisibility());
        assertEquals("", search.searchInput.getText().toString());
        assertFalse(search.isFinishing());
        // A second back press, from the hot words view, finishes the screen.
        search.findViewById(R.id.btn_back).performClick();
        assertTrue(search.isFinishing());
    }

    private AppSearch open() {
        // AppSearch.start is given a plain activity, and the intent it sends is read from the
        // application's shadow.
        AppSearch.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent started = shadowOf(app).getNextStartedActivity();
        // Clearing the queue keeps later getNextStartedActivity checks from seeing this launch.
        shadowOf(app).clearNextStartedActivities();
        AppSearch search = Robolectric.buildActivity(AppSearch.class, started).setup().get();
        // Runs the work posted during setup before the test touches any view.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    private static void imeSearch(AppSearch search, String keyword) {
        search.searchInput.setText(keyword);
        // Calls onEditorAction with the search action, as the keyboard's search key does.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void chooseType(AppSearch search, String title) {
        // Opens the type popup and clicks the parent of the first view whose text contains title,
        // since the clickable item is the row around the label.
        search.typeLabel.performClick();
        View menu = shadowOf(search.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    private static List<String> words(AppSearch search) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < search.searchWordsAdapter.getCount(); i++) {
            // Items are the suggestion strings in display order.
            words.add((String) search.searchWordsAdapter.getItem(i));
        }
        return words;
    }

}
