package com.belbefen.me.model;

/**
 * A comment as shown in a post's detail.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class CommentDetail {

    /**
     * The author fields here are CommentedByName and UserProfileImage, not BlogComment's
     * PostedByName and ProfileImage. The JSON keys must match these names.
     */
    public String BlogCommentId = "";
    public String BlogId = "";
    public String Comment = "";
    public String Time = "";
    public String CommentedByName = "";
    public String UserProfileImage = "";

    public CommentDetail() {
    }

    public String getBlogCommentId() {
        return BlogCommentId;
    }

    public String getBlogId() {
        return BlogId;
    }

    public String getComment() {
        return Comment;
    }

    public String getTime() {
        return Time;
    }

    public String getCommentedByName() {
        return CommentedByName;
    }

    public String getUserProfileImage() {
        return UserProfileImage;
    }
}
