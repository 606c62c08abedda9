package com.belbefen.me.model;

/**
 * A post in a user's profile.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class Post {

    public String BlogId = "";
    public String PostTitle = "";
    public String PostImage = "";
    public String PostTime = "";
    public String PostedByName = "";
    public String PostedByID = "";
    public String ProfileImage = "";
    public String RegisterUserTypeByName = "";

    public Post() {
    }

    public String getBlogId() {
        return BlogId;
    }

    public String getPostTitle() {
        return PostTitle;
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

    public String getRegisterUserTypeByName() {
        return RegisterUserTypeByName;
    }
}
