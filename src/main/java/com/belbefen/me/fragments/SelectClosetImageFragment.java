/*
 * Lists the signed-in user's closet items in a grid and hands the tapped one back to the screen
 * that opened it. onCreateView sets the toolbar, creates the adapter over closetList, adds the
 * touch listener and sends GetMyClosetList. onTaskCompleted refills closetList in place, and
 * setData tells the adapter to redraw. The choice is passed back only through the static
 * MyConstants.selectedImage and MyConstants.baseImageId.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.SelectClosetAdapter;
import com.belbefen.me.model.MyCloset;
import com.belbefen.me.others.App;
import com.belbefen.me.utils.RecyclerTouchListener;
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
 * Picks an image of my closet: a three-column grid of all closet items. A tap hands the item back
 * through MyConstants.selectedImage (its ClosetImage URL) and MyConstants.baseImageId (its
 * ClosetID) and returns to the previous screen.
 */
public class SelectClosetImageFragment extends Fragment implements AsyncTaskListner {

    private RecyclerView rvCloset;
    private TextView txtNoValue;
    private SelectClosetAdapter selectClosetAdapter;
    /**
     * Refilled in place by onTaskCompleted; setData only notifies the adapter built over it and
     * never passes it a new list.
     */
    private ArrayList<MyCloset> closetList = new ArrayList<>();
    private JsonParserUniversal jParser;

    public SelectClosetImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_closet_image, container, false);
        jParser = new JsonParserUniversal();
        initializeToolbar();
        bindWidgetReference(view);
        bindWidgetEvents();
        getData();
        return view;
    }

    private void initializeToolbar() {
        HomeActivity.toolbar.setText("Select from closet");
        HomeActivity.toolbar.setOnClickListener(null);
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    private void bindWidgetReference(View view) {
        rvCloset = view.findViewById(R.id.rvCloset);
        txtNoValue = view.findViewById(R.id.txtNoValue);

        // Three columns, scrolling vertically, in normal (not reversed) order.
        rvCloset.setLayoutManager(new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false));
        rvCloset.addItemDecoration(new VerticalSpacingDecoration(5));
        // Keeps up to 20 off-screen item views cached, so scrolling back does not rebind them.
        rvCloset.setItemViewCacheSize(20);
        selectClosetAdapter = new SelectClosetAdapter(getActivity(), closetList);
        rvCloset.setAdapter(selectClosetAdapter);
    }

    private void bindWidgetEvents() {
        // SelectClosetAdapter has no click handling of its own.
        rvCloset.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rvCloset, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Positions outside closetList, and taps that arrive after the fragment has
                // detached, are ignored.
                if (position < 0 || position >= closetList.size() || getActivity() == null) {
                    return;
                }
                MyCloset myCloset = closetList.get(position);
                String image = myCloset.getClosetImage();
                // An item without a ClosetImage falls back to its PostImage, so selectedImage
                // takes whichever of the two is present.
                if (TextUtils.isEmpty(image)) {
                    image = myCloset.getPostImage();
                }
                MyConstants.selectedImage = image;
                // The ClosetID is passed even when the image came from PostImage.
                MyConstants.baseImageId = myCloset.getClosetID();
                // Leaves this screen only after both values have been set.
                getActivity().onBackPressed();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetMyClosetList");
        map.put("header", "");
        map.put("Auth", App.user.getAuth());
        map.put("CategoryID", "");
        new CallRequest(this).getMyClosetList(map);
    }

    private void setData() {
        selectClosetAdapter.notifyDataSetChanged();
        if (closetList.size() == 0) {
            txtNoValue.setVisibility(View.VISIBLE);
        } else {
            txtNoValue.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            // Empty replies, and replies that arrive after the view is gone, are ignored and keep
            // the current grid.
            if (response == null || response.isEmpty() || getView() == null) {
                return;
            }
            Log.i("TAG", "TAG Result : " + response);
            switch (request) {
                case getMyClosetList:
                    // Cleared before parsing, so a reply with success false or bad JSON ends with
                    // an empty grid and the no-value text.
                    closetList.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The parser can return null for an entry; such entries are
                                // skipped.
                                MyCloset myCloset = (MyCloset) jParser.parseJson(jsonArray.getJSONObject(i), new MyCloset());
                                if (myCloset != null) {
                                    closetList.add(myCloset);
                                }
                            }
                        } else {
                            Utils.showToast(jsonObject.getString("message"), getActivity());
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
