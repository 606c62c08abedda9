package com.belbefen.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.ChooseImageActivity;
import com.belbefen.me.activity.CropActivity;
import com.belbefen.me.activity.CropMultiActivity;
import com.belbefen.me.activity.GalleryActivity;
import com.belbefen.me.activity.GalleryActivityVisionBoard;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.activity.SplashActivity;
import com.belbefen.me.custom_views.CropView;
import com.belbefen.me.fragments.CollageMakerFragment;
import com.belbefen.me.fragments.CreateALookFragment;
import com.belbefen.me.fragments.CreateALookFragmentNew;
import com.belbefen.me.fragments.HomeFragment;
import com.belbefen.me.fragments.SelectClosetImageFragment;
import com.belbefen.me.fragments.SelectVisionBoardFragment;
import com.belbefen.me.fragments.VisionBoardLatestFragment;
import com.belbefen.me.others.App;
import com.belbefen.me.ws.MyConstants;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import javax.imageio.ImageIO;

/**
 * Create a look: camera, gallery and closet pictures cut out with the lasso, saved to the vision board or
 * the closet. Collage maker: gallery or vision-board pictures merged, cropped and saved.
 */
public class LookAndCollageTest extends AppTestBase {
    /**
     * Kept so Home can be paused and resumed; a cut-out reaches the editor only when Home resumes.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void resetLookState() {
        // the screens hand images over through statics, which outlive one test
        App.bitmap = null;
        App.crop = false;
        App.inMuCloset = false;
        MyConstants.editImageUrl = "";
        MyConstants.selectedImage = "";
        MyConstants.baseImageId = "";
        MyConstants.isEditable = false;
        // Granted for every test; the camera test denies CAMERA for one save and grants it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Like openHome, keeping Home's controller: Home pauses and resumes around the screens it starts. */
    private void startHome() {
        Intent splash = next(login("demo@example.com", "demo123"));
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        waitUntil(() -> !MyConstants.categoriesList.isEmpty());
        // Lets the splash's timed hand-over to Home run, so next() finds the intent it started.
        idleFor(2100);
        homeController = Robolectric.buildActivity(HomeActivity.class, next(splashActivity)).setup();
        home = homeController.get();
        idleFor(300);
    }

    /** The next activity Home starts of the given class (the started camera or gallery comes first). */
    private Intent started(Class<?> activity) {
        // An array because a lambda can capture only effectively final locals.
        Intent[] next = new Intent[1];
        // Drains started intents until one names the class; the camera or gallery intent started
        // before it is dropped. An implicit intent has no component and never matches.
        waitUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && activity.getName().equals(next[0].getComponent() == null ? null : next[0].getComponent().getClassName()));
        return next[0];
    }

    private Fragment navigate(int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return current();
    }

    private Fragment current() {
        // Lets posted work run before pending transactions are executed and the container is read.
        idleFor(100);
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Menu menu() {
        return ((Toolbar) home.findViewById(R.id.toolbar_main)).getMenu();
    }

    private static void click(Dialog dialog, int id) {
        // performClick works even on a hidden view, so this checks first that the user could see
        // and tap it.
        assertTrue(dialog.isShowing() && dialog.findViewById(id).isShown());
        dialog.findViewById(id).performClick();
    }

    /** A photo of one color, as the camera or the gallery would keep it. */
    private static File writeJpeg(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The external files folder may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and no meta keys are held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Opens ChooseImageActivity as started and traces a closed loop with the lasso. */
    private ChooseImageActivity trace(Intent started) {
        ChooseImageActivity choose = Robolectric.buildActivity(ChooseImageActivity.class, started).setup().get();
        // The lasso view is built after setup, as the first child of the static llImage.
        waitUntil(() -> ChooseImageActivity.llImage.getChildAt(0) instanceof CropView);
        View crop = ChooseImageActivity.llImage.getChildAt(0);
        touch(crop, MotionEvent.ACTION_DOWN, 10, 10);
        for (int i = 1; i <= 16; i++) {
            // Seven points along the top edge, then nine down the right side. For example, i = 7
            // gives (52, 10), i = 8 gives (52, 15) and i = 16 gives (52, 55). With the down and up
            // events that is 18 points inside about 10..52 by 10..55.
            touch(crop, MotionEvent.ACTION_MOVE, i < 8 ? 10 + 6 * i : 52, i < 8 ? 10 : 10 + 5 * (i - 7));
        }
        // Lifting near the start closes the loop.
        touch(crop, MotionEvent.ACTION_UP, 30, 50);
        return choose;
    }

    /** Cuts out the started image with the lasso, OK, and back on Home. */
    private void cutOut(Intent started) {
        ChooseImageActivity choose = trace(started);
        choose.findViewById(R.id.btnOk).performClick();
        assertTrue(choose.isFinishing());
        // OK only finishes the activity; Home picks the cut-out up in its resume.
        homeController.pause().resume();
        idleFor(300);
    }

    /** How many items a list of the screen shows. */
    private int shown(int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) home.findViewById(list)).getAdapter();
        // -1 while the list has no adapter yet, so it is not mistaken for an empty list.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private ViewGroup editor() {
        return home.findViewById(R.id.photoEditorView);
    }

    /** Save, then one of the save dialog's buttons. */
    private void save(int button) {
        assertTrue(menu().findItem(R.id.item_save).isVisible());
        menu().performIdentifierAction(R.id.item_save, 0);
        // The save dialog is the newest dialog once Save is tapped.
        click(ShadowDialog.getLatestDialog(), button);
    }

    /** The category dialog: refuses no category, then saves under the given spinner row. */
    private void chooseCategory(int row) {
        // The category dialog is known by its spinner; an earlier dialog can still be the latest
        // for a while.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spCatagory) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with no category chosen shows a toast and keeps the dialog open.
        click(dialog, R.id.btnMoveToCloset);
        assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.spCatagory)).setSelection(row);
        // Spinner row n saves as category id n in these tests: row 1 gives "1" and row 2 gives
        // "2".
        idleFor(100);
        click(dialog, R.id.btnMoveToCloset);
    }

    /** The newest item of a list endpoint of the stand-in server, as user 1 sees it. */
    private JSONObject newest(String endpoint, int count) throws Exception {
        return list(endpoint, count).getJSONObject(0);
    }

    /** A list endpoint's items, newest first, as user 1 sees them. */
    private JSONArray list(String endpoint, int count) throws Exception {
        // The count is asserted so that a save made twice, or never made, fails the test.
        JSONArray data = post(endpoint, "CategoryID=").getJSONArray("data");
        assertEquals(count, data.length());
        return data;
    }

    /** The stand-in server's answer to a form posted by user 1. */
    private static JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MyConstants.BASE_URL + endpoint).openConnection();
        c.setDoOutput(true);
        // Every form is sent with user 1's token.
        c.getOutputStream().write(("Auth=token-demo&" + form).getBytes());
        // The delimiter \A matches only at the start of input, so next() returns the whole answer.
        return new JSONObject(new Scanner(c.getInputStream()).useDelimiter("\\A").next());
    }

    /** The image file behind a URL the server gave, decoded. */
    private static Bitmap download(String url) throws Exception {
        // Uploaded files are served from the sibling of the API path: ".../admin/api/web_service/"
        // becomes ".../uploads/".
        assertTrue(url, url.startsWith(MyConstants.BASE_URL.replace("admin/api/web_service/", "uploads/")));
        byte[] bytes;
        try (InputStream in = new URL(url).openStream()) {
            bytes = in.readAllBytes();
        }
        // a JPEG or a PNG
        assertTrue(bytes.length > 100 && (bytes[0] == (byte) 0xFF || bytes[0] == (byte) 0x89));
        // Returns null for bytes that cannot be decoded, and the caller's getWidth() then throws.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The device's media store: the test's image files, as rows with their paths. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself. It is set before the provider is
         * registered.
         */
        static File[] images;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 1; i <= images.length; i++) {
                // ".../media" lists every image, and ".../media/i" is the row with 1-based id i,
                // so ".../media/2" is images[1]. The projection, selection and order are ignored.
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals("" + i)) {
                    cursor.addRow(new Object[]{i, images[i - 1].getPath()});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void mediaStore(File... images) {
        MediaStoreProvider.images = images;
        // Registered under the media store's authority, so the app's queries of that store land
        // here.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the lasso's mask is drawn only with native graphics
    public void cameraPhotoIsCutOutAndSavedToTheVisionBoard() throws Exception {
        startHome();
        assertTrue(navigate(R.id.nav_create_look) instanceof CreateALookFragmentNew);
        home.findViewById(R.id.fabAdd).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.llCamera);
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes through the content Uri it is given
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            Files.copy(writeJpeg(new File(home.getCacheDir(), "photo.jpg"), 120, 90, 0xFFD81B60).toPath(), out);
        }
        // The result carries no data; the photo is already behind the output Uri.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ChooseImageActivity choose = Robolectric.buildActivity(ChooseImageActivity.class, started(ChooseImageActivity.class)).setup().get();
        waitUntil(() -> ChooseImageActivity.llImage.getChildAt(0) instanceof CropView);
        // a short stroke, left open: the part kept is the triangle (40, 20), (80, 20), (80, 60)
        View lasso = ChooseImageActivity.llImage.getChildAt(0);
        touch(lasso, MotionEvent.ACTION_DOWN, 40, 20);
        touch(lasso, MotionEvent.ACTION_MOVE, 80, 20);
        touch(lasso, MotionEvent.ACTION_UP, 80, 60);
        choose.findViewById(R.id.btnOk).performClick();
        homeController.pause().resume();
        idleFor(300);
        // The editor starts with one child, and each cut-out adds one more.
        assertEquals(2, editor().getChildCount());
        Bitmap cut = ((BitmapDrawable) ((ImageView) editor().getChildAt(1)).getDrawable()).getBitmap();
        // The kept triangle spans 40 by 40 points, so the cut-out is at most 42 by 42; the 2
        // points spare allow for stroke and rounding.
        assertTrue(cut.getWidth() + "x" + cut.getHeight(), cut.getWidth() <= 42 && cut.getHeight() <= 42);

        // a closet save held up by a permission, then the vision board instead: only the vision board gets it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        save(R.id.btnMyCloset);
        // Granted again before the vision board is chosen, so only the closet save was held up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(ShadowDialog.getLatestDialog(), R.id.btnVisonboardSave);
        chooseCategory(1);
        waitUntil(() -> current() instanceof VisionBoardLatestFragment && shown(R.id.rvImages) == 4);
        // The closet still has its 3 items, so the held-up closet save never went through.
        list("GetMyClosetList", 3);
        // Four items where there were 3: the new one is first.
        JSONObject saved = newest("GetMyVisionBoardList", 4);
        assertEquals("1", saved.getString("PostCategoryId"));
        assertTrue(download(saved.getString("PostImage")).getWidth() > 0);
    }

    @Test
    public void galleryPickIsSavedToMyClosetAsANewItem() throws Exception {
        startHome();
        navigate(R.id.nav_create_look);
        home.findViewById(R.id.fabAdd).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.llGallery);
        IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // the picker answers with a media store Uri; a GIF, which the app must leave as it is
        File gif = new File(home.getCacheDir(), "party.gif");
        // The GIF is media id 1 and the JPEG is id 2. ImageIO runs on the JVM, so it does not
        // depend on the graphics mode.
        ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "gif", gif);
        File jpeg = writeJpeg(new File(home.getExternalFilesDir(null), "dress.jpg"), 100, 80, 0xFF3366CC);
        // Read before the pick, to show afterwards that cutting out did not rewrite the user's
        // file.
        byte[] taken = Files.readAllBytes(jpeg.toPath());
        mediaStore(gif, jpeg);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        cutOut(started(ChooseImageActivity.class));
        assertEquals(2, editor().getChildCount());
        // a JPEG next: it is cut out too, and the user's file stays as it was
        home.findViewById(R.id.fabAdd).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.llGallery);
        gallery = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2")));
        cutOut(started(ChooseImageActivity.class));
        // The base, plus one cut-out from the GIF and one from the JPEG.
        assertEquals(3, editor().getChildCount());
        assertArrayEquals(taken, Files.readAllBytes(jpeg.toPath()));

        save(R.id.btnMyCloset);
        waitUntil(() -> current() instanceof HomeFragment);
        // One more closet item: 3 become 4.
        assertTrue(download(newest("GetMyClosetList", 4).getString("ClosetImage")).getWidth() > 0);
    }

    @Test
    public void closetItemCutOutWithTheLassoReplacesIt() throws Exception {
        startHome();
        navigate(R.id.nav_my_closet);
        RecyclerView closet = home.findViewById(R.id.rvCloset);
        // Waits for the rows to be laid out as well as counted, so getChildAt(0) exists.
        waitUntil(() -> shown(R.id.rvCloset) == 3 && closet.getChildCount() == 3);
        closet.getChildAt(0).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.ivEdit);
        assertTrue(current() instanceof CreateALookFragmentNew);
        // The first row shows the newest item; the next assert depends on that.
        String original = newest("GetMyClosetList", 3).getString("ClosetImage");

        home.findViewById(R.id.fabEdit).performClick();
        Intent started = started(ChooseImageActivity.class);
        assertEquals(original, started.getStringExtra("image"));
        cutOut(started);
        // the closet image under the cut-out
        assertEquals(3, editor().getChildCount());
        // This button replaces the item being edited: the count stays 3, id 3 keeps its place and
        // its image changes.
        save(R.id.btnNewMyCloset);
        waitUntil(() -> current() instanceof HomeFragment);
        JSONObject item = newest("GetMyClosetList", 3);
        assertEquals("3", item.getString("ClosetID"));
        assertTrue(!original.equals(item.getString("ClosetImage")));
        assertTrue(download(item.getString("ClosetImage")).getWidth() > 0);

        // a new look offers every source again
        navigate(R.id.nav_create_look);
        home.findViewById(R.id.fabAdd).performClick();
        // Editing a closet item hides no source once a new look starts.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.llFromMyCloset).getVisibility());
    }

    @Test
    public void closetItemWithACutOutGoesOnceToTheVisionBoard() throws Exception {
        startHome();
        navigate(R.id.nav_my_closet);
        RecyclerView closet = home.findViewById(R.id.rvCloset);
        waitUntil(() -> closet.getChildCount() == 3);
        closet.getChildAt(0).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.ivEdit);
        assertTrue(current() instanceof CreateALookFragmentNew);
        home.findViewById(R.id.fabEdit).performClick();
        cutOut(started(ChooseImageActivity.class));
        save(R.id.btnVisonboardSave);
        chooseCategory(1);
        waitUntil(() -> current() instanceof VisionBoardLatestFragment && shown(R.id.rvImages) == 4);
        // one category dialog: for the look once it is written
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.spCatagory) != null).count());
    }

    @Test
    public void closetPickGoesToTheLassoWhereResetStartsOverAndCancelAddsNothing() throws Exception {
        startHome();
        navigate(R.id.nav_create_look);
        home.findViewById(R.id.fabAdd).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.llFromMyCloset);
        assertTrue(current() instanceof SelectClosetImageFragment);
        RecyclerView closet = home.findViewById(R.id.rvCloset);
        waitUntil(() -> closet.getChildCount() == 3);
        tap(closet, 0);
        assertTrue(current() instanceof CreateALookFragmentNew);
        Intent started = started(ChooseImageActivity.class);
        // A closet pick goes straight to the lasso with that item's image.
        assertEquals(newest("GetMyClosetList", 3).getString("ClosetImage"), started.getStringExtra("image"));

        ChooseImageActivity choose = trace(started);
        View traced = ChooseImageActivity.llImage.getChildAt(0);
        // The trace made 18 points, more than 12, and marked a crop as pending.
        assertTrue(App.crop && CropView.points.size() > 12);
        choose.findViewById(R.id.btnReset).performClick();
        // Reset puts a fresh lasso view in place of the traced one.
        assertTrue(ChooseImageActivity.llImage.getChildAt(0) != traced);
        // The points are static, so Reset must clear them or the next trace would start with the
        // old loop.
        assertEquals(0, CropView.points.size());
        assertTrue(!App.crop);

        choose.findViewById(R.id.btnCancle).performClick();
        assertTrue(choose.isFinishing());
        // Cancel leaves no image behind, so Home's resume adds nothing.
        assertNull(App.bitmap);
        homeController.pause().resume();
        assertEquals(1, editor().getChildCount());
    }

    @Test
    public void closetAndVisionBoardPicksAreCutOutAndSaved() throws Exception {
        startHome();
        navigate(R.id.nav_create_look);
        home.findViewById(R.id.fabAdd).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.llFromMyCloset);
        assertTrue(current() instanceof SelectClosetImageFragment);
        RecyclerView closet = home.findViewById(R.id.rvCloset);
        waitUntil(() -> closet.getChildCount() == 3);
        tap(closet, 0);
        cutOut(started(ChooseImageActivity.class));
        assertEquals(2, editor().getChildCount());
        save(R.id.btnMyCloset);
        waitUntil(() -> current() instanceof HomeFragment);
        assertTrue(download(newest("GetMyClosetList", 4).getString("ClosetImage")).getWidth() > 0);

        navigate(R.id.nav_create_look);
        // The toolbar's Add item opens the same source dialog as the button.
        menu().performIdentifierAction(R.id.item_add_new, 0);
        click(ShadowDialog.getLatestDialog(), R.id.llFromMyVisionBoard);
        assertTrue(current() instanceof SelectVisionBoardFragment);
        RecyclerView board = home.findViewById(R.id.rvVisionboard);
        waitUntil(() -> board.getChildCount() == 3);
        // Position 1 is the second vision-board image.
        tap(board, 1);
        cutOut(started(ChooseImageActivity.class));
        assertEquals(2, editor().getChildCount());
        save(R.id.btnVisonboardSave);
        chooseCategory(2);
        waitUntil(() -> current() instanceof VisionBoardLatestFragment && shown(R.id.rvImages) == 4);
        assertEquals("2", newest("GetMyVisionBoardList", 4).getString("PostCategoryId"));
    }

    /** Opens the collage maker and, from the placeholder's photo dialog, the given source. */
    private IntentForResult collagePhotos(int source) {
        assertTrue(navigate(R.id.nav_collage_maker) instanceof CollageMakerFragment);
        idleFor(100);
        home.findViewById(R.id.rlSelectPhoto).performClick();
        click(ShadowDialog.getLatestDialog(), source);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // A request started from a fragment carries the fragment in its upper 16 bits; only the
        // lower 16 hold the code the app chose.
        assertEquals(MyConstants.INTENT_RESULT_GALLERY, pick.requestCode & 0xffff);
        return pick;
    }

    /** Answers the request with what the started activity returned. */
    private void answer(IntentForResult request, Activity activity) {
        assertTrue(activity.isFinishing());
        // Forwards the code and data the activity set, as the system would on its return.
        shadowOf(home).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** Crops in the started cropper as it comes and hands the crop back. */
    private void crop(Class<? extends CropActivity> cropper) {
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(cropper.getName(), request.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(cropper, request.intent).setup().get();
        crop.findViewById(R.id.btnCropOk).performClick();
        answer(request, crop);
    }

    private Bitmap workingImage() {
        // The merged or picked image is written to the app's private files; a file of zero length
        // means nothing was written.
        File working = home.getFileStreamPath(MyConstants.IMAGE_WORKING_FILE);
        assertTrue(working.length() > 0);
        return BitmapFactory.decodeFile(working.getPath());
    }

    @Test
    public void twoGalleryImagesMakeASquareCollageSavedToTheVisionBoard() throws Exception {
        startHome();
        // A wide and a tall picture, 200×100 and 100×200, give a square 1024×1024 collage.
        mediaStore(writeJpeg(new File(home.getCacheDir(), "red.jpg"), 200, 100, 0xFFFF0000),
                writeJpeg(new File(home.getCacheDir(), "blue.jpg"), 100, 200, 0xFF0000FF));
        IntentForResult pick = collagePhotos(R.id.llGallery);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rvGallery);
        waitUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        gallery.findViewById(R.id.btnGalleryDone).performClick();
        answer(pick, gallery);

        Bitmap collage = workingImage();
        assertEquals(1024, collage.getWidth());
        assertEquals(1024, collage.getHeight());
        crop(CropMultiActivity.class);
        save(R.id.btnVisonboardSave);
        idleFor(1100);
        chooseCategory(2);
        waitUntil(() -> current() instanceof VisionBoardLatestFragment && shown(R.id.rvImages) == 4);
        JSONObject saved = newest("GetMyVisionBoardList", 4);
        assertEquals("2", saved.getString("PostCategoryId"));
        assertTrue(download(saved.getString("PostImage")).getWidth() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the collage's pixels are drawn only with native graphics
    public void visionBoardImageReachesTheCollageAndIsAddedToMyCloset() throws Exception {
        startHome();
        // left by an earlier edit of closet item 1: a collage must not replace it
        MyConstants.baseImageId = "1";
        IntentForResult pick = collagePhotos(R.id.llFromMyVisionBoard);
        GalleryActivityVisionBoard board = Robolectric.buildActivity(GalleryActivityVisionBoard.class, pick.intent).setup().get();
        RecyclerView grid = board.findViewById(R.id.rvGallery);
        waitUntil(() -> grid.getChildCount() == 3);
        // A long click picks this one image and returns at once.
        grid.getChildAt(0).findViewById(R.id.ivGalleryItem).performLongClick();
        answer(pick, board);

        Bitmap picked = download(newest("GetMyVisionBoardList", 3).getString("PostImage"));
        // A single picked image keeps its width: it is not scaled into a collage.
        assertEquals(picked.getWidth(), workingImage().getWidth());
        crop(CropActivity.class);
        save(R.id.btnMyCloset);
        idleFor(1100);
        waitUntil(() -> current() instanceof HomeFragment);
        assertTrue(download(newest("GetMyClosetList", 4).getString("ClosetImage")).getWidth() > 0);

        // two images tapped one after the other are merged side by side
        pick = collagePhotos(R.id.llFromMyVisionBoard);
        board = Robolectric.buildActivity(GalleryActivityVisionBoard.class, pick.intent).setup().get();
        RecyclerView grid2 = board.findViewById(R.id.rvGallery);
        waitUntil(() -> grid2.getChildCount() == 3);
        for (int i = 0; i < 2; i++) {
            grid2.getChildAt(i).findViewById(R.id.ivGalleryItem).performClick();
            // A copy, because the lambda needs an effectively final value.
            int picks = i + 1;
            // Each image must arrive before the next tap, so both are in the merge.
            waitUntil(() -> MyConstants.selectedImageBytes.size() == picks);
        }
        board.findViewById(R.id.btnGalleryDone).performClick();
        answer(pick, board);
        Bitmap collage = workingImage();
        assertEquals(collage.getWidth(), collage.getHeight());
        JSONArray images = list("GetMyVisionBoardList", 3);
        for (int i = 0; i < 2; i++) {
            // Each picture is of one color, so its corner pixel stands for all of it.
            int expected = download(images.getJSONObject(i).getString("PostImage")).getPixel(0, 0);
            // Samples the middle of the left and right halves, at x = w/4 and 3w/4 on the middle
            // row: for w = 1024 that is 256 and 768.
            int actual = collage.getPixel(collage.getWidth() * (1 + 2 * i) / 4, collage.getHeight() / 2);
            for (int shift = 0; shift < 24; shift += 8) {
                // Compares blue, green and red (shifts 0, 8 and 16) and skips alpha. A difference
                // of up to 15 allows for JPEG loss.
                assertTrue(Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 16);
            }
        }
        crop(CropMultiActivity.class);
        save(R.id.btnMyCloset);
        idleFor(1100);
        waitUntil(() -> current() instanceof HomeFragment);
        assertTrue(download(newest("GetMyClosetList", 5).getString("ClosetImage")).getWidth() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visionBoardPicksThatCannotBeReadOrAreUndoneEarlyLeaveTheOthers() throws Exception {
        startHome();
        // two vision-board images that cannot be read: a file that is gone, and a link that is no image
        for (String link : new String[]{MyConstants.BASE_URL.replace("admin/api/web_service/", "uploads/gone.jpg"),
                MyConstants.BASE_URL + "GetCountry"}) {
            // Each link is posted as a blog and then added to the vision board, so the board grows
            // from 3 to 5 items.
            post("AddToVisionBoard", "BlogId=" + post("add_new_blog", "PostTitle=Look&CategoryID=1&image_url=" + link)
                    .getJSONObject("data").getString("BlogId"));
        }
        IntentForResult pick = collagePhotos(R.id.llFromMyVisionBoard);
        GalleryActivityVisionBoard board = Robolectric.buildActivity(GalleryActivityVisionBoard.class, pick.intent).setup().get();
        RecyclerView grid = board.findViewById(R.id.rvGallery);
        waitUntil(() -> grid.getChildCount() == 5);
        View[] items = new View[5];
        for (int i = 0; i < 5; i++) {
            items[i] = grid.getChildAt(i).findViewById(R.id.ivGalleryItem);
        }
        for (int i = 0; i < 2; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            // Each pick shows a progress dialog, and the wait is for a newer one that has closed
            // again.
            items[i].performClick();
            // the wait ends though nothing could be read
            waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        }
        // a pick undone before its image has come
        items[2].performClick();
        items[3].performClick();
        items[2].performClick();
        waitUntil(() -> MyConstants.selectedImageBytes.get(2) != null);
        board.findViewById(R.id.btnGalleryDone).performClick();
        answer(pick, board);

        // Item 3 of the list is the image behind grid row 3.
        int expected = download(list("GetMyVisionBoardList", 5).getJSONObject(3).getString("PostImage")).getPixel(0, 0);
        Bitmap collage = workingImage();
        int actual = collage.getPixel(collage.getWidth() / 2, collage.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 16);
        }
    }

    /** Six gallery paths for a collage, the first of which can't be read. */
    private String[] sixPhotosFirstUnreadable() throws Exception {
        String red = writeJpeg(new File(home.getCacheDir(), "red.jpg"), 200, 100, 0xFFFF0000).getPath();
        // The ".gone" path does not exist; the five others are the same readable file.
        return new String[]{red + ".gone", red, red, red, red, red};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // an unreadable file decodes to nothing only with native graphics
    public void collageOfSixWithAnUnreadablePhotoIsMergedAndCropped() throws Exception {
        startHome();
        IntentForResult pick = collagePhotos(R.id.llGallery);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_path_list", sixPhotosFirstUnreadable()));
        // The unreadable first photo is skipped, and the other five still make a 1024-wide
        // collage.
        assertEquals(1024, workingImage().getWidth());
        crop(CropMultiActivity.class);
    }

    /** Opens the first Create a look screen, CreateALookFragment, which MediaFragment serves. */
    private void firstLook() {
        HomeActivity.replaceFragment(new CreateALookFragment(), false);
        assertTrue(current() instanceof CreateALookFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstLookTakesACameraPhotoAndSavesACollageToMyCloset() throws Exception {
        // A static that outlives one test; cleared so this test clicks only its own dialog.
        CreateALookFragment.dialog1 = null;
        startHome();
        firstLook();
        home.findViewById(R.id.fabAdd).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.llCamera);
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // Here the camera intent is a chooser wrapping the capture intent, and the output Uri is a
        // plain file path.
        Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File photo = writeJpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 90, 0xFFD81B60);
        // taken with the phone turned
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Orientation tag 90 marks the photo as taken with the phone turned.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The lasso gets the file's path rather than a content Uri.
        assertEquals(photo.getPath(), started(ChooseImageActivity.class).getStringExtra("image"));

        // a collage, cropped, shown and saved
        home.findViewById(R.id.fabAdd).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.llCollageMaker);
        idleFor(100);
        home.findViewById(R.id.rlSelectPhoto).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.llGallery);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_path_list", sixPhotosFirstUnreadable()));
        crop(CropMultiActivity.class);
        // The cropped collage shown must not have been recycled while it is still on screen.
        assertTrue(!((BitmapDrawable) CreateALookFragment.imgView.getDrawable()).getBitmap().isRecycled());
        menu().performIdentifierAction(R.id.item_save_collage, 0);
        click(ShadowDialog.getLatestDialog(), R.id.btnMyCloset);
        waitUntil(() -> current() instanceof HomeFragment);
        assertTrue(download(newest("GetMyClosetList", 4).getString("ClosetImage")).getWidth() > 0);
    }

    /** Waits for the picture to edit: Picasso answers on the main thread after a delay, and the progress dialog goes. */
    private void pictureLoaded() {
        waitUntil(() -> {
            // Each check first lets 250 ms of delayed work run.
            idleFor(250);
            return !ShadowDialog.getLatestDialog().isShowing();
        });
    }

    @Test
    public void firstLookSavesOnlyWhereTappedAfterASaveFailedOffline() throws Exception {
        startHome();
        // a closet picture that can't be loaded: the wait for it ends
        MyConstants.editImageUrl = MyConstants.BASE_URL.replace("admin/api/web_service/", "uploads/gone.jpg");
        firstLook();
        pictureLoaded();

        JSONObject item = newest("GetMyClosetList", 3);
        MyConstants.editImageUrl = item.getString("ClosetImage");
        MyConstants.baseImageId = item.getString("ClosetID");
        firstLook();
        pictureLoaded();
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        // Kept so the network can be turned back on after the offline save.
        NetworkInfo online = network.getActiveNetworkInfo();
        // over the item while offline, then My Closet
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network this save fails, and the save dialog stays as dialog1.
        save(R.id.btnNewMyCloset);
        idleFor(1100);
        shadowOf(network).setActiveNetworkInfo(online);
        // The same dialog, with My Closet tapped this time, now online.
        click(CreateALookFragment.dialog1, R.id.btnMyCloset);
        idleFor(1100);
        waitUntil(() -> current() instanceof HomeFragment);
        // a new item, the edited one kept
        assertEquals(item.getString("ClosetImage"), list("GetMyClosetList", 4).getJSONObject(1).getString("ClosetImage"));

        // a new look offers every source; to my closet while offline, then to the vision board
        navigate(R.id.nav_home);
        // Closet items 4 after the earlier save; the vision-board save at the end must leave it at
        // 4.
        firstLook();
        home.findViewById(R.id.fabAdd).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.llFromMyCloset).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline again, so this closet save fails and only the vision board later gets the look.
        save(R.id.btnMyCloset);
        idleFor(1100);
        shadowOf(network).setActiveNetworkInfo(online);
        click(CreateALookFragment.dialog1, R.id.btnVisonboardSave);
        idleFor(1100);
        chooseCategory(1);
        waitUntil(() -> current() instanceof VisionBoardLatestFragment && shown(R.id.rvImages) == 4);
        list("GetMyClosetList", 4);
    }
}
