package com.belbefen.me.model;

/**
 * A user registered as a designer.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class Designer {

    /**
     * Field names must match the JSON keys, case included. The name arrives as separate FirstName
     * and LastName fields, and this class never joins them.
     */
    public String Id = "";
    public String FirstName = "";
    public String LastName = "";
    public String CityName = "";
    public String RegisterUserTypeByName = "";
    public String UserProfileImage = "";

    public Designer() {
    }

    public String getId() {
        return Id;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getCityName() {
        return CityName;
    }

    public String getRegisterUserTypeByName() {
        return RegisterUserTypeByName;
    }

    public String getUserProfileImage() {
        return UserProfileImage;
    }
}
