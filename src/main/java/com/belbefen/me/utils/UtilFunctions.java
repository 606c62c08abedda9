/*
 * True only for a non-null string with something left after trim().
 */
package com.belbefen.me.utils;

public class UtilFunctions {

    public static boolean stringIsNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }
}
