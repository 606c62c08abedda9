package com.belbefen.me.others;

import android.app.Application;
import android.graphics.Bitmap;

import com.belbefen.me.model.User;
import com.belbefen.me.utils.MySharedPref;

import java.util.ArrayList;

/**
 * The application, and the state screens share through static fields.
 */
public class App extends Application {

    /** The logged-in user; its Auth goes into every request. */
    public static User user = new User();

    /** Unread notifications, shown on the toolbar badge. */
    public static int mnotificationItemCount;

    public static boolean isHomeFragment;

    public static boolean isFromEditProfile;
    public static boolean isFromCreateALook;
    public static boolean isFromNewPost;
    public static boolean isAppFromVisionBoard;

    public static boolean inMuCloset;
    public static boolean inMuClosetEdit;

    public static boolean edit;
    public static boolean firstTimeEdit;
    public static boolean crop;

    public static Bitmap bitmap;
    public static Bitmap bitmapCemera;
    public static ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();

    /** "share" when the app was started with a shared image, whose path is SHARE_URI. */
    public static String intent = "";
    public static String SHARE_URI = "";
    public static String noti_type = "";
    public static String noti_redirect_id = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // So MySharedPref.getIsLogin() works whichever screen starts first.
        MySharedPref.MySharedPref(this);
    }
}
