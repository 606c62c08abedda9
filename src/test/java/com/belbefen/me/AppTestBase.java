package com.belbefen.me;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.activity.LoginActivity;
import com.belbefen.me.activity.SplashActivity;
import com.belbefen.me.model.User;
import com.belbefen.me.others.App;
import com.belbefen.me.ws.MyConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: runs the stand-in web service on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * A new server per test, so changes one test makes to its data do not reach the next.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        androidContentHandlers();
        // Port 0 lets the system pick a free port, so parallel JVMs do not clash.
        server = StubServer.start(0);
        MyConstants.BASE_URL = server.baseUrl();
        // the app keeps its session and lists in statics, which outlive one test
        App.user = new User();
        App.mnotificationItemCount = 0;
        MyConstants.categoryId = "";
        MyConstants.categoriesList.clear();
        MyConstants.categoriesListString.clear();
    }

    /**
     * As on Android, which has no content handlers, URLConnection.getContent() answers the connection's stream
     * (the JVM's own answer an AWT image for image types). Set once per JVM: a second call throws an Error.
     */
    static void androidContentHandlers() {
        try {
            // Every MIME type gets the same handler.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test or sandbox of this JVM
        }
    }

    /** Logs in on the Login screen as a user does. */
    protected LoginActivity login(String email, String password) {
        // setup() takes the activity through create, start and resume before the fields are
        // filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etEmail)).setText(email);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in as the seeded user 1 and follows the app to Home (Login, then Splash, then Home). */
    protected HomeActivity openHome() {
        // These must match user 1 in the stub server's seed data.
        LoginActivity login = login("demo@example.com", "demo123");
        Intent splash = next(login);
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Waits for the categories answer. The clock is then moved past Splash's delay so Splash
        // starts Home.
        waitUntil(() -> !MyConstants.categoriesList.isEmpty());
        idleFor(2100);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(splashActivity)).setup().get();
        // Lets Home's first posted work, such as Picasso's 200 ms delay, run.
        idleFor(300);
        return home;
    }

    /** The next activity the given one starts, waiting for it. */
    protected Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one has to
        // be kept. The array lets the lambda store it.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a view of the activity to be shown with the given text. */
    protected void waitForText(Activity activity, int id, String text) {
        waitUntil(() -> {
            View v = activity.findViewById(id);
            // isShown is true only if every ancestor is visible too, so a view on a hidden screen
            // does not count.
            return v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
        });
    }

    /** A finger tap on row i of a list or grid. */
    protected void tap(RecyclerView rv, int i) {
        // findViewByPosition returns null for a row that is not laid out, so row i must be on
        // screen.
        View row = rv.getLayoutManager().findViewByPosition(i);
        // The centre of the row in the RecyclerView's own coordinates, which is where its touch
        // events are read.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 20 ms apart at one point read as a tap, not a scroll or long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click handler and any fragment change run.
        idleFor(300);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until cond holds (requests answer on background threads), at most 15 s. */
    protected void waitUntil(BooleanSupplier cond) {
        // A wall-clock deadline, because requests answer on real threads whatever the looper's
        // clock says.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // In paused mode this runs only tasks already due; it does not move the clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 15 s");
            }
            try {
                // Gives background request threads real time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the main looper's clock ms forward, running what falls due (Handler delays, Picasso's 200 ms). */
    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
