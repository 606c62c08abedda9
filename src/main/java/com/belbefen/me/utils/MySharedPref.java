package com.belbefen.me.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbefen.me.ws.MyConstants;

/**
 * The app's SharedPreferences. MySharedPref(Context) must run once (App.onCreate does it) before
 * getIsLogin/setIsLogin; the methods taking a Context work at any time.
 */
public class MySharedPref {

    private static final String KEY_IS_LOGIN = "isLogin";

    private static SharedPreferences sharedPreferences;

    public static void MySharedPref(Context context) {
        sharedPreferences = prefs(context);
    }

    public static boolean getIsLogin() {
        return sharedPreferences != null && sharedPreferences.getBoolean(KEY_IS_LOGIN, false);
    }

    public static void setIsLogin(boolean isLogin) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(KEY_IS_LOGIN, isLogin).apply();
        }
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void sharedPrefClear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(MyConstants.MY_PREF_NAME, Context.MODE_PRIVATE);
    }
}
