/*
 * Shows the trendsetter list. onCreateView builds the view, resets the shared HomeActivity toolbar
 * and sends the trendsetter-list request with this fragment as listener. The response arrives in
 * onTaskCompleted, which parses the "data" array into trendsetterList and calls setData. setData
 * attaches a fresh adapter and toggles the empty text. The toolbar views are static fields of
 * HomeActivity shared with other screens, so they are set again in onResume.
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
import com.belbefen.me.adapter.TrendsetterAdapter;
import com.belbefen.me.model.Trendsetter;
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
 * The trendsetters; a tap opens the profile.
 */
public class TrendsetterFragment extends Fragment implements AsyncTaskListner {

    private RecyclerView rvTrendsetter;
    private TextView txtNoValue;
    private TrendsetterAdapter trendsetterAdapter;
    /**
     * Refilled in place and passed by reference to each new adapter, so it must be complete before
     * setData runs.
     */
    private final ArrayList<Trendsetter> trendsetterList = new ArrayList<>();
    private JsonParserUniversal jParser;

    public TrendsetterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trendsetter, container, false);
        rvTrendsetter = view.findViewById(R.id.rvTrendsetter);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        rvTrendsetter.setLayoutManager(new LinearLayoutManager(getActivity()));
        jParser = new JsonParserUniversal();
        // The field outlives the view, so a recreated view starts from an empty list.
        trendsetterList.clear();
        setToolbar();
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other screens write to the same static toolbar, so it is restored whenever this screen
        // resumes.
        setToolbar();
    }

    private void setToolbar() {
        HomeActivity.toolbar.setText("Trendsetters");
        HomeActivity.toolbar.setOnClickListener(null);
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetTrendsetterList");
        map.put("header", "");
        // App.user must already be set, since its auth value is read here and a null user would
        // throw.
        map.put("Auth", App.user.getAuth());
        new CallRequest(this).getTrendsetterList(map);
    }

    private void setData() {
        // A new adapter per response, so no change notification is needed.
        trendsetterAdapter = new TrendsetterAdapter(getActivity(), trendsetterList);
        rvTrendsetter.setAdapter(trendsetterAdapter);
        txtNoValue.setVisibility(trendsetterList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        // Hidden before the guard, so the dialog closes even when the result is dropped.
        Utils.hideProgressDialog();
        // Drops empty responses, other request types, and responses arriving after the view is
        // destroyed, because setData touches views.
        if (result == null || result.isEmpty() || request != Constant.REQUESTS.getTrendsetterList || getView() == null) {
            return;
        }
        Log.i("TAG", "TAG Result : " + result);
        // Cleared before parsing; when success is false, the list stays empty and the empty text
        // shows.
        trendsetterList.clear();
        try {
            JSONObject jObj = new JSONObject(result);
            if (jObj.getBoolean("success")) {
                JSONArray array = jObj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is parsed into a new Trendsetter; null results are skipped.
                    Trendsetter trendsetter = (Trendsetter) jParser.parseJson(array.getJSONObject(i), new Trendsetter());
                    if (trendsetter != null) {
                        trendsetterList.add(trendsetter);
                    }
                }
            } else {
                Utils.showToast(jObj.getString("message"), getActivity());
            }
        } catch (JSONException e) {
            // A missing key or malformed JSON ends parsing, but rows already added remain.
            e.printStackTrace();
        }
        // Runs on every path past the guard, so the screen always reflects the latest response.
        setData();
    }

    @Override
    public void onProgressUpdate(String s, int i) {

    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {

    }
}
