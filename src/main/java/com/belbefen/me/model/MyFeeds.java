/*
 * Holds one feed post as strings, each starting as an empty string, with a getter for every field.
 * IsLike and TotalLike are the only fields with setters; every other field is changed only through
 * its public field.
 */
package com.belbefen.me.model;

/**
 * A feed post (a post with an image).
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class MyFeeds {

    public String BlogId = "";
    public String PostTitle = "";
    public String Description = "";
    public String PostImage = "";
    public String PostTime = "";
    public String PostedByName = "";
    public String PostedByID = "";
    public String ProfileImage = "";
    public String CategoryID = "";
    public String CategoryName = "";
    /**
     * Text rather than a boolean; setIsLike replaces it as a whole string.
     */
    public String IsLike = "";
    /**
     * Text rather than a number; any arithmetic on it needs parsing first.
     */
    public String TotalLike = "";

    public MyFeeds() {
    }

    public String getBlogId() {
        return BlogId;
    }

    public String getPostTitle() {
        return PostTitle;
    }

    public String getDescription() {
        return Description;
    }

    public String getPostImage() {
        return PostImage;
    }

    public String getPostTime() {
        return PostTime;
    }

    public String getPostedByName() {
        return PostedByName;
    }

    public String getPostedByID() {
        return PostedByID;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getIsLike() {
        return IsLike;
    }

    /**
     * Stores the value as given, with no check of its form.
     */
    public void setIsLike(String isLike) {
        this.IsLike = isLike;
    }

    public String getTotalLike() {
        return TotalLike;
    }

    /**
     * Stores the value as given; a non-numeric string is accepted unchanged.
     */
    public void setTotalLike(String totalLike) {
        this.TotalLike = totalLike;
    }
}
