/*
 * Applies the stored hotspot setting as soon as the screen opens. The activity shows a progress
 * dialog, reads the on/off flag from SettingManager and passes it to HotspotManager on the
 * background executor, then dismisses the dialog on the UI thread. Back (key code 4) finishes the
 * screen. goToData is a separate entry point that opens EditDeviceNameActivity with extra "t" set
 * to 103.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitro.playxone.dataMng.HotspotManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.DirectionUtils;

public class SettingOnOffHotspotActivity extends DBFragmentActivity {
    public static final String TAG = SettingOnOffHotspotActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_hotspot);
        TextView textEnter = (TextView) findViewById(R.id.tv_enter);
        TextView textBacks = (TextView) findViewById(R.id.tv_back);
        textEnter.setTypeface(mTypefaceLight);
        textBacks.setTypeface(mTypefaceLight);
        startOnOffHotspot();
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

    /**
     * The dialog is shown before the task is queued and is dismissed only after setUpHotspot
     * returns; the posted dismiss keeps the dialog call on the UI thread.
     */
    public void startOnOffHotspot() {
        showIndicatorProgressDialog();
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                HotspotManager.getInstance().setUpHotspot(SettingOnOffHotspotActivity.this, SettingManager.getEnableHotSpot(SettingOnOffHotspotActivity.this));
                SettingOnOffHotspotActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SettingOnOffHotspotActivity.this.dismissProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Passes false to DirectionUtils.changeActivity, where backToHome in SettingActivity passes
     * true, and slides in from the right.
     */
    public void goToData() {
        Intent intent = new Intent(this, EditDeviceNameActivity.class);
        intent.putExtra("t", 103);
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
    }
}
