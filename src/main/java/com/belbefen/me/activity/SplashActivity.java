/*
 * Shows the launch screen with the app version, restores the saved login into the shared App.user
 * object, and after a 2000 ms delay opens the home screen for a logged-in user or the login screen
 * otherwise. For a logged-in user it also starts a category request, and onTaskCompleted uses the
 * JSON reply to refill the shared category lists in MyConstants. A profile reply is parsed into
 * MyConstants.userProfile and then leads to the share-intent check and the pre-login screen.
 * Preference setup comes first, then the user restore, then the request and timer, because each
 * step reads what the previous one wrote.
 */
package com.belbefen.me.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.belbefen.me.R;
import com.belbefen.me.model.Categories;
import com.belbefen.me.model.UserProfile;
import com.belbefen.me.others.App;
import com.belbefen.me.utils.FileUtils;
import com.belbefen.me.utils.MySharedPref;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements AsyncTaskListner {
    /**
     * Delay in milliseconds before the next screen opens; the timer does not wait for the category
     * request to finish.
     */
    private static int SPLASH_TIME_OUT = 2000;
    public JsonParserUniversal jParser;
private TextView tvVersion;
    public String currentVersion = "";
    public int versionCode;
    /**
     * Kept in a field so onDestroy can drop the pending navigation runnable.
     */
    private Handler handler;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        jParser = new JsonParserUniversal();
        tvVersion = findViewById(R.id.tvVersion);
        // If the package lookup fails, currentVersion stays empty, versionCode stays 0 and the
        // label keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
            versionCode = pInfo.versionCode;
            tvVersion.setText("App Version " + currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Shared Preference
        MySharedPref.MySharedPref(getApplicationContext());
        // MyConstants.MODEL_NAME is a static field shared across the app and is filled once per
        // launch from the device build info.
        MyConstants.MODEL_NAME = getDeviceName();
        // Must run before initializeData, because the category request sends the auth token
        // restored here into App.user.
        setUserDataFromSharedPreference();
        initializeData();
    }

    private void initializeData() {

        // Only a logged-in user has a token to send, so the request is skipped otherwise.
        if (MySharedPref.getIsLogin()) {
            getCatagory();
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MySharedPref.getIsLogin()) {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                // Finishing removes the splash from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void HandelShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }
    }

    public void handleSendText(Intent intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Without a stream Uri nothing is recorded; otherwise App.intent flags a share and
        // App.SHARE_URI gets the file path that FileUtils resolves from the Uri, both as static
        // state that other screens can read.
        if (imageUri != null) {
            App.intent = "share";
            App.SHARE_URI = FileUtils.getPath(this, imageUri);
        }
    }

    public void handleSendMultipleImages(Intent intent) {
        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private void setUserDataFromSharedPreference() {
        // Each stored field is copied into App.user, and a missing key yields an empty string
        // rather than null; when not logged in nothing is copied and App.user keeps what it held.
        if (MySharedPref.getIsLogin()) {
            App.user.setEmail(MySharedPref.getString(this, "Email", ""));
            App.user.setAuth(MySharedPref.getString(this, "Auth", ""));
            App.user.setId(MySharedPref.getString(this, "UserId", ""));
            App.user.setPassword(MySharedPref.getString(this, "Password", ""));
            App.user.setFirstName(MySharedPref.getString(this, "FirstName", ""));
            App.user.setLastName(MySharedPref.getString(this, "LastName", ""));
            App.user.setName(MySharedPref.getString(this, "Name", ""));
        }
    }


    private void getCatagory() {
        // Parameters reach CallRequest as a string map holding the endpoint URL built from
        // BASE_URL and the restored auth token; the activity is passed in, and it implements
        // AsyncTaskListner.
        Map<String, String> mapData = new HashMap<>();
        mapData.put("url", MyConstants.BASE_URL + "GetCategoriesList");
        mapData.put("header", "");
        mapData.put("Auth", App.user.getAuth());
        mapData.put("show", "");

        new CallRequest(SplashActivity.this).getCatagory(mapData);
    }

    private void getUserProfile() {
        Map<String, String> mapData = new HashMap<>();
        mapData.put("url", MyConstants.BASE_URL + "get_profile");
        mapData.put("header", "");
        mapData.put("Auth", App.user.getAuth());
        mapData.put("show", "");

        new CallRequest(SplashActivity.this).getUserProfile(mapData);
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model name that already begins with the maker name is used alone: maker "abc" with
        // model "abc 7" gives "Abc 7", while model "Q9" gives "Abc Q9".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character: "abc" gives "Abc" and "ABC" stays as is; null or empty
     * input gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void getCompleted() {
        HandelShareIntent();
        // Reached only from the profile reply; the launching intent is checked for shared content
        // first, so App.SHARE_URI is set before the next screen starts.
        Intent intent = new Intent(SplashActivity.this, PreLoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // leaving the splash early must not open the next screen after all
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS req) {
        try {
            // Null or empty results are ignored; any other exception thrown while handling a reply
            // is logged by the outer catch rather than crashing the screen.
            if (result != null && !result.isEmpty()) {
                Log.i("TAG", "TAG Result : " + result);
                switch (req) {
                    case getCategory:
                        // Cleared before parsing so a repeated reply replaces the shared lists
                        // instead of appending to them; on a failure reply they stay empty.
                        MyConstants.categoriesList.clear();
                        MyConstants.categoriesListString.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Boolean success = jsonObject.getBoolean("success");
                            // unread_count is read before success is checked and must be a numeric
                            // string; a missing key jumps to the JSONException catch and a
                            // non-numeric one to the outer catch, and in both cases the
                            // just-cleared lists stay empty.
                            App.mnotificationItemCount = Integer.parseInt(jsonObject.getString("unread_count"));
                            if (success) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                // Both lists grow together, so index i of categoriesListString
                                // names the category at index i of categoriesList;
                                // MyConstants.category is left holding the last one parsed.
                                for (int i = 0; array.length() > i; i++) {
                                    MyConstants.category = (Categories) jParser.parseJson(array.getJSONObject(i), new Categories());
                                    MyConstants.categoriesList.add(MyConstants.category);
                                    MyConstants.categoriesListString.add(MyConstants.category.getCategoryName());
                                }
                            } else {
                                jsonObject.getString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case getUserProfile:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONObject object = jsonObject.getJSONObject("user_data");
                                MyConstants.userProfile = (UserProfile) jParser.parseJson(object, new UserProfile());
                            } else {
                                jsonObject.getString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sits outside the inner try, so the pre-login screen opens even when the
                        // reply reports failure or fails to parse.
                        getCompleted();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress callbacks required by the listener interface; this screen does nothing with them.
     */
    @Override
    public void onProgressUpdate(String url, int progress) {

    }

    @Override
    public void onProgressComplete(String url, String file, Constant.REQUESTS requests) {

    }
}
