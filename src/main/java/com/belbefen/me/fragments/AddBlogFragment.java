/*
 * Checks that the title and text are not blank, then sends them as a form map through
 * CallRequest.addNewBlog. The reply returns to onTaskCompleted, which shows the server message and
 * on success leaves the screen. The toolbar is set again in onCreateView, onResume and
 * onPrepareOptionsMenu because HomeActivity's toolbar views are static and shared with other
 * screens.
 */
package com.belbefen.me.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.others.App;
import com.belbefen.me.others.Internet;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New blog: title and text, saved through add_new_blog without an image. On success it goes back
 * to the blog list, which reloads when its view is created again.
 */
public class AddBlogFragment extends Fragment implements AsyncTaskListner {

    public EditText etTitle, etDescription;
    public Button btnSave;

    public AddBlogFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_blog, container, false);
        // Without this, onPrepareOptionsMenu is not called, and the activity's menu items would
        // stay visible on this screen.
        setHasOptionsMenu(true);
        etTitle = view.findViewById(R.id.etTitle);
        etDescription = view.findViewById(R.id.etDescription);
        btnSave = view.findViewById(R.id.btnSave);
        setupToolbar();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBlog();
            }
        });
        return view;
    }

    /**
     * Fixes the shared toolbar's title, makes it not clickable, and hides the dropdown arrow and
     * the save text, all of which other screens may have changed.
     */
    private void setupToolbar() {
        HomeActivity.toolbar.setText("Add Blog");
        HomeActivity.toolbar.setClickable(false);
        HomeActivity.ivDown.setVisibility(View.GONE);
        HomeActivity.txtSave.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on return because a screen shown in between may have left its own title and
        // icons on the shared toolbar.
        setupToolbar();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        setupToolbar();
        // Hides every item the activity added, whatever their count.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void addBlog() {
        // Trimmed, so a field holding only spaces counts as empty and is rejected below.
        String title = etTitle.getText().toString().trim();
        String description = etDescription.getText().toString().trim();
        // The title is checked first, so when both fields are empty only the title toast shows and
        // focus goes to the title field.
        if (TextUtils.isEmpty(title)) {
            etTitle.requestFocus();
            Utils.showToast("Please enter title", getActivity());
            return;
        }
        if (TextUtils.isEmpty(description)) {
            etDescription.requestFocus();
            Utils.showToast("Please enter description", getActivity());
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "add_new_blog");
        map.put("header", "");
        // App.user must be non-null here, or this throws before anything is sent.
        map.put("Auth", App.user.getAuth());
        map.put("PostTitle", title);
        map.put("Description", description);
        map.put("CategoryID", "");
        map.put("ImageType", "0");
        // No PostImage key: without an image the server stores a blog, not a feed post.

        if (!Internet.isAvailable(getActivity())) {
            // Nothing is sent and the fields keep their text, so the user can tap Save again once
            // connected.
            Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
        } else {
            // This fragment is the listener, so the reply arrives in onTaskCompleted below.
            new CallRequest(this).addNewBlog(map);
        }
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        Utils.hideProgressDialog();
        // A null or empty reply shows a retry toast, but only for this request and only while the
        // fragment is still attached.
        if (result == null || result.isEmpty()) {
            if (request == Constant.REQUESTS.addNewBlog && getActivity() != null) {
                Utils.showToast("Could not save, please try again", getActivity());
            }
            return;
        }
        Log.i("TAG", "TAG Result : " + result);
        if (request == Constant.REQUESTS.addNewBlog) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString returns "" when message is missing, so a success reply without one
                // shows no toast.
                String message = jsonObject.optString("message");
                // getBoolean throws if "success" is missing or not a boolean; the catch below then
                // only logs it, and the screen stays open.
                if (jsonObject.getBoolean("success")) {
                    if (!TextUtils.isEmpty(message)) {
                        Utils.showToast(message, getActivity());
                    }
                    if (getActivity() != null) {
                        // Skipped when the fragment was detached before the reply came.
                        getActivity().onBackPressed();
                    }
                } else {
                    Utils.showToast(message, getActivity());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressUpdate(String s, int i) {

    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {

    }
}
