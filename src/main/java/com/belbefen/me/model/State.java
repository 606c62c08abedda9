package com.belbefen.me.model;

/**
 * A state of the profile address.
 * JsonParserUniversal fills the public fields from the JSON keys of the same name.
 */
public class State {

    public String Id = "";
    public String Name = "";

    public State() {
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
