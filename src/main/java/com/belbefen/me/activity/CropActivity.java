package com.belbefen.me.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belbefen.me.R;
import com.belbefen.me.ws.MyConstants;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops one image with a rectangle: the file of extra MyConstants.INTENT_KEY_CROP_IMGPATH, or, when
 * that can't be read (e.g. a URL), the working image the caller wrote to
 * MyConstants.IMAGE_WORKING_FILE. Crop writes the result as JPEG both to that working file and to a
 * new file whose path is returned as "image_path" (RESULT_OK); Cancel returns RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity {

    /** Longest side an image is decoded to. */
    private static final int MAX_SIDE = 2048;

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        cropImageView.setMultiTouchEnabled(true);

        findViewById(R.id.btnCropCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btnCropOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCrop();
            }
        });

        Bitmap bitmap = loadImage();
        if (bitmap == null) {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * The image to crop: the path extra, else the working file.
     */
    protected Bitmap loadImage() {
        Bitmap bitmap = decodeFile(getIntent().getStringExtra(MyConstants.INTENT_KEY_CROP_IMGPATH));
        return bitmap != null ? bitmap : decodeWorkingFile();
    }

    protected Bitmap decodeWorkingFile() {
        return decodeFile(getFileStreamPath(MyConstants.IMAGE_WORKING_FILE).getAbsolutePath());
    }

    /**
     * Decodes a local file, sampled down until its longest side is at most MAX_SIDE; null when the
     * path is empty, not a readable file or not an image.
     */
    protected Bitmap decodeFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void saveCrop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) {
            return;
        }
        try {
            OutputStream working = openFileOutput(MyConstants.IMAGE_WORKING_FILE, Context.MODE_PRIVATE);
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, working);
            working.close();

            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            Intent data = new Intent();
            data.putExtra("image_path", file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the cropped image", Toast.LENGTH_SHORT).show();
        }
    }
}
