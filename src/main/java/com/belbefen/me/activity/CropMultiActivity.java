package com.belbefen.me.activity;

import android.graphics.Bitmap;

import com.belbefen.me.ws.MyConstants;

/**
 * Crops the collage of several images (extra MyConstants.INTENT_KEY_CROP_IMGPATHLIST): the caller
 * writes the merged collage to MyConstants.IMAGE_WORKING_FILE before starting it, so that file is
 * cropped; without it, the first readable image of the list. Returns like CropActivity.
 */
public class CropMultiActivity extends CropActivity {

    @Override
    protected Bitmap loadImage() {
        Bitmap bitmap = decodeWorkingFile();
        if (bitmap == null) {
            String[] paths = getIntent().getStringArrayExtra(MyConstants.INTENT_KEY_CROP_IMGPATHLIST);
            for (int i = 0; bitmap == null && paths != null && i < paths.length; i++) {
                bitmap = decodeFile(paths[i]);
            }
        }
        return bitmap;
    }
}
