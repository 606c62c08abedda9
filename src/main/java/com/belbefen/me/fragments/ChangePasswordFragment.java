/*
 * Lets a signed-in user change their password. onCreateView binds the three password fields, the
 * OK button and the Cancel link; OK runs changePassword, which checks the fields in order and, if
 * all pass, posts the old and new passwords with the auth token. The reply comes back through
 * onTaskCompleted, and on success updateData signs the user out and starts the login screen.
 */
package com.belbefen.me.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.belbefen.me.R;
import com.belbefen.me.activity.HomeActivity;
import com.belbefen.me.activity.LoginActivity;
import com.belbefen.me.others.App;
import com.belbefen.me.others.Internet;
import com.belbefen.me.utils.MySharedPref;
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
 * Implements AsyncTaskListner so that CallRequest can deliver the server reply to onTaskCompleted.
 */
public class ChangePasswordFragment extends Fragment implements AsyncTaskListner {


    private EditText etOldPassword;
    private EditText etConfirmPassword;
    private EditText etNewPassword;

    private Button btnOK;
    private TextView tvCancel;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Needed so that onPrepareOptionsMenu runs and hides the toolbar items this screen does
        // not use.
        setHasOptionsMenu(true);


        bindWidgetReference(view);
        bindWidgetEvents();

        HomeActivity.toolbar.setText("Change Password");
        return view;
    }

    private void bindWidgetReference(View view) {

        etOldPassword = view.findViewById(R.id.etOldPassword);
        etNewPassword = view.findViewById(R.id.etNewPassword);
        etConfirmPassword = view.findViewById(R.id.etConfirmPassword);
        tvCancel = view.findViewById(R.id.tvCancel);
        btnOK = view.findViewById(R.id.btnOK);
    }

    private void bindWidgetEvents() {

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel behaves like the back key and leaves the screen without sending anything.
                getActivity().onBackPressed();
            }
        });
    }

    private void changePassword() {

        // Values are trimmed, so "  abc " is sent as "abc" and a field of only spaces counts as
        // empty.
        String oldPassword = etOldPassword.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();

        // Checks run in order and stop at the first failure, which focuses that field and marks
        // it; for example, with old filled, new "abc" and confirm "abd", only the confirm field
        // shows the mismatch error.
        if (TextUtils.isEmpty(oldPassword)) {
            etOldPassword.requestFocus();
            etOldPassword.setError("Enter old password");
        } else if (TextUtils.isEmpty(newPassword)) {
            etNewPassword.requestFocus();
            etNewPassword.setError("Enter new password");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            etConfirmPassword.requestFocus();
            etConfirmPassword.setError("Enter confirm password");
        } else if (!newPassword.equals(confirmPassword)) {
            etConfirmPassword.requestFocus();
            etConfirmPassword.setError("Password does not match the confirm password");
        } else {

            // Only the old and new passwords go to the server; the confirm value is used just for
            // the local check.
            Map<String, String> mapData = new HashMap<>();
            mapData.put("url", MyConstants.BASE_URL + "change_password");
            mapData.put("OldPassword", oldPassword);
            mapData.put("NewPassword", newPassword);
            mapData.put("header", "");
            mapData.put("Auth", App.user.getAuth());

            // With no connection an alert is shown and no request is sent.
            if (!Internet.isAvailable(getActivity())) {
                Internet.showAlertDialog(getActivity(), "Error!", "No Internet Connection", false);
            } else {
                new CallRequest(ChangePasswordFragment.this).changePassword(mapData);
            }
        }
    }

    @Override
    public void onProgressUpdate(String json, int progress) {

    }

    @Override
    public void onProgressComplete(String json, String Id, Constant.REQUESTS requestType) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Same menu setup as the other screens: only the first item stays visible, and at least
        // five items are assumed.
        HomeActivity.txtSave.setVisibility(View.GONE);
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onTaskCompleted(String response, Constant.REQUESTS requestCode) {

        try {
            Utils.hideProgressDialog();
            // The progress dialog is hidden before the check, so a null or empty reply is ignored
            // without leaving it on screen.
            if (response != null && !response.isEmpty()) {
                Log.i("TAG", "TAG Result : " + response);
                switch (requestCode) {

                    case changePassword:

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                Utils.showToast(jsonObject.getString("message"), getActivity());
                                // Runs only on success; on failure the server's message is shown
                                // and the user stays on this screen.
                                updateData();
                            } else {

                                Utils.showToast(jsonObject.getString("message"), getActivity());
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

    private void updateData() {

        // Posting to the main looper makes the sign-out and activity switch run on the UI thread
        // whichever thread delivered the reply.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            public void run() {
                // The login flag is cleared and then the stored preferences are wiped, so the next
                // start needs a fresh login.
                MySharedPref.setIsLogin(false);
                MySharedPref.sharedPrefClear(getActivity());

                Intent newIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(newIntent);
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back cannot return to a signed-in screen.
                ActivityCompat.finishAffinity(getActivity());
            }
        });
    }
}
