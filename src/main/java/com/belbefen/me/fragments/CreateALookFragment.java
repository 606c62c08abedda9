/*
 * Builds a "look" image on a photo editor layered over a base image view, or builds a collage
 * inside a separate frame, then saves the result as a JPEG on external storage and uploads its
 * path to either the vision board or the closet through CallRequest. Images enter through a
 * chooser dialog (camera, closet or collage maker), through the static addImage entry point, or
 * through an edit URL taken from MyConstants. Much of the state is static or lives in MyConstants
 * (editImageUrl, isEditable, selectedImage, baseImageId, isEditedNowInCreateLook), and onDestroy
 * resets those values. onCreateView must bind the widgets and build the editor before
 * initializeData runs, and onPrepareOptionsMenu must have stored the menu items before the collage
 * maker toggles them. Server replies return through onTaskCompleted, which closes the dialogs and
 * moves to the next fragment.
 */
package com.belbefen.me.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ahmedadeltito.photoeditorsdk.BrushDrawingView;
import com.ahmedadeltito.photoeditorsdk.OnPhotoEditorSDKListener;
import com.ahmedadeltito.photoeditorsdk.PhotoEditorSDK;
import com.ahmedadeltito.photoeditorsdk.ViewType;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbefen.me.R;
import com.belbefen.me.activity.ChooseImageActivity;
import com.belbefen.me.activity.GalleryActivity;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.NothingSelectedSpinnerAdapter;
import com.belbefen.me.custom_views.SlidingUpPanelLayout;
import com.belbefen.me.others.App;

import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the photo editor's listener (all of its callbacks are empty here) and
 * AsyncTaskListner, whose onTaskCompleted handles the upload replies. It also overrides
 * MediaFragment's onPhotoTaken hook to pass a captured photo on to ChooseImageActivity.
 */
public class CreateALookFragment extends MediaFragment implements OnPhotoEditorSDKListener, AsyncTaskListner {

    /**
     * Static so that the static addImage can reach it from outside the fragment;
     * bindWidgetReference rebuilds it on every view creation, so it always refers to the most
     * recently bound views.
     */
    private static PhotoEditorSDK photoEditorSDK;
    private Activity activity;
    public String catagory;
    FloatingActionButton fabAdd, fabEdit;
    private ImageView photoEditImageView;
    private RelativeLayout parentImageRelativeLayout;
    private ViewPager pager;
    private PageIndicator indicator;
    private Button btnCancel;
    private Button btnCancelCollage;
    private Button btnSaveNewMyClosetCollage;
    private Button btnMyClosetSave;
    private Button btnSaveVisionBoardCollage;
    private Button btnVisionBoardSave;
    private Button btnSaveAsMyCloset;
    private ArrayList<Bitmap> masterImageBitmapList = new ArrayList<Bitmap>();
    public static String[] masterImageList;
    private boolean isSubImage = false;
    public static String subImage;
    /**
     * Static for the same reason as photoEditorSDK: addImage collapses this panel after adding an
     * image.
     */
    private static SlidingUpPanelLayout mLayout;
    static public String workingImagePath;
    static public String masterImagePath;
    static public String imgpath;
    static public View vSelect;
    /**
     * Recycled and cleared in onDestroy when it is still live.
     */
    public static Bitmap workingBitmap;
    public static ImageView imgView;
    private List<Fragment> fragmentsList = new ArrayList<Fragment>();
    public static FrameLayout flCropImage;
    /**
     * dialog is the image chooser, dialog1 is the single-image save dialog and dialogCollage is
     * the collage save dialog; each open replaces the stored reference.
     */
    public static Dialog dialogCollage, dialog, dialog1;
    protected String selectedImagePath;

    /**
     * Set true by openCollageMaker and back to false by openImageChooserDialog.
     */
    private boolean isCollageMaker = false;
    MenuItem itemReset, itemSave, itemSaveCollage, itemAddNewCollage;

    public LinearLayout llCollageMaker;

    /**
     * Filled from flCropImage's measured size on layout; a zero measurement leaves the value from
     * an earlier layout in place.
     */
    public static int miScreenWidth;
    public static int miScreenHeight;

    private LinearLayout llCamera;
    private LinearLayout llGallery;
    public LinearLayout llFromMyCloset;
    MenuInflater inflater1;

    /**
     * Static entry point for adding a bitmap to the editor, so bindWidgetReference must have run
     * first or photoEditorSDK is null. The fabEdit click sets isEditedNowInCreateLook and the
     * fabAdd click clears it, which decides whether the new image replaces the first child or
     * stacks on top.
     */
    public static void addImage(Bitmap bitmap) {
        if (MyConstants.isEditedNowInCreateLook) {
            // Drops the child at index 0 of the editor's parent before adding, so an edit swaps
            // that view out instead of adding a second layer.
            photoEditorSDK.parentView.removeViewAt(0);
        }
        photoEditorSDK.addImage(bitmap);
        if (mLayout != null) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * The save buttons set these three flags together, right before a save. toVisionBoar opens the
     * category dialog, toMyCloset uploads to the closet, and doOwerWrite makes moveToMyCloset send
     * MyConstants.baseImageId as BaseImageID.
     */
    public boolean doOwerWrite = false, toVisionBoar = false, toMyCloset = false;

    /**
     * Shared by the collage placeholder and the collage ImageView, so a tap on either one reopens
     * the source dialog.
     */
    private View.OnClickListener btnChangePhoto_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createDilogForMyvisionBordOrGallery();
        }
    };

    /**
     * The local dialogCollage shadows the static field of the same name, so this dialog is never
     * stored and onTaskCompleted cannot dismiss it. Only the gallery row gets a listener in this
     * method.
     */
    private void createDilogForMyvisionBordOrGallery() {
        final Dialog dialogCollage = new Dialog(activity, R.style.ChatDialog);
        dialogCollage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCollage.setContentView(R.layout.dialog_choose_collage_maker);

        // copyFrom keeps the theme's other window attributes; only the size is overridden, giving
        // full width and content height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogCollage.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        LinearLayout llFromMyVisionBoard = dialogCollage.findViewById(R.id.llFromMyVisionBoard);
        LinearLayout llGallery = dialogCollage.findViewById(R.id.llGallery);
        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCollage.dismiss();
                // Storage permission is checked before opening the gallery; without it, the
                // request uses PERMISSIONS_REQUEST_READ_STORAGE and the gallery is not opened in this tap, so the user has
                // to choose again after granting.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent gallery = new Intent(getActivity(), GalleryActivity.class);
                    // This extra asks GalleryActivity for multi-select; the result comes back with
                    // INTENT_RESULT_GALLERY.
                    gallery.putExtra(MyConstants.INTENT_KEY_GALLERY_SELECTMULTI, true);
                    startActivityForResult(gallery, MyConstants.INTENT_RESULT_GALLERY);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MyConstants.PERMISSIONS_REQUEST_READ_STORAGE);
                }
            }
        });
        dialogCollage.show();
    }

    /**
     * setHasOptionsMenu(true) is what makes onCreateOptionsMenu and onPrepareOptionsMenu run for
     * this fragment. bindWidgetReference has to come before initializeData, because initializeData
     * uses photoEditImageView, fabAdd and fabEdit.
     */
    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_vision_board, container, false);
        Toast.makeText(getActivity(), "Look", Toast.LENGTH_SHORT).show();
        setHasOptionsMenu(true);
        bindWidgetReference(rootView);

        initializeData();
        return rootView;
    }

    /**
     * Needs itemReset, itemSave and itemSaveCollage, which onPrepareOptionsMenu assigns; before
     * the menu has been prepared these are null.
     */
    private void openCollageMaker() {
        itemReset.setVisible(false);
        itemSave.setVisible(false);
        itemSaveCollage.setVisible(true);
        HomeActivity.toolbar.setText("Collage Maker");
        loadImagesFromGallery();
        isCollageMaker = true;
    }

    /**
     * Waits for a global layout pass so flCropImage has a real size, then adds two square
     * children, each as wide as the frame: the tap-to-choose placeholder and an invisible
     * ImageView. Both are centred by gravity with zero margins. For a 1080×1500 frame, both
     * children are 1080×1080 and start 210 px from the top ((1500−1080)/2). The listener removes
     * itself, but each call registers a new listener and so adds one more pair.
     */
    private void loadImagesFromGallery() {
        flCropImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (flCropImage.getWidth() > 0) {
                    miScreenWidth = flCropImage.getWidth();
                }
                if (flCropImage.getHeight() > 0) {
                    miScreenHeight = flCropImage.getHeight();
                }

                LayoutInflater lf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Height is also taken from the width, which keeps the collage cell square.
                int width = miScreenWidth;
                int height = miScreenWidth;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

                vSelect = lf.inflate(R.layout.include_photo_select, null);

                RelativeLayout rlSelectPhoto = vSelect.findViewById(R.id.rlSelectPhoto);
                rlSelectPhoto.setOnClickListener(btnChangePhoto_OnClickListener);

                int l = (miScreenWidth - vSelect.getWidth()) / 2;
                int t = (miScreenHeight - vSelect.getHeight()) / 2;

                params.leftMargin = 0;
                params.topMargin = 0;
                params.gravity = Gravity.CENTER;

                flCropImage.addView(vSelect, params);

                imgView = new ImageView(getActivity());
                imgView.setVisibility(View.INVISIBLE);
                imgView.setOnClickListener(btnChangePhoto_OnClickListener);

                flCropImage.addView(imgView, params);

                // Removing the listener inside the callback makes the pair of views get added only
                // on the first layout after registration.
                flCropImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Stores activity, which createDialog and createSaveDialog later pass to new Dialog, so this
     * must run before either dialog opens. A non-empty MyConstants.editImageUrl switches on edit
     * mode. The remote image is loaded into the base view, isEditable is set (it hides the closet
     * and collage rows in the chooser and shows the overwrite buttons in the save dialogs), and
     * fabEdit appears.
     */
    private void initializeData() {
        HomeActivity.toolbar.setText("Vision Board");
        activity = getActivity();
        isSubImage = true;
        photoEditImageView.setImageResource(R.drawable.white_squere);
        // Overrides the GONE that bindWidgetReference sets when MyConstants.selectedImage is
        // empty, so the add button is always shown once initialisation finishes.
        fabAdd.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(MyConstants.editImageUrl)) {
            isSubImage = true;
            // The progress dialog is hidden when the load succeeds or fails.
            Utils.showProgressDialog(getContext());
            try {
                Picasso.with(getContext())
                        .load(MyConstants.editImageUrl)
                        .into(photoEditImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                Utils.hideProgressDialog();
                            }

                            @Override
                            public void onError() {
                                Utils.hideProgressDialog();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("subImage===" + subImage);
            // Stays true until onDestroy resets it, so it also affects later dialogs opened from
            // this instance.
            MyConstants.isEditable = true;

            fabEdit.setVisibility(View.VISIBLE);
            // Marks the next addImage as a replacement, blanks the base view, and reopens
            // ChooseImageActivity on the same URL with isEdit "yes".
            fabEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyConstants.isEditedNowInCreateLook = true;
                    photoEditImageView.setImageResource(R.drawable.white_squere);
                    Intent intent = new Intent(getActivity(), ChooseImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("image", MyConstants.editImageUrl);
                    bundle.putString("isEdit", "yes");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            photoEditImageView.setImageResource(R.drawable.white_squere);
        }
    }

    /**
     * Downloads the image at the given URL and writes it as profile.jpg into the app's private
     * imageDir, replacing any earlier file of that name. It returns the directory path, not the
     * file path, and it returns that path even when the download or the write fails.
     */
    private String saveToInternalStorage(String image) {

        ContextWrapper cw = new ContextWrapper(getContext());
        // the app's private "imageDir" directory
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        try {
            // A malformed URL or a failed connection jumps to the outer catch; a null from
            // decodeStream makes compress throw inside the inner catch.
            URL uri = new URL(image);
            Bitmap b = BitmapFactory.decodeStream(uri.openConnection().getInputStream());


            File mypath = new File(directory, "profile.jpg");

            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(mypath);

                // Use the compress method on the BitMap object to write image to the OutputStream
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Looks up all views, then builds the PhotoEditorSDK with the parent layout, the base image as
     * child, the delete area and the brush view, and registers this fragment as its listener.
     * fabAdd starts visible only when MyConstants.selectedImage is set.
     */
    private void bindWidgetReference(View view) {
        photoEditImageView = view.findViewById(R.id.photo_edit_iv);
        parentImageRelativeLayout =  view.findViewById(R.id.parent_image_rl);
        pager =  view.findViewById(R.id.image_emoji_view_pager);
        indicator =  view.findViewById(R.id.image_emoji_indicator);
        RelativeLayout deleteLayout =  view.findViewById(R.id.delete_rl);
        TextView deleteTextView =  view.findViewById(R.id.delete_tv);

        BrushDrawingView brushDrawingView =  view.findViewById(R.id.drawing_view);
        mLayout =  view.findViewById(R.id.sliding_layout);
        flCropImage =  view.findViewById(R.id.flCropImage);

        fabAdd = view.findViewById(R.id.fabAdd);
        fabEdit = view.findViewById(R.id.fabEdit);
        if (TextUtils.isEmpty(MyConstants.selectedImage)) {
            fabAdd.setVisibility(View.GONE);
        } else {
            fabAdd.setVisibility(View.VISIBLE);
        }
        // Clearing isEditedNowInCreateLook makes the next addImage stack a new layer instead of
        // replacing the first child.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyConstants.isEditedNowInCreateLook = false;
                openImageChooserDialog();
            }
        });

        // The icon font is applied to the delete label once the editor has been built.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Eventtus-Icons.ttf");

        photoEditorSDK = new PhotoEditorSDK.PhotoEditorSDKBuilder(getActivity())
                .parentView(parentImageRelativeLayout)
                .childView(photoEditImageView)
                .deleteView(deleteLayout)
                .brushDrawingView(brushDrawingView)
                .buildPhotoEditorSDK();
        photoEditorSDK.setOnPhotoEditorSDKListener(this);
        deleteTextView.setTypeface(typeface);
    }

    /**
     * Switches back from collage mode to single-image editing: hides the collage frame and shows
     * the sliding panel and the base image. createDialog has to run before initDialogComponents,
     * because the latter looks up its rows in dialog.
     */
    private void openImageChooserDialog() {
        flCropImage.setVisibility(View.GONE);
        mLayout.setVisibility(View.VISIBLE);
        photoEditImageView.setVisibility(View.VISIBLE);
        isCollageMaker = false;
        createDialog();
        initDialogComponents();
    }

    /**
     * Uses the activity field, so initializeData must already have run.
     */
    private void createDialog() {
        dialog = new Dialog(activity, R.style.ChatDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_chooser);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        dialog.show();
    }

    /**
     * Looks up the chooser's rows in dialog and attaches their click actions; createDialog must
     * already have shown that dialog.
     */
    private void initDialogComponents() {
        llCamera = dialog.findViewById(R.id.llCamera);
        llGallery = dialog.findViewById(R.id.llGallery);
        llFromMyCloset = dialog.findViewById(R.id.llFromMyCloset);
        llCollageMaker = dialog.findViewById(R.id.llCollageMaker);

        // In edit mode, only the camera and gallery rows stay visible.
        if (MyConstants.isEditable) {
            llFromMyCloset.setVisibility(View.GONE);
            llCollageMaker.setVisibility(View.GONE);
        }

        // The camera row checks isReadStorageAllowed before launching a capture; when that check
        // fails, the add button is hidden instead.
        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadStorageAllowed()) {
                    //Opening the chooser activity
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFile());
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    // Request code 0; onPhotoTaken later dismisses this chooser dialog, so dialog
                    // must still refer to it.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.upload_picker_title)), 0);
                } else {
                    fabAdd.setVisibility(View.GONE);
                }
            }
        });
        // This row only shows the add button and leaves the chooser open.
        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabAdd.setVisibility(View.VISIBLE);
            }
        });
        llFromMyCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.replaceFragment(new SelectClosetImageFragment(), false);
                dialog.dismiss();
                fabAdd.setVisibility(View.VISIBLE);
            }
        });
        // Dismisses the chooser, swaps the menu to the collage save item, hides the editor panel
        // and builds the collage frame via openCollageMaker.
        llCollageMaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                itemSave.setVisible(false);
                itemSaveCollage.setVisible(true);
                mLayout.setVisibility(View.GONE);
                fabAdd.setVisibility(View.VISIBLE);
                openCollageMaker();
                flCropImage.setVisibility(View.VISIBLE);
                fabAdd.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs each time the menu is prepared and restores the single-image menu state and the "Create
     * a Look" title every time, replacing the "Vision Board" title set in initializeData. The
     * stored MenuItems are the ones openCollageMaker and the collage row toggle later.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        HomeActivity.txtSave.setVisibility(View.GONE);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.toolbar.setText("Create a Look");
        itemReset = menu.findItem(R.id.item_reset);
        itemSave = menu.findItem(R.id.item_save);
        itemSaveCollage = menu.findItem(R.id.item_save_collage);
        itemReset.setVisible(true);
        itemSave.setVisible(true);
        itemSaveCollage.setVisible(false);
        // An imageType of "1" loads closet data once; clearing it here stops later menu
        // preparations from reloading it.
        if (MyConstants.imageType.equalsIgnoreCase("1")) {
            setMyClosetData();
            MyConstants.imageType = "";
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * menu.clear() removes items added by the activity or earlier inflations, so only
     * menu_vision_board's items remain.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_vision_board, menu);
    }

    /**
     * Runs only when the view is bound and MyConstants.selectedImage is non-empty, but it loads
     * MyConstants.editImageUrl. Success hides the shared progress dialog; an error leaves the view
     * and the dialog state unchanged.
     */
    public void setMyClosetData() {
        if (photoEditImageView != null && !TextUtils.isEmpty(MyConstants.selectedImage)) {
            try {
                Picasso.with(getContext())
                        .load(MyConstants.editImageUrl)
                        .into(photoEditImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                Utils.hideProgressDialog();

                            }

                            @Override
                            public void onError() {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows the dialog first, because initSaveDialogComponentsCollage looks up its
     * buttons in dialogCollage.
     */
    private void openSaveDialogCollage() {
        createSaveDialogCollage();
        initSaveDialogComponentsCollage();
    }

    /**
     * Uses the same dialog_save_image layout as the single-image save, with no dimming and a
     * transparent window background.
     */
    private void createSaveDialogCollage() {
        dialogCollage = new Dialog(getActivity(), R.style.ChatDialog);
        dialogCollage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCollage.setContentView(R.layout.dialog_save_image);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogCollage.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // dimAmount 0 leaves the content behind the dialog undimmed.
        layoutParams.dimAmount = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogCollage.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(layoutParams);
        dialogCollage.show();
    }

    /**
     * Kept as a field so onTaskCompleted can dismiss it after a successful vision-board upload.
     */
    Dialog dialogSaveVisionBoard;

    /**
     * Previews the saved file and asks for a category before uploading to the vision board. Labels
     * come from MyConstants.categoriesListString and IDs from MyConstants.categoriesList, so the
     * two lists must line up index for index. catagory is not cleared when the dialog opens, so a
     * category chosen in an earlier dialog still satisfies the check.
     */
    private void dialogViewImage(final String image) {
        dialogSaveVisionBoard = new Dialog(getActivity());
        dialogSaveVisionBoard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSaveVisionBoard.setCancelable(true);
        dialogSaveVisionBoard.setContentView(R.layout.dialog_image_move_tocloset);
        dialogSaveVisionBoard.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView ivImage = dialogSaveVisionBoard.findViewById(R.id.ivImage);
        Button btnMoveToVisionBoard = dialogSaveVisionBoard.findViewById(R.id.btnMoveToCloset);
        Spinner spCatagory = dialogSaveVisionBoard.findViewById(R.id.spCatagory);
        System.out.println("country list==" + MyConstants.categoriesList.size());


        // The hint adapter adds a "Select Category" row in front of these labels, which shifts
        // every real entry one position down.
        ArrayAdapter viewAdpter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.categoriesListString);
        viewAdpter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spCatagory.setAdapter(new NothingSelectedSpinnerAdapter(viewAdpter, R.layout.spinner_text_black, getContext(), "Select Category"));


        try {
            ivImage.setImageBitmap(BitmapFactory.decodeFile(image));
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnMoveToVisionBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a real category row has been picked, the button only shows a toast and the
                // dialog stays open.
                if (TextUtils.isEmpty(catagory)) {
                    Utils.showToast("Please Select Category", getActivity());
                } else {
                    moveToVisionBoard(image);
                    dialogSaveVisionBoard.dismiss();
                }

            }
        });


        // Selecting position 3 reads categoriesList.get(2). Selecting the hint at position 0 calls
        // get(-1), which throws and is caught, leaving catagory as it was.
        spCatagory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    catagory = MyConstants.categoriesList.get(position - 1).getCategoryID(); // position 0 is the "Select Category" hint
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dialogSaveVisionBoard.show();
    }

    /**
     * Each save button sets the three destination flags, saves the collage and closes the dialog.
     * The overwrite button (btnNewMyCloset) is shown only in edit mode. btnSaveAsMyCloset is a
     * shared field: here it holds btnMyCloset, but initSaveDialogComponents stores btnNewMyCloset
     * in it.
     */
    private void initSaveDialogComponentsCollage() {
        btnSaveVisionBoardCollage = dialogCollage.findViewById(R.id.btnVisonboardSave);
        btnSaveAsMyCloset = dialogCollage.findViewById(R.id.btnMyCloset);
        btnSaveNewMyClosetCollage = dialogCollage.findViewById(R.id.btnNewMyCloset);
        btnCancelCollage = dialogCollage.findViewById(R.id.btnCancel);

        if (!MyConstants.isEditable) {
            btnSaveNewMyClosetCollage.setVisibility(View.GONE);
        }
        btnSaveVisionBoardCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar = true;
                toMyCloset = false;
                doOwerWrite = false;
                returnBackWithSavedImageCollage();
                dialogCollage.dismiss();
            }
        });

        btnSaveAsMyCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar = false;
                toMyCloset = true;
                doOwerWrite = false;
                returnBackWithSavedImageCollage();
                dialogCollage.dismiss();
            }
        });
        // Same closet upload as btnSaveAsMyCloset, but with doOwerWrite set so
        // MyConstants.baseImageId is sent.
        btnSaveNewMyClosetCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar = false;
                toMyCloset = true;
                doOwerWrite = true;
                returnBackWithSavedImageCollage();
                dialogCollage.dismiss();
            }
        });

        btnCancelCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCollage.dismiss();
            }
        });
    }

    /**
     * Renders flCropImage's drawing cache as a JPEG at quality 90 into the public photo folder on
     * external storage. Any exception, including the IOException thrown when compress fails,
     * returns before any upload. If flCropImage is null, an empty file is still created and its
     * path is passed on.
     */
    private void returnBackWithSavedImageCollage() {
        // The millisecond timestamp gives each collage a distinct name, such as
        // Collage_<millis>.jpg.
        final String fileName = "Collage_" + System.currentTimeMillis() + ".jpg";

        File folder = new File(Environment.getExternalStorageDirectory(), MyConstants.PUBLIC_PHOTO_FOLDER);
        if (!folder.exists()) {
            // A failed mkdirs is only logged; the following FileOutputStream then throws, the
            // exception is caught, and nothing is uploaded.
            if (!folder.mkdirs()) {
                Log.d("PhotoEditorSDK", "Failed to create directory");
            }
        }

        final String selectedOutputPath = folder.getPath() + File.separator + fileName;
        Log.d("PhotoEditorSDK", "selected camera path " + selectedOutputPath);
        File outputFile = new File(selectedOutputPath);
        // try-with-resources closes the stream even when compress fails and the IOException is
        // thrown.
        try (FileOutputStream out = new FileOutputStream(outputFile)) {

            if (flCropImage != null) {
                flCropImage.setDrawingCacheEnabled(true);
                // compress answers false, without throwing, when the file can't be written
                if (!flCropImage.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 90, out))
                    throw new IOException("Collage not written");
            }

            out.flush();


        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Vision board uploads wait for the category dialog; closet uploads start right away.
        if (toVisionBoar) {
            dialogViewImage(selectedOutputPath);
        }
        if (toMyCloset)
            moveToMyCloset(selectedOutputPath);


    }

    /**
     * PostImage is the local file path and CategoryID is the category chosen in dialogViewImage.
     * This fragment is passed to CallRequest as the listener, and onTaskCompleted handles the
     * addToVisionBoard request code.
     */
    private void moveToVisionBoard(String image) {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "MoveToVisionBoard");
        map.put("PostImage", image);
        map.put("CategoryID", catagory);
        map.put("header", "");
        map.put("Type", "IMAGE");
        // App.user must be set, since its auth token is read here.
        map.put("Auth", App.user.getAuth());

        new CallRequest(this).addToVisionBoard(map);

    }


    /**
     * Reset clears the editor's added views, and add-new is consumed with no action. Home replaces
     * the fragment and then falls through to super, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_reset) {
            clearAllViews();
            return true;
        } else if (id == R.id.item_add_new) {
            return true;
        } else if (id == R.id.item_save) {
            openSaveDialog();
            return true;
        } else if (id == R.id.item_save_collage) {
            openSaveDialogCollage();
            return true;
        } else if (id == R.id.item_home) {
            HomeActivity.replaceFragment(new HomeFragment(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    private void clearAllViews() {
        photoEditorSDK.clearAllViews();
    }

    /**
     * Builds and shows dialog1 first, because initSaveDialogComponents looks up its buttons in it.
     */
    private void openSaveDialog() {
        createSaveDialog();
        initSaveDialogComponents();
    }

    /**
     * Uses the activity field stored by initializeData.
     */
    private void createSaveDialog() {
        dialog1 = new Dialog(activity, R.style.ChatDialog);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_save_image);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog1.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        layoutParams.dimAmount = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        dialog1.show();
    }

    /**
     * Unlike the collage dialog, these buttons do not dismiss dialog1. It stays open until Cancel
     * is pressed or onTaskCompleted closes it, and each tap starts another delayed save.
     */
    private void initSaveDialogComponents() {
        btnVisionBoardSave = (Button) dialog1.findViewById(R.id.btnVisonboardSave);
        btnMyClosetSave = (Button) dialog1.findViewById(R.id.btnMyCloset);
        btnSaveAsMyCloset = (Button) dialog1.findViewById(R.id.btnNewMyCloset);
        btnCancel = (Button) dialog1.findViewById(R.id.btnCancel);

        // The overwrite button is shown only in edit mode.
        if (!MyConstants.isEditable) {
            btnSaveAsMyCloset.setVisibility(View.GONE);
        }
        btnVisionBoardSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar = true;
                toMyCloset = false;
                doOwerWrite = false;
                returnBackWithSavedImage();
            }
        });
        btnMyClosetSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar = false;
                toMyCloset = true;
                doOwerWrite = false;
                returnBackWithSavedImage();
            }
        });
        btnSaveAsMyCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar = false;
                toMyCloset = true;
                doOwerWrite = true;
                returnBackWithSavedImage();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }

    /**
     * Dismisses the chooser that launched the camera, then opens ChooseImageActivity with the
     * captured path and isEdit "No". super.selectedImagePath reads MediaFragment's field, not the
     * selectedImagePath declared in this class.
     */
    @Override
    protected void onPhotoTaken() {
        dialog.dismiss();
        System.out.println("sub image::" + super.selectedImagePath);
        // Static, so the path is also visible to initializeData's log line after the fragment is
        // recreated.
        subImage = super.selectedImagePath;
        Intent intent = new Intent(getActivity(), ChooseImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("image", subImage);
        bundle.putString("isEdit", "No");
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Shrinks the editor parent to wrap its content, centres it on a white background, and then
     * saves roughly one second later in onFinish; the ticks do nothing. Destination routing
     * matches the collage save. Two saves within the same second produce the same file name.
     */
    private void returnBackWithSavedImage() {
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // A white background makes transparent areas save as white instead of showing whatever was
        // behind them.
        parentImageRelativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        parentImageRelativeLayout.setLayoutParams(relativeParams);
        // short delay so the new layout is applied before the image is saved
        new CountDownTimer(1000, 500) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The name is IMG_ followed by the yyyyMMdd_HHmmss time, so its resolution is one
                // second.
                String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                String selectedOutputPath = photoEditorSDK.saveImage(MyConstants.PUBLIC_PHOTO_FOLDER, fileName);
                System.out.println("path:::" + selectedOutputPath);
                if (toVisionBoar) {

                    dialogViewImage(selectedOutputPath);

                }
                if (toMyCloset) {
                    moveToMyCloset(selectedOutputPath);
                }
            }
        }.start();
    }


    /**
     * Sends the saved file path to the closet endpoint with an empty title. The reply is handled
     * by onTaskCompleted's moveTocloset case.
     */
    private void moveToMyCloset(String path) {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "MoveToCloset");
        map.put("PostImage", path);
        map.put("Title", "");
        // Overwrite mode targets the base image being edited; otherwise an empty ID is sent.
        if (doOwerWrite) {
            map.put("BaseImageID", MyConstants.baseImageId);
        } else {
            map.put("BaseImageID", "");
        }
        map.put("header", "");
        map.put("Auth", App.user.getAuth());

        new CallRequest(this).moveToCloset(map);
    }

    /**
     * Decodes the file at full size. A null result from decodeFile leaves the base view empty but
     * visible.
     */
    private void setPhotoAndEditing(String imagePath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        System.out.println("bitmap image===" + bitmap);
        photoEditImageView.setVisibility(View.VISIBLE);
        photoEditImageView.setImageBitmap(bitmap);
    }


    /**
     * The editor's text, add, remove and drag callbacks have no effect on this screen.
     */
    @Override
    public void onEditTextChangeListener(String text, int colorCode) {

    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }

    /**
     * Clears the shared edit state so the next instance of this screen starts in non-edit mode
     * with no selected image or base ID.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyConstants.editImageUrl = "";
        MyConstants.isEditable = false;
        MyConstants.selectedImage = "";
        MyConstants.baseImageId = "";
        // Deletes MyConstants.IMAGE_WORKING_FILE from app storage only when a working path has
        // been recorded.
        if (workingImagePath != null && !workingImagePath.isEmpty()) {
            getActivity().deleteFile(MyConstants.IMAGE_WORKING_FILE);
        }

        // The isRecycled check stops a second recycle, and setting the field to null releases the
        // static reference.
        if (workingBitmap != null && !workingBitmap.isRecycled()) {
            workingBitmap.recycle();
            workingBitmap = null;
        }
    }


    /**
     * Pager adapter over a fixed fragment list; getCount is the list's size.
     */
    private class PreviewSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        PreviewSlidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        /**
         * Returns null when no list was supplied; otherwise the fragment at that position.
         */
        @Override
        public Fragment getItem(int position) {
            if (mFragments == null) {
                return null;
            } else {
                return mFragments.get(position);
            }
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }


    }

    /**
     * Hides the shared progress dialog, then handles non-empty replies according to the request
     * code. A success toast shows the server message, closes the open dialogs, sets
     * isFromCreateLook and switches fragments: VisionBoardLatestFragment after a vision-board
     * upload, HomeFragment after a closet upload. A failure shows the server message and stays on
     * this screen.
     */
    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS requestCode) {
        try {
            Utils.hideProgressDialog();
            // A null or empty reply is ignored apart from hiding the progress dialog.
            if (result != null && !result.isEmpty()) {
                Log.i("TAG", "TAG Result : " + result);
                switch (requestCode) {
                    case addToVisionBoard:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                Utils.showToast(jsonObject.getString("message"), getContext());
                                // dialog1 exists only if the single-image save dialog was opened.
                                if (dialog1 != null) dialog1.dismiss();
                                dialogSaveVisionBoard.dismiss();
                                MyConstants.isFromCreateLook = true;
                                HomeActivity.replaceFragment(new VisionBoardLatestFragment(), false);
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        break;
                    // Reached only through moveToMyCloset, from either the single-image or the
                    // collage save.
                    case moveTocloset:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                Utils.showToast(jsonObject.getString("message"), getContext());
                                if (dialog1 != null) dialog1.dismiss();
                                MyConstants.isFromCreateLook = true;
                                HomeActivity.replaceFragment(new HomeFragment(), false);
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        // Runs after every closet reply, even a failed or unparsable one, so the
                        // single-image save dialog always closes.
                        if (dialog1 != null) dialog1.dismiss();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload progress callbacks have no effect on this screen.
     */
    @Override
    public void onProgressUpdate(String url, int progress) {

    }

    @Override
    public void onProgressComplete(String path, String key, Constant.REQUESTS requestCode) {

    }
}
