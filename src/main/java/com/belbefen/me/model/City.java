package com.belbefen.me.model;

/**
 * A city of the profile address.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class City {

    /**
     * Id and Name must match the JSON keys, case included.
     */
    public String Id = "";
    public String Name = "";

    public City() {
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
