/*
 * Shows the current user's blog entries, fetched from the server's UserBlogsList endpoint, with
 * search and category narrowing. onCreateView binds the views and takes any category chosen
 * elsewhere from MyConstants. It then asks CallRequest for the list, passing this fragment as the
 * callback. onTaskCompleted parses each entry and its nested blogs into userBlogArray and calls
 * setData, which builds a fresh adapter over that list. The search dialog turns its inputs into
 * one comma-separated query for the adapter's filter, and like or closet results trigger a full
 * reload that scrolls back to the remembered position.
 */
package com.belbefen.me.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.adapter.CatagoryPopupAdapter;
import com.belbefen.me.adapter.UserBlogListAdapter;
import com.belbefen.me.listener.BlogListener;
import com.belbefen.me.listener.CatagoriesPopupListener;
import com.belbefen.me.listener.FilterList;
import com.belbefen.me.model.BlogList;
import com.belbefen.me.model.UserBlog;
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
 * Handles four callback roles: network results (AsyncTaskListner), category popup picks, like and
 * closet taps from the list, and the filtered item count.
 */
public class UsreWiseBlogListFragment extends Fragment implements AsyncTaskListner,
        CatagoriesPopupListener, BlogListener, FilterList {

    private static final String TAG = "UsreWiseBlogListFragmen";
    public Menu menu;
    public SearchView searchView;
    public FloatingActionButton fabAdd;
    public JsonParserUniversal jParser;
    /**
     * Sent as the CategoryID request parameter; it stays empty unless a category was handed over
     * in initializeData or picked in the popup.
     */
    public String categoryId = "";
    private RecyclerView rvHome, rvCatagoryFilter;
    private PopupWindow popup;
    Button imgnodata;
    private UserBlogListAdapter homeAdapter;
    private CatagoryPopupAdapter categoriesAdapter;
    /**
     * The same list instance is handed to every adapter setData creates, so clearing or filling it
     * changes what the adapter shows.
     */
    private ArrayList<UserBlog> userBlogArray = new ArrayList<>();
    /**
     * Holds the entry being parsed in onTaskCompleted; each loop pass replaces it with a new
     * UserBlog before it is added to the list.
     */
    UserBlog blogList;
    /**
     * Last index reported by onClosetClick or onLikeClick; setData scrolls here after the reload,
     * so a tap on row 7 leaves the list at row 7.
     */
    public int position = 0;
    Dialog materialDialog;
    public TextView txtNoValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog_list, container, false);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // invoked.
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        initializeData(view);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.replaceFragment(new AddBlogFragment(), false);
            }
        });

        // The no-data button doubles as a retry that repeats the whole request.
        imgnodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBlogList();
            }
        });
        // Runs after initializeData so the request carries the category taken from MyConstants.
        getBlogList();
        return view;
    }

    private void addData(){
    }

    private void initializeData(View view) {
        App.isHomeFragment = true;
        HomeActivity.toolbar.setClickable(true);
        if (App.isHomeFragment) {
            HomeActivity.ivDown.setVisibility(View.GONE);
        }

        userBlogArray.clear();

        jParser = new JsonParserUniversal();
        HomeActivity.toolbar.setText("Blogs");

        // The category handoff is one-shot: both MyConstants fields are reset to empty after
        // reading, so a later creation without a new selection sends an empty CategoryID and keeps
        // the "Blogs" title.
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
        // Clearing first drops items already in the menu, so inflating R.menu.home does not add
        // duplicates.
        menu.clear();
        inflater.inflate(R.menu.home, menu);
        MenuItem item = menu.findItem(R.id.item_serch);
        item.setVisible(true);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AddMDialog();
                // Returning false leaves the click unconsumed, so the framework's default handling
                // for the item still runs.
                return false;
            }
        });

        View mNotifications = MenuItemCompat.getActionView(menu.findItem(R.id.item_notification));
        // The badge view is stored in a static HomeActivity field before setupBadge is called, so
        // setupBadge can find the badge on this menu.
        HomeActivity.tvNotificationItemCount = mNotifications.findViewById(R.id.notification_badge);
        FrameLayout frameNotification = mNotifications.findViewById(R.id.frameNotification);
        frameNotification.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Notification====");
                        HomeActivity.replaceFragment(new NotificationFragment(), false);
                    }
                }
        );
        HomeActivity.setupBadge();

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void bindWidgetReference(View view) {
        fabAdd = view.findViewById(R.id.fabAdd);
        rvHome = view.findViewById(R.id.rvHome);
        txtNoValue = view.findViewById(R.id.txtNoValue);
        imgnodata = view.findViewById(R.id.imgnodata);

    }

    /**
     * A new Dialog is built on every search tap, so the fields always start empty.
     */
    public void AddMDialog() {

        materialDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        materialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        materialDialog.setCancelable(true);
        materialDialog.setContentView(R.layout.searchdatadialog);
        Button btngosearch = materialDialog.findViewById(R.id.btn_Bysearch);
        EditText edt_byName = materialDialog.findViewById(R.id.edt_byName);
        EditText edt_byDescription = materialDialog.findViewById(R.id.edt_byTittleContent);

        btngosearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At least one field must be filled; if neither is, only a toast is shown and the
                // dialog stays open for another try.
                if (TextUtils.isEmpty(edt_byName.getText().toString()) && TextUtils.isEmpty(edt_byDescription.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "Please Input Atlist One Filed", Toast.LENGTH_SHORT).show();
                } else {
                    // The query is "name,description,MODE": with name "ann" and description "cat"
                    // it is "ann,cat,ALL"; with only the name it is "ann,,NAME"; with only the
                    // description it is "cat,,TC". The query is skipped when no list has loaded
                    // yet, but the dialog still closes.
                    if (homeAdapter != null && userBlogArray.size() > 0) {
                        if (!TextUtils.isEmpty(edt_byName.getText().toString()) && !TextUtils.isEmpty(edt_byDescription.getText().toString())) {
                            homeAdapter.getFilter().filter(edt_byName.getText().toString().trim() +
                                    "," + edt_byDescription.getText().toString().trim() + "," + "ALL");
                        } else if (!TextUtils.isEmpty(edt_byName.getText().toString())) {
                            homeAdapter.getFilter().filter(edt_byName.getText().toString().trim() +
                                    "," + "," + "NAME");
                        } else if (!TextUtils.isEmpty(edt_byDescription.getText().toString())) {
                            homeAdapter.getFilter().filter(edt_byDescription.getText().toString().trim() +
                                    "," + "," + "TC");
                        }
                    }
                    // Each menu tap makes a new Dialog, so this one is dismissed, not kept hidden.
                    materialDialog.dismiss();
                    Log.d(TAG, "onQueryTextChange: " + edt_byName.getText().toString().trim() + edt_byDescription.getText().toString().trim());
                }
            }
        });
        materialDialog.show();


    }

    /**
     * With no connection only an alert is shown, no request is sent, and the current list and
     * adapter stay as they are.
     */
    private void getBlogList() {
        Map<String, String> params = new HashMap<>();
        params.put("url", MyConstants.BASE_URL + "UserBlogsList");
        params.put("header", "");
        params.put("Auth", App.user.getAuth());
        params.put("CategoryID", categoryId);
        if (!Internet.isAvailable(getActivity())) {
            Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
        } else {
            new CallRequest(UsreWiseBlogListFragment.this).getBlogList(params);
        }
    }

    /**
     * Builds a new adapter each time rather than updating the old one; the old adapter's filtered
     * state is therefore discarded on every reload.
     */
    private void setData() {
        System.out.println("Blog list size==" + userBlogArray.size());
        LinearLayoutManager llmEventList = new LinearLayoutManager(getActivity());
        rvHome.setLayoutManager(llmEventList);
        homeAdapter = new UserBlogListAdapter(getActivity(), userBlogArray, this);
        rvHome.setHasFixedSize(true);
        rvHome.setAdapter(homeAdapter);

        // For an empty list only txtNoValue is shown; imgnodata keeps whatever visibility it
        // already had, while a non-empty list hides both.
        if (userBlogArray.size() == 0) {
            txtNoValue.setVisibility(View.VISIBLE);
        } else {
            txtNoValue.setVisibility(View.GONE);
            imgnodata.setVisibility(View.GONE);

        }
        // Clearing the pool stops view holders bound by the previous adapter from being reused by
        // the new one.
        rvHome.getRecycledViewPool().clear();
        homeAdapter.notifyDataSetChanged();
        rvHome.scrollToPosition(position);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        HomeActivity.txtSave.setVisibility(View.GONE);
        // Indices follow the item order in R.menu.home: items 0 and 3 are shown and 1, 2 and 4
        // hidden, so reordering that menu changes which items appear.
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(true);
        menu.getItem(4).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProgressUpdate(String progress, int percent) {

    }

    @Override
    public void onProgressComplete(String message, String response, Constant.REQUESTS request) {

    }

    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS request) {
        try {
            // The progress dialog is hidden before any check, so it also closes for a null or
            // empty response; such a response leaves the list untouched.
            Utils.hideProgressDialog();
            if (response != null && !response.isEmpty()) {
                Log.i("TAG", "TAG Result : " + response);
                switch (request) {
                    case getBlogList:
                        // The list is cleared before parsing; a response that fails to parse
                        // still gets a new adapter over the rows read so far.
                        userBlogArray.clear();
                        try {
                            JSONObject jSuccessObject = new JSONObject(response);
                            // When success is false the server message is toasted, and setData
                            // runs over the already cleared list, which shows the empty state.
                            if (jSuccessObject.getBoolean("success")) {
                                JSONArray myArray = jSuccessObject.getJSONArray("data");
                                if (myArray != null && myArray.length() > 0) {
                                    for (int i = 0; i < myArray.length(); i++) {
                                        JSONObject jsonObj = myArray.getJSONObject(i);
                                        blogList = (UserBlog) jParser.parseJson(jsonObj, new UserBlog());
                                        // getJSONArray throws when an entry has no "Blogs" key,
                                        // which jumps to the catch below with only the earlier
                                        // entries in the list.
                                        JSONArray blogArray = jsonObj.getJSONArray("Blogs");

                                        if (blogArray.length()>0){
                                            for (int j = 0; j < blogArray.length(); j++){
                                                JSONObject jsonObjBlog = blogArray.getJSONObject(j);
                                                BlogList blog = (BlogList)jParser.parseJson(jsonObjBlog, new BlogList());
                                                // Every blog's title and description are searchable.
                                                blogList.setSearchtittle(blogList.getSearchtittle() + " " + blog.getBlogTitle());
                                                blogList.setSearchDesc(blogList.getSearchDesc() + " " + blog.getDescription());
                                                blogList.blogArray.add(blog);
                                            }
                                        }
                                        userBlogArray.add(blogList);
                                    }
                                }
                                setData();
                            } else {
                                String message = jSuccessObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                setData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setData();
                        }
                        break;
                    // A successful closet or like request triggers a full reload, so the changed
                    // counts come from the server, and setData returns to the stored position.
                    case addToCloset:
                        try {
                            JSONObject jSuccessObject1 = new JSONObject(response);
                            if (jSuccessObject1.getBoolean("success")) {
                                Utils.showToast(jSuccessObject1.getString("message"), getActivity());
                                getBlogList();
                            } else {
                                Utils.showToast(jSuccessObject1.getString("message"), getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case getLike:
                        try {
                            JSONObject jSuccessObject1 = new JSONObject(response);
                            if (jSuccessObject1.getBoolean("success")) {
                                getBlogList();
                            } else {
                                Utils.showToast(jSuccessObject1.getString("message"), getActivity());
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

    @Override
    public void onPopupItemClick(int position, View view) {
        popup.dismiss();
        // The position indexes the shared MyConstants.categoriesList; the chosen ID replaces
        // categoryId, the toolbar shows the category name, and the list is refetched for that
        // category.
        categoryId = MyConstants.categoriesList.get(position).getCategoryID();
        HomeActivity.toolbar.setText(MyConstants.categoriesList.get(position).getCategoryName());
        getBlogList();
    }

    @Override
    public void onClosetClick(int position) {
        // Only the position is remembered here; it is used by setData to restore the scroll after
        // the follow-up reload.
        this.position = position;
    }

    @Override
    public void onLikeClick(int position) {
        this.position = position;
    }

    @Override
    public void onTotalData(int itemSize) {
        // A zero count shows both no-data views with the "Data Not Found" text; any other count
        // hides both, so the retry button is visible only for an empty result.
        if (itemSize==0){
            imgnodata.setVisibility(View.VISIBLE);
            txtNoValue.setVisibility(View.VISIBLE);
            txtNoValue.setText("Data Not Found...!");
        }else{
            imgnodata.setVisibility(View.GONE);
            txtNoValue.setVisibility(View.GONE);
        }
    }
}
