/*
 * Lets the user pick photos from the vision board picker or the device gallery, merges up to six
 * of them into one square grid bitmap, shows it and hands it to a crop screen, then saves the
 * framed result and uploads it to the vision board or the closet. Data flows from
 * onActivityResult, which fills masterImagePath or masterImageList and builds workingBitmap,
 * through the save menu item and its dialog, to returnBackWithSavedImageCollage, which writes the
 * frame to selectedOutputPath. A one-second timer then picks the upload route from the
 * toVisionBoar and toMyCloset flags. Server replies come back through onTaskCompleted, which
 * dismisses the static save dialog and replaces the fragment on success. The views inside
 * flCropImage exist only after its first layout pass, and itemSave only after
 * onPrepareOptionsMenu, so image results rely on both having run.
 */
package com.belbefen.me.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;

import com.belbefen.me.R;
import com.belbefen.me.activity.CropActivity;
import com.belbefen.me.activity.CropMultiActivity;
import com.belbefen.me.activity.GalleryActivity;
import com.belbefen.me.activity.GalleryActivityVisionBoard;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.NothingSelectedSpinnerAdapter;
import com.belbefen.me.others.App;
import com.belbefen.me.utils.ImageDownloaderCache;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskListner so that CallRequest objects built with instace report their replies
 * to this fragment.
 */
public class CollageMakerFragment extends Fragment implements AsyncTaskListner{

    private  static  final String TAG = "CollageMakerFragment";

    /**
     * Host frame for the placeholder and the image view; its drawing cache is what gets saved as
     * the collage.
     */
    private FrameLayout flCropImage;
    /**
     * Last nonzero size measured for flCropImage; only the width is used for the child views, so
     * both are sized as a width-by-width square.
     */
    int miScreenWidth, miScreenHeight;

    ImageView imgView;
    String masterImagePath;
    /**
     * Paths or URLs from a multi-pick result; null when the result carried a single image_path
     * instead.
     */
    String[] masterImageList = null;

    /**
     * Absolute path of the private working JPEG; onDestroy deletes that file only when this has
     * been set.
     */
    String workingImagePath;
    /**
     * Holds either the single decoded image or the merged grid, and is also what gets written to
     * the working file.
     */
    Bitmap workingBitmap = null;
    /**
     * External JPEG written by the last save; the timer in returnBackWithSavedImage passes it on
     * to the upload step.
     */
    String selectedOutputPath = "";

    View vSelect;
    MenuItem itemSave;
    /**
     * Static so that onTaskCompleted can dismiss the save dialog after a server reply.
     */
    public static Dialog dialogCollage;

    private Button btnCancel, btnVisionBoardSave, btnMyClosetSave, btnSaveAsMyCloset, btnCancelCollage, btnSaveCollage;
    /**
     * Category ID picked in the vision board dialog; sent as CategoryID and must be non-empty
     * before the move goes ahead.
     */
    public String catagory;
    /**
     * When true, moveToMyCloset sends MyConstants.baseImageId as BaseImageID instead of an empty
     * value.
     */
    public boolean doOwerWrite=false;
    /**
     * Set by the save dialog buttons and read only when the save timer finishes, to choose the
     * upload route.
     */
    public boolean toVisionBoar=false, toMyCloset=false;
    /**
     * This fragment, passed to CallRequest as the listener that receives onTaskCompleted.
     */
    public CollageMakerFragment instace;

    /**
     * Inflates the layout, enables the options menu and sets the toolbar title; the child views
     * are added later, once flCropImage has been laid out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_collage_maker, container,false);
        // Set first so that every later request made from this fragment can report back to it.
        instace = this;
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        loadImagesFromGallery();
        HomeActivity.toolbar.setText("Collage Maker");

        return view;
    }


    private void bindWidgetReference(View view) {
        flCropImage = view.findViewById(R.id.flCropImage);
    }

    /**
     * Waits for the first layout of flCropImage, because its size is zero until then, and builds
     * the placeholder and the image view from the measured size.
     */
    private void loadImagesFromGallery() {
        flCropImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (flCropImage.getWidth() > 0) {
                            miScreenWidth = flCropImage.getWidth();
                        }
                        if (flCropImage.getHeight() > 0) {
                            miScreenHeight = flCropImage.getHeight();
                        }

                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                        // Both views share these params: a square as wide as the frame, so a
                        // 1080-pixel-wide frame gives 1080 by 1080.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(miScreenWidth, miScreenWidth);

                        // Placeholder that asks the user to pick photos
                        vSelect = inflater.inflate(R.layout.include_photo_select, null);
                        vSelect.findViewById(R.id.rlSelectPhoto).setOnClickListener(choosePhotos_OnClickListener);

                        int xc = (miScreenWidth - vSelect.getWidth())/ 2;
                        int yc = (miScreenHeight - vSelect.getHeight()) / 2;

                        params.leftMargin = 0;
                        params.topMargin = 0;
                        // Center gravity places the square in the middle of the frame whatever the
                        // frame's height.
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

                        flCropImage.addView(vSelect, params);

                        // Square image view that shows the selected or merged image
                        imgView = new ImageView(getActivity());
                        // Hidden until an image arrives; onActivityResult then hides the
                        // placeholder and shows this view.
                        imgView.setVisibility(View.INVISIBLE);
                        // Tapping the shown image reopens the photo picker, so a new pick replaces
                        // the current one.
                        imgView.setOnClickListener(choosePhotos_OnClickListener);
                        flCropImage.addView(imgView, params);

                        // Removing the listener makes this run once; otherwise every later layout
                        // pass would add another pair of views.
                        flCropImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * The placeholder and the shown image both open this photo dialog: my vision board or the
     * gallery, each in multi-select mode and answering INTENT_RESULT_GALLERY.
     */
    private View.OnClickListener choosePhotos_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh dialog is built on each tap, and each option dismisses it before launching
            // anything.
            final Dialog dialog = new Dialog(getActivity(), R.style.ChatDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_choose_collage_maker);
            dialog.findViewById(R.id.llFromMyVisionBoard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent iVisionBoard = new Intent(getActivity(), GalleryActivityVisionBoard.class);
                    iVisionBoard.putExtra(MyConstants.INTENT_KEY_GALLERY_SELECTMULTI, true);
                    // The vision board picker uses the same request code as the gallery, so both
                    // results go through the same branch of onActivityResult.
                    startActivityForResult(iVisionBoard, MyConstants.INTENT_RESULT_GALLERY);
                }
            });
            dialog.findViewById(R.id.llGallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Delegates to the gallery listener, which checks the storage permission
                    // before opening anything.
                    btnChangePhoto_OnClickListener.onClick(view);
                }
            });
            dialog.show();
        }
    };

    /**
     * The dialog's Gallery opens the gallery in multi-select mode. Request code
     * INTENT_RESULT_GALLERY is handled in onActivityResult. Without the storage permission, a
     * permission request with PERMISSIONS_REQUEST_READ_STORAGE is made instead and the gallery is
     * not opened.
     */
    private View.OnClickListener btnChangePhoto_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                Intent iGallery = new Intent(getActivity(), GalleryActivity.class);
                iGallery.putExtra(MyConstants.INTENT_KEY_GALLERY_SELECTMULTI, true);
                startActivityForResult(iGallery, MyConstants.INTENT_RESULT_GALLERY);
            }
            else {
                // Called on the activity, so the grant result is delivered to the activity's
                // onRequestPermissionsResult rather than to this fragment.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MyConstants.PERMISSIONS_REQUEST_READ_STORAGE);
            }
        }
    };

    /**
     * Releases what the image steps left behind: the private working file and the bitmap's pixel
     * memory.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The file name is fixed, so deleting by MyConstants.IMAGE_WORKING_FILE removes the same
        // file that onActivityResult wrote.
        if(workingImagePath != null && !workingImagePath.isEmpty())
            getActivity().deleteFile(MyConstants.IMAGE_WORKING_FILE);
        if(workingBitmap != null && !workingBitmap.isRecycled()) {
            workingBitmap.recycle();
            workingBitmap = null;
        }
    }

    /**
     * Request INTENT_RESULT_GALLERY is the gallery result and INTENT_RESULT_CROP is the crop result. Any result other than
     * RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK )
        {
            if(requestCode == MyConstants.INTENT_RESULT_GALLERY) {
                if(data != null) {
                    Log.d(TAG, "dattttttaaa: "+data.toString());
                    boolean isBitmap = false;
                    String path = null;
                    // Cleared on every gallery result so a path or list from an earlier pick can't
                    // steer this one.
                    masterImageList = null;
                    masterImagePath = null;
                    // The presence of the isBitmap extra, not its value, marks the entries as URLs
                    // to download rather than local file paths.
                    isBitmap=data.hasExtra("isBitmap");
                    if(data.hasExtra("image_path")) {
                        path = data.getStringExtra("image_path");
                    }
                    else if(data.hasExtra("image_path_list")) {
                        masterImageList = data.getStringArrayExtra("image_path_list");
                        // A one-item list is treated like a single image_path and takes the
                        // single-image route to CropActivity; two or more items leave path null
                        // and lead to the merge below.
                        path = (masterImageList != null && masterImageList.length == 1)?masterImageList[0]:null;
                    }
                    if(path != null && !path.isEmpty())
                        masterImagePath = path;

                    if(masterImagePath != null && !masterImagePath.isEmpty()) {
                        // URLs are fetched through decodeUrl and a failure is only printed; local
                        // paths go through ImageDownloaderCache with maxImageSize as both bounds.
                        if(isBitmap)
                            try {
                                workingBitmap = decodeUrl(masterImagePath);
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                        else workingBitmap = ImageDownloaderCache.decodeSampledBitmapFromPath(masterImagePath, ImageDownloaderCache.maxImageSize,
                                ImageDownloaderCache.maxImageSize);
                    }

                    else if(masterImageList != null && masterImageList.length >0 && !getActivity().isFinishing()) {
                        // Shown without a cancel option; it is dismissed once all tiles have been
                        // drawn.
                        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Merging Photos...", true, false);

                        Bitmap[] thumbImages = null;
                        int oldMergeImageCount = 0;

                        int marginPx = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_4);
                        // Note: Image grid supports maximum 6 images merging only
                        oldMergeImageCount = masterImageList.length;
                        // For example, nine picks give a count of 6 and only the first six entries
                        // are decoded and placed.
                        int newImageCount = (oldMergeImageCount > 6)?6:oldMergeImageCount;
                        thumbImages = new Bitmap[newImageCount];

                        Bitmap aBit;
                        // Each tile's size depends on the count and its index so that tiles plus
                        // margins fill the maxImageSize square; the worked numbers here assume
                        // maxImageSize 1000 and marginPx 8.
                        for(int i=0; i < newImageCount; i++) {
                            aBit = null;
                            if(isBitmap)
                                try {
                                    aBit = decodeUrl(masterImageList[i]);
                                } catch (Exception e) {
                                    System.out.println(e);
                                }
                            else aBit = ImageDownloaderCache.decodeSampledBitmapFromPath(masterImageList[i], ImageDownloaderCache.maxImageSize,
                                ImageDownloaderCache.maxImageSize, false);
                            if(aBit != null) {
                                int nSquareWidth = Math.min(aBit.getWidth(), aBit.getHeight()) - marginPx;

                                int nWidth, nHeight;
                                // Up to three tiles sit side by side at full height: three tiles
                                // give (1000 - 16) / 3 = 328 wide by 1000 tall, two give 496 by
                                // 1000.
                                if(newImageCount <= 3) {
                                    nWidth = (ImageDownloaderCache.maxImageSize - marginPx*(newImageCount-1)) / newImageCount;
                                    nHeight = ImageDownloaderCache.maxImageSize;
                                }
                                else if(newImageCount == 4) {
                                    nWidth = (ImageDownloaderCache.maxImageSize - marginPx) / 2;
                                    nHeight = nWidth;
                                }
                                else if(newImageCount == 5) {
                                    nWidth = (ImageDownloaderCache.maxImageSize - marginPx) / 2;
                                    nHeight = (i < 2)?nWidth:(ImageDownloaderCache.maxImageSize-(2*marginPx+1))/3 + 1;
                                }
                                else if(newImageCount == 6) {
                                    if(i < 1) {
                                        // The large tile is two thirds of the side plus what
                                        // rounding left over: nWidth1 = 992 / 3 * 2 = 660, nWidth2
                                        // = 328, giving 660 + (1000 - 996) = 664.
                                        int nWidth1 = (ImageDownloaderCache.maxImageSize - marginPx)/3 * 2;
                                        int nWidth2 = (ImageDownloaderCache.maxImageSize - 2*marginPx)/3;
                                        nWidth = nWidth1 + (ImageDownloaderCache.maxImageSize - (nWidth1 + marginPx + nWidth2));
                                    }
                                    else {
                                        nWidth = (ImageDownloaderCache.maxImageSize - 2*marginPx)/3;
                                        // The last small tile absorbs any leftover from integer
                                        // division; here 3 * 328 + 16 = 1000, so the padding is 0,
                                        // and a negative padding is ignored.
                                        if(i == 5) {
                                            int nPaddingRight = (ImageDownloaderCache.maxImageSize - (nWidth*3 + 2*marginPx));
                                            nWidth += (nPaddingRight > 0)?nPaddingRight:0;
                                        }
                                    }
                                    nHeight = nWidth;
                                }
                                else nWidth = nHeight = nSquareWidth;
                                // extractThumbnail center-crops and scales the photo to exactly
                                // nWidth by nHeight and, with OPTIONS_RECYCLE_INPUT, recycles the
                                // decoded source bitmap.
                                thumbImages[i] = ThumbnailUtils.extractThumbnail(aBit, nWidth, nHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            }
                        }

                        // The white background is what shows through as the margins between tiles.
                        workingBitmap = Bitmap.createBitmap(ImageDownloaderCache.maxImageSize, ImageDownloaderCache.maxImageSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(workingBitmap);
                        canvas.drawColor(Color.WHITE);

                        // nV is the x offset and nH the y offset where the next tile is drawn.
                        int nV = 0, nH = 0;
                        Paint paint = new Paint();

                        int imgCount = thumbImages.length;
                        // Draws each tile and then moves the offsets; counts of three or fewer
                        // just step right, so three tiles land at x 0, 336 and 672.
                        for(int i=0; i < thumbImages.length; i++) {
                            // A photo that could not be decoded has no tile; the next one takes its place.
                            if(thumbImages[i] != null)
                                canvas.drawBitmap(thumbImages[i], nV, nH, paint);
                            else continue;
                            // Four tiles fill column by column, landing at (0,0), (0,504), (504,0)
                            // and (504,504) with the numbers above.
                            if(imgCount == 4) {
                                if(i % 2 == 0) {
                                    // Next item goes below in the same column
                                    nH += thumbImages[i].getHeight() + marginPx;
                                }
                                else {
                                    nV += thumbImages[i].getWidth() + marginPx; nH = 0;
                                }
                            }
                            else if(imgCount == 5) {
                                if(i == 1) {
                                    nV += thumbImages[i].getWidth() + marginPx; nH = 0;
                                }
                                else nH += thumbImages[i].getHeight() + marginPx;
                            }
                            else if(imgCount == 6) {
                                if(i == 1) {
                                    nV += thumbImages[i].getWidth() + marginPx;
                                }
                                else if(i == 2) {
                                    nV += thumbImages[i].getWidth() + marginPx; nH = 0;

                                    // The right column must start past the large tile, so nV is
                                    // raised to its width plus margin when the bottom row ends
                                    // short of it; here both come to 672.
                                    int nWidth = thumbImages[0] == null ? 0 : thumbImages[0].getWidth() + marginPx;
                                    if(nWidth > nV)nV = nWidth;
                                }
                                else nH += thumbImages[i].getHeight() + marginPx;
                            }
                            else nV += thumbImages[i].getWidth() + marginPx;
                        }

                        if(progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }

                    // The merged or single image is shown and also written as a private JPEG. Then
                    // the crop screen opens for it with INTENT_RESULT_CROP.
                    if(workingBitmap != null) {
                        // Animates the swap from the placeholder to the image view.
                        TransitionManager.beginDelayedTransition(flCropImage);

                        if(imgView != null) {
                            if (vSelect!=null)
                                vSelect.setVisibility(View.INVISIBLE);
                            imgView.setImageBitmap(workingBitmap);
                            imgView.setVisibility(View.VISIBLE);
                        }

                        // A failed write is logged and its partial file deleted, so the crop screen
                        // falls back to the picked images.
                        try (FileOutputStream fos = getActivity().openFileOutput(MyConstants.IMAGE_WORKING_FILE, Context.MODE_PRIVATE)) {
                            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                            // Quality 100 keeps the working copy as close to the bitmap as JPEG
                            // allows.
                            workingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
                            byte[] fileContent = outstr.toByteArray();
                            fos.write(fileContent);
                            // The recorded path is what lets onDestroy delete this file later.
                            File mFilePrivate = getActivity().getFileStreamPath(MyConstants.IMAGE_WORKING_FILE);
                            if(mFilePrivate != null)
                                workingImagePath = mFilePrivate.getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                            getActivity().deleteFile(MyConstants.IMAGE_WORKING_FILE);
                        }
                        // A single image opens CropActivity, while a list opens CropMultiActivity.
                        // Both return to INTENT_RESULT_CROP.
                        if(masterImagePath != null && !masterImagePath.isEmpty()) {
                            Intent iCrop = new Intent(getActivity(), CropActivity.class);
                            iCrop.putExtra(MyConstants.INTENT_KEY_CROP_IMGPATH, masterImagePath);
                            startActivityForResult(iCrop, MyConstants.INTENT_RESULT_CROP);
                        }
                        else if(masterImageList != null && masterImageList.length > 0) {
                            Intent iCropMulti = new Intent(getActivity(), CropMultiActivity.class);
                            iCropMulti.putExtra(MyConstants.INTENT_KEY_CROP_IMGPATHLIST, masterImageList);
                            startActivityForResult(iCropMulti, MyConstants.INTENT_RESULT_CROP);
                        }
                    }

                    // itemSave is assigned only in onPrepareOptionsMenu, so this depends on the
                    // menu having been prepared; the save option appears after any gallery result
                    // that carries data.
                    itemSave.setVisible(true);
                }
            }
            else if(requestCode == MyConstants.INTENT_RESULT_CROP) {
                try {
                    String path = null;
                    if(data.hasExtra("image_path")) {
                        path = data.getStringExtra("image_path");
                    }

                    if (path != null && !path.isEmpty()) {
                        // Decoded at full size, unlike the sampled decode used for gallery
                        // results.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);

                        imgView.setImageBitmap(bitmap);
                        imgView.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Downloads and decodes an image URL on a worker thread (Android refuses network use on the
     * UI thread) and waits for it.
     */
    private static Bitmap decodeUrl(final String url) throws Exception {
        // The task opens the connection and decodes the stream on the new thread; get blocks the
        // caller until it finishes and rethrows any failure wrapped in an ExecutionException.
        FutureTask<Bitmap> task = new FutureTask<>(() -> BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream()));
        new Thread(task).start();
        return task.get();
    }

    /**
     * Hides the activity's own save text and arrow, and keeps the save item hidden until
     * onActivityResult shows it; a failure such as a missing item is only printed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            HomeActivity.txtSave.setVisibility(View.GONE);
            HomeActivity.ivDown.setVisibility(View.GONE);

            itemSave = menu.findItem(R.id.item_save);
            itemSave.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments so that only this fragment's menu
        // shows.
        menu.clear();
        inflater.inflate(R.menu.menu_collage_maker, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.item_save:
                openSaveDialogCollage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Order matters: createSaveDialogCollage assigns and shows dialogCollage, which
     * initSaveDialogComponentsCollage then searches for its buttons.
     */
    private void openSaveDialogCollage()
    {
        createSaveDialogCollage();
        initSaveDialogComponentsCollage();
    }

    private void createSaveDialogCollage()
    {
        dialogCollage = new Dialog(getActivity(), R.style.ChatDialog);
        dialogCollage.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialogCollage.setContentView(R.layout.dialog_save_image);

        // Copies the current window attributes first so that only width, height and dimming
        // change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogCollage.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.dimAmount = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialogCollage.show();
    }

    private void initSaveDialogComponentsCollage()
    {
        btnVisionBoardSave = dialogCollage.findViewById(R.id.btnVisonboardSave);
        btnMyClosetSave = dialogCollage.findViewById(R.id.btnMyCloset);
        btnSaveAsMyCloset = dialogCollage.findViewById(R.id.btnNewMyCloset);
        // A collage is a new picture: the overwrite button, which sends BaseImageID, is hidden.
        btnSaveAsMyCloset.setVisibility(View.GONE);
        btnCancel = dialogCollage.findViewById(R.id.btnCancel);

        // Each save button sets the route flags before saving; they are read only when the save
        // timer finishes.
        btnVisionBoardSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar=true;
                toMyCloset=false;
                returnBackWithSavedImageCollage();
            }
        });

        btnMyClosetSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar=false;
                toMyCloset = true;
                returnBackWithSavedImageCollage();
            }
        });

        btnSaveAsMyCloset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVisionBoar=false;
                toMyCloset=true;
                doOwerWrite=true;
                returnBackWithSavedImageCollage();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCollage.dismiss();

            }
        });
    }

    /**
     * Waits about one second, then routes the saved file: the vision board route goes through the
     * category dialog first, the closet route uploads right away.
     */
    private void returnBackWithSavedImage() {

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // The timer runs 1000 ms with a 500 ms tick; onTick does nothing, so only onFinish
        // matters, and it runs on the looper of the thread that started the timer.
        CountDownTimer counter = new CountDownTimer(1000, 500) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String format = s.format(new Date());
                String mFileName = "IMG_" + format + ".jpg";
                System.out.println("path:::" + selectedOutputPath);

                // Each visible save button sets exactly one of the two flags, so only one route
                // runs per save.
                if(toVisionBoar) {
                    dialogViewImage(selectedOutputPath);
                }
                if (toMyCloset) {
                   moveToMyCloset(selectedOutputPath);
                }
            }
        };
        counter.start();
    }

    /**
     * Builds the closet request: PostImage is the local path of the saved JPEG, Title stays empty
     * and Type is IMAGE.
     */
    private void moveToMyCloset(String image) {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "MoveToCloset");
        map.put("PostImage", image);
        map.put("Title", "");
        if(doOwerWrite)
            map.put("BaseImageID",MyConstants.baseImageId );
        else
            map.put("BaseImageID", "");
        map.put("header", "");

        map.put("Type", "IMAGE");
        // App.user must already be set, since its auth token is read here.
        map.put("Auth", App.user.getAuth());
        // The reply comes back through onTaskCompleted on this fragment.
        new CallRequest(instace).moveToCloset(map);
    }

    /**
     * Shows a preview of the saved file with a category spinner; the move button uploads only once
     * a category has been chosen.
     */
    private void dialogViewImage(String image) {
        Dialog dialogSaveVisionBoard = new Dialog(getActivity());
        dialogSaveVisionBoard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSaveVisionBoard.setCancelable(true);
        dialogSaveVisionBoard.setContentView(R.layout.dialog_image_move_tocloset);

        // A transparent window background lets the layout's own shape show.
        dialogSaveVisionBoard.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView ivImage = dialogSaveVisionBoard.findViewById(R.id.ivImage);

        Button btnMoveToVisionBoard = dialogSaveVisionBoard.findViewById(R.id.btnMoveToCloset);
        Spinner spCategories = dialogSaveVisionBoard.findViewById(R.id.spCatagory);

        System.out.println("country list==" + MyConstants.categoriesList.size());
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.categoriesListString);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spCategories.setAdapter(new NothingSelectedSpinnerAdapter( dataAdapter, R.layout.spinner_text_black, getContext(),"Select Category"));

        try {
            // A failed decode only affects the preview; the upload still uses the file path.
            Bitmap imgT = BitmapFactory.decodeFile(image);
            ivImage.setImageBitmap(imgT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnMoveToVisionBoard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both null, before any pick, and an empty ID.
                if(TextUtils.isEmpty(catagory)){
                    Utils.showToast("Please Select Category", getActivity());
                    return;
                }

                dialogSaveVisionBoard.dismiss();
                moveToVisionBoard(image);
            }
        });


        spCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Position 1 maps to the first category; position 0 gives index -1, which
                    // throws, is printed and leaves catagory as it was.
                    catagory = MyConstants.categoriesList.get(position - 1).getCategoryID(); // - 1 for selected items on dropdown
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
     * Sends the saved file path and the chosen CategoryID to MoveToVisionBoard; the reply reaches
     * onTaskCompleted.
     */
    private void moveToVisionBoard(String image) {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "MoveToVisionBoard");
        map.put("PostImage", image);
        map.put("CategoryID", catagory);
        map.put("header", "");
        map.put("Type", "IMAGE");
        map.put("Auth", App.user.getAuth());
        new CallRequest(instace).addToVisionBoard(map);
    }


    /**
     * Renders the whole frame through its drawing cache into a JPEG at quality 90, under PUBLIC_PHOTO_FOLDER
     * on external storage. The millisecond timestamp keeps file names distinct. The upload step
     * runs only if writing succeeded.
     */
    private void returnBackWithSavedImageCollage() {

        String mFileName = "Collage_"+ System.currentTimeMillis() + ".jpg";
        // If mkdirs fails it is only logged; opening the output file below then throws and the
        // save ends in the catch.
        File path = new File(Environment.getExternalStorageDirectory(),MyConstants.PUBLIC_PHOTO_FOLDER);

        if (! path.exists()){
            if (! path.mkdirs()){
                Log.d("PhotoEditorSDK", "Failed to create directory");
            }
        }

        // Kept in the field so the timer and the upload steps use the same path.
        selectedOutputPath = path.getPath() + File.separator + mFileName;
        Log.d("PhotoEditorSDK", "selected camera path " + selectedOutputPath);
        File outputFile = new File(selectedOutputPath);

        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            if (flCropImage != null) {
                // With the drawing cache enabled, getDrawingCache returns a bitmap of the frame
                // exactly as it is currently drawn.
                flCropImage.setDrawingCacheEnabled(true);
                // compress answers false, without throwing, when the file can't be written
                if (!flCropImage.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 90, out))
                    throw new IOException("Collage not written");
            }
            out.flush();
            Toast.makeText(getActivity(),"File saved successfully",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        returnBackWithSavedImage();
    }

    /**
     * Progress callbacks are part of AsyncTaskListner; this fragment takes no action on them.
     */
    @Override
    public void onProgressComplete(String result, String url, Constant.REQUESTS request) {

    }

    @Override
    public void onProgressUpdate(String result, int percentage)
    {

    }

    /**
     * Handles replies from both uploads: the progress dialog is hidden first, an empty reply ends
     * here, and a JSON reply with success true shows its message, closes the save dialog and
     * replaces the screen.
     */
    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request)
    {
        try {
        Utils.hideProgressDialog();
        if (result == null || result.isEmpty())
            return;
            Log.i("TAG", "TAG Result : " + result);


            // The vision board reply leads to VisionBoardLatestFragment and the closet reply to
            // HomeFragment; both set MyConstants.isFromCreateLook and clear App.edit.
            switch (request) {
                case addToVisionBoard:
                    try {
                        JSONObject object = new JSONObject(result);
                        if(object.getBoolean("success")){
                            Utils.showToast(object.getString("message"), getContext());
                            dialogCollage.dismiss();
                            MyConstants.isFromCreateLook = true;
                            HomeActivity.replaceFragment(new VisionBoardLatestFragment(), false);
                            App.edit = false;
                        }else{
                            Utils.showToast(object.getString("message"), getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case moveTocloset:
                    try {
                        JSONObject object = new JSONObject(result);
                        if(object.getBoolean("success")){
                            Utils.showToast(object.getString("message"), getContext());
                            dialogCollage.dismiss();
                            MyConstants.isFromCreateLook = true;
                            HomeActivity.replaceFragment(new HomeFragment(), false);
                            App.edit = false;
                        }else{
                            Utils.showToast(object.getString("message"), getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The closet branch closes the save dialog whether or not the server reported
                    // success.
                    dialogCollage.dismiss();
                    break;
            }

        } catch (Exception e) {
            // Anything else thrown while handling the reply, outside the JSON parsing, is only
            // printed.
            e.printStackTrace();
        }
    }

}
