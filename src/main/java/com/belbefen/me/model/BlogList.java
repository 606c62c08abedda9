/*
 * Holds one blog entry or post as plain strings with matching getters and no setters, so values
 * change only through the public fields. Every field starts as an empty string and commentList
 * starts empty, so an instance built by the no-argument constructor and left unfilled returns ""
 * from each getter.
 */
package com.belbefen.me.model;

import java.util.ArrayList;

/**
 * A blog entry (or, in detail screens, a post).
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class BlogList {

    public String BlogId = "";
    public String BlogTitle = "";
    public String Description = "";
    public String PostTime = "";
    public String BlogByID = "";
    public String CompanyName = "";
    /**
     * Kept as text; a caller needing a count must parse it.
     */
    public String TotalLike = "";
    public String PostImage = "";
    public String PostTitle = "";
    public String PostedByName = "";
    public String PostedByID = "";
    public String ProfileImage = "";
    /**
     * Kept as text; its meaning as a flag is decided by the code that reads it.
     */
    public String IsLike = "";

    /** Comments; filled by the caller from the "comments" array. */
    public ArrayList<BlogComment> commentList = new ArrayList<>();

    /**
     * The no-argument constructor lets callers create an empty instance before filling its fields.
     */
    public BlogList() {
    }

    public String getBlogId() {
        return BlogId;
    }

    public String getBlogTitle() {
        return BlogTitle;
    }

    public String getDescription() {
        return Description;
    }

    public String getPostTime() {
        return PostTime;
    }

    public String getBlogByID() {
        return BlogByID;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getTotalLike() {
        return TotalLike;
    }

    public String getPostImage() {
        return PostImage;
    }

    public String getPostTitle() {
        return PostTitle;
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

    public String getIsLike() {
        return IsLike;
    }
}
