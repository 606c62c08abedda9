/*
 * Checks that both fields are filled in, then sends the email, the password and the endpoint URL
 * to CallRequest.login. The reply comes back through onTaskCompleted, the AsyncTaskListner
 * callback. On a success flag it parses the "data" object into a User and copies its fields into
 * the shared App.user and into MySharedPref. It then sets the login flag and hands over to
 * SplashActivity. The typed password is kept in a field between the request and the reply, because
 * the callback stores that value and not one read from the response.
 */
package com.belbefen.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belbefen.me.R;
import com.belbefen.me.model.User;
import com.belbefen.me.others.App;
import com.belbefen.me.utils.MySharedPref;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password login. On success the session is saved and the splash screen loads the
 * categories before opening Home.
 */
public class LoginActivity extends AppCompatActivity implements AsyncTaskListner {

    private EditText etEmail, etPassword;
    private Button btnLogin;
    /**
     * Holds the value typed at the most recent doLogin, so onTaskCompleted can store it; it is
     * empty until the first attempt.
     */
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // MySharedPref is set up with the application context here, before any login reply can
        // reach setIsLogin, which takes no context.
        MySharedPref.MySharedPref(getApplicationContext());
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    private void doLogin() {
        // Only the email is trimmed: leading or trailing spaces in the password are sent as typed.
        String email = etEmail.getText().toString().trim();
        password = etPassword.getText().toString();
        if (email.isEmpty()) {
            Utils.showToast("Please enter email", this);
            return;
        }
        if (password.isEmpty()) {
            Utils.showToast("Please enter password", this);
            return;
        }
        // The map carries the endpoint under "url" next to the form fields "Email" and "Password";
        // CallRequest.login receives all three.
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "login");
        map.put("Email", email);
        map.put("Password", password);
        new CallRequest(this).login(map);
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        // The dialog is hidden first so it goes away even when the reply is empty, belongs to
        // another request or fails to parse.
        Utils.hideProgressDialog();
        // A null or empty reply ends here with no message to the user.
        if (result == null || result.isEmpty()) {
            return;
        }
        Log.i("TAG", "TAG Result : " + result);
        if (request != Constant.REQUESTS.login) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(result);
            // getBoolean, getJSONObject and getString throw JSONException when a key is missing;
            // the catch below only prints it, so the screen stays as it was.
            if (jObj.getBoolean("success")) {
                User user = (User) new JsonParserUniversal().parseJson(jObj.getJSONObject("data"), new User());
                if (user == null) {
                    return;
                }
                // Null names become "", so the full name never contains "null"; first "Ana" with
                // last null gives "Ana " with a trailing space.
                String firstName = user.getFirstName() == null ? "" : user.getFirstName();
                String lastName = user.getLastName() == null ? "" : user.getLastName();
                String name = firstName + " " + lastName;

                App.user.setEmail(user.getEmail());
                App.user.setAuth(user.getAuth());
                App.user.setId(user.getId());
                App.user.setPassword(password);
                App.user.setFirstName(firstName);
                App.user.setLastName(lastName);
                App.user.setName(name);

                MySharedPref.setString(this, "Email", user.getEmail());
                MySharedPref.setString(this, "Auth", user.getAuth());
                MySharedPref.setString(this, "UserId", user.getId());
                MySharedPref.setString(this, "Password", password);
                MySharedPref.setString(this, "FirstName", firstName);
                MySharedPref.setString(this, "LastName", lastName);
                MySharedPref.setString(this, "Name", name);
                // The flag is set after every field is saved; PreLoginActivity reads it to choose
                // Home over Login.
                MySharedPref.setIsLogin(true);

                startActivity(new Intent(LoginActivity.this, SplashActivity.class));
                // Finishing removes Login from the back stack, so Back from the next screen does
                // not return here.
                finish();
            } else {
                Utils.showAlert(jObj.getString("message"), this);
            }
        } catch (JSONException e) {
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
