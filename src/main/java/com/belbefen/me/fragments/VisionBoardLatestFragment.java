/*
 * Shows the user's vision board images in a three-column grid loaded from the server, lets the
 * user filter them by category through a popup opened from the shared toolbar, and adds new images
 * either through a gallery pick-and-crop flow or from an image URL already placed in
 * MyConstants.selectedImage. Every network call goes through CallRequest with a parameter map, and
 * each reply comes back to onTaskCompleted, which switches on the request kind to refill
 * visionBoards, remove a deleted item, or refresh after adding or posting. Tapping a grid item
 * opens a zoom dialog with share, delete and post actions. State shared with other screens lives
 * in static fields of HomeActivity, App and MyConstants, and clearing MyConstants.selectedImage
 * after an add or post keeps onResume from reopening the add dialog.
 */
package com.belbefen.me.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.CatagoryPopupAdapter;
import com.belbefen.me.adapter.NothingSelectedSpinnerAdapter;
import com.belbefen.me.adapter.VisionBoardAdapter;
import com.belbefen.me.listener.CatagoriesPopupListener;
import com.belbefen.me.listener.GetItemPosition;
import com.belbefen.me.model.Categories;
import com.belbefen.me.model.MyCloset;
import com.belbefen.me.model.VisionBoard;
import com.belbefen.me.others.App;
import com.belbefen.me.others.Internet;
import com.belbefen.me.utils.VerticalSpacingDecoration;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server replies arrive through AsyncTaskListner, filter popup row clicks through
 * CatagoriesPopupListener, and grid item taps from VisionBoardAdapter through GetItemPosition.
 */
public class VisionBoardLatestFragment extends BaseFragment implements AsyncTaskListner, CatagoriesPopupListener, GetItemPosition {
    private static final String TAG = "VisionBoardLatestFragme";
    /**
     * Image chooser dialog. It is static and stays set after it closes, so the moveTocloset reply
     * branch can still dismiss it.
     */
    public static Dialog dialog;
    public JsonParserUniversal jParser;
    /**
     * Holds the picked image while the storage permission is requested, and later the cropped
     * result's Uri.
     */
    public Uri selectedUri;
    public String filePath;
    public TextView txtNoValue;
    /**
     * Backing list handed to VisionBoardAdapter. It is cleared and refilled on each list reply and
     * shrunk by one on a confirmed delete.
     */
    public ArrayList<VisionBoard> visionBoards = new ArrayList<>();
    CatagoryPopupAdapter categoriesAdapter;
    /**
     * Rows of the category filter popup: index 0 is a built-in ALL entry, followed by
     * MyConstants.categoriesList. It is filled only on the first popup open.
     */
    public ArrayList<Categories> categoriesList = new ArrayList<>();
    public RecyclerView rvCatagoryFilter;
    Dialog dialogMyVisionboard;
    public LinearLayout llCollageMaker;
    public static Dialog dialog1;
    private LinearLayoutManager layoutManager;
    private RecyclerView rvImages;
    private LinearLayout llGallery;
    public LinearLayout llFromMyCloset;
    private ArrayList<MyCloset> myClosetList = new ArrayList<>();
    public VisionBoardAdapter visionBoardAdapter;
    /**
     * Category ID picked in the add dialog's spinner. It is reset to null each time that dialog
     * opens and is sent as CategoryID by moveToVisionBoard.
     */
    private String catagory;
    /**
     * Filter popup currently shown, dismissed by onPopupItemClick.
     */
    private PopupWindow popup;
    /**
     * Index into visionBoards of the item whose delete request is pending, read when the
     * getDeleteVisionPost reply arrives.
     */
    int removeposition;
    private View view;
    /**
     * Filter sent as CategoryID in getData. An empty string means all categories.
     */
    private String categoryId = "";

    public VisionBoardLatestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vision_board_latest, container, false);
        // Turning on the options menu makes onCreateOptionsMenu and onPrepareOptionsMenu run, and
        // onPrepareOptionsMenu issues the first getData call, so the list loads without a call
        // here.
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        bindWidgetEvents();
        initializeData();

        return view;
    }

    /**
     * Requests the vision board list for the current categoryId filter. The "url" and "header"
     * keys travel in the same map as the form fields. The reply arrives in onTaskCompleted as
     * getVisionBoardList, and with no connection only an alert is shown and the list stays as it
     * was.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetMyVisionBoardList");
        map.put("header", "");
        map.put("CategoryID", categoryId);
        map.put("Auth", App.user.getAuth());
        Log.d(TAG, "getData: UserId");

        if (Internet.isAvailable(getActivity())) {
            new CallRequest(VisionBoardLatestFragment.this).getVisionBoardList(map);
        } else {
            Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items already in the menu before inflating this screen's menu, so entries from
        // earlier screens do not pile up.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_vision_board_new, menu);
        MenuItem itemNotification = menu.findItem(R.id.item_notification);
        MenuItem itemAddNew = menu.findItem(R.id.item_add_new);
        itemAddNew.setVisible(true);
        // The notification item uses a custom action view, which receives clicks itself, so the
        // frame gets its own listener to open notifications.
        View actionView = MenuItemCompat.getActionView(itemNotification);
        // Its badge view is stored in a static HomeActivity field so that setupBadge can update
        // the count.
        HomeActivity.tvNotificationItemCount = actionView.findViewById(R.id.notification_badge);

        FrameLayout frame = actionView.findViewById(R.id.frameNotification);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.replaceFragment(new NotificationFragment(), false);
            }
        });

        HomeActivity.setupBadge();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        HomeActivity.txtSave.setVisibility(View.GONE);
        HomeActivity.toolbar.setClickable(true);
        HomeActivity.ivDown.setVisibility(View.VISIBLE);
        MyConstants.editImageUrl = "";
        getData();
        // Replaces the "My Closet" title that initializeData sets while the view is created.
        HomeActivity.toolbar.setText("Vision Board");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home branch does not return, so the id goes on through the later checks and reaches
        // super.
        if (id == R.id.item_home) {
            MyConstants.isFromCreateLook = false;
            HomeActivity.replaceFragment(new HomeFragment(), false);
        }

        if (id == R.id.item_add_new) {
            openImageChooserDialog();
            return true;
        }
        if (id == R.id.item_notification) {
            System.out.println("******going notification*********");
            HomeActivity.replaceFragment(new NotificationFragment(), false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a full-width, wrap-height chooser dialog and keeps it in the static dialog field,
     * which initDialogComponents reads. The layout is set before the dialog is shown so the views
     * can be looked up.
     */
    private void openImageChooserDialog() {
        dialog = new Dialog(getActivity(), R.style.ChatDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_image_tovisionboard);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the window's current attributes first keeps its other settings, and only the
        // width and height are overridden.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.show();
        initDialogComponents();
    }

    private void initDialogComponents() {
        llGallery = dialog.findViewById(R.id.llGallery);
        llFromMyCloset = dialog.findViewById(R.id.llFromMyCloset);

        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Among these four App flags only isAppFromVisionBoard is left true, and onDestroy
                // resets it. The picker is started on the activity, so its result goes to the
                // activity.
                App.isFromCreateALook = false;
                App.isFromNewPost = false;
                App.isFromEditProfile = false;
                App.isAppFromVisionBoard = true;
                CropImage.startPickImageActivity(getActivity());
                dialog.dismiss();
            }
        });

        llFromMyCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the closet opens SelectClosetImageFragment in place of this screen.
                HomeActivity.replaceFragment(new SelectClosetImageFragment(), false);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new layout manager and adapter on each call and posts the work through
     * runOnUiThread. That call runs the work at once on the main thread and otherwise queues it
     * there, because view changes must happen on the main thread.
     */
    private void setData() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Three columns that scroll vertically.
                layoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                rvImages.setLayoutManager(layoutManager);
                rvImages.setHasFixedSize(true);
                // The spacing decoration is added once, so repeated loads keep the same spacing.
                if (rvImages.getItemDecorationCount() == 0) {
                    rvImages.addItemDecoration(new VerticalSpacingDecoration(5));
                }
                rvImages.setItemViewCacheSize(20);
                rvImages.setDrawingCacheEnabled(true);
                rvImages.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // The adapter gets the visionBoards list itself, so a later remove followed by
                // notifyDataSetChanged shows the change.
                visionBoardAdapter = new VisionBoardAdapter(getActivity(), visionBoards, VisionBoardLatestFragment.this);
                rvImages.setAdapter(visionBoardAdapter);
                // The "no value" label is shown only when the list is empty.
                if (visionBoards.size() != 0) {
                    txtNoValue.setVisibility(View.GONE);
                } else {
                    txtNoValue.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * When the fragment becomes visible to the user and the imageType check passes, the add dialog
     * opens for MyConstants.selectedImage.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (MyConstants.imageType == "") {
                openMoveToVisionBoardDialogue(MyConstants.selectedImage);
            }
        }
    }

    private void bindWidgetEvents() {
        // Creates the JSON parser. initializeData, which runs right after, replaces it with a new
        // one.
        jParser = new JsonParserUniversal();
    }

    private void bindWidgetReference(View view) {
        rvImages = view.findViewById(R.id.rvImages);
        txtNoValue = view.findViewById(R.id.txtNoValue);
    }

    /**
     * pos indexes visionBoards. It is copied into a final local so the button listeners below can
     * capture it.
     */
    public void displayZoomImageDialouge(int pos) {
        // custom dialog
        final int position = pos;
        final Dialog dialogZoomImage = new Dialog(Objects.requireNonNull(getActivity()));
        dialogZoomImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogZoomImage.setCancelable(true);
        dialogZoomImage.setContentView(R.layout.dialog_view_image);
        // A transparent window background lets only the layout's own shape show.
        dialogZoomImage.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        final ImageView imageView = dialogZoomImage.findViewById(R.id.ivImage);
        final ProgressBar progressBar = dialogZoomImage.findViewById(R.id.progressBar);
        Button ivEdit = dialogZoomImage.findViewById(R.id.ivEdit);
        Button ivDelete = dialogZoomImage.findViewById(R.id.ivDelete);
        final ImageView imgclose = dialogZoomImage.findViewById(R.id.close);
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogZoomImage.dismiss();
            }
        });

        Button Btn_Post = dialogZoomImage.findViewById(R.id.btn_Post);

        // The edit button is relabeled and used to share the image.
        ivEdit.setText("Share");

        Btn_Post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogZoomImage.dismiss();
                // The post dialog opens for the same item, and its cancel button reopens this zoom
                // dialog.
                displayPostDialouge(position);
            }
        });


        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is not changed here. removeposition is recorded before the request is
                // sent, so the getDeleteVisionPost reply removes the right row once the server
                // confirms.
                dialogZoomImage.dismiss();
                Map<String, String> map = new HashMap<>();
                map.put("url", MyConstants.BASE_URL + "RemoveVisionBoard");
                map.put("header", "");
                map.put("VisionBoardID", visionBoards.get(position).getAddVisionBoardID());
                map.put("Auth", App.user.getAuth());

                removeposition = position;
                new CallRequest(VisionBoardLatestFragment.this).getDeleteVisionPost(map);
                Toast.makeText(getActivity(), "delt", Toast.LENGTH_SHORT).show();
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing downloads the image, and Android throws NetworkOnMainThreadException for
                // network I/O on the main thread, so the work runs on a new thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {

                            final String url = visionBoards.get(position).getPostImage();
                            Bitmap bmImg = null;
                            try {
                                URL url1 = new URL(url);
                                bmImg = BitmapFactory.decodeStream(url1.openConnection().getInputStream());
                            } catch (IOException e) {
                                System.out.println(e);
                            }

                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            // Creates a new JPEG entry in shared external images and gets its
                            // content Uri. The downloaded bitmap is written there and the Uri is
                            // passed as EXTRA_STREAM.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "title");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            try {
                                OutputStream outstream = getActivity().getContentResolver().openOutputStream(uri);
                                // Quality 100 is the highest JPEG quality.
                                bmImg.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                                outstream.close();
                            } catch (Exception e) {
                                System.err.println(e.toString());

                            }
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            // A chooser lets the user pick the app that receives the image.
                            startActivity(Intent.createChooser(share, "Share Image"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        try {

            // The progress bar is hidden only on a successful load. On error it stays visible.
            Picasso.with(getContext()).load(visionBoards.get(position).getPostImage()).into(imageView, new Callback() {

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialogZoomImage.show();
    }

    /**
     * Posts the item as a new blog entry. A non-empty title is required, and the item's category
     * ID and image URL are sent with fixed values for ImageType and Description. The reply is
     * handled as addNewPost.
     */
    private void displayPostDialouge(int pos) {
        // custom dialog
        final int position = pos;
        final Dialog dialogNewPost = new Dialog(getActivity());
        dialogNewPost.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNewPost.setCancelable(true);
        dialogNewPost.setContentView(R.layout.dialog_new_post);

        final ImageView imageView = dialogNewPost.findViewById(R.id.ivImage);
        final ProgressBar progressBar = dialogNewPost.findViewById(R.id.progressBar);
        Button Btn_cancel = dialogNewPost.findViewById(R.id.btn_cancel);
        Button Btn_Post = dialogNewPost.findViewById(R.id.btn_Post);
        final EditText edtPostTitle = dialogNewPost.findViewById(R.id.edtPostTitle);

        Btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNewPost.dismiss();
                displayZoomImageDialouge(position);
            }
        });


        Btn_Post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title keeps the dialog open, puts focus on the field and shows a toast.
                if (TextUtils.isEmpty(edtPostTitle.getText().toString())) {
                    edtPostTitle.requestFocus();
                    Utils.showToast("Please Enter Post Title.", getActivity());
                } else {
                    dialogNewPost.dismiss();
                    Map<String, String> map = new HashMap<>();
                    map.put("url", MyConstants.BASE_URL + "add_new_blog");
                    map.put("PostTitle", edtPostTitle.getText().toString());
                    map.put("CategoryID", visionBoards.get(position).getPostCategoryId());
                    map.put("Description", "NA");
                    map.put("header", "");
                    map.put("Auth", App.user.getAuth());
                    map.put("ImageType", "1");
                    map.put("image_url", visionBoards.get(position).getPostImage());
                    new CallRequest(VisionBoardLatestFragment.this).addNewPost(map);
                }

            }
        });


        dialogNewPost.show();
    }


    /**
     * Clears the flag set when the gallery picker was started from this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        App.isAppFromVisionBoard = false;
    }

    /**
     * Opens the crop screen with guidelines, a free aspect ratio and multi-touch. It is started on
     * the activity, and the result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(false).
                setMultiTouchEnabled(true).
                start(getActivity());
    }

    /**
     * Handles two stages in turn: the pick result starts the crop, and the crop result opens the
     * add dialog.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Resolves the picked image's Uri from the result intent.
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), result);
            // When the read permission is still needed, the picked image is kept and the crop
            // starts once the permission is granted (onRequestPermissionsResult).
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {
                selectedUri = imageUri;

                // Request code 0 is the one onRequestPermissionsResult checks.
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);
            } else {
                startCropImageActivity(imageUri);
            }
        }

        // Only a successful crop is acted on. A cancelled or failed crop leaves the screen as it
        // is.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult activityResult = CropImage.getActivityResult(result);
            if (resultCode == Activity.RESULT_OK) {
                selectedUri = activityResult.getUri();
                // The crop result Uri points to a local file, and its path is what the add dialog
                // decodes.
                filePath = selectedUri.getPath();
                System.out.println("file path===" + filePath);
                openMoveToVisionBoardDialogue(filePath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The crop starts only when code 0 returns with the first permission granted and a picked
        // image waiting. A denial does nothing.
        if (requestCode == 0 && selectedUri != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(selectedUri);
        }
    }

    /**
     * Opens the "add to vision board" dialog. When MyConstants.selectedImage is set, the image
     * argument is replaced: the URL is shown with Picasso and also downloaded and Base64-encoded
     * into image. Otherwise image is treated as a local file path and decoded for the preview. If
     * loading throws, the exception is caught and the argument keeps its value.
     */
    private void openMoveToVisionBoardDialogue(String image) {
        // Reset so a category chosen in an earlier dialog cannot be sent with this image.
        catagory = null;
        dialogMyVisionboard = new Dialog(getActivity());
        dialogMyVisionboard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMyVisionboard.setCancelable(true);
        dialogMyVisionboard.setContentView(R.layout.dialog_image_move_tocloset);
        dialogMyVisionboard.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        ImageView imageView = dialogMyVisionboard.findViewById(R.id.ivImage);
        Button btnMoveToCloset = dialogMyVisionboard.findViewById(R.id.btnMoveToCloset);
        Spinner spCatagory = dialogMyVisionboard.findViewById(R.id.spCatagory);

        // Spinner entries come from MyConstants.categoriesListString and are wrapped so a "Select
        // Category" row sits above them.
        ArrayAdapter<String> categoryAdapter =
                new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.categoriesListString);


        categoryAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spCatagory.setAdapter(
                new NothingSelectedSpinnerAdapter(
                        categoryAdapter,
                        R.layout.spinner_text_black,
                        getContext(), "Select Category"));
        try {

            if (!TextUtils.isEmpty(MyConstants.selectedImage)) {
                Picasso.with(getActivity())
                        .load(MyConstants.selectedImage)
                        .into(imageView);
                image = BitmapToString(getBitmapFromURL(MyConstants.selectedImage));
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(image);
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A final copy is needed so the click listener can capture the resolved image value.
        final String finalImage = image;
        btnMoveToCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // catagory stays null until a real category has been picked in this dialog's
                // spinner.
                if (catagory != null) {
                    moveToVisionBoard(finalImage);
                    dialogMyVisionboard.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Please Select Category", Toast.LENGTH_SHORT).show();
                }

            }
        });

        spCatagory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // position 0 is the "Select Category" placeholder row
                try {
                    // Spinner position p maps to categoriesList index p - 1, so position 3 gives
                    // index 2. Position 0 gives index -1, which throws, and the catch leaves
                    // catagory null.
                    catagory = MyConstants.categoriesList.get(position - 1).getCategoryID();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dialogMyVisionboard.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the selected image when the view goes away stops onResume from reopening the
        // add dialog for a stale image.
        MyConstants.selectedImage = "";
    }

    /**
     * Encodes the bitmap as PNG bytes in Base64. The quality value has no effect for PNG, and
     * Base64.DEFAULT inserts line breaks. A null bitmap or running out of memory returns null.
     */
    public static String BitmapToString(Bitmap userImage1) {
        String encodedImage = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            userImage1.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (NullPointerException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }

        return encodedImage;
    }

    /**
     * Downloads src over HTTP on the calling thread and returns the decoded bitmap. It returns
     * null on an I/O failure, and BitmapFactory.decodeStream also returns null when the data is
     * not an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            java.net.URL url = new java.net.URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the add request with the spinner's category. For an image from
     * MyConstants.selectedImage it sends ClosetID from MyConstants.baseImageId with an empty
     * PostImage. Otherwise PostImage carries the string the dialog captured, which is the cropped
     * file's path for gallery images. The reply is handled as addToVisionBoard.
     */
    private void moveToVisionBoard(String image) {

        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "MoveToVisionBoard");
        map.put("CategoryID", catagory);
        if (!TextUtils.isEmpty(MyConstants.selectedImage)) {
            map.put("ClosetID", MyConstants.baseImageId);
            map.put("PostImage", "");
        } else {
            map.put("PostImage", image);
        }
        map.put("header", "");
        map.put("Type", "IMAGE");
        map.put("Auth", App.user.getAuth());

        new CallRequest(VisionBoardLatestFragment.this).addToVisionBoard(map);
    }

    /**
     * The progress dialog is hidden first for every reply. A null or empty response is ignored,
     * and any exception in handling is caught by the outer catch, so a bad reply leaves the screen
     * as it was.
     */
    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            JSONArray jsonArray;
            JSONObject jsonObject;
            VisionBoard visionBoard;
            Utils.hideProgressDialog();

            if (response != null && !response.isEmpty()) {
                Log.i("TAG", "TAG Result : " + response);

                switch (request) {

                    case getVisionBoardList:
                        // Clearing before parsing makes each reply replace the list rather than
                        // add to it. If the JSON cannot be read, the list stays empty.
                        visionBoards.clear();
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                jsonArray = jsonObject.getJSONArray("data");
                                // A success response with an empty data array also shows the
                                // message.
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonObject = jsonArray.getJSONObject(i);
                                        // Each array element becomes a new VisionBoard filled by
                                        // the universal parser.
                                        visionBoard = (VisionBoard) jParser
                                                .parseJson(jsonObject, new VisionBoard());
                                        visionBoards.add(visionBoard);
                                    }

                                } else {
                                    Utils.showToast(jsonObject.getString("message"), getActivity());
                                }
                                // Runs for both a filled and an empty data array, so the grid and
                                // the empty label follow the new contents.
                                setData();
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                                // On failure the list, already cleared above, is shown empty with
                                // the label, and the existing adapter is notified so old rows
                                // disappear.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (visionBoards.size() == 0) {
                                            visionBoards.clear();
                                            myClosetList.clear();
                                            txtNoValue.setVisibility(View.VISIBLE);
                                            if (visionBoardAdapter != null) {
                                                visionBoardAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            txtNoValue.setVisibility(View.GONE);
                                            if (visionBoardAdapter != null) {
                                                visionBoardAdapter.notifyDataSetChanged();
                                            }

                                        }
                                    }
                                });
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case addNewPost:
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                                // The selected image is cleared on both outcomes so onResume does
                                // not reopen the add dialog afterwards.
                                MyConstants.selectedImage = "";
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HomeActivity.replaceFragment(new HomeFragment(), true);
                                    }
                                });
                            } else {
                                MyConstants.selectedImage = "";
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case addToVisionBoard:
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                Utils.showToast(jsonObject.getString("message"), getContext());
                                dialogMyVisionboard.dismiss();
                                MyConstants.selectedImage = "";
                                // Fetches the list again with the current filter so the new item
                                // appears.
                                getData();
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case moveTocloset:

                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                                dialogMyVisionboard.dismiss();
                                // Closes the add dialog and the image chooser before fetching the
                                // list again.
                                dialog.dismiss();
                                getData();

                            } else {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;


                    case getDeleteVisionPost:

                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                Toast.makeText(getActivity(), "" + removeposition, Toast.LENGTH_SHORT).show();
                                // Removes by the index recorded when delete was pressed. For
                                // example, removing index 2 from five items leaves four, and the
                                // label stays hidden.
                                visionBoards.remove(removeposition);
                                visionBoardAdapter.notifyDataSetChanged();
                                if (visionBoards.size() != 0) {
                                    txtNoValue.setVisibility(View.GONE);
                                } else {
                                    txtNoValue.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            }
                            // Runs after both outcomes and rebuilds the adapter over the current
                            // list.
                            setData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Upload progress callbacks are not used on this screen.
     */
    @Override
    public void onProgressUpdate(String percentage, int identifier) {

    }

    @Override
    public void onProgressComplete(String outputPath, String requestName, Constant.REQUESTS request) {

    }

    /**
     * Whenever the fragment resumes with an image URL in MyConstants.selectedImage, the add dialog
     * opens for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(MyConstants.selectedImage)) {
            openMoveToVisionBoardDialogue(MyConstants.selectedImage);
        }
    }

    /**
     * position indexes categoriesList. Row 0, ALL, sends an empty categoryId rather than the "0"
     * stored on that row, and any other row sends its own ID. Position 2, for example, is the
     * second real category, which is MyConstants.categoriesList index 1. The toolbar shows the
     * chosen name and the list is fetched again.
     */
    @Override
    public void onPopupItemClick(int position, View v) {
        popup.dismiss();
        if (position == 0) {
            categoryId = "";
        } else {
            categoryId = categoriesList.get(position).getCategoryID();
        }
        HomeActivity.toolbar.setText(categoriesList.get(position).getCategoryName());
        getData();
    }

    /**
     * Prepares the parser, the toolbar and the filter popup trigger while the view is being
     * created.
     */
    private void initializeData() {
        myClosetList.clear();
        jParser = new JsonParserUniversal();
        HomeActivity.ivDown.setVisibility(View.VISIBLE);
        setActionSpinner(getActivity(), view);
        HomeActivity.toolbar.setText("My Closet");

    }

    /**
     * A click on the toolbar builds a new filter popup each time, placed at the toolbar's position
     * on screen. A click on the down arrow forwards to the toolbar through performClick, so both
     * open the same popup.
     */
    private void setActionSpinner(final Activity context, final View view) {
        HomeActivity.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toolbar's screen coordinates become the popup's top-left corner, because
                // NO_GRAVITY is used below.
                final int location[] = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                LinearLayout linearLayout = context.findViewById(R.id.rlMain);

                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popUpView = layoutInflater.inflate(R.layout.popup_action_filter, linearLayout, false);

                popup = new PopupWindow(context);
                popup.setContentView(popUpView);

                popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setFocusable(true);
                // Giving a focusable PopupWindow a background drawable lets it close on an outside
                // touch on older Android versions.
                popup.setBackgroundDrawable(new BitmapDrawable());


                popup.showAtLocation(popUpView, Gravity.NO_GRAVITY, x, y);

                rvCatagoryFilter = popUpView.findViewById(R.id.rvCatagory);
                rvCatagoryFilter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                rvCatagoryFilter.setLayoutManager(layoutManager);

                // The list is built only when empty, so categories added to
                // MyConstants.categoriesList after the first open are not shown.
                if (categoriesList.size() == 0) {
                    Categories categoryAll = new Categories();
                    categoryAll.setCategoryID("0");
                    categoryAll.setCategoryName("ALL");
                    categoriesList.add(categoryAll);
                    categoriesList.addAll(MyConstants.categoriesList);
                }

                // Passing this fragment as the listener routes row clicks to onPopupItemClick.
                categoriesAdapter = new CatagoryPopupAdapter(getActivity(), categoriesList, VisionBoardLatestFragment.this);
                rvCatagoryFilter.setHasFixedSize(true);
                rvCatagoryFilter.setDrawingCacheEnabled(true);
                rvCatagoryFilter.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                rvCatagoryFilter.setAdapter(categoriesAdapter);
            }
        });

        HomeActivity.ivDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.toolbar.performClick();
            }
        });

    }

    /**
     * A grid item tap opens the zoom dialog for that item.
     */
    @Override
    public void onIteamPos(int pos) {
        displayZoomImageDialouge(pos);
    }
}
