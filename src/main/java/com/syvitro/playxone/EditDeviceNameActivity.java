/*
 * Shows a device-name or hotspot editing screen whose body is a fragment declared in the layout,
 * and routes remote-key events to it. The intent extra "t" picks the header text. Back closes the
 * screen, and directional keys go to the fragment only while it is visible. Enter and Delete do
 * nothing here.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.syvitro.playxone.fragment.FragmentDeviceNameHome;
import com.syvitro.theme.listener.IDBKeyboardListener;

public class EditDeviceNameActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public static final String TAG = EditDeviceNameActivity.class.getSimpleName();
    public int mType;
    private TextView mTvHeader;
    private FragmentDeviceNameHome mFragmentDeviceHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent =  getIntent();
        if (intent != null){
            // Stays -1 when the extra is absent, so neither header branch below matches and the
            // header keeps whatever the layout set.
            mType = intent.getIntExtra("t", -1);
        }
        setContentView(R.layout.activity_device_name);
        setDbKeyboardListener(this);
        mTvHeader = findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mTypefaceLight);
        if (mType == 104){
            mTvHeader.setText(R.string.title_device_name);
        }else if (mType == 103){
            mTvHeader.setText(R.string.title_hotspot);
        }
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looked up from the inflated layout rather than added here, so it can be null;
        // onKeyDirection checks for that before forwarding.
        mFragmentDeviceHome = (FragmentDeviceNameHome) fragmentManager.findFragmentById(R.id.fragment_device_home);
    }

    public void backToHome(){
        finish();
    }

    @Override
    public void onKeyEnter() {

    }

    @Override
    public void onKeyBack() {
        backToHome();
    }

    @Override
    public void onKeyDelete() {

    }

    @Override
    public void onKeyDirection(int direction) {
        if (mFragmentDeviceHome != null && mFragmentDeviceHome.isVisible()) {
            mFragmentDeviceHome.onKeyDirection(direction);
        }
    }

    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }

}
