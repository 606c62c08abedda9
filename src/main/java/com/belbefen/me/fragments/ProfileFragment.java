/*
 * Loads one profile through get_profile and fills the header from the reply. onCreateView first
 * works out from the arguments whose profile to show, publishes that choice in MyConstants, binds
 * the views, sets up the three-tab pager and sends the request. onTaskCompleted parses user_data
 * into a UserProfile, and setData shows it. For one's own profile, the result is also stored in
 * MyConstants.userProfile, the names are copied into App.user and Edit profile becomes usable.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.ProfileTabsPagerAdapter;
import com.belbefen.me.model.UserProfile;
import com.belbefen.me.others.App;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile: picture, name, user type, company and city, with the tabs Posts, Followers
 * and Following. Arguments (optional): "intent"="profile" and "id" = the user's id. Without them,
 * or with the signed-in user's id, it shows one's own profile with Edit profile and Change password.
 */
public class ProfileFragment extends Fragment implements AsyncTaskListner {

    private ImageView ivProfile;
    private TextView tvName, tvUserType, tvCompany, tvCity;
    private LinearLayout llOwnProfile;
    private Button btnEditProfile, btnChangePassword;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private JsonParserUniversal jParser;
    /**
     * Id of the user shown; "" for one's own profile.
     */
    private String userId = "";
    /**
     * Decides the request id, whether the own-profile buttons are shown, and the MyConstants flags
     * read by the tabs.
     */
    private boolean isOwnProfile = true;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        jParser = new JsonParserUniversal();
        readArguments();
        // PostFragment, FollowersFragment and FollowingFragment read these when they load, so
        // they are set before the pager creates them (and again whenever this view comes back).
        MyConstants.isUserProfile = !isOwnProfile;
        MyConstants.otherUserId = isOwnProfile ? "" : userId;

        bindWidgetReference(view);
        initializeToolbar();
        bindWidgetEvents();
        setupTabs();
        getProfile();
        return view;
    }

    private void readArguments() {
        String id = "";
        Bundle args = getArguments();
        // The null check comes before trim, so a missing id is handled the same way as an empty
        // one.
        if (args != null && args.getString("id") != null) {
            id = args.getString("id").trim();
        }
        String myId = App.user.getId() == null ? "" : App.user.getId();
        // Ids are compared ignoring case, and an empty id also counts as one's own profile.
        isOwnProfile = TextUtils.isEmpty(id) || id.equalsIgnoreCase(myId);
        // For one's own profile userId stays empty, and getProfile sends it as UserProfileId just
        // as it is.
        userId = isOwnProfile ? "" : id;
    }

    private void bindWidgetReference(View view) {
        ivProfile = view.findViewById(R.id.ivProfile);
        tvName = view.findViewById(R.id.tvName);
        tvUserType = view.findViewById(R.id.tvUserType);
        tvCompany = view.findViewById(R.id.tvCompany);
        tvCity = view.findViewById(R.id.tvCity);
        llOwnProfile = view.findViewById(R.id.llOwnProfile);
        btnEditProfile = view.findViewById(R.id.btnEditProfile);
        btnChangePassword = view.findViewById(R.id.btnChangePassword);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
    }

    private void initializeToolbar() {
        HomeActivity.toolbar.setText("Profile");
        HomeActivity.toolbar.setOnClickListener(null);
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    private void bindWidgetEvents() {
        if (isOwnProfile) {
            llOwnProfile.setVisibility(View.VISIBLE);
            // Enabled once the profile has loaded: EditProfileFragment fills its form from
            // MyConstants.userProfile.
            btnEditProfile.setEnabled(false);
            btnEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.replaceFragment(new EditProfileFragment(), false);
                }
            });
            btnChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.replaceFragment(new ChangePasswordFragment(), false);
                }
            });
        } else {
            llOwnProfile.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        // Makes sure the tab count passed to the adapter is exactly three.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("Posts"));
        tabLayout.addTab(tabLayout.newTab().setText("Followers"));
        tabLayout.addTab(tabLayout.newTab().setText("Following"));

        // A limit of 2 keeps both other pages alive next to the current one, so all three tab
        // fragments stay loaded while switching.
        viewPager.setOffscreenPageLimit(2);
        // getChildFragmentManager makes the tab fragments children of this fragment; the adapter
        // is given the tab count, which is three.
        viewPager.setAdapter(new ProfileTabsPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        // Together with the next line, this keeps the pager and the tabs in step both ways: a
        // swipe selects the tab, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    private void getProfile() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "get_profile");
        map.put("header", "");
        map.put("Auth", App.user.getAuth());
        map.put("UserProfileId", userId);
        // onTaskCompleted acts only on replies tagged getUserProfile.
        new CallRequest(this).getOtherUserProfile(map);
    }

    private void setData(UserProfile userProfile, JSONObject userData) {
        String firstName = text(userProfile.getFirstName());
        String lastName = text(userProfile.getLastName());
        // trim drops the joining space when a part is missing; for example, a first name "Ann"
        // with no last name gives "Ann".
        tvName.setText((firstName + " " + lastName).trim());
        tvUserType.setText(text(userProfile.getRegisterUserTypeByName()));
        showIfPresent(tvCompany, text(userProfile.getCompanyName()));
        // The city is read straight from the raw JSON as CityName, not from the parsed
        // UserProfile.
        showIfPresent(tvCity, userData.optString("CityName", ""));

        String image = text(userProfile.getUserProfileImage());
        if (TextUtils.isEmpty(image)) {
            ivProfile.setImageResource(R.drawable.avatar);
        } else {
            try {
                // The avatar is used as the placeholder and when loading fails; an exception
                // thrown by the call itself also falls back to the avatar.
                PicassoTrustAll.getInstance(getActivity()).load(image)
                        .placeholder(R.drawable.avatar).error(R.drawable.avatar).into(ivProfile);
            } catch (Exception e) {
                e.printStackTrace();
                ivProfile.setImageResource(R.drawable.avatar);
            }
        }

        if (isOwnProfile) {
            // Only one's own profile is stored here, so viewing another user never replaces it.
            MyConstants.userProfile = userProfile;
            // keeps the session's names in step with the server (e.g. after Edit profile)
            if (!TextUtils.isEmpty(firstName)) {
                App.user.setFirstName(firstName);
                App.user.setLastName(lastName);
                App.user.setName((firstName + " " + lastName).trim());
            }
            btnEditProfile.setEnabled(true);
        }
    }

    /**
     * Treats null and the literal text "null", in any case, as "" for display.
     */
    private static String text(String s) {
        return s == null || s.equalsIgnoreCase("null") ? "" : s;
    }

    private static void showIfPresent(TextView textView, String value) {
        // Hides the field for empty or "null" values, so a missing company or city takes no space.
        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            // isAdded and getView guard against replies that arrive after the fragment has left or
            // after its view was destroyed.
            if (response == null || response.isEmpty() || !isAdded() || getView() == null) {
                return;
            }
            Log.i("TAG", "TAG Result : " + response);
            switch (request) {
                case getUserProfile:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject userData = jsonObject.getJSONObject("user_data");
                            UserProfile userProfile = (UserProfile) jParser.parseJson(userData, new UserProfile());
                            if (userProfile != null) {
                                setData(userProfile, userData);
                            }
                        } else {
                            Utils.showToast(jsonObject.getString("message"), getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(String percent, int progress) {

    }

    @Override
    public void onProgressComplete(String methodName, String response, Constant.REQUESTS request) {

    }
}
