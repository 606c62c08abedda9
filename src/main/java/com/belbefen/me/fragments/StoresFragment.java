/*
 * Shows the store list with a search box. onCreateView builds the view, wires the search field to
 * filter, resets the shared HomeActivity toolbar and sends the store-list request with this
 * fragment as listener. The response arrives in onTaskCompleted, which parses the "data" array
 * into storesList and calls setData. setData builds a fresh adapter over that list and applies any
 * search text typed while the request was pending. The toolbar views are static fields of
 * HomeActivity shared with other screens, so this fragment sets them again in onResume.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.StoresAdapter;
import com.belbefen.me.model.Stores;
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
 * The stores, searchable by name or address; the address opens a map, the picture the web link.
 */
public class StoresFragment extends Fragment implements AsyncTaskListner {

    private RecyclerView rvStores;
    private TextView txtNoValue;
    private EditText etSearch;
    /**
     * Null until the first response reaches setData; filter checks for this and does nothing
     * before then.
     */
    private StoresAdapter storesAdapter;
    /**
     * Filled in place and handed to each new adapter by reference, so it must be refilled before
     * setData runs.
     */
    private final ArrayList<Stores> storesList = new ArrayList<>();
    private JsonParserUniversal jParser;

    public StoresFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stores, container, false);
        rvStores = view.findViewById(R.id.rvStores);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        etSearch = view.findViewById(R.id.etSearch);
        rvStores.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only afterTextChanged acts, filtering on every edit; before the data arrives the edit is
        // ignored here and picked up again by setData.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        jParser = new JsonParserUniversal();
        // The field outlives the view, so a recreated view starts from an empty list;
        // onTaskCompleted clears it again before filling.
        storesList.clear();
        setToolbar();
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other screens write to the same static toolbar, so the title and hidden buttons are
        // restored each time this screen resumes.
        setToolbar();
    }

    private void setToolbar() {
        HomeActivity.toolbar.setText("Stores");
        HomeActivity.toolbar.setOnClickListener(null);
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetStoresList");
        map.put("header", "");
        // App.user must already be set, since its auth value is read here and a null user would
        // throw.
        map.put("Auth", App.user.getAuth());
        new CallRequest(this).getStoresList(map);
    }

    /**
     * Runs the adapter's Filter, which publishes its result later; the listener then shows the
     * empty text when no rows remain.
     */
    private void filter(String query) {
        if (storesAdapter == null) {
            return;
        }
        storesAdapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // The filter can complete after the view is destroyed, so views are touched only
                // while both the adapter and the view exist.
                if (storesAdapter != null && getView() != null) {
                    txtNoValue.setVisibility(storesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void setData() {
        storesAdapter = new StoresAdapter(getActivity(), storesList);
        rvStores.setAdapter(storesAdapter);
        // Based on the full list, before any search text is applied.
        txtNoValue.setVisibility(storesList.isEmpty() ? View.VISIBLE : View.GONE);
        String query = etSearch.getText().toString();
        // Example: the user types "mall" during loading, filter returns early because the adapter
        // is null, and this call applies "mall" once the rows exist.
        if (!query.isEmpty()) {
            filter(query);
        }
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        // Hidden first, so the dialog is dismissed even when the result is dropped below.
        Utils.hideProgressDialog();
        // Drops empty responses, other request types, and responses arriving after the view is
        // gone, because setData touches views.
        if (result == null || result.isEmpty() || request != Constant.REQUESTS.getStoresList || getView() == null) {
            return;
        }
        Log.i("TAG", "TAG Result : " + result);
        // Cleared before parsing; if success is false, the list stays empty and setData shows the
        // empty text.
        storesList.clear();
        try {
            JSONObject jObj = new JSONObject(result);
            if (jObj.getBoolean("success")) {
                JSONArray array = jObj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is parsed into a new Stores object; a null result is skipped
                    // rather than added.
                    Stores store = (Stores) jParser.parseJson(array.getJSONObject(i), new Stores());
                    if (store != null) {
                        storesList.add(store);
                    }
                }
            } else {
                Utils.showToast(jObj.getString("message"), getActivity());
            }
        } catch (JSONException e) {
            // A missing key or bad JSON stops the loop, but rows added before the error stay in
            // the list.
            e.printStackTrace();
        }
        // Reached on every path past the guard, so the adapter and the empty text always reflect
        // the latest response.
        setData();
    }

    /**
     * Progress callbacks of the listener interface are not used by this screen.
     */
    @Override
    public void onProgressUpdate(String s, int i) {

    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {

    }
}
