/*
 * Shows the app manager layout, sets the footer label typefaces, and closes itself when Back is
 * pressed.
 */
package com.syvitro.playxone;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class AppManagerActivity extends DBFragmentActivity {

    public static final String TAG = AppManagerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        ((TextView) findViewById(R.id.tv_enter)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tv_back)).setTypeface(mTypefaceLight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of Back is consumed here, finishing the activity and returning
        // true. Every other key or action goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backToHome();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void backToHome() {
        finish();
    }

}
