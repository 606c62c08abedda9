package com.belbefen.me.others;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One shared Picasso instance. The name is historical: it uses the platform's normal certificate
 * checks.
 */
public class PicassoTrustAll {

    private static Picasso instance;

    public static synchronized Picasso getInstance(Context context) {
        if (instance == null) {
            instance = new Picasso.Builder(context).build();
        }
        return instance;
    }
}
