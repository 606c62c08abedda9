/*
 * Turns activity results from the camera, image pickers and crop screens into bitmaps for the
 * fragments that extend this class. For camera, gallery and document picks, onActivityResult
 * resolves a path, decodes a downsampled bitmap with getImageResized, turns it upright from EXIF
 * or MediaStore orientation, and passes it to the subclass through onPhotoTaken. For the
 * multi-image gallery result it builds a working image, either one decoded photo or a collage of
 * up to six, shows it in CreateALookFragment's static views, saves it as a private JPEG and starts
 * a cropper. The crop result is then read back from that same file.
 */
package com.belbefen.me.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.transition.TransitionManager;

import com.belbefen.me.R;
import com.belbefen.me.activity.CropActivity;
import com.belbefen.me.activity.CropMultiActivity;
import com.belbefen.me.utils.ImageDownloaderCache;
import com.belbefen.me.utils.ImagePicker;
import com.belbefen.me.utils.UtilFunctions;
import com.belbefen.me.ws.MyConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Subclasses receive single photos only through onPhotoTaken. The gallery and crop branches
 * instead write into CreateALookFragment's static fields, whatever subclass is hosting the result.
 */
public abstract class MediaFragment extends BaseFragment{
	

	/**
	 * Set for every single-photo result and passed to the rotation and decode helpers; for the
	 * camera it is a file URI built from the output path.
	 */
	private Uri selectedImageUri;
    /**
     * Stays as it was when the pick yields an empty path, which makes the single-photo branch skip
     * decoding and the callback.
     */
    protected String selectedImagePath;
	
	public MediaFragment(){
		super();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled here; cancelled or failed results skip every branch and go
		// straight to the superclass call at the end.
		switch(resultCode){
			case Activity.RESULT_OK:
                // 0: camera, 1: gallery pick, 2: document pick with persistable permission
                if (requestCode == 1 || requestCode == 0 || requestCode == 2) {
                    try {
                        if (requestCode == 1) {

                            selectedImageUri = intent.getData();
                            selectedImagePath = getPath(selectedImageUri);

                        } else if (requestCode == 2) {

                            selectedImageUri = intent.getData();
                            // Only the read and write grant bits the result intent carries are
                            // kept, since takePersistableUriPermission accepts only those and only
                            // ones that were granted.
                            int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            if (selectedImageUri != null) {
                                // Persisting the grant keeps access to the document URI beyond the
                                // lifetime of this result.
                                getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
                                selectedImagePath = getPath(selectedImageUri);
                            }

                        } else {
                            // For the camera there is no result URI, so the path and the URI are
                            // those of the output file prepared before launch.
                            selectedImagePath = selectedOutputPath;
                            selectedImageUri = Uri.fromFile(new File(selectedOutputPath));
                        }

                        if (UtilFunctions.stringIsNotEmpty(selectedImagePath)){
                            // Camera files are read through EXIF from the file path, while picked
                            // images use the MediaStore orientation column of their content URI.
                            int rotation = requestCode == 0 ? getRotation(getContext(), selectedImageUri, true) : getRotation(getContext(), selectedImageUri, false);
                            // The image is decoded at a reduced sample size first and then
                            // rotated, so the rotation works on the smaller bitmap.
                            bitmap = rotate(getImageResized(getContext(), selectedImageUri), rotation);
                            _taken = true;
                            onPhotoTaken();
                            // The bitmap is recycled as soon as onPhotoTaken returns, so
                            // implementations must finish with it, or copy it, before returning.
                            // Any exception in this block is swallowed and the callback is not
                            // reached.
                            bitmap.recycle();
                            System.gc();
                        }
                    }
                    catch (Exception e) {}
				}
                // result of the multi image selection
                if (requestCode == MyConstants.INTENT_RESULT_GALLERY) {
                    if (intent != null) {
                        String imagePath = null;
                        // Both results from an earlier pick are cleared first, so stale values
                        // cannot steer the cropper choice further down.
                        CreateALookFragment.masterImageList = null;
                        CreateALookFragment.masterImagePath = null;

                        if (intent.hasExtra("image_path")) {
                            imagePath = intent.getStringExtra("image_path");
                        } else if (intent.hasExtra("image_path_list")) {
                            CreateALookFragment.masterImageList = intent.getStringArrayExtra("image_path_list");
                            // A one-element list is handled like a single path: it is decoded
                            // directly and sent to the single-image cropper rather than merged.
                            if (CreateALookFragment.masterImageList != null && CreateALookFragment.masterImageList.length == 1)
                                imagePath = CreateALookFragment.masterImageList[0];
                        }

                        if (imagePath != null && !imagePath.isEmpty()) {
                            CreateALookFragment.masterImagePath = imagePath;
                            // Decoded with sampling so that neither side needs to exceed
                            // maxImageSize.
                            CreateALookFragment.workingBitmap = ImageDownloaderCache.decodeSampledBitmapFromPath(CreateALookFragment.masterImagePath, ImageDownloaderCache.maxImageSize, ImageDownloaderCache.maxImageSize);
                        } else if (CreateALookFragment.masterImageList != null && CreateALookFragment.masterImageList.length > 0 && !getActivity().isFinishing()) {
                            ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "Merging Photos...", true, false);

                            // Pixel gap left between neighbouring tiles of the collage.
                            int gap = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_4);
                            int count = CreateALookFragment.masterImageList.length;
                            // At most six images are tiled; any beyond the sixth are left out of
                            // the collage.
                            int uniq_count = count > 6 ? 6 : count;
                            Bitmap[] resizedImages = new Bitmap[uniq_count];
                            Bitmap tmp_bmp = null;

                            for (int i=0; i<uniq_count; i++) {
                                tmp_bmp = ImageDownloaderCache.decodeSampledBitmapFromPath(CreateALookFragment.masterImageList[i], ImageDownloaderCache.maxImageSize, ImageDownloaderCache.maxImageSize, false);
                                if (tmp_bmp == null) continue;

                                int reqLen = Math.min(tmp_bmp.getWidth(), tmp_bmp.getHeight());
                                int tmp_w = reqLen - gap;
                                int tmp_h = reqLen - gap;

                                // One to three images become full-height columns. With a size of
                                // 1000 and a gap of 8, three images get width (1000-16)/3 = 328
                                // each, and 3*328+2*8 fills the 1000 pixels.
                                if (uniq_count <= 3) {
                                    tmp_w = (ImageDownloaderCache.maxImageSize - (uniq_count-1)*gap) / uniq_count;
                                    tmp_h = ImageDownloaderCache.maxImageSize;
                                }
                                else if (uniq_count == 4) {
                                    // Four images form a 2x2 grid of squares, each (1000-8)/2 =
                                    // 496 wide in the same example.
                                    tmp_w = (ImageDownloaderCache.maxImageSize - gap)/2;
                                    tmp_h = tmp_w;
                                }
                                else if (uniq_count == 5) {
                                    // Five images use two 496 squares on the left and three
                                    // shorter tiles on the right.
                                    if (i<2) {
                                        tmp_w = (ImageDownloaderCache.maxImageSize-gap) / 2;
                                        tmp_h = tmp_w;
                                    }
                                    else {
                                        tmp_w = (ImageDownloaderCache.maxImageSize-gap) / 2;
                                        // This rounds the division up, so three right-hand tiles
                                        // cover the full height. (1000-16-1)/3+1 gives 328, and
                                        // 3*328+2*8 = 1000.
                                        tmp_h = (ImageDownloaderCache.maxImageSize-gap*2-1)/3 + 1;
                                    }
                                }
                                else if (uniq_count == 6) {
                                    if (i<1) {
                                        // The first of six images is a large square. (992/3)*2 =
                                        // 660 wide at first, with small tiles 328 high.
                                        tmp_w = ((ImageDownloaderCache.maxImageSize-gap)/3)*2;
                                        tmp_h = (ImageDownloaderCache.maxImageSize-(gap*2))/3;
                                        // The large tile is widened so that it, one gap and one
                                        // small tile fill the side. 660+(1000-660-8-328) = 664,
                                        // and 664+8+328 = 1000.
                                        tmp_w = tmp_w + (ImageDownloaderCache.maxImageSize - tmp_w-gap-tmp_h);
                                        tmp_h = tmp_w;
                                    }
                                    else {
                                        // The other five tiles are small squares of (1000-16)/3 =
                                        // 328.
                                        tmp_w = (ImageDownloaderCache.maxImageSize-gap*2)/3;
                                        if (i==5) {
                                            // Any pixels lost to integer division along the row
                                            // are added to the last tile. With 1000 and 8 the
                                            // offset is 0.
                                            int offset = ImageDownloaderCache.maxImageSize - (tmp_w*3+gap*2);
                                            if (offset > 0)
                                                tmp_w = tmp_w + offset;
                                        }
                                        tmp_h = tmp_w;
                                    }
                                }

                                // Each decoded image is scaled and center-cropped to its tile
                                // size, and the decoded source is recycled.
                                resizedImages[i] = ThumbnailUtils.extractThumbnail(tmp_bmp, tmp_w, tmp_h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            }

                            int newWidth = ImageDownloaderCache.maxImageSize;
                            int newHeight = ImageDownloaderCache.maxImageSize;
                            // The canvas always spans maxImageSize on both sides and starts fully
                            // transparent, so gaps and skipped tiles stay see-through.
                            CreateALookFragment.workingBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                            Canvas tmp_canvas = new Canvas(CreateALookFragment.workingBitmap);
                            tmp_canvas.drawColor(Color.TRANSPARENT);
                            Paint paint = new Paint();

                            // place the tiles; the layout depends on the number of images
                            int x = 0;
                            int y = 0;
                            int rightColumnX = 0;
                            // An image that failed to decode leaves a null slot, and the cursor is
                            // not moved for it.
                            for (int i = 0; i < resizedImages.length; i++) {
                                if (resizedImages[i] != null) {
                                    tmp_canvas.drawBitmap(resizedImages[i], x, y, paint);
                                } else
                                    continue;

                                // Four tiles fill columns top to bottom: even indexes step down,
                                // odd ones move to the next column. In the example they land at
                                // (0,0), (0,504), (504,0) and (504,504).
                                if (uniq_count == 4) {
                                    if (i % 2 == 0) {
                                        y += resizedImages[i].getHeight() + gap;
                                    } else {
                                        x += resizedImages[i].getWidth() + gap;
                                        y = 0;
                                    }
                                } else if (uniq_count == 5) {
                                    // Five tiles fill two left rows, then jump to x 504 after
                                    // index 1. The right tiles land at y 0, 336 and 672, ending at
                                    // 1000.
                                    if (i == 1) {
                                        x += resizedImages[i].getWidth() + gap;
                                        y = 0;
                                    } else {
                                        y += resizedImages[i].getHeight() + gap;
                                    }
                                } else if (uniq_count == 6) {
                                    // Six tiles: index 0 at (0,0) moves y to 672; index 1 at
                                    // (0,672) moves x to 336; index 2 at (336,672) moves x to 672.
                                    // Then the right column holds indexes 3 to 5 at y 0, 336 and
                                    // 672.
                                    if (i == 1) {
                                        x += resizedImages[i].getWidth() + gap;
                                    } else if (i == 2) {
                                        x += resizedImages[i].getWidth() + gap;
                                        // The right column starts no further left than just past
                                        // the large tile, so it cannot overlap it even when a
                                        // bottom tile is missing.
                                        rightColumnX = resizedImages[0] == null ? 0 : resizedImages[0].getWidth() + gap;
                                        if (rightColumnX > x)
                                            x = rightColumnX;
                                        y = 0;
                                    } else {
                                        y += resizedImages[i].getHeight() + gap;
                                    }
                                } else {
                                    // With one to three images the tiles run left to right in a
                                    // single row.
                                    x += resizedImages[i].getWidth() + gap;
                                    y = 0;
                                }
                            }

                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        }

                        // Runs for both the single decoded image and the collage. The delayed
                        // transition animates the swap from the selection view to the image view.
                        if (CreateALookFragment.workingBitmap != null) {
                            TransitionManager.beginDelayedTransition(CreateALookFragment.flCropImage);

                            if (CreateALookFragment.imgView != null) {
                                if (CreateALookFragment.vSelect != null)
                                    CreateALookFragment.vSelect.setVisibility(View.INVISIBLE);

                                CreateALookFragment.imgView.setImageBitmap(CreateALookFragment.workingBitmap);
                                CreateALookFragment.imgView.setVisibility(View.VISIBLE);
                            }

                            // The try-with-resources closes the output stream on both success and
                            // failure.
                            try (FileOutputStream fos = getActivity().openFileOutput(MyConstants.IMAGE_WORKING_FILE, Context.MODE_PRIVATE)) {
                                // The working image is written as JPEG at quality 100 to
                                // app-private storage under a fixed name. The crop screen and the
                                // INTENT_RESULT_CROP branch read the same file.
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                CreateALookFragment.workingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                fos.write(stream.toByteArray());

                                // The absolute path is recorded so other code can locate the same
                                // working file.
                                File workingFile = getActivity().getFileStreamPath(MyConstants.IMAGE_WORKING_FILE);
                                if (workingFile != null)
                                    CreateALookFragment.workingImagePath = workingFile.getAbsolutePath();
                            } catch (Exception ex) {
                                // a partial working file would be cropped and reloaded as the image
                                ex.printStackTrace();
                                getActivity().deleteFile(MyConstants.IMAGE_WORKING_FILE);
                            }

                            // A single master path goes to the single-image cropper. Otherwise the
                            // full list, not only the first six, goes to the multi-image cropper.
                            // Both return with INTENT_RESULT_CROP.
                            if (CreateALookFragment.masterImagePath != null && !CreateALookFragment.masterImagePath.isEmpty()) {
                                Intent intentCrop = new Intent(getActivity(), CropActivity.class);
                                intentCrop.putExtra(MyConstants.INTENT_KEY_CROP_IMGPATH, CreateALookFragment.masterImagePath);
                                startActivityForResult(intentCrop, MyConstants.INTENT_RESULT_CROP);
                            } else if (CreateALookFragment.masterImageList != null && CreateALookFragment.masterImageList.length > 0) {
                                Intent intentCrop = new Intent(getActivity(), CropMultiActivity.class);
                                intentCrop.putExtra(MyConstants.INTENT_KEY_CROP_IMGPATHLIST, CreateALookFragment.masterImageList);
                                startActivityForResult(intentCrop, MyConstants.INTENT_RESULT_CROP);
                            }
                        }
                    }
                }
                // result of the crop screen
                if (requestCode == MyConstants.INTENT_RESULT_CROP) {
                    try {
                        File workingFile = getActivity().getFileStreamPath(MyConstants.IMAGE_WORKING_FILE);
                        if (workingFile != null) {
                            CreateALookFragment.workingImagePath = workingFile.getAbsolutePath();

                            if (CreateALookFragment.workingImagePath != null && !CreateALookFragment.workingImagePath.isEmpty()) {
                                // The currently shown bitmap is kept so it can be recycled once a
                                // replacement has been decoded.
                                Bitmap shown = CreateALookFragment.workingBitmap;
                                CreateALookFragment.workingBitmap = BitmapFactory.decodeStream(getActivity().openFileInput(MyConstants.IMAGE_WORKING_FILE));

                                // The view is updated only when a usable bitmap was decoded;
                                // otherwise the previous image stays in place.
                                if (CreateALookFragment.workingBitmap != null && !CreateALookFragment.workingBitmap.isRecycled()) {
                                    TransitionManager.beginDelayedTransition(CreateALookFragment.flCropImage);

                                    if (CreateALookFragment.imgView != null) {
                                        if (CreateALookFragment.vSelect != null)
                                            CreateALookFragment.vSelect.setVisibility(View.INVISIBLE);

                                        CreateALookFragment.imgView.setImageBitmap(CreateALookFragment.workingBitmap);
                                        CreateALookFragment.imgView.setVisibility(View.VISIBLE);
                                    }
                                }

                                // The bitmap shown before the crop is recycled once the cropped one
                                // has replaced it on imgView.
                                if (CreateALookFragment.workingBitmap != null && shown != null)
                                    shown.recycle();
                            }
                        }
                    } catch (Exception e1) {}
                }
                // The three request-code checks above are independent ifs, so each code reaches
                // only its own branch before this break.
                break;
                default:
                    break;
		}

    	// The superclass sees every result, including the ones handled above, once this method has
    	// finished its own work.
    	super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Decodes with sample sizes 5, 3, 2 and then 1, each one finer than the last. The loop stops
     * at the first bitmap whose width reaches ImagePicker.minWidthQuality, or after the full-size
     * decode.
     */
    private static Bitmap getImageResized(Context context, Uri selectedImage) {
        Bitmap bm = null;
        int[] sampleSizes = new int[] { 5, 3, 2, 1 };
        int i = 0;
        do {
            bm = decodeBitmap(context, selectedImage, sampleSizes[i]);
            Log.d("TAG", "resizer: new bitmap width = " + bm.getWidth());
            i++;
        } while (bm.getWidth() < ImagePicker.minWidthQuality && i < sampleSizes.length);
        return bm;
    }

    /**
     * The image is opened through the content resolver in read mode, so both file and content URIs
     * can be decoded. inSampleSize shrinks the decoded bitmap by about that factor on each side.
     */
    private static Bitmap decodeBitmap(Context context, Uri theUri, int sampleSize) {
        Bitmap actuallyUsableBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(theUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        Log.d("TAG", options.inSampleSize + " sample method bitmap ... "
                + actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());
        return actuallyUsableBitmap;
    }

    /**
     * Returns the clockwise rotation in degrees that makes the image upright, with 0 meaning none.
     */
    public static int getRotation(Context context, Uri imageUri, boolean fromCamera) {
        int rotation;
        if (fromCamera) {
            rotation = getRotationFromCamera(context, imageUri);
        } else {
            rotation = getRotationFromGallery(context, imageUri);
        }
        Log.d("TAG", "Image rotation: " + rotation);
        return rotation;
    }

    /**
     * Reads the MediaStore orientation column for the URI. A failed query, a null cursor or an
     * empty result leaves 0, and the cursor is closed in every case.
     */
    public static int getRotationFromGallery(Context context, Uri imageUri) {
        int result = 0;
        String[] columns = { MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
                result = cursor.getInt(orientationColumnIndex);
            }
        } catch (Exception e) {
            // no rotation is reported
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * A rotation of 0 returns the same bitmap unchanged. Any other value returns a new filtered
     * bitmap and leaves bm as it is.
     */
    private static Bitmap rotate(Bitmap bm, int rotation) {
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }
        return bm;
    }

    /**
     * Expects a file URI, since ExifInterface is built from its path. Only the 90, 180 and 270
     * orientation tags produce a rotation; normal, flipped or missing tags and any exception give
     * 0.
     */
    public static int getRotationFromCamera(Context context, Uri imageFile) {
        int rotate = 0;
        try {
            // Observers of this URI are notified before the file's EXIF data is read.
            context.getContentResolver().notifyChange(imageFile, null);
            ExifInterface exif = new ExifInterface(imageFile.getPath()); // Use the path of the Uri
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

	/**
	 * Called only after a successful single-photo result, with the upright bitmap in the bitmap
	 * field and _taken set to true.
	 */
	protected abstract void onPhotoTaken();

}
