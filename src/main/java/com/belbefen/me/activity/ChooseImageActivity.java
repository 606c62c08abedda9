package com.belbefen.me.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belbefen.me.R;
import com.belbefen.me.custom_views.CropView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Shows one image (a local file or an http URL, extra "image") in a CropView, where the user
 * traces the part to keep. CropView wires the OK, Reset and Cancel buttons and finishes this
 * activity; the creating fragment picks up App.bitmap and CropView.points in onResume.
 */
public class ChooseImageActivity extends AppCompatActivity {

    public static View btnOk, btnReset, btnCancle;
    public static LinearLayout llImage;

    private String image;
    private boolean isWebp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image);
        btnOk = findViewById(R.id.btnOk);
        btnReset = findViewById(R.id.btnReset);
        btnCancle = findViewById(R.id.btnCancle);
        llImage = findViewById(R.id.llImage);
        TextView tvTitle = findViewById(R.id.tvChooseTitle);

        Bundle extras = getIntent().getExtras();
        image = extras != null ? extras.getString("image") : null;
        boolean isEdit = extras != null && "yes".equalsIgnoreCase(extras.getString("isEdit"));
        tvTitle.setText(isEdit ? "Edit: trace around the part to keep" : "Trace around the part to keep");

        // Until the CropView is shown and wires the buttons, Cancel just closes the screen.
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (TextUtils.isEmpty(image)) {
            Toast.makeText(this, "No image to show", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        isWebp = image.toLowerCase(Locale.US).contains(".webp");

        // The image is fitted to llImage, whose size is known once it is laid out.
        llImage.post(new Runnable() {
            @Override
            public void run() {
                loadImage();
            }
        });
    }

    private void loadImage() {
        int maxWidth = llImage.getWidth();
        int maxHeight = llImage.getHeight();
        if (maxWidth <= 0 || maxHeight <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            maxWidth = metrics.widthPixels;
            maxHeight = metrics.heightPixels * 2 / 3;
        }
        final int width = maxWidth;
        final int height = maxHeight;
        if (image.startsWith("http://") || image.startsWith("https://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = downloadBitmap(image, width, height);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showImage(bitmap);
                        }
                    });
                }
            }).start();
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds, width, height);
            showImage(fit(BitmapFactory.decodeFile(image, options), width, height));
        }
    }

    private static Bitmap downloadBitmap(String url, int width, int height) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds, width, height);
            return fit(BitmapFactory.decodeByteArray(data, 0, data.length, options), width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The largest power of two that keeps the decoded image at least as big as the area.
     */
    private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Scales the bitmap down to fit the area, so CropView's points are in its own pixels.
     */
    private static Bitmap fit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private void showImage(Bitmap bitmap) {
        if (isFinishing()) {
            return;
        }
        if (bitmap == null) {
            Toast.makeText(this, "Could not load the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        llImage.removeAllViews();
        llImage.addView(new CropView(this, bitmap, isWebp));
    }
}
