package com.belbefen.me.utils;

/** A point of a traced crop outline, in view pixels. */
public class Point {

    public float x;
    public float y;

    public Point() {
    }
}
