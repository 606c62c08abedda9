/*
 * Shows the feed posts of one category, MyConstants.categoryId, in the same list layout as the
 * my-feeds screen, with the toolbar titled MyConstants.categoryName. getData sends GetFeedsList
 * with a CategoryID field. onTaskCompleted refills the list and rebuilds the adapter from the
 * getMyFeedsList reply, and reloads after a successful like or closet reply. Row actions reach
 * onLikeClick and onClosetClick, which store the index in position for the scroll restore in
 * setData. Moving a post to the closet here sends the post's remote image URL directly, with no
 * download or permission step.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.MyFeedAdapter;
import com.belbefen.me.listener.MyFeedsListener;
import com.belbefen.me.model.MyFeeds;
import com.belbefen.me.others.App;
import com.belbefen.me.others.Internet;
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

public class PostCategorywiseFragment extends Fragment implements AsyncTaskListner, MyFeedsListener {

    private MyFeedAdapter myFeedAdapter;
    /**
     * Passed to every adapter that setData builds, and cleared and refilled in place on each feed
     * reply.
     */
    private ArrayList<MyFeeds> myFeedsList = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    public RecyclerView rvFeeds;
    public Button btn_post;
    public LinearLayout lin_NoValue;
    public TextView txtNoValue;

    /**
     * Row index of the last like or closet action, used by setData to scroll back after the reload
     * those actions trigger.
     */
    public int position = 0;
    public JsonParserUniversal jParser;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_feeds, container, false);
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        // The instance can outlive its view, so rows from an earlier view are dropped before
        // loading again.
        myFeedsList.clear();
        jParser = new JsonParserUniversal();
        btn_post.setOnClickListener(v -> {
            HomeActivity.replaceFragment(new PostNewFragment(), false);
        });
        getData();
        return view;
    }

    /**
     * Same request as the my-feeds screen plus CategoryID. That value is read from the shared
     * MyConstants on every call, so a reload after a like or closet action uses whichever category
     * is set at that moment.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetFeedsList");
        map.put("header", "");
        map.put("Auth", App.user.getAuth());
        map.put("CategoryID", MyConstants.categoryId);
        if (!Internet.isAvailable(getActivity())) {
            Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
        } else {
            new CallRequest(this).getMyFeedList(map);
        }
    }

    /**
     * Runs after every feed reply and wraps the same list in a new adapter, so any search filter
     * typed before the reload is lost.
     */
    private void setData() {
        layoutManager = new LinearLayoutManager(getActivity());
        rvFeeds.setLayoutManager(layoutManager);
        myFeedAdapter = new MyFeedAdapter(getActivity(), myFeedsList, this);
        rvFeeds.setHasFixedSize(true);
        // Only one spacing decoration, otherwise the gap grows on every reload
        if (rvFeeds.getItemDecorationCount() == 0) {
            rvFeeds.addItemDecoration(new VerticalSpacingDecoration(20));
        }
        rvFeeds.setItemViewCacheSize(20);
        rvFeeds.setDrawingCacheEnabled(true);
        rvFeeds.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvFeeds.setAdapter(myFeedAdapter);
        // Scrolls back to the row last liked or closeted, or to the top while position is still 0.
        rvFeeds.scrollToPosition(position);
    }

    private void bindWidgetReference(View view) {
        rvFeeds = view.findViewById(R.id.rvFeeds);
        lin_NoValue = view.findViewById(R.id.lin_NoValue);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        btn_post = view.findViewById(R.id.btn_post);
    }

    /**
     * Unlike the my-feeds screen, the toolbar's clickability and ivDown are not touched here. The
     * getItem indexes 0 to 4 depend on the item order in R.menu.home.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        HomeActivity.txtSave.setVisibility(View.GONE);
        HomeActivity.toolbar.setText(MyConstants.categoryName);
        MyConstants.editImageUrl = "";
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(true);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the R.menu.home items, which keeps the indexes in
        // onPrepareOptionsMenu valid.
        menu.clear();
        inflater.inflate(R.menu.home, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.item_search));
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.black));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Unlike the my-feeds screen, this only checks that the adapter exists.
                if (myFeedAdapter != null) {
                    myFeedAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        // The badge view is stored on HomeActivity so setupBadge, called below, can reach it in
        // this menu's action layout.
        View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.item_notification));
        HomeActivity.tvNotificationItemCount = actionView.findViewById(R.id.notification_badge);
        FrameLayout frameNotification = actionView.findViewById(R.id.frameNotification);
        frameNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Notification====");
                HomeActivity.replaceFragment(new NotificationFragment(), false);
            }
        });
        HomeActivity.setupBadge();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Dispatches each CallRequest reply by its tag after hiding the progress dialog. A null or
     * empty result is ignored, and JSON errors are printed and swallowed.
     */
    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            if (null != result && !result.isEmpty()) {
                Log.i("TAG", "TAG Result : " + result);
                switch (request) {
                    case getMyFeedsList:
                        // Cleared first, so the reply replaces the category's previous rows rather
                        // than adding to them.
                        myFeedsList.clear();
                        try {
                            JSONObject jobject = new JSONObject(result);
                            if (jobject.getBoolean("success")) {
                                JSONArray jData = jobject.getJSONArray("data");
                                if (jData != null && jData.length() > 0) {
                                    for (int i = 0; i < jData.length(); i++) {
                                        JSONObject jobjData = jData.getJSONObject(i);
                                        MyFeeds newsObj = (MyFeeds) jParser.parseJson(jobjData, new MyFeeds());
                                        myFeedsList.add(newsObj);
                                    }
                                }
                            } else {
                                String msg = jobject.getString("message");
                                Utils.showToast(msg, getActivity());
                            }
                            // An empty or failed reload also gets a new adapter, so no old rows
                            // stay over the emptied list; the empty-state view below covers it.
                            setData();
                            if (myFeedsList.size() == 0) {
                                lin_NoValue.setVisibility(View.VISIBLE);
                            } else {
                                lin_NoValue.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // A successful closet reply shows the message and reloads the category list.
                    case addToCloset:
                        try {
                            JSONObject jobject = new JSONObject(result);
                            if (jobject.getBoolean("success")) {
                                Utils.showToast(jobject.getString("message"), getActivity());
                                getData();
                            } else {
                                Utils.showToast(jobject.getString("message"), getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The like state is not changed locally; the list is fetched again so the next
                    // toggle reads the server's isLike.
                    case getLike:
                        try {
                            JSONObject jobj = new JSONObject(result);
                            if (jobj.getBoolean("success")) {
                                getData();
                            } else {
                                Utils.showToast(jobj.getString("message"), getActivity());
                            }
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

    /**
     * Progress callbacks from the listener interface are not used here.
     */
    @Override
    public void onProgressUpdate(String id, int progress) {

    }

    @Override
    public void onProgressComplete(String result, String id, Constant.REQUESTS request) {

    }

    /**
     * Sends MoveToCloset right away with the post's remote image URL as PostImage and an empty
     * BaseImageID, without BlogId or Type fields. The reply arrives in onTaskCompleted under
     * addToCloset.
     */
    @Override
    public void onClosetClick(int position) {
        this.position = position;
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "MoveToCloset");
        map.put("PostImage", myFeedsList.get(position).getPostImage());
        map.put("Title", "");
        map.put("BaseImageID", "");
        map.put("header", "");
        map.put("Auth", App.user.getAuth());
        new CallRequest(this).addToCloset(map);
    }

    @Override
    public void onLikeClick(int position) {
        this.position = position;
        doLike(position);
    }

    /**
     * Sends the opposite of the row's isLike: "0" becomes "1", and anything else becomes "0",
     * together with the row's blog id as PostId.
     */
    private void doLike(int position) {
        String like = myFeedsList.get(position).getIsLike().equalsIgnoreCase("0") ? "1" : "0";

        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "LikePost");
        map.put("PostId", myFeedsList.get(position).getBlogId());
        map.put("isLike", like);
        map.put("header", "");
        map.put("Auth", App.user.getAuth());

        new CallRequest(this).getLike(map);

    }

    private void moveToMyCloset(String image) {
    }
}
