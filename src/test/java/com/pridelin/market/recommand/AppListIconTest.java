/*
 * Tests how rows of the recommend list load their icons over HTTP on background workers. bindRow
 * binds a one-item list and returns the row's icon view. waitForLoads turns the main looper until
 * the pool of BackgroundTask.EXECUTOR has stayed idle. shown takes the bitmap out of a fade-in
 * TransitionDrawable, if there is one, so it can be compared pixel by pixel with one decoded from
 * bytes fetched with served. Native graphics mode makes bitmaps hold real pixels, so sameAs is a
 * true comparison. The plain Application class is configured in place of the app's own.
 */
package com.pridelin.market.recommand;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pridelin.bitmapfun.util.BackgroundTask;
import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The recommend list's rows get their icons through com.pridelin.image.ImageLoader from the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppListIconTest {
    /** Icons of no catalog app, so no other test has cached them. */
    private static final String ICONS = "http://5.iconhost.example/ico/test/";

    private Activity activity;
    private ListView list;
    private AppListAdapter adapter;

    @Before
    public void setUp() {
        // The icons are fetched over HTTP, so the server must be up before any row is bound.
        server.MarketServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity);
        adapter = new AppListAdapter(activity, list);
    }

    @Test
    public void rowIconHoldsTheServedBitmap() throws Exception {
        ImageView icon = bindRow(ICONS + "1001.png");
        waitForLoads();
        assertTrue(shown(icon).sameAs(served(ICONS + "1001.png")));
    }

    @Test
    public void failedFetchLeavesThePlaceholder() throws Exception {
        // A url whose fetch the test expects to fail.
        ImageView icon = bindRow(ICONS + "1002.none");
        waitForLoads();
        // The placeholder is decoded from R.drawable.ic_default and compared by pixels.
        Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_default);
        assertTrue(shown(icon).sameAs(placeholder));
    }

    @Test
    public void secondRequestIsAnsweredFromTheCache() throws Exception {
        bindRow(ICONS + "1003.png");
        waitForLoads();
        // No looper turn and no worker thread: only the cache can have answered.
        ImageView again = bindRow(ICONS + "1003.png");
        // No TransitionDrawable means the bitmap was set straight away, without the fade-in that a
        // worker's load gives.
        assertFalse(again.getDrawable() instanceof TransitionDrawable);
        assertTrue(shown(again).sameAs(served(ICONS + "1003.png")));
    }

    private ImageView bindRow(String iconUrl) {
        AppInfo app = new AppInfo();
        app.iconUrl = iconUrl;
        // A raw list, of the type setItems takes.
        ArrayList items = new ArrayList();
        items.add(app);
        adapter.setItems(items);
        View row = adapter.getView(0, null, list);
        return (ImageView) row.findViewById(R.id.app_icon);
    }

    /**
     * Turns the main looper until the image workers' pool has stayed idle for 200 ms, so their
     * results have been delivered.
     */
    private static void waitForLoads() throws InterruptedException {
        // The cast fails with ClassCastException unless EXECUTOR is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.EXECUTOR;
        // Gives up after 10 s without failing; the assertions that follow decide the test.
        long end = System.currentTimeMillis() + 10000;
        long idleSince = -1;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            long now = System.currentTimeMillis();
            // A queued task that has not started yet shows only in the queue, so both counts are
            // checked. A worker that has just finished may still have a result posted to the
            // looper, so the pool must stay idle across about ten 20 ms turns before this returns.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                idleSince = -1;
            } else if (idleSince < 0) {
                idleSince = now;
            } else if (now - idleSince >= 200) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** The bitmap the view shows, through the fade-in if there is one. */
    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            // Layer 1 is the image faded in; layer 0 is what it fades from.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // The cast fails if the view holds anything but a bitmap drawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static Bitmap served(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded to a Bitmap so the comparison is of pixels, not of encoded bytes.
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }
}
