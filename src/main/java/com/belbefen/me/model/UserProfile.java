package com.belbefen.me.model;

/**
 * A user's profile.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class UserProfile {

    public String Id = "";
    public String Email = "";
    public String FirstName = "";
    public String LastName = "";
    public String CompanyName = "";
    public String MobileNo = "";
    public String WorkingHours = "";
    public String FacebookLink = "";
    public String InstragramLink = "";
    public String ZipCode = "";
    public String IsPrivate = "";
    public String RegisterUserTypeByName = "";
    public String CountryID = "";
    public String StateID = "";
    public String CityID = "";
    public String UserProfileImage = "";
    public String CityName = "";

    public UserProfile() {
    }

    public String getId() {
        return Id;
    }

    public String getEmail() {
        return Email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public String getWorkingHours() {
        return WorkingHours;
    }

    public String getFacebookLink() {
        return FacebookLink;
    }

    public String getInstragramLink() {
        return InstragramLink;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public String getIsPrivate() {
        return IsPrivate;
    }

    public String getRegisterUserTypeByName() {
        return RegisterUserTypeByName;
    }

    public String getCountryID() {
        return CountryID;
    }

    public String getStateID() {
        return StateID;
    }

    public String getCityID() {
        return CityID;
    }

    public String getUserProfileImage() {
        return UserProfileImage;
    }

    public String getCityName() {
        return CityName;
    }
}
