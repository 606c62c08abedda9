/*
 * Shows a list of followers in a two-column grid, either the signed-in user's or another user's,
 * depending on MyConstants.isUserProfile. The request is sent from onCreateOptionsMenu, after
 * jParser is created there, not from onCreateView. onTaskCompleted parses each reply entry into
 * followersList, and setData then builds the grid and shows the empty-state text when nothing was
 * parsed.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.adapter.FollowersAdapter;
import com.belbefen.me.model.Followers;
import com.belbefen.me.others.App;
import com.belbefen.me.utils.VerticalSpacingDecoration;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersFragment extends Fragment implements AsyncTaskListner {

    private RecyclerView rvFollowers;
    public JsonParserUniversal jParser;
    private FollowersAdapter followersAdapter;
    private GridLayoutManager layoutManager;
    /**
     * A single list reused for every reply; it is cleared at the start of each getMyFollowers
     * reply.
     */
    private ArrayList<Followers> followersList = new ArrayList<>();
    private TextView txtNoValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        return view;
    }

    private void initializeData() {
        jParser = new JsonParserUniversal();
    }


    private void getFollowers() {
        Map<String, String> params = new HashMap<>();
        params.put("url", MyConstants.BASE_URL + "get_followers");
        params.put("header", "");
        // With isUserProfile set, the ID of the other user being viewed is sent; otherwise an
        // empty ID is sent.
        if (MyConstants.isUserProfile) {
            params.put("UserProfileId", MyConstants.otherUserId);
        } else {
            params.put("UserProfileId", "");
        }

        params.put("Auth", App.user.getAuth());
        new CallRequest(this).getMyFollowers(params);

    }


    /**
     * Fetching here ties the request to menu creation, which setHasOptionsMenu(true) in
     * onCreateView enables. initializeData must come first, because the reply is parsed with
     * jParser.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        initializeData();
        getFollowers();
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(hasMenu);
    }

    private void bindWidgetReference(View view) {
        rvFollowers = view.findViewById(R.id.rvFollowers);
        txtNoValue = view.findViewById(R.id.txtNoValue);
    }

    private void setData() {
        // Each reply builds a new two-column vertical layout manager and adapter over the same
        // followersList.
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        rvFollowers.setLayoutManager(layoutManager);
        followersAdapter = new FollowersAdapter(getActivity(), followersList);
        rvFollowers.setHasFixedSize(true);
        rvFollowers.addItemDecoration(new VerticalSpacingDecoration(0));
        rvFollowers.setItemViewCacheSize(20);
        rvFollowers.setDrawingCacheEnabled(true);
        rvFollowers.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvFollowers.setAdapter(followersAdapter);
        // The empty-state text is shown only when no follower was parsed, for example after a
        // status-false reply.
        if (followersList.size() == 0) {
            txtNoValue.setVisibility(View.VISIBLE);
        } else {
            txtNoValue.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            if (response != null && !response.isEmpty()) {
                Log.i("TAG", "TAG Result : " + response);
                JSONObject jObj;
                switch (request) {

                    case getMyFollowers:
                        followersList.clear();
                        try {
                            jObj = new JSONObject(response);
                            // The outcome is read from "success"; when it is false, followersList
                            // stays empty.
                            if (jObj.getBoolean("success")) {
                                JSONObject jObjtData = null;
                                JSONArray array = jObj.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    jObjtData = array.getJSONObject(i);
                                    Followers followers = (Followers) jParser.parseJson(jObjtData, new Followers());
                                    followersList.add(followers);
                                }
                            } else {
                                String message = jObj.getString("message");
                            }
                            setData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // setData also runs after a JSON error, so the grid and empty-state
                            // text still show whatever was parsed before the error.
                            setData();
                        }
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(String response, int response1) {

    }

    @Override
    public void onProgressComplete(String response, String response1, Constant.REQUESTS requests) {

    }
}
