package com.belbefen.me.model;

import java.util.ArrayList;

/**
 * A user who has blogs, with those blogs.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class UserBlog {

    public String Id = "";
    public String CompanyName = "";
    public String PostedByName = "";
    public String UserProfileImage = "";

    /** Titles and descriptions of the blogs, joined by the caller for searching. */
    public String searchtittle = "";
    public String searchDesc = "";

    /** Blogs; filled by the caller from the "Blogs" array. */
    public ArrayList<BlogList> blogArray = new ArrayList<>();

    public UserBlog() {
    }

    public String getId() {
        return Id;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getPostedByName() {
        return PostedByName;
    }

    public String getUserProfileImage() {
        return UserProfileImage;
    }

    public String getSearchtittle() {
        return searchtittle;
    }

    public void setSearchtittle(String searchtittle) {
        this.searchtittle = searchtittle;
    }

    public String getSearchDesc() {
        return searchDesc;
    }

    public void setSearchDesc(String searchDesc) {
        this.searchDesc = searchDesc;
    }
}
