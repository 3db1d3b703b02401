package com.pridelin.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README "Start"): Robolectric hosts the app on the server stand-in. It launches the
 * manifest's launcher activity, lets the splash hand over to MarketActivity, and saves a PNG of each
 * screen it reaches under target/screens/. Run by `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private int shots;
    private ActivityController<? extends Activity> last;

    @Test
    public void start() throws Exception {
        server.MarketServer.ensureStarted();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(launch);
        while (screen != null) {   // each screen until it hands over, or 5 s for its data and images
            for (int i = 0; i < 10 && !screen.isFinishing() && shadowOf(app).peekNextStartedActivity() == null; i++) settle();
            shot(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            Intent next = shadowOf(app).getNextStartedActivity();
            screen = next == null ? null : launch(next);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) shot("Dialog", dialog.getWindow().getDecorView());
        ActivityController<? extends Activity> home = last;   // another screen, then back home
        home.get().findViewById(R.id.manager).performClick();
        home.pause().stop();
        launch(shadowOf(app).getNextStartedActivity());
        home.restart().resume();
        settle();
        shot("MarketActivity", home.get().getWindow().getDecorView());
    }

    /** The host's part: start the activity the intent names, and any services started meanwhile. */
    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        last = Robolectric.buildActivity(c, intent).setup();
        return last.get();
    }

    private void settle() throws Exception {
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
            if (s.getComponent() != null)
                Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
                        .create().startCommand(0, 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private void shot(String name, View v) throws Exception {
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int pass = 0; pass < 2; pass++) {   // the first pass starts the images' fade-ins, the second shows them done
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 800);
            b.eraseColor(0);
            v.draw(new Canvas(b));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        new File("target/screens").mkdirs();
        File f = new File("target/screens", (++shots) + "-" + name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + f);
    }
}
