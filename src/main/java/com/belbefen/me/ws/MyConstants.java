/*
 * Holds app-wide constants and mutable static state shared across screens: preference file and key
 * names, request codes, intent extra keys, endpoint base URLs, and the currently loaded or
 * selected lists, profile, filters and screen flags. Non-final fields act as process-wide globals
 * that any class can read or overwrite, and their contents last only as long as the process.
 */
package com.belbefen.me.ws;

import com.belbefen.me.model.Categories;
import com.belbefen.me.model.City;
import com.belbefen.me.model.Country;
import com.belbefen.me.model.MyCloset;
import com.belbefen.me.model.State;
import com.belbefen.me.model.UserProfile;
import com.belbefen.me.model.VisionBoard;

import java.util.ArrayList;

public class MyConstants {


    /**
     * A compile-time constant, so code guarded by it is fixed at build time.
     */
    public static final boolean DEBUG = true;

    public static final int PERMISSIONS_REQUEST_CAMERA_EXTERNAL_STORAGE = 0x66;
    public static final int PERMISSIONS_REQUEST_READ_STORAGE = 0x67;


    public static String DEVICE_ID="";
    public static String IMEI="";
    public static String MODEL_NAME;


    //Base URL
    public static String BASE_URL = "https://api.example/admin/api/web_service/";

    public static final String MAIN_URL = "https://api.example/admin/";

    public static boolean isEditable;

    //SharedPrefrence Key constant
    public static final String MY_PREF_NAME = "PLUS_ME";

    /**
     * Key names for values kept in the MY_PREF_NAME preferences; AUTH matches the "Auth" entry
     * that AsynchHttpRequest1 reads as its token and masks in its logs.
     */
    public static final String USER_ID = "UserId";
    public static final String FIRST_NAME = "FirstName";
    public static final String LAST_NAME = "LastName";
    public static final String PROFILE_IMAGE = "ProfileImage";
    public static final String EMAIL = "Email";
    public static final String PASSWORD = "Password";
    public static final String AUTH = "Auth";
    public static final String NAME = "Name";

    /**
     * Request code compared against activity results.
     */
    public static final int INTENT_RESULT_VISIONBOARD = 0x64;
    public static ArrayList<Categories> categoriesList = new ArrayList<>();

    public static ArrayList<String> categoriesListString = new ArrayList<>();
    public static Categories category;
    public static String categoryId = "";
    public static String categoryName = "";

    /**
     * Holds whole images in memory as byte arrays until cleared.
     */
    public static ArrayList<byte[]> selectedImageBytes = new ArrayList<>();
    public static final int INTENT_RESULT_GALLERY = 0x65;
    public static final int INTENT_RESULT_CAMERA = 0x66;
    public static final int INTENT_RESULT_CROP = 0x67;
    /**
     * Intent extra and file names carry a package-style prefix, which keeps them distinct from
     * other extras.
     */
    public static final String INTENT_KEY_CROP_IMGPATH = "com.pluss.me.crop.imagepath";
    public static final String INTENT_KEY_CROP_IMGPATHLIST = "com.pluss.me.crop.imagepathlist";
    public static final String INTENT_KEY_GALLERY_SELECTMULTI = "com.pluss.me.gallery.selectmulti";
    public static final String IMAGE_WORKING_FILE = "com.pluss.me.workingimage";
    public static final String PUBLIC_PHOTO_FOLDER = "PlusMe";
    public static String selectedImage;

    /**
     * Each model list sits beside a String list and a single selected item; nothing here keeps
     * them in step.
     */
    public static ArrayList<Country> countryList = new ArrayList<>();

    public static Country country;

    public static ArrayList<String> countryListString = new ArrayList<>();

    public static ArrayList<City> cityList = new ArrayList<>();

    public static City city;

    public static ArrayList<String> cityListString = new ArrayList<>();

    public static ArrayList<State> stateList = new ArrayList<>();

    public static State state;

    public static ArrayList<String> stateListString = new ArrayList<>();

    public static ArrayList<MyCloset> myClosetList = new ArrayList<>();
    public static ArrayList<VisionBoard> myVisionBoardList = new ArrayList<>();

    public static UserProfile userProfile;
    public static String otherUserId;
    public static boolean isUserProfile = false;
    public static int profileCount=0;
    public static String imageType = "";


    /**
     * Filter ids start as empty strings, not null.
     */
    public static String countryFilterId="";
    public static String stateFilterId="";
    public static String cityFilterId ="";
    public static String zipCode ="";
    public static String selectdClosetBlogId;
    public static boolean isFromCreateLook = false;
    public static boolean isEditedNowInCreateLook = false;

    public static boolean isDesignerScreen = false;
    public static boolean isStylistScreen = false;
    public static boolean isStoresScreen = false;

    public static String editImageUrl="";

    /**
     * Non-final strings whose values equal their names.
     */
    public static String content="content";
    public static String image="image";
    public static String file="file";


    public static boolean isNotCroped=false;
    public static String baseImageId="";

}
