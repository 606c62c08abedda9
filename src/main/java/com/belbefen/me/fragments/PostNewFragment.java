/*
 * Builds a feed post from a cropped image, a title, a description and a category, and sends it as
 * add_new_blog. The image chooser and the crop screen are both started on the host activity.
 * onActivityResult takes the chooser result on to the crop, asking for read permission first when
 * the cropper needs it, with pendingUri holding the image in the meantime. It then takes the crop
 * result into filePath and the preview. addNewPost validates the form and sends the request, and
 * onTaskCompleted clears filePath and goes back on success. App.isFromNewPost stays set from the
 * first pick until onDestroy.
 */
package com.belbefen.me.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.NothingSelectedSpinnerAdapter;
import com.belbefen.me.others.App;
import com.belbefen.me.others.Internet;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New feed post: an image picked and cropped through the cropper, a title, an optional
 * description and a category. Post uploads it to add_new_blog and goes back to the feed, which
 * reloads when its view is created again.
 */
public class PostNewFragment extends Fragment implements AsyncTaskListner {

    private static final String TAG = "PostNewFragment";
    /**
     * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int READ_STORAGE_PERMISSION_CODE = 21;

    public ImageView ivImage;
    public Button btnSelectImage, btnPost;
    public EditText etTitle, etDescription;
    public Spinner spCategory;
    /**
     * Local path of the cropped image; empty until one is picked.
     */
    public String filePath = "";
    /**
     * The chosen image while the read permission is being requested; it is cleared when the
     * permission result arrives, whether granted or not.
     */
    private Uri pendingUri;

    public PostNewFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_new, container, false);
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        setupToolbar();
        setCategorySpinner();
        // filePath belongs to the fragment object, not the view, so a view recreated after
        // returning from the cropper shows the image picked earlier.
        if (!TextUtils.isEmpty(filePath)) {
            showImage(filePath);
        }

        // Tapping the preview and tapping the button both start the same picker.
        View.OnClickListener pickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        };
        ivImage.setOnClickListener(pickListener);
        btnSelectImage.setOnClickListener(pickListener);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewPost();
            }
        });
        return view;
    }

    private void bindWidgetReference(View view) {
        ivImage = view.findViewById(R.id.ivImage);
        btnSelectImage = view.findViewById(R.id.btnSelectImage);
        etTitle = view.findViewById(R.id.etTitle);
        etDescription = view.findViewById(R.id.etDescription);
        spCategory = view.findViewById(R.id.spCategory);
        btnPost = view.findViewById(R.id.btnPost);
    }

    private void setupToolbar() {
        HomeActivity.toolbar.setText("New Post");
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        setupToolbar();
        // Hides every item of the host's options menu while this screen is shown.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Category spinner over MyConstants.categoriesListString with a "Select Category" prompt at
     * position 0; spinner position p is MyConstants.categoriesList index p - 1.
     */
    private void setCategorySpinner() {
        ArrayAdapter<String> categoryAdapter =
                new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.categoriesListString);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(new NothingSelectedSpinnerAdapter(categoryAdapter, R.layout.spinner_text_black,
                getContext(), "Select Category"));
    }

    /**
     * Maps the spinner position to a category id and returns "" when there is none. For example,
     * position 3 reads categoriesList.get(2), while position 0 (the prompt) gives "". A null id
     * also becomes "", which addNewPost treats as no category selected.
     */
    private String getSelectedCategoryId() {
        int position = spCategory.getSelectedItemPosition();
        // Position -1 (no selection) and position 0 (the prompt) fail the first test; the second
        // test keeps get() inside categoriesList.
        if (position <= 0 || position - 1 >= MyConstants.categoriesList.size()) {
            return "";
        }
        String categoryId = MyConstants.categoriesList.get(position - 1).getCategoryID();
        return categoryId == null ? "" : categoryId;
    }

    private void pickImage() {
        // HomeActivity receives the cropper results (200, 203) and forwards them here.
        App.isFromNewPost = true;
        // The flags for the other pickers are cleared, so isFromNewPost is the only one of these
        // four left true when the result comes back.
        App.isFromEditProfile = false;
        App.isFromCreateALook = false;
        App.isAppFromVisionBoard = false;
        // Started with the activity rather than this fragment, so the result reaches the activity
        // first.
        CropImage.startPickImageActivity(getActivity());
    }

    private void startCropImageActivity(Uri imageUri) {
        // Free-form crop with guidelines and multi-touch. Like the chooser, it is started on the
        // activity, so its result also arrives through that activity.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(false)
                .setMultiTouchEnabled(true)
                .start(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK match neither branch and change nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Resolves the chosen image whether it came from the camera or from a picker app.
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);
            if (imageUri == null) {
                return;
            }
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {
                // The crop starts once the read permission is granted.
                pendingUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_STORAGE_PERMISSION_CODE);
            } else {
                startCropImageActivity(imageUri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A crop result without a file path is ignored, so any image picked earlier stays
            // selected.
            if (result != null && result.getUri() != null && !TextUtils.isEmpty(result.getUri().getPath())) {
                filePath = result.getUri().getPath();
                Log.d(TAG, "cropped image: " + filePath);
                showImage(filePath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_STORAGE_PERMISSION_CODE) {
            // grantResults can be empty if the prompt is interrupted. pendingUri is not saved with
            // the fragment's state, so it is null if the fragment was recreated while the prompt
            // was open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingUri != null) {
                startCropImageActivity(pendingUri);
            } else {
                Utils.showToast("Permission is needed to read the picture", getActivity());
            }
            // Cleared on every outcome, so a later permission result cannot crop an old image.
            pendingUri = null;
        }
    }

    private void showImage(String path) {
        if (ivImage == null) {
            return;
        }
        // decodeFile returns null when the file cannot be decoded, and setImageURI with a file Uri
        // of the same path is then tried instead.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            ivImage.setImageBitmap(bitmap);
        } else {
            ivImage.setImageURI(Uri.fromFile(new java.io.File(path)));
        }
    }

    private void addNewPost() {
        String title = etTitle.getText().toString().trim();
        String description = etDescription.getText().toString().trim();
        String categoryId = getSelectedCategoryId();

        // The checks run in the order image, title, category. The first one that fails shows its
        // message and stops, so each tap shows at most one message. The description may be empty.
        if (TextUtils.isEmpty(filePath)) {
            Utils.showToast("Please select image", getActivity());
            return;
        }
        if (TextUtils.isEmpty(title)) {
            etTitle.requestFocus();
            Utils.showToast("Please enter title", getActivity());
            return;
        }
        if (TextUtils.isEmpty(categoryId)) {
            Utils.showToast("Please select category", getActivity());
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "add_new_blog");
        map.put("header", "");
        map.put("Auth", App.user.getAuth());
        map.put("PostTitle", title);
        map.put("Description", description);
        map.put("CategoryID", categoryId);
        map.put("ImageType", "0");
        // A local file: sent as the multipart file part PostImage.
        map.put("PostImage", filePath);

        // With no connection, only an alert is shown; nothing is sent and the form keeps its
        // content.
        if (!Internet.isAvailable(getActivity())) {
            Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
        } else {
            new CallRequest(this).addNewBlog(map);
        }
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        Utils.hideProgressDialog();
        // An empty reply counts as a failed upload only when it answers addNewBlog; for other
        // requests it is ignored without a message.
        if (result == null || result.isEmpty()) {
            if (request == Constant.REQUESTS.addNewBlog && getActivity() != null) {
                Utils.showToast("Could not post, please try again", getActivity());
            }
            return;
        }
        Log.i("TAG", "TAG Result : " + result);
        if (request == Constant.REQUESTS.addNewBlog) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString is used so that a reply without a message still reaches the success
                // check; on success, a blank message shows no toast.
                String message = jsonObject.optString("message");
                if (jsonObject.getBoolean("success")) {
                    if (!TextUtils.isEmpty(message)) {
                        Utils.showToast(message, getActivity());
                    }
                    // Reset before leaving, so a later view of this fragment starts without an
                    // image.
                    filePath = "";
                    // getActivity() is null once the fragment is detached; a late reply then only
                    // resets filePath.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    Utils.showToast(message, getActivity());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressUpdate(String s, int i) {

    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pickImage sets this flag and nothing else in this fragment clears it, so it is reset
        // once the fragment is destroyed.
        App.isFromNewPost = false;
    }
}
