/*
 * Checks the launcher flow and login under Robolectric. The launch intent must resolve to
 * SplashActivity, which shows the version and, after a delay, starts LoginActivity, or
 * HomeActivity when a session is saved. A successful login is judged by what it leaves behind:
 * MySharedPref keys, App.user, MyConstants.categoriesList and App.mnotificationItemCount. Refused
 * logins are judged by toasts, an alert dialog and the absence of a started activity. The helpers
 * idleFor, waitUntil, openHome and login are inherited from AppTestBase.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.activity.LoginActivity;
import com.belbefen.me.activity.SplashActivity;
import com.belbefen.me.others.App;
import com.belbefen.me.utils.MySharedPref;
import com.belbefen.me.ws.MyConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen, and logging in. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void launcherShowsVersionThenLoginWithoutSession() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry decides this intent, so the next assertion fails if
        // another activity becomes the launcher.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its layout is inflated
        // and its delayed start is queued.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals("App Version 1.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());

        // The two idle spans pin the splash delay between them: nothing may start within 1900, and
        // LoginActivity must start by 2100 in total.
        idleFor(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(200);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself, so it is not left in the back stack behind the next screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginSavesSessionAndLeadsHome() {
        HomeActivity home = openHome();

        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(MySharedPref.getIsLogin());
        assertEquals("token-demo", MySharedPref.getString(ctx, "Auth", ""));
        assertEquals("1", MySharedPref.getString(ctx, "UserId", ""));
        assertEquals("demo123", MySharedPref.getString(ctx, "Password", ""));
        assertEquals("token-demo", App.user.getAuth());
        // The user's name is checked as the saved first name, one space, then the saved last name.
        assertEquals(MySharedPref.getString(ctx, "FirstName", "") + " " + MySharedPref.getString(ctx, "LastName", ""),
                App.user.getName());
        // These are exact counts of what the home screen loaded, so they must move with that data.
        assertEquals(4, MyConstants.categoriesList.size());
        assertEquals(3, App.mnotificationItemCount);
        assertEquals("Home", HomeActivity.toolbar.getText().toString());

        // a saved session opens Home straight from the launcher, with the session restored
        App.user.setAuth("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("token-demo", App.user.getAuth());
        // 2100 is past the delay window measured in the first test.
        idleFor(2100);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedAndWrongPasswordShowsServerMessage() {
        LoginActivity login = login("", "demo123");
        // Gives the click's work a short span to run before the toast text is read.
        idleFor(100);
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());
        login = login("demo@example.com", "");
        idleFor(100);
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // Only the second attempt is checked here, because login was reassigned.
        assertNull(shadowOf(login).getNextStartedActivity());

        LoginActivity wrong = login("demo@example.com", "nope");
        // The wrong-password check is a round trip, so the test polls until a dialog carrying the
        // server's message appears, rather than idling a fixed span.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid email or password".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // A refused login must leave no saved session.
        assertTrue(!MySharedPref.getIsLogin());
    }
}
