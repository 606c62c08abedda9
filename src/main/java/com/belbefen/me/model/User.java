package com.belbefen.me.model;

/**
 * The logged-in user (App.user).
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class User {

    public String Id = "";
    public String Email = "";
    public String Auth = "";
    public String Password = "";
    public String FirstName = "";
    public String LastName = "";
    public String Name = "";

    public User() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public String getAuth() {
        return Auth;
    }

    public void setAuth(String auth) {
        this.Auth = auth;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }
}
