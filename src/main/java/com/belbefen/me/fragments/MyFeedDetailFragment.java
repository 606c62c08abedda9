/*
 * Shows one feed post with its image and comments. onCreateView reads the post id and binds an
 * adapter on the empty list, then reuses BlogDetailFragment.getBlogDetail to send the request.
 * onTaskCompleted parses the data object into a MyFeeds for the header and image and each comments
 * entry into a CommentDetail, then sets a new BlogDetailAdapter. Toolbar and menu are reset on
 * create, on resume and on menu preparation because HomeActivity's toolbar views are static.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.BlogDetailAdapter;
import com.belbefen.me.model.CommentDetail;
import com.belbefen.me.model.MyFeeds;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feed post (arguments "intent"="id", "id"=post id) with its comments, loaded from
 * GetBlogDetail. A comment opens its thread in ViewAllCommentFragment (BlogDetailAdapter).
 */
public class MyFeedDetailFragment extends Fragment implements AsyncTaskListner {

    public ImageView ivImage;
    public ProgressBar progressBar;
    public TextView tvTitle, tvUserName, tvTime, tvDescription, txtNoValue;
    public RecyclerView rvComments;
    public JsonParserUniversal jParser;
    /**
     * Stays "" when the arguments have no "id", and GetBlogDetail is then asked for an empty
     * BlogId.
     */
    public String id = "";
    private final ArrayList<CommentDetail> commentList = new ArrayList<>();
    private BlogDetailAdapter blogDetailAdapter;

    public MyFeedDetailFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_feed_detail, container, false);
        setHasOptionsMenu(true);
        jParser = new JsonParserUniversal();
        bindWidgetReference(view);
        setupToolbar();

        Bundle args = getArguments();
        if (args != null && args.get("id") != null) {
            // Bundle.get returns any stored type, and String.valueOf makes it text, for example an
            // int 7 becomes "7".
            id = String.valueOf(args.get("id"));
        }

        // The fragment can outlive its view, so rows from an earlier view are dropped before
        // binding.
        commentList.clear();
        rvComments.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvComments.setNestedScrollingEnabled(false);
        // Binds an adapter on the empty list so the RecyclerView has one before the reply;
        // onTaskCompleted replaces it.
        blogDetailAdapter = new BlogDetailAdapter(getActivity(), commentList);
        rvComments.setAdapter(blogDetailAdapter);

        getData();
        return view;
    }

    private void bindWidgetReference(View view) {
        ivImage = view.findViewById(R.id.ivImage);
        progressBar = view.findViewById(R.id.progressBar);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvTime = view.findViewById(R.id.tvTime);
        tvDescription = view.findViewById(R.id.tvDescription);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        rvComments = view.findViewById(R.id.rvComments);
    }

    private void setupToolbar() {
        HomeActivity.toolbar.setText("Post Detail");
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        setupToolbar();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void getData() {
        // Same request as the blog screen; the reply comes back to this fragment's
        // onTaskCompleted.
        BlogDetailFragment.getBlogDetail(this, id);
    }

    private void showPost(MyFeeds feed) {
        tvTitle.setText(feed.getPostTitle());
        // The author name is shown as is, without the "by " prefix the blog screen adds.
        tvUserName.setText(feed.getPostedByName());
        Utils.getDatesDifferenceInDays(feed.getPostTime(), tvTime);
        // Visibility is set both ways, so a later reply with text shows the view again after an
        // empty one hid it.
        if (TextUtils.isEmpty(feed.getDescription())) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(feed.getDescription());
        }
        // With no image URL the placeholder is set directly and no load starts; otherwise the
        // spinner shows until Picasso reports back.
        if (TextUtils.isEmpty(feed.getPostImage())) {
            progressBar.setVisibility(View.GONE);
            ivImage.setImageResource(R.drawable.no_image);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            try {
                // no_image is both placeholder and error image, and both callbacks hide the
                // spinner, so it goes away whether the load succeeds or fails.
                PicassoTrustAll.getInstance(getActivity()).load(feed.getPostImage()).placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image).into(ivImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The load failed before any callback was set up, so the spinner is hidden here.
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            // A null or empty reply, or one arriving after the view is destroyed, returns before
            // any widget is touched.
            if (result == null || result.isEmpty() || getView() == null) {
                return;
            }
            Log.i("TAG", "TAG Result : " + result);
            if (request == Constant.REQUESTS.getBlogDetail) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The header fields come from the data object; its comments array is read
                        // separately below.
                        MyFeeds feed = (MyFeeds) jParser.parseJson(data, new MyFeeds());
                        if (feed != null) {
                            showPost(feed);
                        }
                        // Cleared so a repeated reply replaces the comments instead of appending
                        // to them.
                        commentList.clear();
                        JSONArray comments = data.optJSONArray("comments");
                        if (comments != null) {
                            for (int i = 0; i < comments.length(); i++) {
                                CommentDetail comment = (CommentDetail) jParser.parseJson(comments.getJSONObject(i), new CommentDetail());
                                if (comment != null) {
                                    commentList.add(comment);
                                }
                            }
                        }
                        // A new adapter: BlogDetailAdapter keeps a copy of the list it is built with.
                        blogDetailAdapter = new BlogDetailAdapter(getActivity(), commentList);
                        rvComments.setAdapter(blogDetailAdapter);
                        // The empty text also shows when the reply has no comments array.
                        txtNoValue.setVisibility(commentList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // getString throws if message is missing; the catch below then only logs
                        // it.
                        Utils.showToast(jsonObject.getString("message"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(String s, int i) {

    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {

    }
}
