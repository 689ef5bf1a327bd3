/*
 * Shows an app's detail screen and listens for an app-state broadcast on an action name built from
 * this package name. When the broadcast carries state 2, it removes the current app object from
 * the shared data manager, clears that object and finishes. The receiver is registered in onCreate
 * and unregistered in onDestroy, which also clears the current app object so it does not outlive
 * the screen.
 */
package com.syvitro.playxone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitro.playxone.object.AppObject;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

public class DetailAppActivity extends DBFragmentActivity {
    public static final String TAG = DetailAppActivity.class.getSimpleName();
    private AppInstalledReceiver mBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_app);
        DBLog.d(TAG,
                "===============>action dsadsad sa dsa d sa das ds ad");
        TextView tvEnter = (TextView) findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        registerPackageInstall();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared current app even when the screen closes without a state-2 broadcast.
        mTotalDataMng.setCurrentAppObject(null);
        try {
            if (mBroadcast != null) {
                unregisterReceiver(mBroadcast);
                mBroadcast = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only on the key-down action and closes the screen through backToHome.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backToHome();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void backToHome() {
        finish();
    }

    public void registerPackageInstall() {
        // The null check keeps the receiver from being registered twice; onDestroy resets the
        // field after unregistering.
        if (mBroadcast == null) {
            mBroadcast = new AppInstalledReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getPackageName() + ".action.ACTION_APP_STATE");
            registerReceiver(mBroadcast, filter);
        }
    }

    private class AppInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if(!StringUtils.isEmptyString(action)) {
                        // A missing state reads as -1. Only state 2 leads to removing the app and
                        // closing the screen.
                        int state = intent.getIntExtra("currentState", -1);
                        DBLog.d(TAG, "===============>action=" + action + "==>state=" + state);
                        if (state == 2) {
                            // The data-manager updates and finish() are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppObject appObject = mTotalDataMng.getCurrentAppObject();
                                    if (appObject != null) {
                                        mTotalDataMng.removeAppObject(getApplicationContext(), appObject.getPackageName());
                                        mTotalDataMng.setCurrentAppObject(null);
                                    }
                                    backToHome();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
