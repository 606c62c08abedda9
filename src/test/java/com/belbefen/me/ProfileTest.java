/*
 * Tests the signed-in user's profile and another user's profile, their Posts, Followers and
 * Following tabs, the Edit profile form and the Change password form. Every test starts from
 * openHome, reaches a screen through the navigation or a button, and reads the fragment in
 * R.id.container after flushing pending transactions. Static state in MyConstants carries over
 * between tests, so it is reset before each one. List helpers wait for an exact row count and
 * scroll each row into view before reading it. pickAndCropPhoto plays both the image picker and
 * the cropper screen by feeding activity results back to HomeActivity by hand.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.activity.LoginActivity;
import com.belbefen.me.activity.SplashActivity;
import com.belbefen.me.fragments.ChangePasswordFragment;
import com.belbefen.me.fragments.EditProfileFragment;
import com.belbefen.me.fragments.FollowersFragment;
import com.belbefen.me.fragments.FollowingFragment;
import com.belbefen.me.fragments.PostFragment;
import com.belbefen.me.fragments.ProfileFragment;
import com.belbefen.me.utils.MySharedPref;
import com.belbefen.me.ws.MyConstants;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jsibbold.zoomage.ZoomageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

/** The profile with its tabs Posts, Followers and Following, Edit profile, Change password. */
public class ProfileTest extends AppTestBase {

    @Before
    public void clearPlaces() {
        // EditProfileFragment keeps the place lists and the profile in statics, which outlive one test
        MyConstants.countryList.clear();
        MyConstants.countryListString.clear();
        // Leaving the profile null is also what the test of the form opened before any profile has
        // loaded depends on.
        MyConstants.userProfile = null;
    }

    private Fragment current(HomeActivity home) {
        // Running pending transactions first keeps the lookup from returning the fragment that was
        // just replaced.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens one's own profile from the navigation and waits until it has loaded. */
    private View openOwnProfile(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The menu action is fired directly, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        View view = current(home).getView();
        // The edit button turning enabled is taken as the sign that the profile has loaded; the
        // root is captured before waiting, so it stays the own profile's view.
        waitUntil(() -> view.findViewById(R.id.btnEditProfile).isEnabled());
        return view;
    }

    /** The tab's fragment inside the profile's ViewPager. */
    private <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        // Searches the child fragments of whichever profile is on top, so after opening another
        // user the tabs found are that user's.
        for (Fragment f : current(home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Raising AssertionError makes a missing tab show up as a test failure naming the tab
        // class.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of view id in the list's rows, scrolled to one by one, once it holds count rows. */
    private String rows(RecyclerView list, int count, int id) {
        // The wait is for exactly count rows, so a call with a smaller count also waits for a
        // deletion to reach the list; for two rows A and B the result is "A, B".
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(i > 0 ? ", " : "").append(text(row(list, i), id));
        }
        return s.toString();
    }

    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling only asks for layout, so the view holder is awaited before it is used.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ownProfileShowsTheUserWithTabsAndAccountActions() {
        HomeActivity home = openHome();
        View profile = openOwnProfile(home);
        assertEquals("Demo Designer", text(profile, R.id.tvName));
        assertEquals("Designer", text(profile, R.id.tvUserType));
        assertEquals("Los Angeles", text(profile, R.id.tvCity));
        ImageView picture = profile.findViewById(R.id.ivProfile);
        // the download runs on Picasso's thread; the placeholder shows until it is done
        waitUntil(() -> {
            // Idling inside the condition advances the main looper on every poll, so the image
            // result delivered from Picasso's thread gets applied.
            idleFor(250);
            return picture.getDrawable() instanceof BitmapDrawable && shown(picture).getWidth() != 48;
        });
        assertEquals(160, shown(picture).getWidth()); // the seeded picture
        TabLayout tabs = profile.findViewById(R.id.tabLayout);
        assertEquals("Posts", tabs.getTabAt(0).getText());
        assertEquals("Following", tabs.getTabAt(2).getText());
        // The static profile now holds the user with id 1, which the posts test later expects as
        // the poster of its own posts.
        assertEquals("1", MyConstants.userProfile.getId());

        profile.findViewById(R.id.btnEditProfile).performClick();
        assertTrue(current(home) instanceof EditProfileFragment);
        home.onBackPressed();
        // After going back, the profile's view is fetched again from the container instead of
        // reusing the one captured earlier.
        current(home).getView().findViewById(R.id.btnChangePassword).performClick();
        assertTrue(current(home) instanceof ChangePasswordFragment);
    }

    @Test
    public void postsTabDeletesOwnPostZoomsAndOpensThePoster() {
        HomeActivity home = openHome();
        openOwnProfile(home);
        RecyclerView posts = tab(home, PostFragment.class).getView().findViewById(R.id.rvPost);
        // The title view of a post shows the poster's name, so both of the user's posts read the
        // same.
        assertEquals("Demo Designer, Demo Designer", rows(posts, 2, R.id.tvTitle));

        View first = row(posts, 0);
        first.findViewById(R.id.ivImage).performClick();
        // Tapping a post image opens a dialog whose image view is zoomable.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imgDialog) instanceof ZoomageView);
        ShadowDialog.getLatestDialog().dismiss();

        first.findViewById(R.id.tv_Tdots).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not drawn under the test, so its first item is handed straight to the click
        // listener the app set; that item deletes the post.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // Waiting for one row confirms the list shrank before the toast is checked.
        rows(posts, 1, R.id.tvTitle);
        assertEquals("Post deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, posts.getItemDecorationCount()); // the gap between posts stays as it was

        Fragment before = current(home);
        row(posts, 0).findViewById(R.id.tvTitle).performClick();
        // Tapping the poster's name opens a new ProfileFragment instance, not the one already
        // showing, with the poster's id as its argument.
        assertTrue(current(home) instanceof ProfileFragment && current(home) != before);
        assertEquals("1", current(home).getArguments().getString("id"));
    }

    @Test
    public void followersAndFollowingTabsListTheUsers() {
        HomeActivity home = openHome();
        View profile = openOwnProfile(home);
        ((TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView followers = tab(home, FollowersFragment.class).getView().findViewById(R.id.rvFollowers);
        assertEquals("Jane Doe, Sam Lee, Marco Rossi", rows(followers, 3, R.id.tvName));
        // Following is read without selecting its tab, so its fragment must already be among the
        // profile's child fragments; its list also uses the rvFollowers id.
        RecyclerView following = tab(home, FollowingFragment.class).getView().findViewById(R.id.rvFollowers);
        assertEquals("Jane Doe, Marco Rossi", rows(following, 2, R.id.tvName));
        assertEquals("Trendsetter", text(row(following, 0), R.id.tvUserType));
    }

    @Test
    public void anotherUsersProfileShowsTheirPostsAndFollowersWithoutAccountActions() {
        HomeActivity home = openHome();
        View own = openOwnProfile(home);
        ((TabLayout) own.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView followers = tab(home, FollowersFragment.class).getView().findViewById(R.id.rvFollowers);
        rows(followers, 3, R.id.tvName);
        // Tapping the first follower opens that user's profile in place of the own one.
        row(followers, 0).performClick();

        View jane = current(home).getView();
        waitForText(home, R.id.tvName, "Jane Doe");
        // Another user's profile hides the block that holds the account actions.
        assertEquals(View.GONE, jane.findViewById(R.id.llOwnProfile).getVisibility());
        RecyclerView posts = tab(home, PostFragment.class).getView().findViewById(R.id.rvPost);
        assertEquals("Jane Doe, Jane Doe", rows(posts, 2, R.id.tvTitle));
        // The three-dot menu, which offers deleting, is hidden on another user's posts.
        assertEquals(View.GONE, row(posts, 0).findViewById(R.id.tv_Tdots).getVisibility());
        ((TabLayout) jane.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView janes = tab(home, FollowersFragment.class).getView().findViewById(R.id.rvFollowers);
        assertEquals("Demo Designer, Lena Park, Sam Lee", rows(janes, 3, R.id.tvName));
    }

    private static Bitmap shown(ImageView view) {
        // Throws ClassCastException while a non-bitmap drawable is set, which is why the picture
        // wait checks the drawable type first.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Answers the cropper's pick with a real PNG file (media: a media store image that needs the storage permission,
     * which is granted when asked), crops it in the cropper's own screen; the crop's path.
     */
    private String pickAndCropPhoto(HomeActivity home, View form, boolean media) throws Exception {
        File picked = new File(home.getCacheDir(), "picked.png");
        // A small solid-colour 60 by 40 bitmap written as PNG gives the cropper a real file to
        // decode.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tapping the camera icon starts the picker for a result; its request code shows the crop
        // library's chooser was started.
        form.findViewById(R.id.ivCamera).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, pick.requestCode);
        // The media case uses a content URI that only resolves through the stream supplier
        // registered on the shadow content resolver.
        Uri uri = media ? Uri.parse("content://media/external/images/media/9") : Uri.fromFile(picked);
        if (media) {
            shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    // enforceCallingOrSelfPermission throws SecurityException until storage
                    // reading is granted, and only IOException is caught, so any read before the
                    // grant fails.
                    home.enforceCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE, null);
                    return new FileInputStream(picked);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
        // Delivering the picked URI by hand stands for the user choosing the image.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        if (media) {
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
            // After granting the permission the app asked for, its result callback is invoked
            // directly so the app goes on to crop.
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }

        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The cropper is built as a real activity from the intent the app started, so the crop
        // itself runs.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // The button is reached by its place in the cropper's layout, and the text check makes a
        // changed layout fail here rather than click the wrong view.
        Button btnCrop = (Button) ((ViewGroup) root.getChildAt(1)).getChildAt(1);
        assertEquals("Crop", btnCrop.getText().toString());
        btnCrop.performClick();
        // The cropper's result code and intent are handed back to HomeActivity as its crop result.
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The crop library's result intent carries the URI of the cropped file; its path is
        // returned.
        return CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes only with native graphics
    public void editProfileFillsTheFormLoadsPlacesAndSavesWithThePhoto() throws Exception {
        HomeActivity home = openHome();
        openOwnProfile(home).findViewById(R.id.btnEditProfile).performClick();
        View form = current(home).getView();
        assertEquals("Demo", text(form, R.id.etFName));
        // The form shows the stored contact number without a country prefix.
        assertEquals("5551234567", text(form, R.id.etContactNo));
        Spinner country = form.findViewById(R.id.spCountry), state = form.findViewById(R.id.spState),
                city = form.findViewById(R.id.spCity);
        // Country, state and city load one after another, so the wait is on the last spinner
        // holding two cities with the stored city selected.
        waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() == 2 && "Los Angeles".equals(city.getSelectedItem()));
        assertEquals("United States", country.getSelectedItem());
        assertFalse(country.isEnabled());
        assertEquals("California", state.getSelectedItem());
        assertEquals(3, state.getAdapter().getCount());

        // Choosing another state reloads the cities, and the form then selects the new list's
        // city.
        state.setSelection(1);
        waitUntil(() -> "New York City".equals(city.getSelectedItem()));
        idleFor(300);
        String cropped = pickAndCropPhoto(home, form, false);
        // sameAs compares pixels, so the form must show exactly the cropped file.
        assertTrue(shown(form.findViewById(R.id.ivProfile)).sameAs(BitmapFactory.decodeFile(cropped)));
        ((EditText) form.findViewById(R.id.etFName)).setText("Dana");
        // Save is a static view of HomeActivity, not part of the form.
        HomeActivity.txtSave.performClick();
        waitUntil(() -> current(home) instanceof ProfileFragment);

        View profile = current(home).getView();
        waitForText(home, R.id.tvCity, "New York City");
        assertEquals("Dana Designer", text(profile, R.id.tvName));
        // Saving also rewrites the first name and the full name kept in shared preferences.
        assertEquals("Dana", MySharedPref.getString(home, "FirstName", ""));
        assertEquals("Dana Designer", MySharedPref.getString(home, "Name", ""));
        String photo = MyConstants.userProfile.getUserProfileImage();
        // The stored photo URL points at an uploaded file; downloading it and comparing widths
        // ties the upload to the picture shown in the form.
        assertTrue(photo, photo.contains("/uploads/upload-"));
        try (InputStream in = new URL(photo).openStream()) {
            assertEquals(shown(form.findViewById(R.id.ivProfile)).getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
        // The saved number gains the "+1" prefix that the form does not show.
        assertEquals("+15551234567", MyConstants.userProfile.getMobileNo());

        // the stored "+1" is not shown again, so the next save does not add another
        profile.findViewById(R.id.btnEditProfile).performClick();
        assertEquals("5551234567", text(current(home).getView(), R.id.etContactNo));

        // a photo that may only be read with the storage permission is cropped once it is granted
        pickAndCropPhoto(home, current(home).getView(), true);
        HomeActivity.txtSave.performClick();
        waitUntil(() -> current(home) instanceof ProfileFragment);
        // The second save stores a different photo URL, so the permission-guarded photo was
        // uploaded too.
        assertTrue(!photo.equals(MyConstants.userProfile.getUserProfileImage()));
    }

    @Test
    public void editProfileOpenedBeforeAProfileLoadedStillListsTheCountries() {
        HomeActivity home = openHome();
        HomeActivity.replaceFragment(new EditProfileFragment(), false);
        Spinner country = current(home).getView().findViewById(R.id.spCountry);
        waitUntil(() -> country.getAdapter() != null);
        // Two countries are listed even though the static profile is still null from the reset
        // before the test.
        assertEquals(2, country.getAdapter().getCount());
    }

    @Test
    public void editProfileRefusesAnEmptyRequiredField() {
        HomeActivity home = openHome();
        openOwnProfile(home).findViewById(R.id.btnEditProfile).performClick();
        View form = current(home).getView();
        EditText lastName = form.findViewById(R.id.etLName), zip = form.findViewById(R.id.etZipCode);
        // A single space counts as empty for the last name.
        lastName.setText(" ");
        HomeActivity.txtSave.performClick();
        assertEquals("Last name is required", lastName.getError().toString());
        lastName.setText("Designer");
        zip.setText("");
        HomeActivity.txtSave.performClick();
        assertEquals("Zip Code is requried", zip.getError().toString());
        idleFor(500);
        // After both refusals and some idle time the form is still on top, so nothing was saved.
        assertTrue(current(home) instanceof EditProfileFragment);
    }

    /** Fills the change-password form and presses OK. */
    private View changePassword(View form, String old, String fresh, String confirm) {
        ((EditText) form.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) form.findViewById(R.id.etNewPassword)).setText(fresh);
        ((EditText) form.findViewById(R.id.etConfirmPassword)).setText(confirm);
        form.findViewById(R.id.btnOK).performClick();
        // The form is returned so several attempts can be chained on the same view.
        return form;
    }

    @Test
    public void changePasswordLogsOutAndOnlyTheNewPasswordLogsIn() {
        HomeActivity home = openHome();
        openOwnProfile(home).findViewById(R.id.btnChangePassword).performClick();
        changePassword(current(home).getView(), "demo123", "fresh456", "fresh456");
        // A successful change starts the login screen, finishes the home screen and clears the
        // logged-in flag.
        Intent next = next(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(MySharedPref.getIsLogin());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());

        // The old password is now refused with an alert and starts no activity, while the new one
        // leads to the splash screen.
        LoginActivity oldLogin = login("demo@example.com", "demo123");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Invalid email or password".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(shadowOf(oldLogin).getNextStartedActivity());
        assertEquals(SplashActivity.class.getName(), next(login("demo@example.com", "fresh456")).getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusesEmptyFieldsAMismatchAndAWrongOldPassword() {
        HomeActivity home = openHome();
        openOwnProfile(home).findViewById(R.id.btnChangePassword).performClick();
        View form = changePassword(current(home).getView(), "", "fresh456", "fresh456");
        // An empty old password is flagged on its own field before any request is sent.
        assertEquals("Enter old password", ((EditText) form.findViewById(R.id.etOldPassword)).getError().toString());
        changePassword(form, "demo123", "fresh456", "fresh457");
        // A mismatch is reported on the confirm field.
        assertEquals("Password does not match the confirm password",
                ((EditText) form.findViewById(R.id.etConfirmPassword)).getError().toString());

        changePassword(form, "wrong1", "fresh456", "fresh456");
        // A wrong old password is refused through a toast; the form stays on top and the user
        // remains logged in.
        waitUntil(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(home) instanceof ChangePasswordFragment);
        assertTrue(MySharedPref.getIsLogin());
    }
}
