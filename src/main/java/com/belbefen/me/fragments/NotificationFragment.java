/*
 * Shows the signed-in user's notifications. onCreateView sets up the list, sets the shared
 * HomeActivity toolbar and sends a GetNotificationList request through CallRequest. The reply
 * comes back in onTaskCompleted, which parses each entry of data into a Notification with
 * JsonParserUniversal, zeroes App.mnotificationItemCount, refreshes the badge, and then builds a
 * new adapter in setData. notificationList is the one list these steps share, and it is cleared
 * before each fill.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.NotificationAdapter;
import com.belbefen.me.model.Notification;
import com.belbefen.me.others.App;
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
 * The user's notifications; a tap opens the profile, feed post or blog it names. Loading them
 * marks them read, so the badge is cleared.
 */
public class NotificationFragment extends Fragment implements AsyncTaskListner {

    private RecyclerView rvNotification;
    private TextView txtNoValue;
    private NotificationAdapter notificationAdapter;
    /**
     * Filled in place by onTaskCompleted; setData hands this same instance to each new adapter it
     * creates.
     */
    private final ArrayList<Notification> notificationList = new ArrayList<>();
    private JsonParserUniversal jParser;

    public NotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        rvNotification = view.findViewById(R.id.rvNotification);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        rvNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        jParser = new JsonParserUniversal();
        // The fragment object can keep this list while its view is recreated, so entries left from
        // an earlier view are dropped before reloading.
        notificationList.clear();
        setToolbar();
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar views are static fields of HomeActivity that other screens also change, so
        // the title is set again each time this fragment resumes.
        setToolbar();
    }

    private void setToolbar() {
        HomeActivity.toolbar.setText("Notifications");
        HomeActivity.toolbar.setOnClickListener(null);
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetNotificationList");
        map.put("header", "");
        // App.user must already be set when this view is created, because its Auth value is read
        // here.
        map.put("Auth", App.user.getAuth());
        new CallRequest(this).getNotificationList(map);
    }

    private void setData() {
        notificationAdapter = new NotificationAdapter(getActivity(), notificationList);
        rvNotification.setAdapter(notificationAdapter);
        // The empty-state text appears whenever nothing was parsed, including after a failed or
        // unreadable reply.
        txtNoValue.setVisibility(notificationList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        Utils.hideProgressDialog();
        // Replies to other requests, empty replies and replies that arrive after the view is gone
        // are ignored, but the progress dialog is hidden first in every case.
        if (result == null || result.isEmpty() || request != Constant.REQUESTS.getNotificationList || getView() == null) {
            return;
        }
        Log.i("TAG", "TAG Result : " + result);
        // Because the list is cleared before parsing, a reply with success false or bad JSON
        // leaves it empty, and setData then shows the no-value text.
        notificationList.clear();
        try {
            JSONObject jObj = new JSONObject(result);
            if (jObj.getBoolean("success")) {
                JSONArray array = jObj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    // The parser can return null for an entry; such entries are skipped.
                    Notification notification = (Notification) jParser.parseJson(array.getJSONObject(i), new Notification());
                    if (notification != null) {
                        notificationList.add(notification);
                    }
                }
                // The count is zeroed only after a successful load, so a failed request leaves the
                // badge unchanged.
                App.mnotificationItemCount = 0;
                HomeActivity.setupBadge();
            } else {
                Utils.showToast(jObj.getString("message"), getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData();
    }

    @Override
    public void onProgressUpdate(String s, int i) {

    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {

    }
}
