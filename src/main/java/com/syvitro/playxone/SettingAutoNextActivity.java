/*
 * Shows the auto-next settings layout with the light typeface on the enter and back labels. Back
 * (key code 4) finishes the screen, while other keys take the default handling.
 */
package com.syvitro.playxone;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class SettingAutoNextActivity extends DBFragmentActivity {
    public static final String TAG = SettingAutoNextActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_auto_next);
        TextView textEnter = (TextView) findViewById(R.id.tv_enter);
        TextView textBacks = (TextView) findViewById(R.id.tv_back);
        textEnter.setTypeface(mTypefaceLight);
        textBacks.setTypeface(mTypefaceLight);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        backToHome();
        return true;
    }

    private void backToHome() {
        finish();
    }
}
