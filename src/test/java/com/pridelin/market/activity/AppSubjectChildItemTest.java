/*
 * Opens the subject group in slot 8 of the featured categories and checks that it lists three
 * child subjects, and that a child's button starts AppSubjectItem with that child's SubjectInfo,
 * index and title. MarketServer serves the slot data and the children. The test waits until the
 * adapter holds three rows and the list is visible before it builds row 1.
 */
package com.pridelin.market.activity;

import static com.pridelin.market.activity.AppSubjectItemTest.slot;
import static com.pridelin.market.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.model.SubjectInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A subject group: its child subjects, each opening its own app list. */
@RunWith(RobolectricTestRunner.class)
public class AppSubjectChildItemTest {
    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    @Test
    public void listsTheChildrenAndAChildOpensItsList() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        AppSubjectChildItem.start(from, slot("8"), "8", slot("8").title);
        AppSubjectChildItem group = Robolectric.buildActivity(AppSubjectChildItem.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The children load asynchronously, and the list becomes visible only once they are in.
        waitFor(() -> group.adapter.getCount() == 3 && group.listView.getVisibility() == View.VISIBLE);
        // Row 1 is built straight from the adapter, so its button runs the adapter's handler for
        // the second child.
        View row = group.adapter.getView(1, null, group.listView);
        assertEquals("影音娱乐", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        row.findViewById(R.id.item_button).performClick();
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(AppSubjectItem.class.getName(), intent.getComponent().getClassName());
        // The child's own SubjectInfo, carrying the url of its app list, is passed as data.
        assertEquals("http://setup.appstore.example/appdownload/subject/802/1.json",
                ((SubjectInfo) intent.getSerializableExtra("data")).url);
        // index carries 专题1 rather than the group's id 8, and title is the child's own name.
        assertEquals("专题1", intent.getStringExtra("index"));
        assertEquals("影音娱乐", intent.getStringExtra("title"));
    }
}
