package com.belbefen.me.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Utilities {

    /** Decodes a URL-encoded UTF-8 string; returns the input when it is not valid encoding. */
    public static String convertUTF8ToString(String value) {
        if (value == null) {
            return null;
        }
        try {
            // A "+" decodes to a space; an incomplete escape such as "50%" throws, and then the
            // input comes back as it was.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
