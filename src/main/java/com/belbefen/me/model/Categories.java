package com.belbefen.me.model;

/**
 * A post category.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class Categories {

    /**
     * Field names must match the JSON keys, case included. CategoryImageUrl has no setter, so only
     * the parser fills it.
     */
    public String CategoryID = "";
    public String CategoryName = "";
    public String CategoryImageUrl = "";

    public Categories() {
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String categoryID) {
        this.CategoryID = categoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.CategoryName = categoryName;
    }

    public String getCategoryImageUrl() {
        return CategoryImageUrl;
    }
}
