package com.belbefen.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbefen.me.utils.MySharedPref;

/**
 * No screen of its own: opens Home when a session is saved, else Login, and closes.
 */
public class PreLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getIsLogin, which takes no context.
        MySharedPref.MySharedPref(getApplicationContext());
        if (MySharedPref.getIsLogin()) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Closes at once, so Back from Home or Login never returns to this screen.
        finish();
    }
}
