package com.belbefen.me.model;

/**
 * A store.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class Stores {

    public String StoreId = "";
    public String Name = "";
    public String StoreDescritption = "";
    public String StoreAddress = "";
    public String Image = "";
    public String StoreLatitude = "";
    public String StoreLongitude = "";
    /** Absent (null) when the store has no web link: StoresAdapter then shows its message. */
    public String StoreWebLink;

    public Stores() {
    }

    public String getStoreId() {
        return StoreId;
    }

    public String getName() {
        return Name;
    }

    public String getStoreDescritption() {
        return StoreDescritption;
    }

    public String getStoreAddress() {
        return StoreAddress;
    }

    public String getImage() {
        return Image;
    }

    public String getStoreLatitude() {
        return StoreLatitude;
    }

    public String getStoreLongitude() {
        return StoreLongitude;
    }

    public String getStoreWebLink() {
        return StoreWebLink;
    }
}
