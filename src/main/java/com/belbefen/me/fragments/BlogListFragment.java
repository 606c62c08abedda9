/*
 * Shows a scrollable list of blog posts fetched from the server, with text search, a category
 * filter, likes, closet additions and deletion. onCreateView reads the fragment arguments, binds
 * views, picks up any category handed over through MyConstants, then calls getBlogList. Replies to
 * its CallRequest calls are handled in onTaskCompleted: a list reply is parsed into blogLists and
 * drawn by setData, while a successful like, closet or delete reply triggers another getBlogList.
 * The adapter callbacks store the tapped row in position so setData can scroll back to it, and the
 * fragment shares HomeActivity's static toolbar, badge and menu views.
 */
package com.belbefen.me.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.BlogListAdapter;
import com.belbefen.me.adapter.CatagoryPopupAdapter;
import com.belbefen.me.listener.BlogListener;
import com.belbefen.me.listener.CatagoriesPopupListener;
import com.belbefen.me.listener.DeleteBlogListener;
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
 * Implements the listener interfaces so that CallRequest, BlogListAdapter and CatagoryPopupAdapter
 * can all report back to this one instance.
 */
public class BlogListFragment extends Fragment implements AsyncTaskListner, CatagoriesPopupListener, BlogListener, DeleteBlogListener {

    /**
     * Created in initializeData and used in onTaskCompleted to fill BlogList and BlogComment
     * objects from each JSON object, so it must exist before the first reply arrives.
     */
    public JsonParserUniversal jParser;
    /**
     * Sent as PostedByID; it is read from the arguments only when the "intent" argument is "blog",
     * otherwise it stays null.
     */
    public String id;

    /**
     * Built anew on each toolbar tap; onPopupItemClick dismisses it, so that callback relies on
     * the popup having been shown.
     */
    private PopupWindow popup;

    private RecyclerView rvCatagoryFilter;

    private CatagoryPopupAdapter categoriesAdapter;

    public TextView txtNoValue;

    /**
     * The one list handed to every BlogListAdapter; it is cleared before each parse so a reload
     * replaces rows instead of appending.
     */
    private ArrayList<BlogList> blogLists = new ArrayList<>();

    /**
     * Stays null until the first setData, which is why the search listener checks it.
     */
    private BlogListAdapter homeAdapter;

    public SearchView searchView;
    private RecyclerView rvHome;
    public FloatingActionButton fabAdd;

    /**
     * Empty until a category comes from MyConstants or from the popup; sent as CategoryID on every
     * list request.
     */
    public String categoryId = "";
    public String intent;
    public String comment;
    /**
     * Row index of the last like, closet or delete action. setData scrolls back to it after each
     * rebuild.
     */
    public int position = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_blog_list, container, false);

        // The fragment expects an arguments bundle carrying the "intent" key.
        intent = getArguments().getString("intent");
        if (intent.equalsIgnoreCase("blog")) {
            if (getArguments() != null) {
                id = getArguments().getString("user");
                System.out.println("id====" + id);

            }
        }

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        bindWidgetReference(view);

        // Runs before getBlogList because it sets categoryId for the request and jParser for the
        // reply.
        initializeData(view);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.replaceFragment(new AddBlogFragment(), false);
            }
        });
        getBlogList();

        return view;
    }

    private void initializeData(View view) {
        // Setting the flag first makes the check below true, so the toolbar's down arrow is always
        // hidden here.
        App.isHomeFragment=true;
        HomeActivity.toolbar.setClickable(true);
        if(App.isHomeFragment)
        {
            HomeActivity.ivDown.setVisibility(View.GONE);
        }
        blogLists.clear();
        jParser = new JsonParserUniversal();
        HomeActivity.toolbar.setText("Blogs");
        // MyConstants acts as a one-shot handoff from another screen: the ID and name are copied,
        // then cleared, so the next time this fragment opens it starts without a filter unless a
        // new category was set.
        if (!TextUtils.isEmpty(MyConstants.categoryId)) {

            categoryId = MyConstants.categoryId;
            MyConstants.categoryId = "";

            HomeActivity.toolbar.setText(MyConstants.categoryName);
            MyConstants.categoryName = "";
        } else {
            categoryId = "";
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removing items left by other fragments keeps the item indices used in
        // onPrepareOptionsMenu pointing into R.menu.home.
        menu.clear();
        inflater.inflate(R.menu.home, menu);

        // filter the blog list as the search text changes
        MenuItem mSearch = menu.findItem(R.id.item_search);
        searchView = (SearchView) MenuItemCompat.getActionView(mSearch);

        EditText txtSearch = searchView.findViewById(R.id.search_src_text);
        txtSearch.setTextColor(getResources().getColor(R.color.black));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Nothing to filter until the first list has come back.
                if (homeAdapter == null) {
                    return true;
                }
                // An empty query passes "" so the adapter can show all rows again.
                if (TextUtils.isEmpty(query)) {
                    // Clear search results
                    homeAdapter.filters("");
                } else {
                    homeAdapter.filters(query);
                }
                return true;
            }
        });

        MenuItem item = menu.findItem(R.id.item_notification);
        View view = MenuItemCompat.getActionView(item);

        // Stored in HomeActivity's static field so setupBadge, called below, and later updates can
        // set the unread count.
        HomeActivity.tvNotificationItemCount = view.findViewById(R.id.notification_badge);
        FrameLayout frameNotification = view.findViewById(R.id.frameNotification);

        frameNotification.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                System.out.println("Notification====");
                HomeActivity.replaceFragment(new NotificationFragment(), false);
            }
        });

        HomeActivity.setupBadge();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Makes a toolbar tap open the category popup at the toolbar's on-screen position; the down
     * arrow forwards its tap to the same toolbar click.
     */
    private void setActionSpinner(final Activity context, final View view) {

        HomeActivity.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getLocationOnScreen fills x and y with the tapped view's top-left corner, used
                // as the popup origin.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                RelativeLayout rlMain = context.findViewById(R.id.rlMain);
                LayoutInflater layoutInflater
                        = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_action_filter, rlMain);
                popup = new PopupWindow(context);
                popup.setContentView(popupView);
                popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setFocusable(true);
                // Set an empty background.
                Drawable drawable = new BitmapDrawable();
                popup.setBackgroundDrawable(drawable);

                // Set the location of the popup.
                popup.showAtLocation(popupView, Gravity.NO_GRAVITY, x, y);

                rvCatagoryFilter = popupView.findViewById(R.id.rvCatagory);

                LinearLayoutManager categoriesLayoutManager = new LinearLayoutManager(getContext());
                rvCatagoryFilter.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                rvCatagoryFilter.setLayoutManager(categoriesLayoutManager);
                // The popup adapter gets the shared MyConstants.categoriesList, so the index
                // passed back to onPopupItemClick indexes that same list.
                categoriesAdapter = new CatagoryPopupAdapter(getActivity(), MyConstants.categoriesList, BlogListFragment.this);

                rvCatagoryFilter.setHasFixedSize(true);
                rvCatagoryFilter.setDrawingCacheEnabled(true);
                rvCatagoryFilter.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                rvCatagoryFilter.setAdapter(categoriesAdapter);
            }
        });


        HomeActivity.ivDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.toolbar.performClick();
            }
        });
    }

    private void bindWidgetReference(View view) {

        fabAdd = view.findViewById(R.id.fabAdd);
        rvHome = view.findViewById(R.id.rvHome);
        txtNoValue = view.findViewById(R.id.txtNoValue);
    }

    /**
     * Requests the posts for the current id and categoryId; with no connection only an alert is
     * shown and the current list stays on screen.
     */
    private void getBlogList() {
        Map<String, String> mapData = new HashMap<>();
        mapData.put("url", MyConstants.BASE_URL + "UserBlogsListWithDetail");
        mapData.put("header", "");
        mapData.put("Auth", App.user.getAuth());
        mapData.put("PostedByID", id);
        mapData.put("CategoryID", categoryId);

        if (!Internet.isAvailable(getActivity())) {
            Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
        } else {
            new CallRequest(BlogListFragment.this).getBlogList(mapData);
        }
    }

    /**
     * The position is kept so the list scrolls back to it after the reload.
     */
    @Override
    public void onDelete(String id, int position) {

        getDeleteBlog(id);
        this.position = position;
    }

    private void addData() {

    }

    /**
     * Builds a fresh adapter over blogLists on each call, toggles the empty-state text, and
     * scrolls to the stored row; for example, liking row 7 sets position to 7, and after the
     * reload the list opens at row 7.
     */
    private void setData() {

        System.out.println("Blog list size==" + blogLists.size());


        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rvHome.setLayoutManager(manager);
        homeAdapter = new BlogListAdapter(getActivity(), blogLists, this);
        rvHome.setHasFixedSize(true);
        rvHome.setAdapter(homeAdapter);

        if (blogLists.size() == 0) {
            txtNoValue.setVisibility(View.VISIBLE);
        } else {
            txtNoValue.setVisibility(View.GONE);
        }

        // Dropping cached row views makes every visible row bind again from the new data instead
        // of reusing views from the previous adapter.
        rvHome.getRecycledViewPool().clear();
        homeAdapter.notifyDataSetChanged();
        rvHome.scrollToPosition(position);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the first home menu item stays visible; the code assumes the menu has at least five
        // items.
        HomeActivity.txtSave.setVisibility(View.GONE);
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProgressUpdate(String json, int progress) {

    }

    @Override
    public void onProgressComplete(String json, String Id, Constant.REQUESTS requestType) {

    }

    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS requestCode) {

        // Any exception from parsing or updating the UI is printed and swallowed, so a bad reply
        // leaves the screen without an update.
        try {
            Utils.hideProgressDialog();
            // The progress dialog is hidden first, so a null or empty reply still dismisses it and
            // is then ignored.
            if (response != null && !response.isEmpty()) {
                Log.i("TAG", "TAG Result : " + response);
                switch (requestCode) {

                    case getBlogList:
                        blogLists.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        // parseJson fills the flat fields of the post; the nested
                                        // comments and replies are parsed by hand below.
                                        BlogList blogList = (BlogList) jParser.parseJson(object, new BlogList());


                                        // getJSONArray throws JSONException when a post lacks
                                        // "comments", which ends the parse of the whole reply and
                                        // skips setData.
                                        JSONArray blogCommentArray = object.getJSONArray("comments");
                                        if (array != null && blogCommentArray.length() > 0) {
                                            for (int j = 0; j < blogCommentArray.length(); j++) {
                                                JSONObject objectBlogComment = blogCommentArray.getJSONObject(j);
                                                BlogComment blogComment = (BlogComment) jParser.parseJson(objectBlogComment, new BlogComment());

                                                // The same holds for a comment without a "reply"
                                                // array.
                                                JSONArray replyArray = objectBlogComment.getJSONArray("reply");
                                                if (replyArray != null && replyArray.length() > 0) {
                                                    for (int k = 0; k < replyArray.length(); k++) {
                                                        JSONObject replyObject = replyArray.getJSONObject(k);
                                                        BlogComment reply = (BlogComment) jParser.parseJson(replyObject, new BlogComment());
                                                        // Builds a two-level tree: replies hang off their
                                                        // comment and comments hang off their post.
                                                        blogComment.rplyList.add(reply);
                                                    }
                                                }
                                                blogList.commentList.add(blogComment);
                                            }
                                        }
                                        blogLists.add(blogList);
                                    }
                                }
                                setData();

                            } else {

                                String fault_string = jsonObject.getString("message");
                                Toast.makeText(getActivity(), fault_string, Toast.LENGTH_SHORT).show();
                                // setData still runs on failure, so the now-empty list shows the
                                // no-value text.
                                setData();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case addToCloset:

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                                // The list is fetched again so the row reflects its new closet
                                // state.
                                getBlogList();
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case getLike:

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // Reloading refreshes IsLike, so the next tap on the same row
                                // sends the opposite value.
                                getBlogList();
                            } else {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case getDeleteBlog:


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                getBlogList();
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            } else {

                                Utils.showToast(jsonObject.getString("message"), getActivity());
                            }

                            // This redraws the current list right away, whatever the outcome; on
                            // success the reload started above draws it again once its reply is
                            // handled.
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

    /**
     * Sends the post ID as BlogID together with the user's auth token.
     */
    private void getDeleteBlog(String id) {
        Map<String, String> mapData = new HashMap<>();
        mapData.put("url", MyConstants.BASE_URL + "RemovePost");
        mapData.put("header", "");
        mapData.put("BlogID", id);
        mapData.put("Auth", App.user.getAuth());


        new CallRequest(BlogListFragment.this).getDeleteBlog(mapData);
    }

    /**
     * Applies the chosen category to the toolbar title and reloads with it.
     */
    @Override
    public void onPopupItemClick(int position, View view) {

        popup.dismiss();
        // The category is read from the same list the popup adapter shows, so the tapped index
        // matches.
        categoryId = MyConstants.categoriesList.get(position).getCategoryID();

        HomeActivity.toolbar.setText(MyConstants.categoriesList.get(position).getCategoryName());
        getBlogList();
    }

    @Override
    public void onClosetClick(int position) {

        this.position = position;
        addToCloset(position);
    }

    @Override
    public void onLikeClick(int position) {

        this.position = position;
        doLike(position);
    }

    /**
     * Sends isLike "1" when the current user has not liked the post (its IsLike is "0"), and "0"
     * otherwise.
     */
    private void doLike(int position) {

        String isLikeValue = null;
        if (blogLists.get(position).getIsLike().equalsIgnoreCase("0")) {
            isLikeValue = "1";
        } else {
            isLikeValue = "0";
        }


        Map<String, String> mapData = new HashMap<>();
        mapData.put("url", MyConstants.BASE_URL + "LikePost");
        // The adapter's position must be a valid index into blogLists, since the post ID is read
        // from it.
        mapData.put("PostId", blogLists.get(position).getBlogId());
        mapData.put("isLike", isLikeValue);
        mapData.put("header", "");
        mapData.put("Auth", App.user.getAuth());

        new CallRequest(this).getLike(mapData);
    }

    private void addToCloset(int position) {

        Map<String, String> mapData = new HashMap<>();
        mapData.put("url", MyConstants.BASE_URL + "AddToVisionBoard");
        // The closet request carries the post ID under the key BlogId.
        mapData.put("BlogId", blogLists.get(position).getBlogId());
        mapData.put("header", "");
        mapData.put("Auth", App.user.getAuth());

        new CallRequest(this).addToCloset(mapData);
    }
}
