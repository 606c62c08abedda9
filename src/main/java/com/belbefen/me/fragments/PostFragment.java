/*
 * Loads a list of posts from the GetMyPosts service and shows them in a vertical list, with a
 * message when there are none. If MyConstants.isUserProfile is set, the list shows another user's
 * posts. onCreateView binds the views, creates the parser and sends the request. The reply reaches
 * onTaskCompleted, which fills postArrayList and calls setData to attach a new adapter. Deleting
 * goes the other way: the adapter calls onDelete, which sends RemoveBlog and keeps the row index
 * in position for the reply handler.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.adapter.PostAdapter;
import com.belbefen.me.listener.DeleteBlogListener;
import com.belbefen.me.model.Post;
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

public class PostFragment extends Fragment implements AsyncTaskListner, DeleteBlogListener {
    private PostAdapter postAdapter;

    /**
     * The adapter is given this same list. It is cleared and refilled on each GetMyPosts reply and
     * loses one entry on each successful delete.
     */
    private ArrayList<Post> postArrayList = new ArrayList<>();

    public RecyclerView rvPost;
    private TextView txtNoValue;

    public JsonParserUniversal jParser;
    private LinearLayoutManager layoutManager;
    /**
     * Row index of the pending delete. onDelete sets it and the getDeletePost reply removes that
     * index.
     */
    int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        // jParser must exist before the request goes out, because the getMyPosts reply branch uses
        // it to map each post.
        initializeData();
        getMyPosts();
        return view;
    }

    private void initializeData() {
        jParser = new JsonParserUniversal();
    }

    /**
     * For your own posts an empty UserProfileId is sent; when viewing another profile,
     * MyConstants.otherUserId is sent instead.
     */
    private void getMyPosts() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetMyPosts");
        map.put("header", "");

        if (MyConstants.isUserProfile) {
            map.put("UserProfileId", MyConstants.otherUserId);
        } else {
            map.put("UserProfileId", "");
        }

        map.put("Auth", App.user.getAuth());
        new CallRequest(this).getMyPosts(map);
    }

    /**
     * Sends RemoveBlog for one blog id. The reply is handled in the getDeletePost case of
     * onTaskCompleted.
     */
    private void getDeletePost(String blogId) {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "RemoveBlog");
        map.put("header", "");
        map.put("BlogID", blogId);
        map.put("Auth", App.user.getAuth());
        new CallRequest(this).getDeletePost(map);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a new layout manager and adapter on every call, so the list always matches
     * postArrayList after a load or a delete. It also shows or hides the empty message.
     */
    private void setData() {

        layoutManager = new LinearLayoutManager(getActivity());
        rvPost.setLayoutManager(layoutManager);
        postAdapter  = new PostAdapter(getActivity(), postArrayList , this);
        rvPost.setHasFixedSize(true);
        // Only one spacing decoration, otherwise the gap grows each time setData runs after a
        // delete.
        if (rvPost.getItemDecorationCount() == 0) {
            rvPost.addItemDecoration(new VerticalSpacingDecoration(20));
        }
        rvPost.setItemViewCacheSize(20);
        rvPost.setDrawingCacheEnabled(true);
        rvPost.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvPost.setAdapter(postAdapter);

        // The list can be empty in two ways: the server returns an empty data array, or it reports
        // failure after the list was already cleared.
        if (postArrayList.size() == 0) {
            txtNoValue.setVisibility(View.VISIBLE);
        } else {
            txtNoValue.setVisibility(View.GONE);
        }
    }

    private void bindWidgetReference(View view) {
        rvPost = view.findViewById(R.id.rvPost);
        txtNoValue = view.findViewById(R.id.txtNoValue);
    }

    @Override
    public void onProgressUpdate(String percent, int progress) {

    }

    @Override
    public void onProgressComplete(String methodName, String response, Constant.REQUESTS request) {

    }

    /**
     * Null or empty replies are skipped. Any exception is caught and printed, so a malformed reply
     * leaves the screen as it is instead of crashing.
     */
    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            if (response != null && !response.isEmpty()) {
                Log.i("TAG", "TAG Result : " + response);
                switch (request) {
                    case getMyPosts:
                        // Clearing first makes a reload replace the list rather than add to it. If
                        // success is false the list stays empty, a toast shows the server message,
                        // and setData then shows the empty text.
                        postArrayList .clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonAnswer = jsonArray.getJSONObject(i);
                                    // jParser maps each element of data onto a new Post, in server
                                    // order.
                                    Post post = (Post) jParser.parseJson(jsonAnswer, new Post());
                                    postArrayList.add(post);
                                }
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            }

                            setData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case getDeletePost:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                // For example, deleting the third row passes position 2, so
                                // postArrayList loses index 2. setData below then rebinds the
                                // adapter anyway.
                                postArrayList.remove(position);
                                postAdapter.notifyDataSetChanged();
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            }
                            // Runs after both success and failure, so the empty message always
                            // matches the list.
                            setData();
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

    @Override
    public void onDelete(String blogId, int position) {
        getDeletePost(blogId);
        this.position = position;
    }
}
