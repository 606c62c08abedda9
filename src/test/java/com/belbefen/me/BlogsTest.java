/*
 * Drives the blog screens as a user would and checks them against the stub server's seeded data.
 * Every test starts from openHome, reaches a screen through the navigation drawer or a row, and
 * asserts counts and texts. Because answers arrive on background threads, steps that need a server
 * answer go through waitUntil, directly or via list and rowsAfterFilter. The helpers build on one
 * another: current reads the fragment in the container, list waits for its RecyclerView to fill,
 * and row and rowOrNull scroll a list position by position and match a row through text's
 * recursive search.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.AddBlogFragment;
import com.belbefen.me.fragments.BlogDetailFragment;
import com.belbefen.me.fragments.BlogListFragment;
import com.belbefen.me.fragments.ProfileFragment;
import com.belbefen.me.fragments.UsreWiseBlogListFragment;
import com.belbefen.me.fragments.ViewAllCommentFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Blogs by user, a user's blogs, blog detail with its comment thread, a new blog. */
public class BlogsTest extends AppTestBase {

    /**
     * Runs pending transactions first; without this a just-committed replace is not yet applied
     * and the previous screen's fragment is returned.
     */
    private Fragment current(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The list of the screen on show, once its answer has filled it. */
    private RecyclerView list(HomeActivity home, Class<? extends Fragment> screen, int id) {
        // Two waits: first the right fragment with its view, then an adapter with items and rows
        // attached, since an adapter may be set or filled before layout adds children.
        waitUntil(() -> screen.isInstance(current(home)) && current(home).getView() != null);
        RecyclerView rv = current(home).getView().findViewById(id);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        return rv;
    }

    /** The TextView showing exactly this text inside the view, or null. */
    private TextView text(View v, String text) {
        // isShown is false if the view or any ancestor is hidden, so invisible copies of the text
        // never match; contentEquals compares characters, so styled text still matches.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // Depth-first, returning the first match in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows the text (scrolled into view), or null. */
    private View rowOrNull(RecyclerView rv, String text) {
        // Positions off screen have no bound view, so each one is scrolled to and given 50 ms of
        // clock for layout before its holder is checked; a null holder is skipped.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            idleFor(50);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null && text(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    private View row(RecyclerView rv, String text) {
        View row = rowOrNull(rv, text);
        assertNotNull("no row shows " + text, row);
        return row;
    }

    private RecyclerView openBlogs(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Selects the drawer's Blogs item as a tap on it would.
        nav.getMenu().performIdentifierAction(R.id.nav_blogs, 0);
        return list(home, UsreWiseBlogListFragment.class, R.id.rvHome);
    }

    /** Opens user 1's blogs through "view" on their row of Blogs. */
    private RecyclerView openMyBlogs(HomeActivity home) {
        row(openBlogs(home), "by Demo Designer").findViewById(R.id.tv_view).performClick();
        return list(home, BlogListFragment.class, R.id.rvHome);
    }

    /** The options menu as the title bar shows it. */
    private Menu menu(HomeActivity home) {
        // The 50 ms lets the toolbar menu be rebuilt for the screen just shown before it is read.
        idleFor(50);
        return ((Toolbar) home.findViewById(R.id.toolbar_main)).getMenu();
    }

    /** Fills the search dialog opened from the options menu and presses its button. */
    private void searchDialog(HomeActivity home, String name, String content) {
        menu(home).performIdentifierAction(R.id.item_serch, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_byName)).setText(name);
        ((TextView) dialog.findViewById(R.id.edt_byTittleContent)).setText(content);
        dialog.findViewById(R.id.btn_Bysearch).performClick();
    }

    private void rowsAfterFilter(RecyclerView rv, int expected) {
        // Filtering may follow a server answer, so the count is awaited before layout gets 50 ms.
        waitUntil(() -> rv.getAdapter().getItemCount() == expected);
        idleFor(50);
    }

    @Test
    public void blogsByUserOpenTheirBlogsAndProfile() {
        HomeActivity home = openHome();
        RecyclerView users = openBlogs(home);
        // Seeded data: three writers in Blogs, and four blogs by user 1 (Demo Designer).
        assertEquals(3, users.getAdapter().getItemCount());
        RecyclerView demoBlogs = row(users, "by Demo Designer").findViewById(R.id.rvcomment);
        assertEquals(4, demoBlogs.getAdapter().getItemCount());
        row(demoBlogs, "Five ways to style a blazer");

        // Content only: "lavender" leaves one writer, Jane Doe.
        searchDialog(home, "", "lavender");
        rowsAfterFilter(users, 1);
        row(users, "by Jane Doe").findViewById(R.id.tv_view).performClick();
        RecyclerView janeBlogs = list(home, BlogListFragment.class, R.id.rvHome);
        // The writer's id reaches the screen as the "user" argument; Jane is user 2.
        assertEquals("2", current(home).getArguments().getString("user"));
        View spring = row(janeBlogs, "Spring colour trends");
        // Jane's blog has no options dots, which user 1's own blogs show.
        assertEquals(View.GONE, spring.findViewById(R.id.tv_Tdots).getVisibility());
        assertEquals(3, janeBlogs.getAdapter().getItemCount());

        // Back shows the writer list again, and its RecyclerView is fetched anew instead of
        // reusing users.
        home.onBackPressed();
        users = list(home, UsreWiseBlogListFragment.class, R.id.rvHome);
        // Tapping the writer's other text, "Rossi Tailoring", opens the profile of user 4.
        text(row(users, "by Marco Rossi"), "Rossi Tailoring").performClick();
        Fragment profile = current(home);
        assertTrue(profile instanceof ProfileFragment);
        assertEquals("4", profile.getArguments().getString("id"));
    }

    @Test
    public void blogsOpenedAfterACategoryShowOnlyItsBlogs() {
        HomeActivity home = openHome();
        RecyclerView categories = home.findViewById(R.id.rvCategories);
        // Row 2 of the Home categories is Shoes, as the toolbar check confirms; Blogs then keeps
        // only that category's writers.
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView users = openBlogs(home);
        assertEquals("Shoes", HomeActivity.toolbar.getText().toString());
        assertEquals(1, users.getAdapter().getItemCount());
        RecyclerView blogs = row(users, "by Marco Rossi").findViewById(R.id.rvcomment);
        assertEquals(2, blogs.getAdapter().getItemCount());
    }

    @Test
    public void searchDialogRefusesTwoEmptyFieldsAndShowsNoDataUntilAMatch() {
        HomeActivity home = openHome();
        RecyclerView users = openBlogs(home);
        View noData = current(home).getView().findViewById(R.id.txtNoValue);

        // Both fields empty: only a toast, and the list keeps its 3 writers.
        searchDialog(home, "", "");
        assertEquals("Please Input Atlist One Filed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, users.getAdapter().getItemCount());

        searchDialog(home, "nobody", "");
        rowsAfterFilter(users, 0);
        // Zero rows show the no-data view; the next match hides it again.
        assertTrue(noData.isShown());

        // name and content: either matches ("Marco" by name, "blazer" by Demo's title)
        searchDialog(home, "marco", "blazer");
        rowsAfterFilter(users, 2);
        assertFalse(noData.isShown());
        // content only searches every blog, not just each user's last one
        searchDialog(home, "", "accessories that last");
        rowsAfterFilter(users, 1);
        row(users, "by Demo Designer");
    }

    @Test
    public void aUsersBlogsShowTheirLatestCommentsSearchAndOpen() {
        HomeActivity home = openHome();
        RecyclerView blogs = openMyBlogs(home);
        assertEquals(4, blogs.getAdapter().getItemCount());
        View blazer = row(blogs, "Five ways to style a blazer");
        assertEquals(View.VISIBLE, blazer.findViewById(R.id.tv_Tdots).getVisibility());
        RecyclerView comments = blazer.findViewById(R.id.rvcomment);
        assertEquals(2, comments.getAdapter().getItemCount());
        View comment = row(comments, "Great tips.");
        assertEquals(View.GONE, comment.findViewById(R.id.img_rply).getVisibility());

        // The toolbar's SearchView filters in place: counts are checked right after setQuery, with
        // no wait.
        SearchView search = (SearchView) menu(home).findItem(R.id.item_search).getActionView();
        search.setQuery("blazer", false);
        assertEquals(1, blogs.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(4, blogs.getAdapter().getItemCount());

        // a blog's picture zooms in its dialog
        row(blogs, "Evening wrap dress").findViewById(R.id.ivImage).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imgDialog));
        ShadowDialog.getLatestDialog().dismiss();

        idleFor(100);
        // Tapping a comment under a blog opens that blog's detail.
        row(row(blogs, "Five ways to style a blazer").<RecyclerView>findViewById(R.id.rvcomment), "Great tips.")
                .performClick();
        assertTrue(current(home) instanceof BlogDetailFragment);
        waitForText(home, R.id.tvTitle, "Five ways to style a blazer");
    }

    @Test
    public void aUsersBlogsOpenedOfflineTakeASearch() {
        HomeActivity home = openHome();
        RecyclerView users = openBlogs(home);
        // No active network: tapping view still switches screens, an alert reports it, and a
        // search over the empty list keeps the screen.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(users, "by Demo Designer").findViewById(R.id.tv_view).performClick();
        assertTrue(current(home) instanceof BlogListFragment);
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((SearchView) menu(home).findItem(R.id.item_search).getActionView()).setQuery("blazer", false);
        assertTrue(current(home) instanceof BlogListFragment);
    }

    @Test
    public void blogDetailShowsAllCommentsAndACommentItsReplies() {
        HomeActivity home = openHome();
        row(openMyBlogs(home), "Five ways to style a blazer").performClick();
        RecyclerView comments = list(home, BlogDetailFragment.class, R.id.rvComments);
        View detail = current(home).getView();
        assertEquals("Five ways to style a blazer", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tvDescription)).getText().toString().startsWith("A blazer works"));
        assertTrue(((TextView) detail.findViewById(R.id.tvTime)).getText().length() > 0);
        assertEquals(2, comments.getAdapter().getItemCount());
        View comment = row(comments, "The belted look is my favourite.");
        // The reply icon shows on a comment that has replies and stays hidden on one without, as
        // "Great tips." showed.
        assertEquals(View.VISIBLE, comment.findViewById(R.id.img_rply).getVisibility());

        // Opens the replies screen, whose tvComment repeats the comment.
        comment.performClick();
        RecyclerView replies = list(home, ViewAllCommentFragment.class, R.id.rvReplies);
        waitForText(home, R.id.tvComment, "The belted look is my favourite.");
        assertEquals(2, replies.getAdapter().getItemCount());
        row(replies, "Mine too!");
        row(replies, "Trying it tomorrow.");
    }

    @Test
    public void deletingABlogAfterASearchLeavesTheOthers() {
        HomeActivity home = openHome();
        RecyclerView blogs = openMyBlogs(home);
        SearchView search = (SearchView) menu(home).findItem(R.id.item_search).getActionView();
        search.setQuery("blazer", false);
        idleFor(100);
        // Deletes on a filtered list, through the row's popup menu.
        row(blogs, "Five ways to style a blazer").findViewById(R.id.tv_Tdots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called through the shadow with the menu's first item, the delete action,
        // as the toast awaited next confirms.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        waitUntil(() -> "Blog deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After deletion the list is fetched again, so it is looked up anew and awaited until an
        // unfiltered title reappears.
        RecyclerView after = list(home, BlogListFragment.class, R.id.rvHome);
        waitUntil(() -> rowOrNull(after, "Accessories that last") != null);

        search.setQuery("", false);
        idleFor(100);
        // Four blogs minus the deleted one.
        assertEquals(3, after.getAdapter().getItemCount());
        row(after, "Accessories that last");
        assertNull(rowOrNull(after, "Five ways to style a blazer"));
    }

    @Test
    public void aBlogAddedShowsUnderItsWriterInBothBlogScreens() {
        HomeActivity home = openHome();
        openBlogs(home);
        // The add button on the Blogs screen opens the empty form; saving it unfilled only shows a
        // toast.
        current(home).getView().findViewById(R.id.fabAdd).performClick();
        assertTrue(current(home) instanceof AddBlogFragment);
        View form = current(home).getView();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.etTitle)).setText("Denim all year");
        ((TextView) form.findViewById(R.id.etDescription)).setText("One jacket, four seasons, été included.");
        // Saving with a non-ASCII description checks that the text survives the round trip through
        // the server.
        form.findViewById(R.id.btnSave).performClick();
        RecyclerView users = list(home, UsreWiseBlogListFragment.class, R.id.rvHome);
        RecyclerView demoBlogs = row(users, "by Demo Designer").findViewById(R.id.rvcomment);
        // Saving returns to the Blogs list; the new blog appears once the refetch answers, making
        // 5.
        waitUntil(() -> demoBlogs.getAdapter().getItemCount() == 5);
        row(demoBlogs, "Denim all year");

        row(users, "by Demo Designer").findViewById(R.id.tv_view).performClick();
        RecyclerView blogs = list(home, BlogListFragment.class, R.id.rvHome);
        // The same blog also counts in the user's own list.
        assertEquals(5, blogs.getAdapter().getItemCount());
        assertNotNull(text(row(blogs, "Denim all year"), "One jacket, four seasons, été included."));
    }
}
