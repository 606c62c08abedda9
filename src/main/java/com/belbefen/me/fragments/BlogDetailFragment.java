/*
 * Shows one blog and its comment tree. onCreateView reads the ids from the arguments, binds
 * BlogCommentAdapter to an empty commentList and sends GetBlogDetail through the static
 * getBlogDetail helper, which MyFeedDetailFragment also uses. onTaskCompleted parses the reply's
 * data object into a BlogList for the header. It turns each entry of its comments array into a
 * BlogComment carrying that entry's reply array, then notifies the same adapter. The fragment is
 * also the BlogListener handed to the adapter.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.BlogCommentAdapter;
import com.belbefen.me.listener.BlogListener;
import com.belbefen.me.model.BlogComment;
import com.belbefen.me.model.BlogList;
import com.belbefen.me.others.App;
import com.belbefen.me.others.Internet;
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
 * One blog (arguments "intent"="blog", "blog"=blog id, optional "user"=author or receiver id)
 * with all its comments, loaded from GetBlogDetail. A comment opens its replies in
 * ViewAllCommentFragment (BlogCommentAdapter built with this fragment).
 */
public class BlogDetailFragment extends Fragment implements AsyncTaskListner, BlogListener {

    public TextView tvTitle, tvUserName, tvTime, tvDescription, txtNoValue;
    public RecyclerView rvComments;
    public JsonParserUniversal jParser;
    /**
     * Stays "" when the arguments have no "blog", and the request is then sent with an empty
     * BlogId.
     */
    public String blogId = "";
    public String userId = "";
    /**
     * The same list object is handed to BlogCommentAdapter once and is only cleared and refilled,
     * so notifyDataSetChanged is enough to show new rows.
     */
    private final ArrayList<BlogComment> commentList = new ArrayList<>();
    private BlogCommentAdapter blogCommentAdapter;

    public BlogDetailFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog_detail, container, false);
        setHasOptionsMenu(true);
        jParser = new JsonParserUniversal();
        bindWidgetReference(view);
        setupToolbar();

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.get returns any stored type, and String.valueOf turns an int or long id into
            // text, for example 42 becomes "42".
            if (args.get("blog") != null) {
                blogId = String.valueOf(args.get("blog"));
            }
            if (args.get("user") != null) {
                userId = String.valueOf(args.get("user"));
            }
        }

        // The fragment instance, and so this field, can outlive its view, so rows from an earlier
        // view are dropped before the new adapter is bound.
        commentList.clear();
        rvComments.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvComments.setNestedScrollingEnabled(false);
        blogCommentAdapter = new BlogCommentAdapter(getActivity(), commentList, this);
        rvComments.setAdapter(blogCommentAdapter);

        getData();
        return view;
    }

    private void bindWidgetReference(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvTime = view.findViewById(R.id.tvTime);
        tvDescription = view.findViewById(R.id.tvDescription);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        rvComments = view.findViewById(R.id.rvComments);
    }

    private void setupToolbar() {
        HomeActivity.toolbar.setText("Blog");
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
        getBlogDetail(this, blogId);
    }

    /** Asks GetBlogDetail for one blog or feed post; the post and comment screens share it. */
    static <T extends Fragment & AsyncTaskListner> void getBlogDetail(T screen, String blogId) {
        // The bound lets any Fragment that is also an AsyncTaskListner pass itself: getActivity
        // comes from Fragment, and the reply goes to that screen's onTaskCompleted.
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetBlogDetail");
        map.put("header", "");
        map.put("Auth", App.user.getAuth());
        map.put("BlogId", blogId);
        // With no connection an alert is shown and no request is made, so onTaskCompleted is never
        // called for this load.
        if (!Internet.isAvailable(screen.getActivity())) {
            Internet.showAlertDialog(screen.getActivity(), "Error!", "No Internet Connection", false);
        } else {
            new CallRequest(screen).getBlogDetail(map);
        }
    }

    private void showBlog(BlogList blog) {
        String postedByName = blog.getPostedByName();
        tvTitle.setText(blog.getBlogTitle());
        // A null or empty author name leaves the line blank instead of a bare "by "; a name N
        // shows as "by N".
        tvUserName.setText(TextUtils.isEmpty(postedByName) ? "" : "by " + postedByName);
        // Utils writes the formatted difference into tvTime itself.
        Utils.getDatesDifferenceInDays(blog.getPostTime(), tvTime);
        tvDescription.setText(blog.getDescription());
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            // getView() is null once the view is destroyed, so a late reply is dropped before any
            // widget is touched.
            if (result == null || result.isEmpty() || getView() == null) {
                return;
            }
            Log.i("TAG", "TAG Result : " + result);
            if (request == Constant.REQUESTS.getBlogDetail) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The header fields come from the data object itself; its comments array
                        // is read separately below.
                        BlogList blog = (BlogList) jParser.parseJson(data, new BlogList());
                        if (blog != null) {
                            showBlog(blog);
                        }
                        // Cleared before refilling, so a second reply replaces the comments
                        // instead of appending to them.
                        commentList.clear();
                        JSONArray comments = data.optJSONArray("comments");
                        if (comments != null) {
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject commentObject = comments.getJSONObject(i);
                                BlogComment comment = (BlogComment) jParser.parseJson(commentObject, new BlogComment());
                                // A comment the parser cannot build is skipped along with its
                                // replies.
                                if (comment == null) {
                                    continue;
                                }
                                // Replies go one level deep into the parent comment's rplyList and
                                // are not added to commentList themselves.
                                JSONArray replies = commentObject.optJSONArray("reply");
                                if (replies != null) {
                                    for (int j = 0; j < replies.length(); j++) {
                                        BlogComment reply = (BlogComment) jParser.parseJson(replies.getJSONObject(j), new BlogComment());
                                        if (reply != null) {
                                            comment.rplyList.add(reply);
                                        }
                                    }
                                }
                                commentList.add(comment);
                            }
                        }
                        blogCommentAdapter.notifyDataSetChanged();
                        // The empty text also shows when the reply has no comments array at all.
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
            // Any other exception from parsing or from the views is logged here instead of
            // propagating out of the callback.
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(String s, int i) {

    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {

    }

    @Override
    public void onClosetClick(int position) {
        // Nothing calls this on this screen.
    }

    @Override
    public void onLikeClick(int position) {
        // Nothing calls this on this screen.
    }
}
