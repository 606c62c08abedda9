/*
 * Lets the signed-in user edit their profile. The form is filled from the shared
 * MyConstants.userProfile, a new picture can be picked and cropped, and the host activity's save
 * button sends the form to the edit_profile endpoint. Country, state and city spinners form a
 * chain: the country reply fills its list and asks for states, the state reply asks for cities,
 * and the selection listeners repeat the next request when a selection changes. Every network
 * reply returns through onTaskCompleted, switched on the request kind, and fills static
 * MyConstants lists shared with other screens. A successful save stores the returned profile,
 * copies the name and image into shared preferences, and leaves the screen.
 */
package com.belbefen.me.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.custom_views.CustomBoldTextView;
import com.belbefen.me.custom_views.CustomEditText;
import com.belbefen.me.custom_views.CustomTextView;
import com.belbefen.me.model.City;
import com.belbefen.me.model.Country;
import com.belbefen.me.model.State;
import com.belbefen.me.model.UserProfile;
import com.belbefen.me.others.App;

import com.belbefen.me.utils.MySharedPref;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment implements AsyncTaskListner {
    private static final String TAG = "EditProfileFragment";

    private View view;

    public CropImage.ActivityResult result;
    /**
     * Holds the picked image's Uri while storage permission is pending, and afterwards the Uri of
     * the cropped result.
     */
    public Uri selectedUri;
    public ImageView ivCamera, ivProfile;
    public Switch privacy;
    /**
     * Filesystem path of the last cropped picture, taken from the crop result's Uri path in
     * onActivityResult.
     */
    public String filePath = "";


    private CustomBoldTextView txtName;
    private CustomTextView tvProfession;
    private CustomEditText etFName, etLName, etEmail, etContactNo, etWorkHours, etFacebook, etInstagram, etCompName, etZipCode;

    private JsonParserUniversal jParser;

    private Spinner spCountry, spState, spCity;
    /**
     * Positions to select in each spinner after its adapter is rebuilt; they are set by matching
     * the profile's IDs against server replies, or by the user's own selection.
     */
    private int countryPos, statePos, cityPos = 0;
    /**
     * IDs sent with the save request; they stay "" until a list reply matches the profile or a
     * spinner selection sets them.
     */
    private String countryId = "", stateId = "", cityId = "";

    /**
     * Row holding the city spinner, hidden whenever the chosen state has no cities.
     */
    LinearLayout lin_spcity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        setHasOptionsMenu(true);
        // The order matters: the widgets must be found before setUserData writes into them, and
        // initializeData prepares the host activity's shared save button that onClickListener then
        // wires.
        initializeData();
        findViewById();
        setSpinner();
        onClickListener();

        // Without a loaded profile the form stays empty and no spinner listeners are attached.
        if (MyConstants.userProfile != null) {
            setUserData(MyConstants.userProfile);
        }

        // Countries are cached in MyConstants and fetched only when that list is empty; with a
        // cached list, setUserData builds the country adapter straight away.
        if (MyConstants.countryList.size() == 0) {
            getCountry();
        }

        return view;
    }

    /**
     * The "url" entry carries the endpoint for CallRequest; the reply is handled by the getCountry
     * case of onTaskCompleted.
     */
    private void getCountry() {
        //Calling Get Country
        Map<String, String> params = new HashMap<>();
        params.put("url", MyConstants.BASE_URL + "GetCountry");
        new CallRequest(this).getCountryFragment(params);
    }

    /**
     * Sends whatever countryId holds at call time, so countryId must be set before this runs.
     */
    private void getState() {
        //Calling Get State
        Map<String, String> params = new HashMap<>();
        params.put("url", MyConstants.BASE_URL + "GetStates");
        params.put("CountryID", countryId);
        new CallRequest(this).getStateFragment(params);
    }

    /**
     * Sends the current stateId; the reply is handled by the getCity case of onTaskCompleted.
     */
    private void getCity() {
        //Calling Get City
        Map<String, String> params = new HashMap<>();
        params.put("url", MyConstants.BASE_URL + "GetCity");
        params.put("StateID", stateId);
        new CallRequest(this).getCityFragment(params);
    }


    private void initializeData() {
        // txtSave and toolbar are static views of HomeActivity shared by every screen.
        // App.isFromEditProfile is set here and nothing in this class resets it.
        HomeActivity.txtSave.setVisibility(View.VISIBLE);
        jParser = new JsonParserUniversal();
        HomeActivity.toolbar.setText("Profile");
        App.isFromEditProfile = true;
    }

    private void onClickListener() {
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser is started through the host activity with
                // PICK_IMAGE_CHOOSER_REQUEST_CODE, the code that onActivityResult checks for.
                CropImage.startPickImageActivity(getActivity());
            }
        });

        // Because txtSave is static and shared, this listener replaces any listener another screen
        // set on it.
        HomeActivity.txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editProfile();
            }
        });
    }

    /**
     * Fields are checked in this order: first name, last name, contact number, zip code. Only the
     * first empty one gets focus and an error, and no request is sent. Company, working hours and
     * social links may be empty.
     */
    private void editProfile() {
        String strFName = etFName.getText().toString().trim();
        String strLName = etLName.getText().toString().trim();
        String strEmail = etEmail.getText().toString().trim();
        String strContactNo = etContactNo.getText().toString().trim();
        String strCompName = etCompName.getText().toString().trim();
        String strWrkHours = etWorkHours.getText().toString().trim();
        String strFacebook = etFacebook.getText().toString().trim();
        String strInstragram = etInstagram.getText().toString().trim();
        String strZipCode = etZipCode.getText().toString().trim();

        if (TextUtils.isEmpty(strFName)) {
            etFName.requestFocus();
            etFName.setError("First name is required");
        } else if (TextUtils.isEmpty(strLName)) {
            etLName.requestFocus();
            etLName.setError("Last name is required");
        } else if (TextUtils.isEmpty(strContactNo)) {
            etContactNo.requestFocus();
            etContactNo.setError("Contact number is required");
        }

        else if (TextUtils.isEmpty(strZipCode)){
            etZipCode.requestFocus();
            etZipCode.setError("Zip Code is requried");
        }

        else {
            Map<String, String> params = new HashMap<>();
            params.put("url", MyConstants.BASE_URL + "edit_profile");
            params.put("header", "");
            params.put("Auth", App.user.getAuth());
            // This stays "" unless an image was cropped during this visit.
            params.put("ProfileImage", filePath);
            params.put("FirstName", strFName);
            params.put("LastName", strLName);
            // The field holds the number without its prefix. setUserData strips a leading "+1" and
            // this line adds it back, so a stored "+15551234567" is shown as "5551234567" and
            // saved again as "+15551234567".
            params.put("MobileNo", "+1" + strContactNo);
            params.put("CompanyName", strCompName);
            params.put("WorkingHours", strWrkHours);
            params.put("FacebookLink", strFacebook);
            params.put("InstragramLink", strInstragram);
            // These are "" if the lists never loaded and the user never made a selection.
            params.put("CountryID", countryId);
            params.put("StateID", stateId);
            params.put("CityID", cityId);
            params.put("ZipCode", strZipCode);
            // The reply is handled by the editUserProfile case of onTaskCompleted.
            new CallRequest(this).editUserProfile(params);
        }
    }

    private void findViewById() {
        ivCamera = view.findViewById(R.id.ivCamera);
        ivProfile = view.findViewById(R.id.ivProfile);

        txtName = view.findViewById(R.id.txtName);
        tvProfession = view.findViewById(R.id.tvProfession);

        etFName = view.findViewById(R.id.etFName);
        etLName = view.findViewById(R.id.etLName);
        etCompName = view.findViewById(R.id.etCompName);
        etEmail = view.findViewById(R.id.etEmail);
        etContactNo = view.findViewById(R.id.etContactNo);
        etWorkHours = view.findViewById(R.id.etWorkHours);
        etFacebook = view.findViewById(R.id.etFacebook);
        etInstagram = view.findViewById(R.id.etInstagram);
        spCity = view.findViewById(R.id.spCity);
        spCountry = view.findViewById(R.id.spCountry);
        spState = view.findViewById(R.id.spState);
        etZipCode = view.findViewById(R.id.etZipCode);

        lin_spcity = view.findViewById(R.id.lin_spcity);
        privacy = view.findViewById(R.id.privacy);
        // The switch is hidden, but setUserData still sets its checked state from the profile.
        privacy.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stage one: the picker returned an image, which is cropped next, possibly after a
        // permission request.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);

            // When read permission is still needed, the Uri is kept and a permission request with
            // code 0 is made; onRequestPermissionsResult starts the crop once it is granted.
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {
                // storage permission is needed before the picked image can be read
                selectedUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                startCropImageActivity(imageUri);
            }

        }


        // Stage two: the crop result. On cancel nothing changes, and filePath keeps any earlier
        // value.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                ivProfile.setImageURI(cropResult.getUri());
                selectedUri = cropResult.getUri();
                // getPath is used as a plain file path: BitmapFactory decodes it directly, and
                // editProfile sends it as ProfileImage.
                filePath = selectedUri.getPath().toString();
                System.out.println("filepath===" + filePath);
                Bitmap decodeFile = BitmapFactory.decodeFile(filePath);
                ivProfile.setImageBitmap(decodeFile);
            }
        }
    }

    /**
     * If permission is denied or the result is empty, the picked Uri is left unused and the user
     * must pick again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // the picked image waits in selectedUri for the read permission asked for above
        if (requestCode == 0 && selectedUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(selectedUri);
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Free aspect ratio with guidelines and multi-touch; the result comes back through the
        // activity under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(false).setMultiTouchEnabled(true).start(getActivity());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the first five items of the menu the activity inflated; the menu must have at
        // least five items, or getItem throws.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * getMobileNo, getIsPrivate and the ID getters are dereferenced directly, so each must return
     * a non-null value. Otherwise the rest of the setup, listeners included, is skipped by the
     * exception.
     */
    private void setUserData(UserProfile userProfile) {
        etEmail.setText(userProfile.getEmail());
        etCompName.setText(userProfile.getCompanyName());
        etContactNo.setText(userProfile.getMobileNo().replaceFirst("^\\+1", ""));
        etFName.setText(userProfile.getFirstName());
        etLName.setText(userProfile.getLastName());
        etWorkHours.setText(userProfile.getWorkingHours());
        etFacebook.setText(userProfile.getFacebookLink());
        etInstagram.setText(userProfile.getInstragramLink());
        etZipCode.setText(userProfile.getZipCode());

        // Only the exact string "1" counts as private.
        if (userProfile.getIsPrivate().equals("1")) {
            privacy.setChecked(true);
        } else {
            privacy.setChecked(false);
        }

        setSpinner();

        txtName.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
        tvProfession.setText(userProfile.getRegisterUserTypeByName());

        // Uses the cached country names, which may still be empty; the getCountry reply later
        // rebuilds this adapter. The spinner is disabled, so the user cannot change the country.
        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.countryListString);
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCountry.setAdapter(adapterType);
        spCountry.setClickable(false);
        spCountry.setFocusable(false);
        spCountry.setEnabled(false);

        // Selects the profile's country when it is already cached; otherwise countryId stays ""
        // until the country reply matches it.
        for (int i = 0; i < MyConstants.countryList.size(); i++) {
            if (userProfile.getCountryID().equalsIgnoreCase(MyConstants.countryList.get(i).getId())) {
                countryId = userProfile.getCountryID();
                spCountry.setSelection(i);
                break;
            }

        }

        // Choosing a state clears the city choice and asks for that state's cities. Any exception,
        // such as an index past the end of stateList, is swallowed.
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    statePos = i;
                    cityPos = 0;
                    stateId = MyConstants.stateList.get(i).getId();
                    cityId = "";
                    getCity();
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Keeps the city ID for the save request; an index outside cityList is caught and only
        // printed.
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    cityPos = i;
                    cityId = MyConstants.cityList.get(i).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The spinner is disabled, so this runs only for selections made in code, for example when
        // an adapter is set or setSelection is called. Each such selection asks for the country's
        // states.
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    countryId = MyConstants.countryList.get(i).getId();
                    getState();
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (!TextUtils.isEmpty(userProfile.getUserProfileImage())) {
            try {
                // Loads the remote image with the avatar drawable as placeholder and as fallback
                // on error; both callbacks are empty.
                Picasso.with(getActivity()).load(userProfile.getUserProfileImage()).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(ivProfile, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            if (response != null && !response.isEmpty()) {
                Log.i("TAG", "TAG Result : " + response);
                switch (request) {

                    case editUserProfile:
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(response);
                            // The edit endpoint reports its outcome under "success", while the
                            // list endpoints use "status".
                            if (jObj.getBoolean("success")) {
                                Utils.showToast(jObj.getString("message"), getActivity());
                                JSONObject jObjectData = jObj.getJSONObject("data");
                                // Replaces the shared profile with the server's copy, which other
                                // screens then read.
                                MyConstants.userProfile = (UserProfile) jParser.parseJson(jObjectData, new UserProfile());
                                updateData();

                                if (MyConstants.countryList.size() == 0) {
                                    getCountry();
                                }
                            } else {
                                Utils.showToast(jObj.getString("message"), getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case getCountry:
                        // Both lists are cleared first, so a reply with status false leaves them
                        // empty, and an empty adapter is still set.
                        MyConstants.countryList.clear();
                        MyConstants.countryListString.clear();
                        JSONObject jObjt;
                        try {
                            jObjt = new JSONObject(response);
                            if (jObjt.getBoolean("status")) {
                                JSONObject jObjtData = null;
                                JSONArray array = jObjt.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    jObjtData = array.getJSONObject(i);
                                    MyConstants.country = (Country) jParser.parseJson(jObjtData, new Country());
                                    MyConstants.countryList.add(MyConstants.country);

                                    MyConstants.countryListString.add(MyConstants.country.getName());
                                    // On a match with the profile's country, its position and ID
                                    // are kept and the loop stops.
                                    if (MyConstants.country != null && MyConstants.userProfile != null && MyConstants.userProfile.getCountryID().equalsIgnoreCase(MyConstants.country.getId())) {
                                        countryPos = i;
                                        countryId = MyConstants.userProfile.getCountryID();
                                        break;
                                    }
                                }
                            } else {
                                String message = jObjt.getString("message");
                            }
                            ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.countryListString);
                            adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spCountry.setAdapter(adapterType);
                            System.out.println("country list==" + MyConstants.countryList.size());
                            spCountry.setSelection(countryPos);

                            // Continues the chain country → state → city; the state request uses
                            // the countryId set above or earlier.
                            getState();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Utils.hideProgressDialog();
                        break;

                    case getState:
                        MyConstants.stateList.clear();
                        MyConstants.stateListString.clear();
                        JSONObject jObjctState;
                        try {
                            jObjctState = new JSONObject(response);
                            if (jObjctState.getBoolean("status")) {
                                JSONObject jObjctDataState;
                                JSONArray array1 = jObjctState.getJSONArray("data");
                                for (int i = 0; i < array1.length(); i++) {
                                    jObjctDataState = array1.getJSONObject(i);
                                    MyConstants.state = (State) jParser.parseJson(jObjctDataState, new State());
                                    MyConstants.stateList.add(MyConstants.state);
                                    MyConstants.stateListString.add(MyConstants.state.getName());

                                    // Unlike the country loop this one does not stop, so with
                                    // duplicate IDs the last match wins. If none matches, statePos
                                    // keeps its earlier value.
                                    if (MyConstants.state != null && MyConstants.userProfile != null && MyConstants.userProfile.getStateID().equalsIgnoreCase(MyConstants.state.getId())) {
                                        statePos = i;
                                        stateId = MyConstants.userProfile.getStateID();
                                    }
                                }
                            } else {
                                String message = jObjctState.getString("message");
                            }
                            ArrayAdapter<String> adapterType1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.stateListString);
                            adapterType1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spState.setAdapter(adapterType1);
                            System.out.println("state list==" + MyConstants.stateList.size());
                            spState.setSelection(statePos);
                            // Requests cities for the stateId matched here, or for the one kept
                            // from earlier.
                            getCity();

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        Utils.hideProgressDialog();
                        break;

                    case getCity:
                        MyConstants.cityList.clear();
                        MyConstants.cityListString.clear();
                        JSONObject jObjctCity;
                        try {
                            jObjctCity = new JSONObject(response);
                            if (jObjctCity.getBoolean("status")) {
                                JSONArray array2 = jObjctCity.getJSONArray("data");
                                Log.d(TAG, "DATA>>: " + array2.toString());
                                for (int i = 0; i < array2.length(); i++) {
                                    JSONObject jObjctDataCity = array2.getJSONObject(i);
                                    MyConstants.city = (City) jParser.parseJson(jObjctDataCity, new City());
                                    MyConstants.cityList.add(MyConstants.city);
                                    MyConstants.cityListString.add(MyConstants.city.getName());

                                    if (MyConstants.city != null && MyConstants.userProfile != null && MyConstants.userProfile.getCityID().equalsIgnoreCase(MyConstants.city.getId())) {
                                        cityPos = i;
                                        cityId = MyConstants.userProfile.getCityID();
                                    }
                                }
                            } else {
                                String message = jObjctCity.getString("message");
                            }

                            // Setting the adapter and selecting cityPos sit in their own try, so
                            // an IndexOutOfBoundsException here is printed without aborting the
                            // case.
                            try {
                                ArrayAdapter<String> adapterType1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_black, MyConstants.cityListString);
                                adapterType1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spCity.setAdapter(adapterType1);
                                System.out.println("city list==" + MyConstants.cityList.size());
                                spCity.setSelection(cityPos);

                                // Hides the city row when the chosen state has no cities, for
                                // example after a status-false reply.
                                if (MyConstants.cityList.size() == 0) {
                                    lin_spcity.setVisibility(View.GONE);
                                } else {
                                    lin_spcity.setVisibility(View.VISIBLE);
                                }

                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Utils.hideProgressDialog();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressComplete(String response, String response1, Constant.REQUESTS requests) {

    }

    @Override
    public void onProgressUpdate(String response, int response1) {

    }

    private void updateData() {
        // Posted to the main looper so the preference writes and the back navigation run on the UI
        // thread, whatever thread delivered the reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MySharedPref.setString(getActivity(), "FirstName", MyConstants.userProfile.getFirstName());
                MySharedPref.setString(getActivity(), "LastName", MyConstants.userProfile.getLastName());
                MySharedPref.setString(getActivity(), "ProfileImage", MyConstants.userProfile.getUserProfileImage());
                // The combined name joins the parts with one space, so "Ann" and "Lee" are stored
                // as "Ann Lee".
                MySharedPref.setString(getActivity(), "Name", MyConstants.userProfile.getFirstName() + " " + MyConstants.userProfile.getLastName());
                // Pops this screen once the stored profile data is updated.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Has no body, so the calls from onCreateView and setUserData do nothing.
     */
    private void setSpinner() {
    }
}
