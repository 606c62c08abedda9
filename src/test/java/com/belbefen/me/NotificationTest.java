/*
 * Opens the notification list from the bell on the home screen, checks its rows and the unread
 * badge, and checks which screen each notification type opens and what it shows. Both tests start
 * from openHome and read the fragment in R.id.container after flushing pending transactions. The
 * first test also restarts the app through SplashActivity to see whether the read state survived.
 * That restart shares the static MyConstants.categoriesList with the rest of the app, so the test
 * empties it first and then uses it as a sign that loading is done.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.activity.SplashActivity;
import com.belbefen.me.adapter.NotificationAdapter;
import com.belbefen.me.fragments.BlogDetailFragment;
import com.belbefen.me.fragments.MyFeedDetailFragment;
import com.belbefen.me.fragments.NotificationFragment;
import com.belbefen.me.fragments.ProfileFragment;
import com.belbefen.me.ws.MyConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The notifications from the bell, the unread badge, and the screen each notification opens. */
public class NotificationTest extends AppTestBase {

    /**
     * Pending fragment transactions are executed first so the lookup sees the result of the last
     * click.
     */
    private Fragment current(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the list on show. */
    private RecyclerView list(HomeActivity home) {
        // Fails at once if the bell or a back press did not leave the notification list on top.
        Fragment list = current(home);
        assertTrue(list instanceof NotificationFragment);
        RecyclerView rv = list.getView().findViewById(R.id.rvNotification);
        // The list fills asynchronously, so this waits for a non-empty adapter; the short idle
        // then lets rows be laid out before callers ask for view holders.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        idleFor(100);
        return rv;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void bellListsNotificationsAndTakesThemAsRead() {
        HomeActivity home = openHome();
        TextView badge = home.findViewById(R.id.notification_badge);
        assertEquals("3", badge.getText().toString());

        home.findViewById(R.id.frameNotification).performClick();
        RecyclerView rv = list(home);
        // Five notifications are listed, newest first, and opening the list hides the badge.
        assertEquals(5, rv.getAdapter().getItemCount());
        View newest = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lena Park liked your post Evening wrap dress", text(newest, R.id.txtNotiDesc));
        assertEquals("May 08, 2024", text(newest, R.id.txtDate));
        assertEquals(View.GONE, badge.getVisibility());

        // started again, the app hears of no unread notification from the server
        MyConstants.categoriesList.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> !MyConstants.categoriesList.isEmpty());
        // Advances a little over two seconds of clock so the splash gets to start its next screen;
        // that screen's intent then opens a fresh HomeActivity.
        idleFor(2100);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, next(splash)).setup().get();
        idleFor(300);
        assertEquals(View.GONE, again.findViewById(R.id.notification_badge).getVisibility());
    }

    @Test
    public void eachTypeOpensItsScreenWithItsData() {
        HomeActivity home = openHome();
        // Each row gives a notification type code, the fragment it should open, the view to read
        // there and the text expected once that screen has loaded; types 8, 9 and 12 all lead to
        // the feed detail.
        Object[][] cases = {
                {"6", ProfileFragment.class, R.id.tvName, "Jane Doe"},
                {"8", MyFeedDetailFragment.class, R.id.tvTitle, "Linen shirt look"},
                {"9", MyFeedDetailFragment.class, R.id.tvTitle, "Evening wrap dress"},
                {"12", MyFeedDetailFragment.class, R.id.tvTitle, "Gold hoops"},
                {"10", BlogDetailFragment.class, R.id.tvTitle, "Five ways to style a blazer"}};
        home.findViewById(R.id.frameNotification).performClick();
        for (Object[] c : cases) {
            RecyclerView rv = list(home);
            NotificationAdapter adapter = (NotificationAdapter) rv.getAdapter();
            int pos = 0;
            // The search has no bound, so every type in the table must be present in the list.
            while (!adapter.getItem(pos).getType().equals(c[0])) {
                pos++;
            }
            // Rows off screen have no view holder, so the row is scrolled into view and laid out
            // before it is clicked.
            rv.scrollToPosition(pos);
            idleFor(100);
            rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
            Fragment opened = current(home);
            // The message names the type, so a failure points at the row of the table that broke.
            assertEquals("type " + c[0], c[1], opened.getClass());
            TextView shown = opened.getView().findViewById((Integer) c[2]);
            // The detail screen fills its text asynchronously, so the check waits for the text
            // instead of reading it once.
            waitUntil(() -> c[3].equals(shown.getText().toString()));
            // Back returns to the list, and list() at the top of the next pass asserts that it
            // did.
            home.onBackPressed();
        }
    }
}
