/*
 * Walks the app from its launcher screen, for at most eight screens. Each pass builds the activity
 * the last one started, lets its requests and timers run, saves a picture of it and takes the next
 * started intent. When a screen starts nothing but offers the email field and credentials were
 * given, it fills the form once, taps login and polls for the next screen. The stub server runs on
 * a free port from before the first screen until finally, and shots numbers the pictures in the
 * order taken.
 */
package com.belbefen.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belbefen.me.ws.MyConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Not a test of its own (surefire's name patterns skip it): run by {@link StartApp}. Launches the app's launcher
 * activity against the stand-in server, follows every activity it starts and draws each screen to
 * target/screens/N-Name.png. With -Dstart.email and -Dstart.password it logs in on the Login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun {
    private int shots;

    @Test
    public void start() throws Exception {
        // Runs before any screen makes a request; a second call in the same JVM is absorbed inside
        // the method.
        AppTestBase.androidContentHandlers();
        StubServer server = StubServer.start(0);
        // Set before the first activity is built so every request reaches the stub.
        MyConstants.BASE_URL = server.baseUrl();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            String email = System.getProperty("start.email");
            String password = System.getProperty("start.password");
            // The cap of 8 ends a run whose screens keep starting one another.
            for (int i = 0; intent != null && i < 8; i++) {
                Class<? extends Activity> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                settle();
                screenshot(activity);
                // Takes the intent off the shadow's queue; null means this screen has opened
                // nothing yet.
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null && email != null && password != null
                        && activity.findViewById(R.id.etEmail) != null) {
                    ((TextView) activity.findViewById(R.id.etEmail)).setText(email);
                    ((TextView) activity.findViewById(R.id.etPassword)).setText(password);
                    activity.findViewById(R.id.btnLogin).performClick();
                    // Cleared so the login form is filled at most once per run.
                    email = null;
                    // Up to 750 rounds of 20 ms, about 15 s of real time, idling the main looper
                    // each round so an answer posted from a background thread is handled.
                    for (int t = 0; t < 750 && intent == null; t++) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(20);
                        intent = shadowOf(activity).getNextStartedActivity();
                    }
                    if (intent == null) {
                        // The intent stays null, so this picture of the failed login is the last
                        // and the loop ends.
                        settle();
                        screenshot(activity);
                        System.out.println("Login did not open another screen");
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets background requests answer and the clock run 2.5 s (the splash delay, Picasso's posting delay). */
    private void settle() throws InterruptedException {
        // Three rounds of 40 idles with 20 ms sleeps (about 0.8 s real time each), each followed
        // by a clock jump of 1000, 1000 and 500 ms.
        for (int round = 0; round < 3; round++) {
            for (int t = 0; t < 40; t++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(round == 2 ? 500 : 1000));
        }
    }

    private void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // With qualifiers w360dp-h640dp-xhdpi (density 2) this is 720 by 1280 pixels; the decor
        // view is measured and laid out at that size by hand before drawing.
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file);
    }
}
