package com.belbefen.me.model;

import java.util.ArrayList;

/**
 * A comment on a blog or post, or a reply to one ("reply" items).
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class BlogComment {

    /**
     * Field names must match the JSON keys exactly, case included. A renamed field stops being
     * filled. The defaults are empty strings.
     */
    public String BlogCommentId = "";
    public String BlogId = "";
    public String Comment = "";
    public String Time = "";
    public String PostedByName = "";
    public String ProfileImage = "";

    /** Replies; filled by the caller from the comment's "reply" array. */
    public ArrayList<BlogComment> rplyList = new ArrayList<>();

    /**
     * ViewAllCommentFragment passes a fresh instance to the parser, so this no-argument
     * constructor must stay.
     */
    public BlogComment() {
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

    public String getPostedByName() {
        return PostedByName;
    }

    public String getProfileImage() {
        return ProfileImage;
    }
}
