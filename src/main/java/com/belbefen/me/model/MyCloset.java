package com.belbefen.me.model;

/**
 * An image in the user's closet.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class MyCloset {

    /**
     * A closet item holds both ClosetImage and PostImage. Field names must match the JSON keys,
     * case included.
     */
    public String ClosetID = "";
    public String ClosetImage = "";
    public String PostImage = "";
    public String CategoryID = "";

    public MyCloset() {
    }

    public String getClosetID() {
        return ClosetID;
    }

    public String getClosetImage() {
        return ClosetImage;
    }

    public String getPostImage() {
        return PostImage;
    }

    public String getCategoryID() {
        return CategoryID;
    }
}
