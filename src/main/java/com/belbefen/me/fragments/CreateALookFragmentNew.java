/*
 * Builds a look on a photo-editor canvas from images picked with the camera, the gallery, the
 * closet or the vision board, then sends the result to the closet or vision-board web services. A
 * pick goes through the chooser dialog, then onActivityResult, then setCapturedImage, which fixes
 * the orientation in the background and opens ChooseImageActivity. onResume reads whatever bitmap
 * was left in App.bitmap (or a path in MyConstants.selectedImage), optionally masks it to the
 * CropView points, trims its transparent border and adds it as a layer to PhotoEditor. Saving runs
 * from the menu to the save dialog, which sets toVisionBoar, toMyCloset and doOwerWrite.
 * returnBackWithSavedImage then either reuses MyConstants.editImageUrl or renders the editor to a
 * PNG, and the CallRequest answer comes back to onTaskCompleted, which moves to another screen.
 * The lifecycle teardown methods reset the static App and MyConstants state that these steps
 * share.
 */
package com.belbefen.me.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbefen.me.R;
import com.belbefen.me.activity.ChooseImageActivity;
import com.belbefen.me.activity.GalleryActivity;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.NothingSelectedSpinnerAdapter;
import com.belbefen.me.custom_views.CropView;
import com.belbefen.me.others.App;

import com.belbefen.me.photoeditor.OnPhotoEditorListener;
import com.belbefen.me.photoeditor.PhotoEditor;
import com.belbefen.me.photoeditor.PhotoEditorView;
import com.belbefen.me.photoeditor.ViewType;
import com.belbefen.me.utils.ImagePathUtils;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateALookFragmentNew extends BaseFragment implements OnPhotoEditorListener, AsyncTaskListner {

    public static FrameLayout flCropImage;
    public static String[] masterImageList;
    private static final String TAG = "CreateALookFragmentNew";
    public static Bitmap workingBitmap;

    public static ArrayList<Bitmap> tmepBitmapArrayList = new ArrayList<>();
    public static String workingImagePath, masterImagePath;
    public LinearLayout llCollageMaker;
    private LinearLayout llCamera;
    private LinearLayout llGallery;
    public LinearLayout llFromMyCloset;
    public String catagory;
    /**
     * Holds this fragment itself. It is set in onCreateView and passed as the listener to
     * PhotoEditor and to each CallRequest, so their callbacks arrive in this class.
     */
    public CreateALookFragmentNew instace;
    FloatingActionButton fabAdd, fabEdit;
    RelativeLayout rel_data;
    /**
     * Set when onResume has a new bitmap waiting in App.bitmapArrayList. The placing step at the
     * end of onResume uses the first entry and then clears the flag.
     */
    boolean frsttime = false;
    public ImageView img_priview;
    Bitmap bitmap;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final int PICK_IMAGE_PERMISSION_CODE_MYCLOSET = 1;
    public static final int PICK_VIDEO_PERMISSION_VISIONBOARD = 2;
    public static final int RECORD_VIDEO_PERMISSION_CODE = 3;
    ProgressDialog mProgressDialog;
    private static final int REQUEST_IMAGE_CAPTURE = 11;
    private static final int REQUEST_IMAGE_SELECT = 12;
    private String mCurrentPhotoPath;
    private Uri mCurrentPhotoPathUri;


    private String mParam1;
    private String mParam2;
    public static Dialog dialog, dialog1, dialogSaveVisionBoard;
    /**
     * Recorded by onActivityResult and read later in setCapturedImage's onPostExecute, which
     * passes it to ChooseImageActivity.
     */
    boolean isCamera = false;
    File imgFile = null;
    private boolean isSubImage = false;
    /**
     * Only the save-as button sets this to true. moveToMyCloset then sends MyConstants.baseImageId
     * as BaseImageID instead of an empty string.
     */
    public boolean doOwerWrite = false;

    private OnFragmentInteractionListener mListener;

    MenuItem itemReset;
    MenuItem itemSaveCollage;
    MenuItem itemSave;
    private Button btnSaveVisionBoardCollage;
    private Button btnCancelCollage;
    private Button btnCancel;
    private Button btnVisionBoardSave;
    private Button btnMyClosetSave;
    private Button btnSaveAsMyCloset;

    private Activity activity;
    /**
     * Only toMyCloset starts as false here; toVisionBoar takes the field default of false. Each
     * save button sets both before returnBackWithSavedImage runs.
     */
    public boolean toVisionBoar, toMyCloset = false;
    private PhotoEditor mPhotoEditor;
    private PhotoEditorView mPhotoEditorView;
    /**
     * count goes from 0 to 1 on the first closet-mode resume, which starts the download into
     * bitmap. It goes from 1 to 2 on a later resume outside closet mode, which adds that
     * downloaded bitmap to the editor. From 2 on, neither step runs again.
     */
    public int count = 0, tempCount = 0;

    public CreateALookFragmentNew() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle under param1 and param2. onCreate copies them
     * back into mParam1 and mParam2.
     */
    public static CreateALookFragmentNew newInstance(String param1, String param2) {
        CreateALookFragmentNew fragment = new CreateALookFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_alook_fragment_new, container, false);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called, and itemSave and itemReset would stay null when onResume and onActivityResult
        // use them.
        setHasOptionsMenu(true);
        instace = this;
        fabAdd = view.findViewById(R.id.fabAdd);
        fabEdit = view.findViewById(R.id.fabEdit);
        rel_data = view.findViewById(R.id.rel_data);
        img_priview = view.findViewById(R.id.img_priview);
        flCropImage = view.findViewById(R.id.flCropImage);
        // Kept for the save dialog, the vision-board chooser, rotateImage's cache directory and
        // requestPermission, so those methods depend on onCreateView having run.
        activity = getActivity();
        mPhotoEditorView = view.findViewById(R.id.photoEditorView);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        try {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        Bitmap whiteScreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(whiteScreen);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(whiteScreen, 0, 0, null);
        // rel_data is shown only while the editor has no image. It is hidden here for a closet
        // launch, hidden after a pick in setCapturedImage, and shown again by Reset.
        if (getArguments() != null && getArguments().getString("frommyclose").equalsIgnoreCase("myclose")) {
            rel_data.setVisibility(View.GONE);
        }


        // The editor draws layers over mPhotoEditorView. addImage in onResume puts each picked
        // bitmap on it, and saveImage renders all layers into one file.
        mPhotoEditor = new PhotoEditor.Builder(getActivity(), mPhotoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // build photo editor sdk
        mPhotoEditor.setOnPhotoEditorListener(instace);

        initializeData();

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEditedNowInCreateLook is set to true only by the fabEdit button. Clearing
                // App.crop means the next pick is placed whole unless the crop flow sets the flag
                // again before onResume.
                MyConstants.isEditedNowInCreateLook = false;
                App.crop = false;
                openImageChooserDialog();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When nothing has been picked, App.bitmap is null and reading its width throws. The outer
        // catch then skips straight to the closet and placing steps.
        try {
            Bitmap bitmap = App.bitmap;
            // The copy has the picked bitmap's size and config but starts fully transparent, so
            // pixels left undrawn stay at 0 and createTrimmedBitmap can cut them off.
            Bitmap trimmedBitmap = Bitmap.createBitmap(App.bitmap.getWidth(), App.bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(trimmedBitmap);

            // With App.crop set, the CropView points form a path and SRC_IN keeps only the bitmap
            // pixels inside it. The path starts at the first point.
            if (App.crop) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                Path path = new Path();
                for (int i = 0; i < CropView.points.size(); i++) {
                    if (i == 0) {
                        path.moveTo(CropView.points.get(i).x, CropView.points.get(i).y);
                    } else {
                        path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
                    }
                }

                // The default fill style closes the path from the last point back to the first.
                // The opaque area it paints is the mask that SRC_IN keeps.
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawBitmap(bitmap, 0, 0, paint);
                frsttime = true;
            } else {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            Log.d(TAG, "bitmappp>>>: " + trimmedBitmap.getWidth() + "/" + trimmedBitmap.getHeight());
            try {
                // If trimming fails the list stays unchanged, so this resume places nothing new
                // unless an earlier bitmap is still waiting.
                App.bitmapArrayList.add(createTrimmedBitmap(trimmedBitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A single waiting bitmap also sets frsttime in the uncropped case. With two or more
            // in the list, only a crop sets it.
            if (App.bitmapArrayList.size() == 1) {
                frsttime = true;
            }
        } catch (Exception e) {
            // no picked bitmap to place yet
        }
        // App.inMuCloset selects closet mode. The image at MyConstants.editImageUrl is shown in
        // img_priview and also downloaded into the bitmap field for the later placing step.
        if (App.inMuCloset) {
            if (count == 0) {
                count++;
            }
            // Android does not allow a URL connection on the main thread, so the download runs on
            // its own thread. The decoded bitmap is only stored; it is used when count reaches the
            // else branch below.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        URL url = new URL(MyConstants.editImageUrl);
                        System.out.println("image url====" + MyConstants.editImageUrl);
                        bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        _taken = true;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            img_priview.setVisibility(View.VISIBLE);

            try {
                // Picasso loads the same URL separately for display. The no_image drawable shows
                // while the image loads and when loading fails.
                Picasso.with(getActivity()).load(MyConstants.editImageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(img_priview);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Runs once, on the first resume outside closet mode after a closet-mode resume set
            // count to 1. The bitmap added is the one the download thread stored.
            if (count == 1) {
                count++;
                mPhotoEditor.addImage(bitmap);
            }
            img_priview.setVisibility(View.GONE);
        }

        if (frsttime) {
            Log.d(TAG, "onResume: " + App.bitmapArrayList.size());
            if (App.bitmapArrayList.size() > 0) {
                // Only the first waiting bitmap is added. Replacing the list drops any others, so
                // each resume places at most one layer.
                mPhotoEditor.addImage(App.bitmapArrayList.get(0));
                App.bitmapArrayList = new ArrayList<>();
                // a closet or vision-board pick comes back here, not through onActivityResult
                itemSave.setVisible(true);
                itemReset.setVisible(true);
                // with a layer placed, Save writes the editor out instead of the closet image's URL
                if (getArguments() != null) getArguments().putString("frommyclose", "");
            }
            frsttime = false;
            // With App.bitmap cleared, the next resume's first step throws and skips, so the same
            // pick is not placed twice.
            App.bitmap = null;
        }
        // An image picked in SelectClosetImageFragment or SelectVisionBoardFragment is cut out like
        // a taken photo.
        if (!TextUtils.isEmpty(MyConstants.selectedImage)) {
            setCapturedImage(MyConstants.selectedImage);
            MyConstants.selectedImage = "";
        }
    }


    /**
     * Scans every pixel column by column and crops to the box of pixels whose ARGB value is not 0,
     * so a transparent pixel with nonzero color bits still counts as content. left and top end as
     * the smallest column and row with content; right and bottom end as the width minus the
     * largest column and the height minus the largest row. Example: a 10×10 bitmap with content in
     * columns 2–6 and rows 3–7 gives left=2, right=10−6=4, top=3, bottom=10−7=3, so the result is
     * 4×4 starting at (2,3).
     */
    public static Bitmap createTrimmedBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        // Each bound starts at the full size, which no candidate value can exceed, so the first
        // content pixel always lowers it.
        int topBound = imgHeight;
        int bottomBound = topBound;
        int leftBound = imgWidth;
        int rightBound = leftBound;

        for (int i = 0; i < imgWidth; i++) {
            for (int j = 0; j < imgHeight; j++) {

                int curPixel = bmp.getPixel(i, j);

                //Find Left Bound
                if (curPixel != 0x0) {
                    int whiteArealeft = i;
                    if (whiteArealeft < leftBound) {
                        leftBound = whiteArealeft;
                    }
                }
                //Find Right Bound
                if (curPixel != 0x0) {
                    int whiteAreaRight = imgWidth - i;
                    if (whiteAreaRight < rightBound) {
                        rightBound = whiteAreaRight;
                    }
                }
                //Find Top Bound
                if (curPixel != 0x0) {
                    int whiteAreaTop = j;
                    if (whiteAreaTop < topBound) {
                        topBound = whiteAreaTop;
                    }
                }
                //Find Bottom Bound
                if (curPixel != 0x0) {
                    int whiteAreaBottom = imgHeight - j;
                    if (whiteAreaBottom < bottomBound) {
                        bottomBound = whiteAreaBottom;
                    }
                }
            }
        }
        Log.d("TAG", "left:" + leftBound + " right:" + rightBound + " top:" + topBound + " bottom:" + bottomBound);
        // With no content at all, the bounds keep their start values and the width becomes
        // negative, so createBitmap throws IllegalArgumentException. onResume catches that around
        // its call.
        return Bitmap.createBitmap(bmp, leftBound, topBound, imgWidth - leftBound - rightBound, imgHeight - topBound - bottomBound);
    }

    private void openImageChooserDialog() {
        // createDialog must run first, because initDialogComponents looks up its rows in the
        // static dialog that createDialog assigns.
        createDialog();
        initDialogComponents();
    }

    private void createDialog() {
        dialog = new Dialog(getActivity(), R.style.ChatDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_chooser);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        isReadStorageAllowed();
        dialog.show();
    }

    private void initDialogComponents() {
        llCamera = dialog.findViewById(R.id.llCamera);
        llGallery = dialog.findViewById(R.id.llGallery);
        llFromMyCloset = dialog.findViewById(R.id.llFromMyCloset);
        llCollageMaker = dialog.findViewById(R.id.llCollageMaker);

        // While an existing image is being edited, the closet and collage options are hidden,
        // leaving only camera and gallery.
        if (MyConstants.isEditable) {
            llFromMyCloset.setVisibility(View.GONE);
            llCollageMaker.setVisibility(View.GONE);
        }

        llCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The camera needs storage and camera permission together. When any of them is
                // missing, the request is sent and nothing is launched, so the user has to tap
                // again.
                if (isReadStorageAllowed(MyConstants.PERMISSIONS_REQUEST_READ_STORAGE)) {

                    // Makes sure the Plus_Me/Images folder exists under external storage before
                    // the capture starts.
                    File mFolder = new File(Environment.getExternalStorageDirectory() + "/Plus_Me/Images");
                    if (!mFolder.exists()) {
                        mFolder.mkdirs();
                    }

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file name is joined straight onto "/Plus_Me/Images" with no separator,
                    // so the photo is written next to that folder, not inside it. The path and Uri
                    // are kept in fields because onActivityResult reads them back. The camera gets a
                    // content Uri of the FileProvider declared in the manifest.
                    File photoFile = new File(Environment.getExternalStorageDirectory(), "/Plus_Me/Images" + System.currentTimeMillis() + ".jpg");
                    mCurrentPhotoPathUri = FileProvider.getUriForFile(getActivity(), "com.belbefen.me.fileprovider", photoFile);
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPathUri);

                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);


                }
                fabAdd.setVisibility(View.VISIBLE);

            }
        });

        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadStorageAllowed()) {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, REQUEST_IMAGE_SELECT);
                }
                fabAdd.setVisibility(View.VISIBLE);

            }
        });
        llFromMyCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The closet picker replaces this fragment. Its choice comes back through
                // MyConstants.selectedImage, which onResume reads at its end.
                HomeActivity.replaceFragment(new SelectClosetImageFragment(), false);
                dialog.dismiss();
                fabAdd.setVisibility(View.VISIBLE);

            }
        });

        llCollageMaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HomeActivity.replaceFragment(new CollageMakerFragment(), false);
            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled result or any other request code falls through without action, and the
        // chooser dialog stays open.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            isCamera = true;
            Log.d(TAG, "onActivityResult: " + mCurrentPhotoPath);
            // With editImageUrl cleared, a later save renders the editor through saveImage instead
            // of resending a closet URL, and onPrepareOptionsMenu stops treating the screen as a
            // closet edit.
            MyConstants.editImageUrl = "";
            setCapturedImage(mCurrentPhotoPath);
            // Save and Reset become available now that an image is on its way. Both fields are
            // null until onPrepareOptionsMenu has run once.
            itemSave.setVisible(true);
            itemReset.setVisible(true);

            if (dialog != null) {
                dialog.dismiss();
            }

        } else if (requestCode == REQUEST_IMAGE_SELECT && resultCode == Activity.RESULT_OK) {
            isCamera = false;
            Uri select = intent.getData();
            // getFilePath turns the content Uri into a file-system path, which is kept in imgFile.
            imgFile = new File(ImagePathUtils.getFilePath(getContext(), select));
            MyConstants.editImageUrl = "";
            setCapturedImage(imgFile.getPath());
            itemSave.setVisible(true);
            itemReset.setVisible(true);

            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Fixes the orientation off the main thread, then opens ChooseImageActivity on the main thread
     * with the resulting path. WebP paths skip the rotation step. For other files, any Throwable,
     * errors included, falls back to the unrotated path.
     */
    private void setCapturedImage(final String imagePath) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... nada) {
                if (imagePath.contains(".webp")) {
                    return imagePath;
                } else {
                    try {
                        return getRightAngleImage(imagePath);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return imagePath;
                    }
                }

            }

            @Override
            protected void onPostExecute(String photo) {
                super.onPostExecute(photo);
                // ChooseImageActivity gets the path under image, the isCamera flag recorded in
                // onActivityResult, and isEdit set to No, which tells it apart from the fabEdit
                // launch that sends yes.
                Intent chooseImageActivity = new Intent(getActivity(), ChooseImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("image", photo);
                bundle.putBoolean("isCamera", isCamera);
                bundle.putString("isEdit", "No");
                System.out.println("image path from camera>>" + photo);
                chooseImageActivity.putExtras(bundle);
                startActivity(chooseImageActivity);
                rel_data.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Turns the EXIF orientation tag into a rotation angle: ROTATE_90, ROTATE_180 and ROTATE_270
     * give their own angle, NORMAL and UNDEFINED give 0, and every other value, such as the
     * flipped, transposed and transverse orientations, falls to the default of 90.
     */
    private String getRightAngleImage(String photoPath) {

        try {
            // A missing tag reads as ORIENTATION_NORMAL, the default passed to getAttributeInt, so
            // an image without EXIF data gets 0 degrees. An unreadable file throws, and the
            // original path is returned.
            ExifInterface ei = new ExifInterface(photoPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            int degree = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    degree = 0;
                    break;
                default:
                    degree = 90;
            }

            return rotateImage(degree, photoPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoPath;
    }

    /**
     * Writes a png or jpeg file again as a copy in the app's cache and returns the copy's path, so
     * a picked photo itself stays as it is; other files keep their path. Only landscape bitmaps
     * (width greater than height) get the rotation. A portrait image with an EXIF tag of 90 is
     * left as it is.
     */
    private String rotateImage(int degree, String imagePath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            Matrix matrix = new Matrix();
            // only landscape images are rotated
            if (bitmap.getWidth() > bitmap.getHeight()) {
                matrix.setRotate(degree);
                // For 90 and 270 degrees the rotated bitmap swaps its sides: a 4000×3000 photo
                // tagged ROTATE_90 comes out 3000×4000. The filter flag smooths the resampling.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Example: /sdcard/DCIM/a.JPG gives the file name a.JPG and the extension JPG, which
            // matches regardless of case, so the copy is upright-a.JPG in the cache directory.
            // b.gif matches nothing and keeps its path. A name with no dot yields the whole name
            // as the extension, since lastIndexOf returns -1.
            String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            // Only png, jpeg and jpg files are written, to the copy; any other file is left as it is.
            File copy = new File(activity.getCacheDir(), "upright-" + fileName);
            FileOutputStream fos = extension.matches("(?i)png|jpe?g") ? new FileOutputStream(copy) : null;
            if (extension.equalsIgnoreCase("png")) {
                // PNG is lossless and ignores the quality value; for JPEG, 100 is the highest
                // quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            if (fos != null) {
                fos.close();
                imagePath = copy.getPath();
            }
            App.bitmapCemera = bitmap;
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    //********************My Vision Board*****************//
    private void createDilogForMyvisionBordOrGallery() {
        // A local dialog, separate from the static chooser dialog, that offers the vision-board
        // picker or the multi-select gallery.
        final Dialog dialog = new Dialog(activity, R.style.ChatDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_collage_maker);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        LinearLayout llFromMyVisionBoard = dialog.findViewById(R.id.llFromMyVisionBoard);
        LinearLayout llGallery = dialog.findViewById(R.id.llGallery);
        llFromMyVisionBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                // "0" is the vision board's own "ALL" category id
                bundle.putString("CatagoryId", "0");
                SelectVisionBoardFragment selectVisionBoard = new SelectVisionBoardFragment();
                selectVisionBoard.setArguments(bundle);
                HomeActivity.replaceFragment(selectVisionBoard, false);
            }
        });

        llGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // INTENT_RESULT_GALLERY is for the multi-select gallery result, and
                // PERMISSIONS_REQUEST_READ_STORAGE is for the storage permission request.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra(MyConstants.INTENT_KEY_GALLERY_SELECTMULTI, true);
                    startActivityForResult(intent, MyConstants.INTENT_RESULT_GALLERY);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MyConstants.PERMISSIONS_REQUEST_READ_STORAGE);
                }
            }
        });
        dialog.show();
    }

    ///**********************My Vision Board End*************************//
    private View.OnClickListener btnChangePhoto_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            createDilogForMyvisionBordOrGallery();
        }
    };

    /***********************Edit Real Time********************/
    private void initializeData() {
        // onPrepareOptionsMenu replaces this title with Create a Look when it runs.
        HomeActivity.toolbar.setText("Vision Board");

        fabAdd.setVisibility(View.VISIBLE);


        // A non-empty editImageUrl means an existing image is being edited. isEditable hides the
        // closet and collage picks in the chooser and shows the save-as button in the save dialog.
        // fabEdit reopens that image in ChooseImageActivity with isEdit set to yes.
        if (!TextUtils.isEmpty(MyConstants.editImageUrl)) {
            isSubImage = true;
            MyConstants.isEditable = true;
            fabEdit.setVisibility(View.VISIBLE);
            fabEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyConstants.isEditedNowInCreateLook = true;
                    Intent chooseImageActivity = new Intent(getActivity(), ChooseImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("image", MyConstants.editImageUrl);
                    bundle.putString("isEdit", "yes");
                    chooseImageActivity.putExtras(bundle);
                    startActivity(chooseImageActivity);
                }
            });
        }
    }


    /**
     * Forwards the Uri to mListener only when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the activity's own save and down controls, so that only this fragment's menu items
        // act.
        HomeActivity.txtSave.setVisibility(View.GONE);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.toolbar.setText("Create a Look");
        itemReset = menu.findItem(R.id.item_reset);
        itemSaveCollage = menu.findItem(R.id.item_save_collage);
        itemSave = menu.findItem(R.id.item_save);
        itemSaveCollage.setVisible(false);

        // Save and Reset start visible only when a closet image opened with frommyclose=myclose is
        // being edited, where Save can resend the existing URL. Otherwise they stay hidden until a
        // pick shows them.
        if (!TextUtils.isEmpty(MyConstants.editImageUrl) && getArguments() != null && getArguments().getString("frommyclose").equalsIgnoreCase("myclose")) {
            itemSave.setVisible(true);
            itemReset.setVisible(true);
        } else {
            itemSave.setVisible(false);
            itemReset.setVisible(false);
        }
        if (MyConstants.imageType.equalsIgnoreCase("1")) {
            MyConstants.imageType = "";
        }


        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu first drops any items the activity added, so only the entries from
        // menu_vision_board appear.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_vision_board, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.item_reset) {
            // Reset empties the editor and any waiting bitmaps, hides Save and Reset again, and
            // shows the empty panel.
            mPhotoEditor.clearAllViews();
            App.bitmapArrayList.clear();
            itemReset.setVisible(false);
            itemSave.setVisible(false);
            rel_data.setVisibility(View.VISIBLE);
            return true;
        } else if (id == R.id.item_add_new) {
            createDilogForMyvisionBordOrGallery();
            return true;
        } else if (id == R.id.item_save) {
            openSaveDialog();
            return true;
        } else if (id == R.id.item_save_collage) {
            return true;
        } else if (id == R.id.item_home) {

            // Home replaces the screen and then falls through to the superclass result instead of
            // returning true.
            HomeActivity.replaceFragment(new HomeFragment(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    /***************Save Options Dialog**************/
    private void openSaveDialog() {
        createSaveDialog();
        initSaveDialogComponents();
    }

    private void createSaveDialog() {
        // The save dialog is kept in the static dialog1 so that onTaskCompleted can dismiss it
        // after the server answers. It has a transparent background and no dimming.
        dialog1 = new Dialog(activity, R.style.ChatDialog);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_save_image);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog1.getWindow();
        lp.copyFrom(window.getAttributes());
        dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        lp.dimAmount = 0f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog1.show();
    }

    private void initSaveDialogComponents() {
        btnVisionBoardSave = (Button) dialog1.findViewById(R.id.btnVisonboardSave);
        btnMyClosetSave = (Button) dialog1.findViewById(R.id.btnMyCloset);
        btnSaveAsMyCloset = (Button) dialog1.findViewById(R.id.btnNewMyCloset);
        btnCancel = (Button) dialog1.findViewById(R.id.btnCancel);
        // Save-as, which sends the base image id, is offered only while an image is being edited.
        if (!MyConstants.isEditable) {
            btnSaveAsMyCloset.setVisibility(View.GONE);
        }
        // Each button sets both destination flags before saving. saveImage's callback reads the
        // same flags later, after this handler has returned.
        btnVisionBoardSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar = true;
                toMyCloset = false;
                // The permission request goes through the fragment with code 1. The save starts
                // only when all permissions are already granted, so after granting them the user
                // taps the button again.
                if (isReadStorageAllowed(1)) {
                    returnBackWithSavedImage();
                }
            }
        });

        btnMyClosetSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toVisionBoar = false;
                toMyCloset = true;
                doOwerWrite = false;
                if (isReadStorageAllowed(1)) {
                    returnBackWithSavedImage();
                }
            }
        });

        btnSaveAsMyCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar = false;
                toMyCloset = true;
                doOwerWrite = true;
                if (isReadStorageAllowed(1)) {
                    returnBackWithSavedImage();
                }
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
     * checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (−1), so the sum is
     * zero only when all three permissions are granted. One denial gives −1 and two give −2. In
     * those cases all three are requested again with the caller's code, and false is returned.
     */
    private boolean isReadStorageAllowed(int code) {
        int permissionSum = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (permissionSum == 0)
            return true;

        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, code);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.i("Requestcode:", "Code :->? " + requestCode);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }
            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * Decides where the image to send comes from. When a closet image opened with
     * frommyclose=myclose is being edited, the existing editImageUrl is sent as it is. Otherwise
     * saveImage starts rendering the editor to a file and returns the file's path at once.
     */
    private void returnBackWithSavedImage() {

        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        parms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        String path = !TextUtils.isEmpty(MyConstants.editImageUrl) && getArguments() != null && getArguments().getString("frommyclose").equalsIgnoreCase("myclose") ? MyConstants.editImageUrl : saveImage();
        Log.d(TAG, "returnBackWithSavedImage: " + path);
        // a freshly saved image is handed on from the save callback instead
        if (!path.equals(MyConstants.editImageUrl)) {
            return;
        }
        // Both flags are checked one after the other; each save button sets exactly one of them to
        // true.
        if (toVisionBoar) {
            dialogViewImage(path);
        }
        if (toMyCloset) {
            moveToMyCloset(path);
        }
    }


    /**
     * Builds the form fields that CallRequest sends: the endpoint under url, the image under
     * PostImage, an empty Title and header, and the user's Auth token. The Type field and the
     * CallRequest method follow the same closet-edit test as returnBackWithSavedImage: URL when
     * PostImage is editImageUrl, IMAGE when it is a saved local file.
     */
    private void moveToMyCloset(String path) {

        Map<String, String> params = new HashMap<>();
        Log.d(TAG, "moveToMyCloset: " + path);
        params.put("url", MyConstants.BASE_URL + "MoveToCloset");
        params.put("PostImage", path);
        params.put("Title", "");
        // Example: after save-as, BaseImageID carries MyConstants.baseImageId; after the plain
        // closet button it is an empty string.
        if (doOwerWrite) {
            params.put("BaseImageID", MyConstants.baseImageId);
        } else {
            params.put("BaseImageID", "");
        }

        params.put("header", "");
        params.put("Auth", App.user.getAuth());

        if (!TextUtils.isEmpty(MyConstants.editImageUrl) && getArguments() != null && getArguments().getString("frommyclose").equalsIgnoreCase("myclose")) {
            params.put("Type", "URL");
            new CallRequest(instace).moveToClosetusingUrl(params);
        } else {
            params.put("Type", "IMAGE");
            new CallRequest(instace).moveToCloset(params);
        }

    }

    /**
     * Shows the image with a category spinner. The vision-board request is sent only after a
     * category has been chosen and the button tapped.
     */
    private void dialogViewImage(final String path) {
        Log.d(TAG, "image>>>: " + path);

        dialogSaveVisionBoard = new Dialog(getActivity());

        dialogSaveVisionBoard.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogSaveVisionBoard.setCancelable(true);

        dialogSaveVisionBoard.setContentView(R.layout.dialog_image_move_tocloset);
        dialogSaveVisionBoard.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView ivImage = dialogSaveVisionBoard.findViewById(R.id.ivImage);
        Button btnMoveToVisionBoard = dialogSaveVisionBoard.findViewById(R.id.btnMoveToCloset);
        final Spinner spCatagory = dialogSaveVisionBoard.findViewById(R.id.spCatagory);
        System.out.println("country list==" + MyConstants.categoriesList.size());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.categoriesListString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCatagory.setAdapter(new NothingSelectedSpinnerAdapter(
                adapter, R.layout.spinner_text_black,
                getContext(),
                "Select Category"));

        // Paths without http are local files written by saveImage; paths with http are the closet
        // image URL.
        if (!path.contains("http")) {
            Picasso.with(getActivity()).load(new File(path)).into(ivImage);
        } else {
            Picasso.with(getActivity()).load(path).into(ivImage);
        }

        btnMoveToVisionBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(catagory)) {
                    Utils.showToast("Please Select Category", getActivity());

                } else {

                    dialogSaveVisionBoard.dismiss();
                    moveToVisionBoard(path);
                }

            }
        });

        spCatagory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The position minus one indexes categoriesList, so position 3 maps to
                    // categoriesList.get(2). At position 0, get(-1) throws, the catch prints it,
                    // and catagory keeps its previous value.
                    catagory = MyConstants.categoriesList.get(i - 1).getCategoryID();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        dialogSaveVisionBoard.show();
    }

    /**
     * Sends the same fields as moveToMyCloset plus CategoryID from the spinner. The URL type goes
     * through moveimageclosettovision, and a saved file goes through addToVisionBoard.
     */
    private void moveToVisionBoard(String path) {
        Log.d(TAG, "moveToVisionBoard: " + path);

        Map<String, String> params = new HashMap<>();
        params.put("url", MyConstants.BASE_URL + "MoveToVisionBoard");
        params.put("PostImage", path);
        params.put("CategoryID", catagory);
        params.put("header", "");
        params.put("Auth", App.user.getAuth());
        if (!TextUtils.isEmpty(MyConstants.editImageUrl) && getArguments() != null && getArguments().getString("frommyclose").equalsIgnoreCase("myclose")) {
            params.put("Type", "URL");
            new CallRequest(instace).moveimageclosettovision(params);
        } else {
            params.put("Type", "IMAGE");
            new CallRequest(instace).addToVisionBoard(params);
        }

    }

    @SuppressLint("MissingPermission")
    private String saveImage() {
        File file = null;
        // Without write permission, the request goes to the activity and nothing is rendered or
        // saved by this call.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showLoading("Saving...");
            // The file name is the current time in milliseconds plus .png, placed directly under
            // the external storage root.
            file = new File(Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".png");
            Log.d(TAG, "file 1>>: " + file.getAbsolutePath());

            mPhotoEditorView.getSource().setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            try {
                // createNewFile makes an empty file for PhotoEditor to fill. An IOException here
                // stops the save and hides the spinner.
                file.createNewFile();
                mPhotoEditor.saveImage(file.getAbsolutePath(), new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onSuccess(@NonNull String imagePath) {
                        hideLoading();

                        if (toVisionBoar) {
                            dialogViewImage(imagePath);
                        }
                        if (toMyCloset) {
                            moveToMyCloset(imagePath);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // On failure only the spinner is hidden; the save dialog stays open for
                        // another try.
                        hideLoading();
                    }
                });
            } catch (ClassCastException e) {
                e.printStackTrace();
                hideLoading();
            } catch (IOException e) {
                e.printStackTrace();
                hideLoading();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Each call makes a new dialog that cannot be cancelled and overwrites mProgressDialog, so
     * hideLoading closes only the latest one.
     */
    protected void showLoading(@NonNull String message) {
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    protected void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns the current grant state without waiting. When the permission is denied, the request
     * goes through the activity with code 1, and the caller goes on as if it were denied.
     */
    public boolean requestPermission(String permission) {
        boolean isGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    1);
        }
        return isGranted;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Clearing the shared editImageUrl and freeing App.bitmap keeps a later instance of this
        // screen from starting in edit mode or placing a stale pick.
        MyConstants.editImageUrl = "";
        if (App.bitmap != null) {

            App.bitmap.recycle();
            App.bitmap = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Beyond what onDetach clears, leaving the view also drops waiting bitmaps and turns edit
        // mode off for the chooser and save dialogs.
        App.bitmapArrayList.clear();
        MyConstants.editImageUrl = "";
        MyConstants.isEditable = false;
        if (App.bitmap != null) {

            App.bitmap.recycle();
            App.bitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        App.bitmapArrayList.clear();
        MyConstants.editImageUrl = "";
        if (App.bitmap != null) {

            App.bitmap.recycle();
            App.bitmap = null;
        }
        super.onDestroy();
    }


    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS from) {
        try {
            Utils.hideProgressDialog();

            if (result != null && !result.isEmpty()) {
                Log.i("TAG", "TAG Result : " + result);

                switch (from) {
                    case addToVisionBoard:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            // On success the save dialog is dismissed, the server message is shown
                            // and the vision board list opens. isFromCreateLook is false on this
                            // path and true after a closet save.
                            if (success) {
                                dialog1.dismiss();
                                String message = jsonObject.getString("message");
                                Utils.showToast(message, getContext());
                                MyConstants.isFromCreateLook = false;
                                HomeActivity.replaceFragment(new VisionBoardLatestFragment(), false);
                                App.edit = false;
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getContext());

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;

                    case moveTocloset:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                Utils.showToast(jsonObject.getString("message"), getContext());
                                dialog1.dismiss();
                                MyConstants.isFromCreateLook = true;

                                HomeActivity.replaceFragment(new HomeFragment(), false);
                                App.edit = false;
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getContext());

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // In the closet case the save dialog is dismissed here whether the call
                        // succeeded, failed or returned JSON that could not be parsed.
                        dialog1.dismiss();
                        break;

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(String key, int progress) {

    }

    @Override
    public void onProgressComplete(String type, String itemId, Constant.REQUESTS from) {

    }

    /**
     * Layer add, edit, move and remove events from PhotoEditor change no state in this class. Save
     * and Reset visibility follows picks and Reset instead.
     */
    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {

    }

    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {

    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }


    /**
     * Callback for the host. onButtonPressed calls it only when mListener is set.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
