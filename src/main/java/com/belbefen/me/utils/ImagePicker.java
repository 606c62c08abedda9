package com.belbefen.me.utils;

public class ImagePicker {

    /** Smallest width, in pixels, a decoded picked image should keep. */
    public static int minWidthQuality = 400;
}
