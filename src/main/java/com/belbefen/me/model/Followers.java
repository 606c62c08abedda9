package com.belbefen.me.model;

/**
 * A follower or a followed user.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class Followers {

    /**
     * Field names must match the JSON keys, case included. The name is split into FirstName and
     * LastName, and the class never joins them.
     */
    public String Id = "";
    public String FirstName = "";
    public String LastName = "";
    public String UserProfileImage = "";
    public String RegisterUserTypeByName = "";

    public Followers() {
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

    public String getUserProfileImage() {
        return UserProfileImage;
    }

    public String getRegisterUserTypeByName() {
        return RegisterUserTypeByName;
    }
}
