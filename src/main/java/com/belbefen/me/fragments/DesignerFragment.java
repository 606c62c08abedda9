/*
 * Loads designers from GetDesignerList and filters them by the search text. onCreateView wires the
 * search box and sends the request. onTaskCompleted parses the data array into designerList, and
 * setData then builds a fresh DesignerAdapter and applies any text typed so far. Until the first
 * reply there is no adapter, so typing does nothing. The shared static toolbar is reset on create
 * and on resume.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.DesignerAdapter;
import com.belbefen.me.model.Designer;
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
 * The designers, searchable by name; a tap opens the profile.
 */
public class DesignerFragment extends Fragment implements AsyncTaskListner {

    private RecyclerView rvDesigner;
    private TextView txtNoValue;
    private EditText etSearch;
    private DesignerAdapter designerAdapter;
    /**
     * Filled only in onTaskCompleted, where it is cleared before each parse, so a repeated reply
     * replaces the list.
     */
    private final ArrayList<Designer> designerList = new ArrayList<>();
    private JsonParserUniversal jParser;

    public DesignerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_designer, container, false);
        rvDesigner = view.findViewById(R.id.rvDesigner);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        etSearch = view.findViewById(R.id.etSearch);
        rvDesigner.setLayoutManager(new LinearLayoutManager(getActivity()));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Null until the first reply has been handled, so keystrokes before then are only
                // applied later in setData.
                if (designerAdapter != null) {
                    designerAdapter.filters(s.toString());
                    // Visibility is decided after the adapter's filter has run on the current
                    // text.
                    txtNoValue.setVisibility(designerList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
        jParser = new JsonParserUniversal();
        designerList.clear();
        setToolbar();
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbar();
    }

    private void setToolbar() {
        HomeActivity.toolbar.setText("Designers");
        // Drops any click handler another screen left on the shared toolbar before making it not
        // clickable.
        HomeActivity.toolbar.setOnClickListener(null);
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetDesignerList");
        map.put("header", "");
        map.put("Auth", App.user.getAuth());
        // The reply, success or not, is handled in onTaskCompleted.
        new CallRequest(this).getDesignerList(map);
    }

    private void setData() {
        // The adapter keeps a copy of the full list for its filter, so it is made after loading.
        designerAdapter = new DesignerAdapter(getActivity(), designerList);
        rvDesigner.setAdapter(designerAdapter);
        // Text typed while the list was loading is applied now; for example "an" typed early
        // filters the new list at once.
        String query = etSearch.getText().toString();
        if (!query.isEmpty()) {
            designerAdapter.filters(query);
        }
        txtNoValue.setVisibility(designerList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        Utils.hideProgressDialog();
        // Empty replies, replies to other requests and replies after the view is gone are ignored,
        // and the current list and adapter stay as they were.
        if (result == null || result.isEmpty() || request != Constant.REQUESTS.getDesignerList || getView() == null) {
            return;
        }
        Log.i("TAG", "TAG Result : " + result);
        // Cleared before parsing, so a failed or malformed reply ends with an empty list and the
        // no-value text from setData.
        designerList.clear();
        try {
            JSONObject jObj = new JSONObject(result);
            if (jObj.getBoolean("success")) {
                JSONArray array = jObj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    Designer designer = (Designer) jParser.parseJson(array.getJSONObject(i), new Designer());
                    if (designer != null) {
                        designerList.add(designer);
                    }
                }
            } else {
                // getString throws if message is missing, and that exception is caught below like
                // a parse error.
                Utils.showToast(jObj.getString("message"), getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after failures and parse errors too, so a new adapter is built on every handled
        // reply.
        setData();
    }

    @Override
    public void onProgressUpdate(String s, int i) {

    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {

    }
}
