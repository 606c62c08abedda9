/*
 * Robolectric tests for the closet grid, the vision-board grid, and the two picker screens that
 * pass images between them and Create a look. Each test first stores its HomeActivity in home,
 * because the UI helpers read it. navigate and menu trigger drawer and toolbar items, filter
 * drives the category popup behind the toolbar title, dialog finds the newest shown dialog that
 * holds a view, and saveMoveDialog completes the category dialog. ask posts straight to the server
 * at MyConstants.BASE_URL so a test can check what a UI action stored. The fixed counts rely on
 * that server's starting data: three closet items, three board images and four categories plus
 * ALL.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.ChooseImageActivity;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.fragments.CreateALookFragmentNew;
import com.belbefen.me.fragments.HomeFragment;
import com.belbefen.me.fragments.MyClosetFragment;
import com.belbefen.me.fragments.SelectClosetImageFragment;
import com.belbefen.me.fragments.SelectVisionBoardFragment;
import com.belbefen.me.ws.MyConstants;
import com.google.android.material.navigation.NavigationView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** My closet, the vision board, and the closet and vision-board pickers. */
public class ClosetAndVisionBoardTest extends AppTestBase {

    /**
     * Set at the start of every test; the UI helpers dereference it, so calling one before
     * openHome throws a NullPointerException.
     */
    private HomeActivity home;

    private Fragment current() {
        // The flush makes a fragment that a click just committed visible to findFragmentById.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void navigate(int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        // current() is called only for its flush, so the new fragment is committed before the
        // idle.
        current();
        idleFor(300);
    }

    private void menu(int id) {
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar_main)).getMenu();
        // performIdentifierAction also acts on a hidden item, so asserting visibility first makes
        // the test fail when the screen does not offer the item.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idleFor(300);
    }

    /** Clicks a view that a user can reach: shown and clickable. */
    private void click(View v) {
        // performClick fires listeners even on hidden or non-clickable views, so this assertion
        // keeps clicks to what a user could reach.
        assertTrue(v.isShown() && v.isClickable());
        v.performClick();
        idleFor(300);
    }

    /** Rows on show in a grid, once the grid has been laid out. */
    private int rows(int gridId) {
        idleFor(300);
        // getChildCount counts laid-out child views, not adapter items, so an empty grid gives 0.
        return ((RecyclerView) home.findViewById(gridId)).getChildCount();
    }

    private void waitForRows(int gridId, int n) {
        waitUntil(() -> {
            idleFor(50);
            RecyclerView rv = home.findViewById(gridId);
            // Both counts must equal n: the child count shows the rows are laid out, and the
            // adapter count rules out a longer list that only partly fits; a grid that does not
            // exist yet keeps the wait going instead of throwing.
            return rv != null && rv.getChildCount() == n && rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
        });
    }

    /** Opens the category popup from the title, picks the row named name; the names offered. */
    private List<String> filter(String name) {
        // HomeActivity.toolbar is a static view, and its text is the title that opens the category
        // popup.
        click(HomeActivity.toolbar);
        // The popup is taken as the application's latest popup window, so it must be the most
        // recent one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.rvCatagory);
        idleFor(100);
        List<String> names = new ArrayList<>();
        // Names come only from laid-out children; if name is absent, indexOf gives -1,
        // getChildAt(-1) gives null and the click throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.catagoryItem)).getText().toString());
        }
        list.getChildAt(names.indexOf(name)).performClick();
        idleFor(300);
        // A pick must both dismiss the popup and copy the chosen name into the title.
        assertFalse(popup.isShowing());
        assertEquals(name, HomeActivity.toolbar.getText().toString());
        return names;
    }

    /** The dialog on show that holds the view id (the progress dialog comes and goes between). */
    private Dialog dialog(int id) {
        idleFor(300);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs from the newest dialog backwards and picks the latest one still showing
        // that holds the id, which skips a progress dialog or an older dismissed one; if none
        // matches, the AssertionError fails the test.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog on show");
    }

    private void clickInDialog(int id) {
        click(dialog(id).findViewById(id));
    }

    /** The move dialog: picks the category at spinner row (0 = "Select Category") and saves. */
    private void saveMoveDialog(int row) {
        Dialog d = dialog(R.id.spCatagory);
        Spinner spinner = d.findViewById(R.id.spCatagory);
        // The spinner must start at its prompt row, so each opening of the dialog is checked as a
        // fresh choice.
        assertEquals("Select Category", ((TextView) spinner.getSelectedView()).getText().toString());
        // Row 0 is left selected so the refusal path can be exercised.
        if (row > 0) {
            spinner.setSelection(row);
            idleFor(300);
        }
        click(d.findViewById(R.id.btnMoveToCloset));
    }

    /** Asks the stand-in server as user 1 (the answer's data array). */
    private JSONArray ask(String endpoint, String... kv) throws Exception {
        // Every request carries the same Auth value, so answers are for that one account; each key
        // is then appended as given, with its value URL-encoded.
        StringBuilder body = new StringBuilder("Auth=token-demo");
        // kv holds keys and values in turn, and an odd length makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(MyConstants.BASE_URL + endpoint).openConnection();
        // setDoOutput makes HttpURLConnection send the written body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        String json = new String(in.readAllBytes(), "UTF-8");
        // The answer must be a JSON object holding a data array, or getJSONArray throws
        // JSONException.
        return new JSONObject(json).getJSONArray("data");
    }

    /**
     * Collects one string field from each object in order, for example ClosetID from every closet
     * record; a missing key throws JSONException.
     */
    private List<String> field(JSONArray a, String key) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i).getString(key));
        }
        return out;
    }

    // ---- my closet ----

    @Test
    public void myClosetShowsFiltersAndEditsAnItem() throws Exception {
        home = openHome();
        navigate(R.id.nav_my_closet);
        waitForRows(R.id.rvCloset, 3);
        assertEquals("My Closet", HomeActivity.toolbar.getText().toString());
        assertTrue(HomeActivity.ivDown.isShown());

        filter("Dresses");
        waitForRows(R.id.rvCloset, 1);
        // Category 2's first closet record gives the expected image; the test relies on it being
        // the single row the Dresses filter shows.
        String image = ask("GetMyClosetList", "CategoryID", "2").getJSONObject(0).getString("ClosetImage");

        tap(home.findViewById(R.id.rvCloset), 0);
        clickInDialog(R.id.ivEdit);
        Fragment look = current();
        assertTrue(look instanceof CreateALookFragmentNew);
        // The argument and the static MyConstants fields are how the closet dialog passes the
        // chosen image to the look screen.
        assertEquals("myclose", look.getArguments().getString("frommyclose"));
        assertEquals(image, MyConstants.editImageUrl);
        assertEquals("2", MyConstants.baseImageId);
        assertTrue(home.findViewById(R.id.img_priview).isShown());
    }

    @Test
    public void removingTheLastClosetItemOfACategoryEmptiesTheGrid() throws Exception {
        home = openHome();
        navigate(R.id.nav_my_closet);
        waitForRows(R.id.rvCloset, 3);
        filter("Tops");
        waitForRows(R.id.rvCloset, 1);

        tap(home.findViewById(R.id.rvCloset), 0);
        Dialog d = dialog(R.id.ivDelete);
        // In the closet dialog the delete icon is hidden, so removal goes through btn_Post
        // instead.
        assertFalse(d.findViewById(R.id.ivDelete).isShown());
        click(d.findViewById(R.id.btn_Post));
        waitUntil(() -> home.findViewById(R.id.txtNoValue).isShown());
        assertEquals(0, rows(R.id.rvCloset));
        // After the removal the full list holds ClosetIDs 3 then 2, in the order the server
        // answers.
        assertEquals(List.of("3", "2"), field(ask("GetMyClosetList", "CategoryID", ""), "ClosetID"));
    }

    // ---- vision board ----

    @Test
    public void visionBoardAddsAPickedAndCroppedImage() throws Exception {
        home = openHome();
        navigate(R.id.nav_vision_board);
        waitForRows(R.id.rvImages, 3);
        assertEquals("Vision Board", HomeActivity.toolbar.getText().toString());

        menu(R.id.item_add_new);
        clickInDialog(R.id.llGallery);
        // Choosing the gallery starts the cropper library's picker for a result, which the test
        // answers with a file Uri.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, pick.requestCode);
        File png = new File(home.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // A 60 by 40 PNG gives the cropper a real image it can decode.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        cropAndSave();
    }

    /** The cropper stand-in's Crop button returns the cropped file; the move dialog saves it to category 3. */
    private void cropAndSave() throws Exception {
        // Must run after an image was picked, because the next activity started for a result has
        // to be the crop request.
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The crop activity is built from the recorded intent so its own Crop button produces the
        // real result code and intent.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        View cropButton = null;
        for (View v : cropper.getWindow().getDecorView().getTouchables()) {
            // The Crop action is found by its label among the touchable views; if none matches,
            // cropButton stays null and the click throws.
            if (v instanceof TextView && "Crop".contentEquals(((TextView) v).getText())) cropButton = v;
        }
        cropButton.performClick();
        // Passing the cropper's result back to home completes the flow, which then shows the move
        // dialog.
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // Spinner row 3 is saved and the stored PostCategoryId is then expected to be 3, so here
        // the rows line up with category ids.
        saveMoveDialog(3);
        waitForRows(R.id.rvImages, 4);
        // The record just added is expected at index 0 of the server's list.
        JSONObject added = ask("GetMyVisionBoardList", "CategoryID", "").getJSONObject(0);
        assertEquals("3", added.getString("PostCategoryId"));
        // The stored image URL must point at the local server, which shows the upload went there.
        assertTrue(added.getString("PostImage").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void visionBoardPickThatNeedsTheReadPermissionIsCroppedOnceItIsGranted() throws Exception {
        home = openHome();
        navigate(R.id.nav_vision_board);
        waitForRows(R.id.rvImages, 3);
        menu(R.id.item_add_new);
        clickInDialog(R.id.llGallery);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // a gallery content Uri that only opens with the read permission
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            // The supplier yields the PNG only once READ_EXTERNAL_STORAGE is granted, so the app
            // has to ask for that permission before it can read the pick.
            if (home.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("read permission needed");
            }
            return new ByteArrayInputStream(png.toByteArray());
        });
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The pick result must lead to a request for exactly this one permission.
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        idleFor(300);
        // Until the grant, no move dialog may show, because the image could not yet be read.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.spCatagory) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow grant makes checkSelfPermission pass, and the explicit callback lets the app
        // retry the read; cropping then goes on as in a plain pick.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        cropAndSave();
    }

    @Test
    public void backFromTheVisionBoardReturnsToTheScreenBefore() {
        home = openHome();
        navigate(R.id.nav_my_closet);
        navigate(R.id.nav_vision_board);
        waitForRows(R.id.rvImages, 3);
        home.onBackPressed();
        idleFor(300);
        // Back must return to the closet screen that was opened just before the vision board.
        assertTrue(current() instanceof MyClosetFragment);
    }

    @Test
    public void visionBoardFilterShowsOneCategoryOrNoneAndAllShowsAll() {
        home = openHome();
        navigate(R.id.nav_vision_board);
        waitForRows(R.id.rvImages, 3);

        // filter returns the popup's names, so the first call also checks the category list, with
        // ALL first.
        assertEquals(List.of("ALL", "Tops", "Dresses", "Shoes", "Accessories"), filter("Dresses"));
        waitForRows(R.id.rvImages, 1);
        filter("Shoes");
        // Shoes matches no board image, so the empty-state text shows with no rows; ALL then
        // brings back all three.
        waitUntil(() -> home.findViewById(R.id.txtNoValue).isShown());
        assertEquals(0, rows(R.id.rvImages));
        filter("ALL");
        waitForRows(R.id.rvImages, 3);
    }

    @Test
    public void visionBoardImageIsSharedDeletedAndPosted() throws Exception {
        home = openHome();
        navigate(R.id.nav_vision_board);
        waitForRows(R.id.rvImages, 3);
        JSONObject first = ask("GetMyVisionBoardList", "CategoryID", "").getJSONObject(0);

        // share: the image goes to Android's share chooser
        Uri shared = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The output stream registered for the first MediaStore image Uri captures what the share
        // step writes, and that must decode as a bitmap.
        shadowOf(home.getContentResolver()).registerOutputStream(shared, written);
        tap(home.findViewById(R.id.rvImages), 0);
        clickInDialog(R.id.ivEdit);
        // A one-element array lets the lambda keep the intent it pulled, because
        // getNextStartedActivity removes it from the list.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The share comes as a chooser whose EXTRA_INTENT is a SEND intent that carries the
        // written image Uri.
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shared, share.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] jpeg = written.toByteArray();
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));

        // post: refused without a title, then a feed post with the image
        tap(home.findViewById(R.id.rvImages), 0);
        // Posting opens a second dialog with a title field; with an empty title it stays open and
        // shows a toast.
        clickInDialog(R.id.btn_Post);
        Dialog post = dialog(R.id.edtPostTitle);
        click(post.findViewById(R.id.btn_Post));
        assertEquals("Please Enter Post Title.", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isShowing());
        ((EditText) post.findViewById(R.id.edtPostTitle)).setText("My board look ★");
        click(post.findViewById(R.id.btn_Post));
        // A titled post leads to the home feed, and the server's first feed entry must keep the
        // title, including the non-ASCII star, and the board image's URL.
        waitUntil(() -> current() instanceof HomeFragment);
        JSONObject feed = ask("GetFeedsList").getJSONObject(0);
        assertEquals("My board look ★", feed.getString("PostTitle"));
        assertEquals(first.getString("PostImage"), feed.getString("PostImage"));

        // delete: gone after the answer
        navigate(R.id.nav_vision_board);
        // The board is opened again because posting left it; deleting the first image brings the
        // grid down to two, and the server no longer lists its id.
        waitForRows(R.id.rvImages, 3);
        tap(home.findViewById(R.id.rvImages), 0);
        clickInDialog(R.id.ivDelete);
        waitForRows(R.id.rvImages, 2);
        assertFalse(field(ask("GetMyVisionBoardList", "CategoryID", ""), "AddVisionBoardID")
                .contains(first.getString("AddVisionBoardID")));
    }

    // ---- pick a closet image (for the vision board) ----

    @Test
    public void closetImagePickedForTheVisionBoardIsStoredThere() throws Exception {
        home = openHome();
        navigate(R.id.nav_vision_board);
        waitForRows(R.id.rvImages, 3);
        menu(R.id.item_add_new);
        clickInDialog(R.id.llFromMyCloset);
        assertTrue(current() instanceof SelectClosetImageFragment);
        waitForRows(R.id.rvCloset, 3);

        // Tapping the third closet row returns to the vision board with baseImageId set to 1 and
        // the move dialog showing.
        tap(home.findViewById(R.id.rvCloset), 2);
        waitForRows(R.id.rvImages, 3);
        assertEquals("1", MyConstants.baseImageId);
        saveMoveDialog(2);
        waitForRows(R.id.rvImages, 4);
        JSONObject added = ask("GetMyVisionBoardList", "CategoryID", "").getJSONObject(0);
        assertEquals("2", added.getString("PostCategoryId"));
        // The stored image must equal the first closet image the server lists for CategoryID 1,
        // which the test takes to be the tapped one.
        assertEquals(ask("GetMyClosetList", "CategoryID", "1").getJSONObject(0).getString("ClosetImage"),
                added.getString("PostImage"));
    }

    @Test
    public void moveDialogRefusesNoCategoryEveryTime() throws Exception {
        home = openHome();
        navigate(R.id.nav_vision_board);
        waitForRows(R.id.rvImages, 3);
        // Two rounds check that the refusal still works on a second opening; each round adds one
        // image, so the counts grow from 3.
        for (int round = 0; round < 2; round++) {
            menu(R.id.item_add_new);
            clickInDialog(R.id.llFromMyCloset);
            waitForRows(R.id.rvCloset, 3);
            tap(home.findViewById(R.id.rvCloset), 0);
            waitForRows(R.id.rvImages, 3 + round);
            // Saving with no category shows a toast and keeps the dialog open, which the
            // dialog(R.id.spCatagory) call then confirms.
            saveMoveDialog(0);
            assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
            dialog(R.id.spCatagory);
            saveMoveDialog(1);
            waitForRows(R.id.rvImages, 4 + round);
        }
    }

    // ---- pick a vision-board image (from Create a look) ----

    @Test
    public void visionBoardImagePickedInCreateALookIsTakenIntoTheLook() throws Exception {
        home = openHome();
        navigate(R.id.nav_create_look);
        menu(R.id.item_add_new);
        clickInDialog(R.id.llFromMyVisionBoard);
        assertTrue(current() instanceof SelectVisionBoardFragment);
        waitForRows(R.id.rvVisionboard, 3);

        // Index 1 of the server's answer must match row 1 of the picker grid, because the tapped
        // image is compared with it.
        String picked = ask("GetMyVisionBoardList", "CategoryID", "").getJSONObject(1).getString("PostImage");
        tap(home.findViewById(R.id.rvVisionboard), 1);
        assertTrue(current() instanceof CreateALookFragmentNew);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        // Taking the image into the look starts ChooseImageActivity with the picked URL in the
        // "image" extra.
        assertEquals(ChooseImageActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(picked, started[0].getStringExtra("image"));
    }
}
