/*
 * Shows the signed-in user's feed in a RecyclerView, fetched from the GetFeedsList endpoint
 * through CallRequest, which answers in onTaskCompleted with a request tag. getData sends the
 * request. The getMyFeedsList reply refills myFeedsList, rebuilds the adapter through setData and
 * toggles the empty-state view. Successful like and closet replies call getData again, so every
 * change is reloaded from the server. The fragment is handed to each MyFeedAdapter as its
 * MyFeedsListener; onLikeClick and onClosetClick store the row index in position, which the
 * download task and the scroll restore in setData read later. A closet action first needs storage
 * permission, then caches the post image locally before sending MoveToCloset.
 */
package com.belbefen.me.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedsFragment extends Fragment implements AsyncTaskListner, MyFeedsListener {

    private static final String TAG = "MyFeedsFragment";
    public Button btn_post;
    public RecyclerView rvFeeds;
    public LinearLayout lin_NoValue;
    public JsonParserUniversal jParser;
    public SearchView searchView;
    /**
     * Index of the last liked or closeted row. It stays 0 until one of those actions happens, is
     * read on the background thread by DownloadFileFromURL, and is the row setData scrolls back to
     * after each reload.
     */
    public int position = 0;
    FloatingActionButton fabRefresh;
    /**
     * Local cache path of the image being moved to the closet. doInBackground sets it before
     * checking whether the file exists, so onPostExecute has the path in both cases.
     */
    String uploadpath;
    String fileName = "";
    private MyFeedAdapter myFeedAdapter;
    /**
     * The same list instance is given to every adapter, and it is cleared and refilled in place
     * rather than replaced.
     */
    private final ArrayList<MyFeeds> myFeedsList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Request code that onRequestPermissionsResult matches to resume the closet download after the
     * user answers.
     */
    private static final int PICK_IMAGE_PERMISSION_CODE = 1;

    public static boolean sIsDiskCacheAvailable;
    public static File sRootDir;


    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_feeds, container, false);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not be
        // called.
        setHasOptionsMenu(true);
        bindWidgetReference(view);
        // onCreateView can run again on the same instance when the view is recreated, so rows from
        // the earlier view are dropped before the first load.
        myFeedsList.clear();
        jParser = new JsonParserUniversal();
        btn_post.setOnClickListener(view1 -> HomeActivity.replaceFragment(new PostNewFragment(), false));
        // The spinner is stopped right away, not when the reply arrives, because getData only
        // starts the request.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getData();
            mSwipeRefreshLayout.setRefreshing(false);
        });
        // Reloading is offered through the swipe gesture and the item_home menu action instead.
        fabRefresh.setVisibility(View.GONE);
        getData();
        return view;
    }

    /**
     * Sends the feed request only when a connection is available, and the reply arrives later in
     * onTaskCompleted under getMyFeedsList. With no connection, an alert is shown and the current
     * list is left unchanged.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetFeedsList");
        map.put("header", "");
        map.put("Auth", App.user.getAuth());
        if (!Internet.isAvailable(getActivity())) {
            Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
        } else {
            new CallRequest(this).getMyFeedList(map);
        }
    }

    /**
     * Called after every feed response. It builds a fresh adapter each time, so any adapter filter
     * state from before the reload is dropped.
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
        // Like and closet actions end in a full reload with a new adapter, so this brings the user
        // back to the row they acted on instead of the top.
        rvFeeds.scrollToPosition(position);
    }

    private void bindWidgetReference(View view) {
        rvFeeds = view.findViewById(R.id.rvFeeds);
        btn_post = view.findViewById(R.id.btn_post);
        lin_NoValue = view.findViewById(R.id.lin_NoValue);
        fabRefresh = view.findViewById(R.id.fabrefresh);
        mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh_items);
    }

    /**
     * Sets up the HomeActivity toolbar shared by all screens for this one. The getItem indexes 0
     * to 4 follow the item order in R.menu.home, which onCreateOptionsMenu inflates after
     * clearing, so reordering that resource changes which items show.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        HomeActivity.txtSave.setVisibility(View.GONE);
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.toolbar.setText("MY FEEDS");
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
        // Existing items are removed before inflating, so the menu holds exactly R.menu.home and
        // the indexes used in onPrepareOptionsMenu line up.
        menu.clear();
        inflater.inflate(R.menu.home, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.item_search));
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.black));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "onQueryTextChange: " + newText);
                // Filtering is skipped before the first reply creates an adapter and while the
                // list is empty. Because each reload builds a new adapter, a query still in the
                // search box is not applied again afterwards.
                if (myFeedAdapter != null && myFeedsList.size() > 0) {
                    myFeedAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        final MenuItem itemNotification = menu.findItem(R.id.item_notification);
        final MenuItem itemHome = menu.findItem(R.id.item_home);
        // The item_home action is shown as a tinted refresh icon, and onOptionsItemSelected treats
        // it as a reload.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_refresh_black_24dp);
        drawable.setColorFilter(getResources().getColor(R.color.default_font_colour), PorterDuff.Mode.SRC_IN);
        itemHome.setIcon(drawable);
        View actionView = MenuItemCompat.getActionView(itemNotification);
        // The badge view is stored on HomeActivity so setupBadge, called below, can reach the view
        // inside this menu's action layout.
        HomeActivity.tvNotificationItemCount = actionView.findViewById(R.id.notification_badge);
        FrameLayout frameNotification = actionView.findViewById(R.id.frameNotification);
        frameNotification.setOnClickListener(view -> {
            System.out.println("Notification====");
            HomeActivity.replaceFragment(new NotificationFragment(), false);
        });
        HomeActivity.setupBadge();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Reload from the menu; all other items go to the default handling.
            case R.id.item_home:
                getData();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        try {
            Utils.hideProgressDialog();
            if (null != result && !result.isEmpty()) {
                Log.i("TAG", "TAG Result : " + result);
                switch (request) {
                    case getMyFeedsList:
                        // Cleared before parsing, so the reply replaces the previous rows instead
                        // of being appended to them.
                        myFeedsList.clear();
                        try {
                            JSONObject jobject = new JSONObject(result);
                            if (jobject.getBoolean("success")) {
                                JSONArray jData = jobject.getJSONArray("data");
                                if (jData != null && jData.length() > 0) {
                                    for (int i = 0; i < jData.length(); i++) {
                                        JSONObject jobjData = jData.getJSONObject(i);
                                        // Each element of data becomes one MyFeeds row, added in
                                        // the order the server sent them.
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
                    // On success, the server's message is shown and the whole feed is fetched
                    // again. On failure, only the message is shown.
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
                    // A successful like is not applied to the local row. The feed is fetched
                    // again, so the next doLike toggles the isLike value the server returns.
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
     * The listener's progress callbacks are not used by this screen.
     */
    @Override
    public void onProgressUpdate(String id, int progress) {

    }

    @Override
    public void onProgressComplete(String result, String id, Constant.REQUESTS request) {

    }


    @Override
    public void onClosetClick(int position) {
        this.position = position;
        doCloset(position);
    }

    /**
     * Starts the download only when storage permissions are already granted. Otherwise,
     * isReadStorageAllowed asks for them and onRequestPermissionsResult starts the task. The task
     * reads the position field, not this argument.
     */
    private void doCloset(int position) {
        if (isReadStorageAllowed()) {
            new DownloadFileFromURL().execute("");
        }
    }

    /*We are calling this method to check the permission status*/
    public boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted requesting it and returning false
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_IMAGE_PERMISSION_CODE);
        // On false, the caller must stop here, because the user's answer arrives later in
        // onRequestPermissionsResult.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == PICK_IMAGE_PERMISSION_CODE) {

            //If the request was not cancelled
            if (grantResults.length > 0) {

                // Indexes follow the request order in isReadStorageAllowed: 0 is CAMERA and 1 is
                // READ_EXTERNAL_STORAGE.
                boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalFile = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (cameraPermission && readExternalFile) {
                    new DownloadFileFromURL().execute("");
                }
            }
        }
    }


    @Override
    public void onLikeClick(int position) {
        this.position = position;
        doLike(position);
    }

    /**
     * Flips the row's isLike: "0" sends "1", and any other value, including "1", sends "0". For
     * example, a row with isLike "0" sends isLike=1 to LikePost, with the row's blog id as PostId,
     * and the reply comes back under getLike.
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

    /**
     * Copies the image of the row at position into the activity's external cache directory, then
     * asks the server to move that post to the closet. onPostExecute sends the closet request
     * whether the copy finished, was skipped because the file existed, or threw.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showProgressDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... args) {
            String image = myFeedsList.get(position).getPostImage();
            // The file name is the last path segment of the URL, including any extension. For
            // example, ".../img/a.b.png" gives "a.b.png" and ".../img/a" gives "a".
            fileName = image.substring(image.lastIndexOf("/") + 1);
            uploadpath = getActivity().getExternalCacheDir() + "/" + fileName;
            File file = new File(uploadpath);
            // An image cached by an earlier closet action is reused without downloading it again.
            if (file.exists()) {
                // file exist
                return null;
            } else {
                // file not exist
                try {
                    URL url = new URL(myFeedsList.get(position).getPostImage());
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // getting file length
                    int lengthOfFile = connection.getContentLength();
                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    uploadpath = getActivity().getExternalCacheDir() + "/" + fileName;
                    // Output stream to write file
                    OutputStream output = new FileOutputStream(uploadpath);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    // Progress is the percentage read so far. With a length of 2048 and 1024 bytes
                    // read, 1024*100/2048 gives 50. total is a long, so total*100 does not
                    // overflow. onProgressUpdate below ignores the value.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // Network and file errors are only logged, and onPostExecute still runs with
                    // uploadpath set.
                    Log.e("Error: ", e.getMessage());
                }
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // PostImage carries the local cache path rather than the remote URL, with BaseImageID
            // "0" and Type IMAGE. The reply returns to onTaskCompleted under addToCloset, which
            // reloads the feed on success.
            Map<String, String> map = new HashMap<>();
            map.put("url", MyConstants.BASE_URL + "MoveToCloset");
            map.put("PostImage", uploadpath);
            map.put("Title", "");
            map.put("BlogId", myFeedsList.get(position).getBlogId());
            map.put("BaseImageID", "0");
            map.put("Type", "IMAGE");
            map.put("header", "");
            map.put("Auth", App.user.getAuth());
            new CallRequest(MyFeedsFragment.this).addToCloset(map);
        }
    }
}
