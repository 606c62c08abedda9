/*
 * Drives the home screen opened by openHome from the shared test base and checks what sits in the
 * R.id.container slot after each user action. The first test checks the category list, the unread
 * badge and the toolbar title, follows one category into its feed and comes back. The second walks
 * the navigation drawer and checks that returning home leaves an empty back stack.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.HomeFragment;
import com.belbefen.me.fragments.MyClosetFragment;
import com.belbefen.me.fragments.PostCategorywiseFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/** Home with its categories, the title bar, the badge and the navigation. */
public class HomeTest extends AppTestBase {

    /**
     * Fragment commits are queued, so pending transactions run first; otherwise a lookup right
     * after a click could still return the previous fragment.
     */
    private Fragment current(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void categoryOpensItsFeedAndBackReturnsHome() {
        HomeActivity home = openHome();
        assertTrue(current(home) instanceof HomeFragment);
        RecyclerView categories = home.findViewById(R.id.rvCategories);
        // Four categories are expected, and the badge reads three unread before anything is
        // opened.
        assertEquals(4, categories.getAdapter().getItemCount());
        TextView badge = home.findViewById(R.id.notification_badge);
        assertEquals("3", badge.getText().toString());

        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // relies on the second category being on screen without scrolling.
        View second = categories.findViewHolderForAdapterPosition(1).itemView;
        String name = ((TextView) second.findViewById(R.id.tvCategoryName)).getText().toString();
        assertEquals("Dresses", name);
        second.performClick();
        // Lets the work queued by the click run before the container is inspected.
        idleFor(100);
        assertTrue(current(home) instanceof PostCategorywiseFragment);
        // The static toolbar title takes the name of the chosen category.
        assertEquals("Dresses", HomeActivity.toolbar.getText().toString());

        // Back lands on home again, which shows the feed was pushed onto the back stack rather
        // than replacing home outright.
        home.onBackPressed();
        assertTrue(current(home) instanceof HomeFragment);
    }

    @Test
    public void navigationReachesScreensAndHomeClearsTheBackStack() {
        HomeActivity home = openHome();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_my_closet, 0);
        assertTrue(current(home) instanceof MyClosetFragment);
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertTrue(current(home) instanceof HomeFragment);
        // Zero entries after choosing home shows that home clears the screens stacked before it
        // instead of adding one more.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }
}
