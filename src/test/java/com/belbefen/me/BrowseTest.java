/*
 * Robolectric tests that open the designer, trendsetter and store lists from HomeActivity's
 * navigation drawer, then check the rows, the search box and what a tap opens. The tests share a
 * few helpers. open fires a drawer item and returns the new fragment's list once it has rows. item
 * scrolls to a position so its view holder exists, and text reads a TextView inside a row. current
 * flushes pending fragment transactions before it looks up R.id.container, so each lookup sees the
 * fragment that a click just committed.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.ProfileFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Designers, trendsetters and stores, reached from Home's navigation. */
public class BrowseTest extends AppTestBase {

    /**
     * A navigation or row click commits its fragment change asynchronously, so without this flush
     * findFragmentById would still return the previous screen.
     */
    private Fragment current(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a navigation item and waits for the screen's list to load. */
    private RecyclerView open(HomeActivity home, int navId, int listId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        // The list is taken from the fragment that the navigation action just placed, so this
        // lookup must come after performIdentifierAction.
        RecyclerView rv = current(home).getView().findViewById(listId);
        // An adapter alone is not enough, because rows arrive after it is set, so the wait also
        // needs a non-empty count; the idle that follows lets layout create the view holders that
        // item reads.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        idleFor(300);
        return rv;
    }

    private View item(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and idled first; otherwise reading itemView would throw a
        // NullPointerException.
        rv.scrollToPosition(pos);
        idleFor(100);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only the text is set, with no submit; the tests then just idle or wait and check the count,
     * so typing alone must filter the list.
     */
    private void search(HomeActivity home, String query) {
        ((TextView) current(home).getView().findViewById(R.id.etSearch)).setText(query);
    }

    private void assertProfileOf(HomeActivity home, String name) {
        Fragment profile = current(home);
        assertTrue(profile instanceof ProfileFragment);
        TextView tvName = profile.getView().findViewById(R.id.tvName);
        // The profile name fills in after the fragment shows, so the check waits for the text
        // rather than reading it once.
        waitUntil(() -> name.equals(tvName.getText().toString()));
    }

    @Test
    public void designersSearchByNameAndOpenTheProfile() {
        HomeActivity home = openHome();
        RecyclerView rv = open(home, R.id.nav_designers, R.id.rvDesigner);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = item(rv, 0);
        assertEquals("Demo Designer", text(first, R.id.txtName));
        assertEquals("Los Angeles", text(first, R.id.txtCity));

        // There are two designers at first, and "ross" matches only Marco Rossi, so one row is
        // left and clicking it opens his profile.
        search(home, "ross");
        idleFor(100);
        assertEquals(1, rv.getAdapter().getItemCount());
        View marco = item(rv, 0);
        assertEquals("Marco Rossi", text(marco, R.id.txtName));
        marco.performClick();
        assertProfileOf(home, "Marco Rossi");
    }

    @Test
    public void trendsettersOpenTheProfile() {
        HomeActivity home = openHome();
        RecyclerView rv = open(home, R.id.nav_trendsetters, R.id.rvTrendsetter);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 1 is the second row, so item scrolls it into place before its holder is read.
        View lena = item(rv, 1);
        assertEquals("Lena Park", text(lena, R.id.txtName));
        assertEquals("Trendsetter", text(lena, R.id.txtProfetion));
        lena.performClick();
        assertProfileOf(home, "Lena Park");
    }

    @Test
    public void storesOpenTheMapTheBrowserOrSayThereIsNoLink() {
        HomeActivity home = openHome();
        // the phone has a maps app, which the address's map intent names
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // The activity is added to the shadow package manager so an implicit map intent has
        // something to resolve to.
        ShadowPackageManager pm = shadowOf(home.getPackageManager());
        pm.addActivityIfNotPresent(maps);
        // The filter takes ACTION_VIEW with the DEFAULT category and the geo scheme, which an
        // implicit geo intent must match in order to resolve.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, geo);

        RecyclerView rv = open(home, R.id.nav_stores, R.id.rvStores);
        assertEquals(3, rv.getAdapter().getItemCount());
        View velvet = item(rv, 0);
        assertEquals("Velvet Boutique", text(velvet, R.id.txtName));
        assertEquals("Dresses and evening wear", text(velvet, R.id.txtDesc));
        ImageView picture = velvet.findViewById(R.id.ivImage);
        // The picture loads after the row binds, so the check waits for a drawable.
        waitUntil(() -> picture.getDrawable() != null);

        velvet.findViewById(R.id.txtLocation).performClick();
        // getNextStartedActivity removes the oldest recorded intent, so each click is checked
        // against exactly the intent it started.
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertEquals("geo:34.0983,-118.3267?z=10&q=123%20Sunset%20Blvd%2C%20Los%20Angeles%2C%20CA", map.getDataString());

        picture.performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://velvet.example", web.getDataString());

        search(home, "toronto");
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        item(rv, 0).findViewById(R.id.ivImage).performClick();
        // Only one store matches "toronto" and it has no web link, so the click starts nothing and
        // shows a toast; assertNull holds only because the earlier intents were already taken off
        // the list.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Web Link Not Available...!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeSearchWithNoMatchEmptiesTheList() {
        HomeActivity home = openHome();
        RecyclerView rv = open(home, R.id.nav_stores, R.id.rvStores);
        search(home, "no such store");
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        // When no store matches, the screen shows its empty-state view.
        assertEquals(View.VISIBLE, current(home).getView().findViewById(R.id.txtNoValue).getVisibility());
    }
}
