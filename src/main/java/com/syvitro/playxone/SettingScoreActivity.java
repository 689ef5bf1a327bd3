/*
 * Shows the score settings screen. onCreate inflates the layout and gives the enter and back
 * labels the light typeface held by the base activity. The hardware back key closes the screen by
 * finishing the activity instead of passing the key on.
 */
package com.syvitro.playxone;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * SettingScoreActivity
 * <p/>
 * Setting score
 */
public class SettingScoreActivity extends DBFragmentActivity {
    // Tag name
    public static final String TAG = SettingScoreActivity.class.getSimpleName();

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set view
        setContentView(R.layout.activity_settings_score);

        // set type face lights
        TextView tvEnter = (TextView) findViewById(R.id.tv_enter);
        tvEnter.setTypeface(this.mTypefaceLight);

        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setTypeface(this.mTypefaceLight);
    }

    // key down event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks back as consumed so the base class never also handles it; every
        // other key code falls through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * back to home screen
     */
    private void backToHome() {
        this.finish();
    }
}
