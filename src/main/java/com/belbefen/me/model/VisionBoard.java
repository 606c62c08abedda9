package com.belbefen.me.model;

import android.graphics.Bitmap;

/**
 * An image on the user's vision board.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class VisionBoard {

    public String AddVisionBoardID = "";
    public String PostImage = "";
    public String PostCategoryId = "";

    /** Decoded image, kept by the gallery while picking. */
    public Bitmap bitmap;

    public VisionBoard() {
    }

    public String getAddVisionBoardID() {
        return AddVisionBoardID;
    }

    public String getPostImage() {
        return PostImage;
    }

    public String getPostCategoryId() {
        return PostCategoryId;
    }
}
