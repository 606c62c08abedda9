/*
 * Robolectric tests for the feed list, the category feed reached from Home, new posts, and a
 * post's detail and comment thread. feed is the main wait: after a like, save or refresh it waits
 * until the list holds an adapter other than the one passed in, with the expected row count.
 * closetCount opens My Closet to read how many items saves have left there. pickImage runs the
 * picker and the cropper activity end to end before a post. One test restarts the server with
 * altered seed data and points MyConstants.BASE_URL at it before opening Home.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.MyClosetFragment;
import com.belbefen.me.fragments.MyFeedDetailFragment;
import com.belbefen.me.fragments.PostNewFragment;
import com.belbefen.me.fragments.ViewAllCommentFragment;
import com.belbefen.me.ws.MyConstants;
import com.google.android.material.navigation.NavigationView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/** My feeds, the category feed, a new post and a post's detail. */
public class FeedsTest extends AppTestBase {

    private Fragment current(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void nav(HomeActivity home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Called only for its flush, so the new fragment is committed before the idle.
        current(home);
        idleFor(100);
    }

    private Menu menu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar_main)).getMenu();
    }

    /** Waits for the feed list to show a (new) adapter with the given number of rows. */
    private RecyclerView feed(HomeActivity home, RecyclerView.Adapter<?> old, int rows) {
        waitUntil(() -> {
            RecyclerView rv = home.findViewById(R.id.rvFeeds);
            // Passing the previous adapter makes the wait ignore the old list, so a count that is
            // already right cannot end the wait before the reload; null accepts the first adapter
            // that appears.
            return rv != null && rv.getAdapter() != null && rv.getAdapter() != old && rv.getAdapter().getItemCount() == rows;
        });
        return home.findViewById(R.id.rvFeeds);
    }

    private View row(RecyclerView rv, int position) {
        // A row that is not laid out has no view holder, so the list is scrolled and idled before
        // the lookup.
        rv.scrollToPosition(position);
        idleFor(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(View v) {
        assertTrue(v.isShown());
        v.performClick();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int closetCount(HomeActivity home) {
        nav(home, R.id.nav_my_closet);
        assertTrue(current(home) instanceof MyClosetFragment);
        // The wait needs a non-empty adapter, so a closet with no items would never end it.
        waitUntil(() -> {
            RecyclerView rv = home.findViewById(R.id.rvCloset);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        });
        return ((RecyclerView) home.findViewById(R.id.rvCloset)).getAdapter().getItemCount();
    }

    @Test
    public void myFeedsListsPostsSavesToClosetRefreshesAndOpensNewPost() throws Exception {
        // The save to closet runs with both storage permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the first post's picture has a file name without an extension
        server.stop();
        // Port 0 lets the new server take a free port, and BASE_URL must be updated before
        // openHome so the app reaches that server.
        server = StubServer.start(0, new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")),
                StandardCharsets.UTF_8).replace("seed-post-5.png", "seed-post-5"));
        MyConstants.BASE_URL = server.baseUrl();
        HomeActivity home = openHome();
        nav(home, R.id.nav_my_feeds);
        assertEquals("MY FEEDS", HomeActivity.toolbar.getText().toString());
        RecyclerView rv = feed(home, null, 5);
        View first = row(rv, 0);
        assertEquals("Evening wrap dress", text(first, R.id.tvTitle));
        assertEquals("Demo Designer", text(first, R.id.tvUserName));

        first.findViewById(R.id.tvCloset).performClick();
        // Saving to the closet reloads the same five posts and shows a toast; the image whose name
        // has no extension must still save.
        rv = feed(home, rv.getAdapter(), 5);
        assertEquals("Image moved to your closet", ShadowToast.getTextOfLatestToast());

        menu(home).performIdentifierAction(R.id.item_home, 0);
        // The toolbar home item refreshes the feed, again as a new adapter.
        feed(home, rv.getAdapter(), 5);

        tap(home.findViewById(R.id.btn_post));
        assertTrue(current(home) instanceof PostNewFragment);
        // The closet count grows by one per save: 4 here after one save, and 5 in the category
        // test after two.
        assertEquals(4, closetCount(home));
    }

    @Test
    public void likeThenUnlikeRestoresTheCount() {
        HomeActivity home = openHome();
        nav(home, R.id.nav_my_feeds);
        RecyclerView rv = feed(home, null, 5);
        View gold = row(rv, 1);
        assertEquals("Gold hoops", text(gold, R.id.tvTitle));
        // Gold hoops starts liked at 3, which the Unlike description shows; one click toggles it
        // to 2 and Like, and a second click brings back 3.
        assertEquals("3", text(gold, R.id.tvLikeCount));
        assertEquals("Unlike", gold.findViewById(R.id.ivLike).getContentDescription());
        gold.findViewById(R.id.llLike).performClick();
        rv = feed(home, rv.getAdapter(), 5);
        assertEquals("2", text(row(rv, 1), R.id.tvLikeCount));
        assertEquals("Like", row(rv, 1).findViewById(R.id.ivLike).getContentDescription());
        row(rv, 1).findViewById(R.id.llLike).performClick();
        rv = feed(home, rv.getAdapter(), 5);
        assertEquals("3", text(row(rv, 1), R.id.tvLikeCount));
    }

    @Test
    public void searchWithNoMatchEmptiesTheListAndClearingRestoresIt() {
        HomeActivity home = openHome();
        nav(home, R.id.nav_my_feeds);
        RecyclerView rv = feed(home, null, 5);
        SearchView search = (SearchView) menu(home).findItem(R.id.item_search).getActionView();
        // setQuery with submit false still filters, since each step only waits for the count: 1
        // for "floral", 0 for no match, 5 once cleared.
        search.setQuery("floral", false);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Summer floral dress", text(row(rv, 0), R.id.tvTitle));
        search.setQuery("no such post", false);
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        search.setQuery("", false);
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
    }

    @Test
    public void categoryFeedShowsItsPostsLikesAndSavesToCloset() throws Exception {
        HomeActivity home = openHome();
        RecyclerView categories = home.findViewById(R.id.rvCategories);
        // Position 1 of Home's category list opens the Dresses feed with its two posts.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleFor(100);
        assertEquals("Dresses", HomeActivity.toolbar.getText().toString());
        RecyclerView rv = feed(home, null, 2);
        assertEquals("Evening wrap dress", text(row(rv, 0), R.id.tvTitle));
        assertEquals("Summer floral dress", text(row(rv, 1), R.id.tvTitle));

        row(rv, 0).findViewById(R.id.llLike).performClick();
        rv = feed(home, rv.getAdapter(), 2);
        assertEquals("1", text(row(rv, 0), R.id.tvLikeCount));

        row(rv, 0).findViewById(R.id.tvCloset).performClick();
        rv = feed(home, rv.getAdapter(), 2);
        assertEquals("Image moved to your closet", ShadowToast.getTextOfLatestToast());

        // their posters remove both posts elsewhere; the reload after the next save empties the list
        new URL(MyConstants.BASE_URL + "RemovePost?BlogID=5&Auth=token-demo").openStream().close();
        new URL(MyConstants.BASE_URL + "RemovePost?BlogID=1&Auth=token-jane").openStream().close();
        // The row still shows a removed post, yet the save counts, as closetCount reaching 5
        // confirms; the reload it triggers is expected to be empty.
        row(rv, 0).findViewById(R.id.tvCloset).performClick();
        feed(home, rv.getAdapter(), 0);
        assertTrue(home.findViewById(R.id.lin_NoValue).isShown());
        assertEquals(5, closetCount(home));
    }

    @Test
    public void postDetailShowsCommentsAndACommentOpensItsThread() {
        HomeActivity home = openHome();
        nav(home, R.id.nav_my_feeds);
        RecyclerView rv = feed(home, null, 5);
        // Row 4 is Summer floral dress; its detail holds one comment, and clicking that comment
        // opens a thread with one reply.
        row(rv, 4).performClick();
        assertTrue(current(home) instanceof MyFeedDetailFragment);
        waitForText(home, R.id.tvTitle, "Summer floral dress");
        assertEquals("Jane Doe", text(home.findViewById(R.id.container), R.id.tvUserName));
        RecyclerView comments = home.findViewById(R.id.rvComments);
        waitUntil(() -> comments.getAdapter().getItemCount() == 1);
        idleFor(100);
        // The idle before this line lets layout create the holder, since
        // findViewHolderForAdapterPosition returns null for rows not yet laid out.
        View comment = comments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Love the print!", text(comment, R.id.tvComment));

        comment.performClick();
        assertTrue(current(home) instanceof ViewAllCommentFragment);
        waitForText(home, R.id.tvComment, "Love the print!");
        RecyclerView replies = home.findViewById(R.id.rvReplies);
        waitUntil(() -> replies.getAdapter().getItemCount() == 1);
        idleFor(100);
        assertEquals("Thank you!", text(replies.findViewHolderForAdapterPosition(0).itemView, R.id.tvComment));
    }

    /** Picks a picture through the cropper stand-in as a user does: the picker, then Crop. */
    private void pickImage(HomeActivity home) throws Exception {
        File png = new File(home.getCacheDir(), "pick.png");
        // A red 40 by 30 PNG in the cache directory gives the picker a real file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home.findViewById(R.id.btnSelectImage).performClick();
        // The first activity started for a result is the picker; answering it makes the app start
        // the crop activity, which is the second.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        click(crop.getWindow().getDecorView(), "Crop");
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * Searches v and its children depth first and clicks the first Button whose text equals label;
     * the loop condition ends at once for a view that is not a group, and true passes upward so
     * only one view is clicked; returns false when no Button matches, which pickImage ignores.
     */
    private boolean click(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newPostIsUploadedAndShownInMyFeedsAndItsCategory() throws Exception {
        HomeActivity home = openHome();
        nav(home, R.id.nav_my_feeds);
        RecyclerView rv = feed(home, null, 5);
        tap(home.findViewById(R.id.btn_post));
        assertTrue(current(home) instanceof PostNewFragment);
        pickImage(home);
        ((TextView) home.findViewById(R.id.etTitle)).setText("Red scarf");
        ((Spinner) home.findViewById(R.id.spCategory)).setSelection(4);
        // Spinner row 4 is the category that Home's category row 3 opens, where the new post then
        // heads a two-post list.
        home.findViewById(R.id.btnPost).performClick();
        // On success the form fragment leaves, and the feed then has six rows with Red scarf
        // first.
        waitUntil(() -> !(current(home) instanceof PostNewFragment));
        assertEquals("Post added successfully", ShadowToast.getTextOfLatestToast());
        rv = feed(home, rv.getAdapter(), 6);
        assertEquals("Red scarf", text(row(rv, 0), R.id.tvTitle));

        nav(home, R.id.nav_home);
        ((RecyclerView) home.findViewById(R.id.rvCategories)).findViewHolderForAdapterPosition(3).itemView.performClick();
        idleFor(100);
        rv = feed(home, null, 2);
        assertEquals("Red scarf", text(row(rv, 0), R.id.tvTitle));
    }

    @Test
    public void newPostIsRefusedWithoutImageTitleOrCategory() throws Exception {
        HomeActivity home = openHome();
        nav(home, R.id.nav_my_feeds);
        feed(home, null, 5);
        tap(home.findViewById(R.id.btn_post));
        assertTrue(current(home) instanceof PostNewFragment);
        View post = home.findViewById(R.id.btnPost);
        // Checks run image, then title, then category; each refusal shows a toast and the form
        // stays open.
        post.performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        pickImage(home);
        ((Spinner) home.findViewById(R.id.spCategory)).setSelection(1);
        // A picked image and a category are still refused while the title is empty.
        post.performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        ((TextView) home.findViewById(R.id.etTitle)).setText("Red scarf");
        ((Spinner) home.findViewById(R.id.spCategory)).setSelection(0);
        // Spinner row 0 counts as no category chosen.
        post.performClick();
        assertEquals("Please select category", ShadowToast.getTextOfLatestToast());
        assertTrue(current(home) instanceof PostNewFragment);
    }
}
