/*
 * Shows a three-column grid of vision board items from the shared static list
 * MyConstants.myVisionBoardList and lets the user pick one. When the "CatagoryId" argument is
 * non-empty, the list is first fetched from GetMyVisionBoardList; otherwise the list is shown as
 * it already is. Tapping an item stores its image in MyConstants.selectedImage, sets
 * MyConstants.imageType, and goes back, leaving the choice in those static fields.
 * onPrepareOptionsMenu sets which HomeActivity toolbar items are visible while this screen is
 * shown.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.SelectVisionBoardAdapter;
import com.belbefen.me.model.VisionBoard;
import com.belbefen.me.others.App;
import com.belbefen.me.others.Internet;
import com.belbefen.me.utils.RecyclerTouchListener;
import com.belbefen.me.utils.VerticalSpacingDecoration;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVisionBoardFragment extends Fragment implements AsyncTaskListner {

	private RecyclerView rvVisionboard;
	private TextView txtNoValue;
	private LinearLayoutManager layoutManager;
	private SelectVisionBoardAdapter myVisionboardAdapter;
	/**
	 * Read from the "CatagoryId" argument and sent as CategoryID. A tap overwrites it with the
	 * tapped item's category.
	 */
	public String catagoryId;
	private String categoryId="";
    private JsonParserUniversal jParser;
    public View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_select_vision_board, container, false);
		setHasOptionsMenu(true);
		bindWidgetReference(view);
		bindWidgetEvents();
		initializeData();
		return view;
	}

	private void initializeData() {
		HomeActivity.toolbar.setText("Select Visionboard");
        jParser = new JsonParserUniversal();

        // getArguments() must not be null here. A missing key gives null, which TextUtils.isEmpty
        // treats as empty, so the list is then shown without a fetch.
        catagoryId = getArguments().getString("CatagoryId");

		if (!TextUtils.isEmpty(catagoryId)) {
			getData();
		} else {
			setData();
		}
	}

	private void bindWidgetReference(View view) {
		rvVisionboard = view.findViewById(R.id.rvVisionboard);
		txtNoValue = view.findViewById(R.id.txtNoValue);
	}


	private void bindWidgetEvents() {
	}

	/**
	 * When there is no connection, an alert is shown instead and no request is sent. The shared
	 * list keeps whatever it held before.
	 */
	private void getData() {
		Map<String, String> map = new HashMap<>();
		map.put("url", MyConstants.BASE_URL + "GetMyVisionBoardList");
		map.put("header", "");
		map.put("CategoryID", catagoryId);
		map.put("Auth", App.user.getAuth());
		if (!Internet.isAvailable(getActivity())) {
			Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
		} else {
			new CallRequest(this).getVisionBoardList(map);
		}
	}

	private void setData() {
		// All view setup is posted with runOnUiThread, so both initializeData and the reply
		// handler can call setData.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                layoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                rvVisionboard.setLayoutManager(layoutManager);
				rvVisionboard.setHasFixedSize(true);
                rvVisionboard.addItemDecoration(new VerticalSpacingDecoration(5));
                rvVisionboard.setItemViewCacheSize(20);
                rvVisionboard.setDrawingCacheEnabled(true);
				rvVisionboard.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				// The adapter reads the shared static list directly, so clearing or refilling
				// MyConstants.myVisionBoardList changes what the grid shows.
				myVisionboardAdapter = new SelectVisionBoardAdapter(getActivity(), MyConstants.myVisionBoardList);
                rvVisionboard.setAdapter(myVisionboardAdapter);

                rvVisionboard.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rvVisionboard, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Remember the chosen image and return to the previous screen
                        MyConstants.selectedImage = MyConstants.myVisionBoardList.get(position).getPostImage();
                        // position indexes the same static list the adapter shows, so this reads
                        // the tapped cell's data.
                        catagoryId = MyConstants.myVisionBoardList.get(position).getPostCategoryId();
                        MyConstants.imageType ="1";
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
			}
		});
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Hides Save and shows only menu items 0 and 2. The menu must have at least five items, or
		// getItem throws.
		HomeActivity.txtSave.setVisibility(View.GONE);

		menu.getItem(0).setVisible(true);
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(true);
		menu.getItem(3).setVisible(false);
		menu.getItem(4).setVisible(false);
	}

	@Override
	public void onProgressUpdate(String percent, int progress) {

	}

	@Override
	public void onProgressComplete(String methodName, String response, Constant.REQUESTS request) {

	}

	/**
	 * Null or empty replies are ignored. All exceptions are caught and printed.
	 */
	@Override
	public void onTaskCompleted(String response, Constant.REQUESTS request) {
		try {
			Utils.hideProgressDialog();
			if (response != null && !response.isEmpty()) {
				Log.i("TAG", "TAG Result : " + response);
				switch (request) {
					case getVisionBoardList:
						// The list is cleared before parsing. If success is false, nothing is
						// added and no toast appears; only the empty message is shown.
						MyConstants.myVisionBoardList.clear();
						try {
							JSONObject jsonObject = new JSONObject(response);

							if (jsonObject.getBoolean("success")) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// A success reply with no items shows the server message instead,
								// and setData is skipped, so any earlier adapter stays in place.
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonAnswer = jsonArray.getJSONObject(i);
										VisionBoard visionBoard = (VisionBoard) jParser.parseJson(jsonAnswer, new VisionBoard());
										MyConstants.myVisionBoardList.add(visionBoard);
									}

									setData();
								} else {
									Utils.showToast(jsonObject.getString("message"), getActivity());
								}
							}

							// Runs after every parsed reply, so the empty text always matches the
							// size of the shared list.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (MyConstants.myVisionBoardList.size() == 0) {
										txtNoValue.setVisibility(View.VISIBLE);
									} else {
										txtNoValue.setVisibility(View.GONE);
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
