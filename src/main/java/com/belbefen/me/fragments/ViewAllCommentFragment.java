/*
 * Shows one comment and its replies from a blog or post. onCreateView reads the arguments,
 * attaches a single reply adapter over replyList, then asks BlogDetailFragment.getBlogDetail to
 * load the item with this fragment as listener. When the getBlogDetail response arrives,
 * onTaskCompleted searches data.comments for the entry whose BlogCommentId equals commentId, shows
 * it in the header views and fills replyList from its "reply" array. The shared HomeActivity
 * toolbar is set in onCreateView, onResume and onPrepareOptionsMenu, and every options menu item
 * is hidden.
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
import com.belbefen.me.adapter.CommentRplyAdapter;
import com.belbefen.me.listener.BlogListener;
import com.belbefen.me.model.BlogComment;
import com.belbefen.me.others.PicassoTrustAll;
import com.belbefen.me.utils.Utilities;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment with its replies. Arguments (BlogCommentAdapter, BlogDetailAdapter): "FROM"
 * ("BLOG" or "FEED"), "BLOGID", "COMMENTID" and "c_id" (the same comment id). Loads the blog or
 * post from GetBlogDetail and shows the comment on top and its "reply" list below.
 */
public class ViewAllCommentFragment extends Fragment implements AsyncTaskListner, BlogListener {

    public CircularImageView ivUser;
    public TextView tvUserName, tvComment, tvTime, txtNoValue;
    public RecyclerView rvReplies;
    public JsonParserUniversal jParser;
    public String from = "";
    public String blogId = "";
    /**
     * Defaults to "" when no argument supplies an id.
     */
    public String commentId = "";
    /**
     * Created once and changed only in place, because the adapter holds this reference and is told
     * of changes with notifyDataSetChanged.
     */
    private final ArrayList<BlogComment> replyList = new ArrayList<>();
    private CommentRplyAdapter commentRplyAdapter;

    public ViewAllCommentFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_all_comment, container, false);
        // Needed so onPrepareOptionsMenu is called for this fragment and can hide the menu items.
        setHasOptionsMenu(true);
        jParser = new JsonParserUniversal();
        bindWidgetReference(view);
        setupToolbar();

        Bundle args = getArguments();
        if (args != null) {
            from = args.getString("FROM", "");
            blogId = args.getString("BLOGID", "");
            commentId = args.getString("COMMENTID", "");
            // Falls back to "c_id" when "COMMENTID" is absent; String.valueOf accepts any stored
            // type, e.g. an Integer 42 becomes "42".
            if (TextUtils.isEmpty(commentId) && args.get("c_id") != null) {
                commentId = String.valueOf(args.get("c_id"));
            }
        }

        replyList.clear();
        rvReplies.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvReplies.setNestedScrollingEnabled(false);
        // This fragment is passed as the BlogListener for row actions.
        commentRplyAdapter = new CommentRplyAdapter(getActivity(), replyList, this);
        rvReplies.setAdapter(commentRplyAdapter);

        getData();
        return view;
    }

    private void bindWidgetReference(View view) {
        ivUser = view.findViewById(R.id.ivUser);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvComment = view.findViewById(R.id.tvComment);
        tvTime = view.findViewById(R.id.tvTime);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        rvReplies = view.findViewById(R.id.rvReplies);
    }

    private void setupToolbar() {
        HomeActivity.toolbar.setText("Replies");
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
        // The menu can be prepared after other screens change the toolbar, so it is reset here
        // too.
        setupToolbar();
        // Every item the host added is hidden, leaving no menu actions on this screen.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void getData() {
        // The response comes back to onTaskCompleted as a getBlogDetail request.
        BlogDetailFragment.getBlogDetail(this, blogId);
    }

    private void showComment(BlogComment comment) {
        tvUserName.setText(comment.getPostedByName());
        tvComment.setText(Utilities.convertUTF8ToString(comment.getComment()));
        tvTime.setText(Utils.ConvertTime(comment.getTime()));
        // With no image URL, ivUser keeps whatever drawable it already shows.
        if (!TextUtils.isEmpty(comment.getProfileImage())) {
            try {
                // Any exception from the image load is caught, so the text fields stay filled.
                PicassoTrustAll.getInstance(getActivity()).load(comment.getProfileImage())
                        .placeholder(R.drawable.avatar).error(R.drawable.avatar).into(ivUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            // Only checks for an empty result or a destroyed view; the request type is checked
            // below, so other requests are ignored.
            if (result == null || result.isEmpty() || getView() == null) {
                return;
            }
            Log.i("TAG", "TAG Result : " + result);
            if (request == Constant.REQUESTS.getBlogDetail) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Null when "comments" is missing or not an array, which leaves found null
                        // and shows the not-found toast.
                        JSONArray comments = data.optJSONArray("comments");
                        JSONObject found = null;
                        if (comments != null) {
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject commentObject = comments.getJSONObject(i);
                                // Compared as strings: optString turns a numeric id 42 into "42",
                                // which matches commentId "42".
                                if (commentId.equals(commentObject.optString("BlogCommentId"))) {
                                    found = commentObject;
                                    break;
                                }
                            }
                        }
                        // Cleared before filling, so a repeated response does not duplicate
                        // replies.
                        replyList.clear();
                        if (found == null) {
                            Utils.showToast("Comment not found", getActivity());
                        } else {
                            BlogComment comment = (BlogComment) jParser.parseJson(found, new BlogComment());
                            // The header is filled only when parsing yields an object; replies are
                            // still read either way.
                            if (comment != null) {
                                showComment(comment);
                            }
                            JSONArray replies = found.optJSONArray("reply");
                            if (replies != null) {
                                for (int j = 0; j < replies.length(); j++) {
                                    BlogComment reply = (BlogComment) jParser.parseJson(replies.getJSONObject(j), new BlogComment());
                                    if (reply != null) {
                                        replyList.add(reply);
                                    }
                                }
                            }
                        }
                        // Runs on both found and not-found paths, so a missing comment shows an
                        // empty list and the empty text.
                        commentRplyAdapter.notifyDataSetChanged();
                        txtNoValue.setVisibility(replyList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // On failure, the list and header keep their previous contents.
                        Utils.showToast(jsonObject.getString("message"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // The outer catch also stops any non-JSON exception from leaving the callback.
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
