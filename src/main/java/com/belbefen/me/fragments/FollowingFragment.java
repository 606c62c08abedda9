/*
 * Shows the users being followed as a two-column grid. bindWidgetReference creates
 * FollowersAdapter on the empty followingList up front. getFollowing sends get_following and picks
 * whose list from the static MyConstants.isUserProfile and otherUserId. onTaskCompleted refills
 * the same list in place and setData notifies the adapter. The no-value text stays hidden until a
 * reply is handled, then shows only for an empty list.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

/**
 * Two-column grid of the users followed by the current user, or by the profile in
 * MyConstants.otherUserId when MyConstants.isUserProfile is set (the Following tab of ProfileFragment).
 * Same layout and adapter as FollowersFragment; it loads when its view is created.
 */
public class FollowingFragment extends Fragment implements AsyncTaskListner {

    private RecyclerView rvFollowers;
    public JsonParserUniversal jParser;
    private FollowersAdapter followersAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Handed to FollowersAdapter at creation and only cleared and refilled after that, so
     * notifyDataSetChanged shows the new rows.
     */
    private ArrayList<Followers> followingList = new ArrayList<>();
    private TextView txtNoValue;

    public FollowingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        bindWidgetReference(view);
        initializeData();
        // Kept hidden during loading so the empty message does not show before any reply has
        // arrived.
        txtNoValue.setVisibility(View.GONE);
        getFollowing();
        return view;
    }

    private void initializeData() {
        jParser = new JsonParserUniversal();
    }

    private void getFollowing() {
        Map<String, String> params = new HashMap<>();
        params.put("url", MyConstants.BASE_URL + "get_following");
        params.put("header", "");
        // An empty UserProfileId asks for the signed-in user's own list.
        if (MyConstants.isUserProfile) {
            params.put("UserProfileId", MyConstants.otherUserId == null ? "" : MyConstants.otherUserId);
        } else {
            params.put("UserProfileId", "");
        }
        params.put("Auth", App.user.getAuth());
        new CallRequest(this).getMyFollowing(params);
    }

    private void bindWidgetReference(View view) {
        rvFollowers = view.findViewById(R.id.rvFollowers);
        txtNoValue = view.findViewById(R.id.txtNoValue);

        // Two columns, scrolling vertically, not reversed.
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        rvFollowers.setLayoutManager(layoutManager);
        rvFollowers.addItemDecoration(new VerticalSpacingDecoration(0));
        // Keeps up to 20 off-screen item views ready, so scrolling back does not rebind them.
        rvFollowers.setItemViewCacheSize(20);
        followersAdapter = new FollowersAdapter(getActivity(), followingList);
        rvFollowers.setAdapter(followersAdapter);
    }

    /**
     * Called only after a reply is parsed, so the empty text reflects the server's answer.
     */
    private void setData() {
        followersAdapter.notifyDataSetChanged();
        if (followingList.size() == 0) {
            txtNoValue.setVisibility(View.VISIBLE);
        } else {
            txtNoValue.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            // Null, empty or late replies, once the view is destroyed, return before the list is
            // touched.
            if (response == null || response.isEmpty() || getView() == null) {
                return;
            }
            Log.i("TAG", "TAG Result : " + response);
            switch (request) {
                case getMyFollowing:
                    // Cleared before parsing, so a failed or malformed reply shows the empty state
                    // instead of stale rows.
                    followingList.clear();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (jObj.getBoolean("success")) {
                            JSONArray array = jObj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                Followers following = (Followers) jParser.parseJson(array.getJSONObject(i), new Followers());
                                if (following != null) {
                                    followingList.add(following);
                                }
                            }
                        } else {
                            // A failure message is only logged, not shown; setData below then
                            // shows the no-value text for the empty list.
                            Log.i("TAG", jObj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setData();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Catches anything else thrown while handling the reply so it is logged instead of
            // propagating out of the callback.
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
