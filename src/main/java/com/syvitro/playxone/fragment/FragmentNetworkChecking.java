/*
 * Connects to the network the user picked and shows progress, then success or an error with retry
 * options. mTypeNetwork comes from the "type_network" argument (18 for wifi, 19 for cable), and
 * setUpInfoError and startConnecting read it, so onExtractData must fill it before findView runs.
 * startConnecting does the connection work on a background executor and returns to the UI thread
 * to show an error on failure and, for cable, to start polling ethernet once a second. Wifi
 * success is detected by WifiConnectReceiver when the connected SSID matches the target, and cable
 * success by checkingEthernet; both call finishConnectNetWork. The error layout offers try
 * another, which pops the back stack, and try again, which reruns startConnecting.
 */
package com.syvitro.playxone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.NetworkManagerActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.HotspotManager;
import com.syvitro.playxone.dataMng.WifiDataManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.WifiObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;

/**
 * This class represents the screen that checks the network connection
 */
public class FragmentNetworkChecking extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentNetworkChecking.class.getSimpleName();

    private NetworkManagerActivity mContext;
    private LinearLayout mLayoutProcess;
    private RelativeLayout mLayoutError;
    private ImageView mImgProgress, mImgNetworkError;

    private TextView mTvHeader;
    private Button mButtonTryAnother;

    /**
     * Holds try another at 0 and try again at 1; mCurrentPos 0 focuses try another, and focus is
     * painted only when showLayoutError calls invalidateFocus.
     */
    private ArrayList<View> mListButtons = new ArrayList<View>();

    private AnimationDrawable mFrameAnimation;
    private WifiManager mWifiManager;
    private WifiConnectReceiver mWifiScanReceiver;
    private WifiObject mWifiObject;
    // 18 = wifi, 19 = cable
    private int mTypeNetwork;

    /** Index of the focused button. */
    private int mCurrentPos = 0;

    private Handler mHandler = new Handler();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_check, container, false);
    }

    @Override
    public void findView() {
        mContext = (NetworkManagerActivity) getActivity();

        mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header_error);
        mTvHeader.setTypeface(mContext.mTypefaceLight);

        mLayoutProcess = (LinearLayout) mRootView.findViewById(R.id.layout_process);

        // If connecting error
        mLayoutError = (RelativeLayout) mRootView.findViewById(R.id.layout_connect_error);

        TextView tvConnecting = (TextView) mRootView.findViewById(R.id.tv_connecting);
        tvConnecting.setTypeface(mContext.mTypefaceLight);

        // Button try another
        mButtonTryAnother = (Button) mRootView.findViewById(R.id.btn_try_another);
        mButtonTryAnother.setTypeface(mContext.mTypefaceLight);
        mButtonTryAnother.setOnClickListener(this);
        mListButtons.add(mButtonTryAnother);

        // Button try again
        Button buttonTryAgain = (Button) mRootView.findViewById(R.id.btn_try_again);
        buttonTryAgain.setTypeface(mContext.mTypefaceLight);
        buttonTryAgain.setOnClickListener(this);
        mListButtons.add(buttonTryAgain);

        mImgNetworkError = (ImageView) mRootView.findViewById(R.id.img_network_error);

        mImgProgress = (ImageView) mRootView.findViewById(R.id.img_loading);
        mImgProgress.setBackgroundResource(R.drawable.progressbar_animation);

        // mFrameAnimation comes from the image's src drawable, not the background set just above,
        // so the cast needs the layout to supply an AnimationDrawable as the src.
        mFrameAnimation = (AnimationDrawable) mImgProgress.getDrawable();
        mFrameAnimation.start();

        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        // The error text is set and the receiver registered before connecting, so broadcasts
        // caused by the connection attempt are caught.
        setUpInfoError();

        registerScanWifi();

        startConnecting();
    }

    private void setUpInfoError() {
        // For wifi, the target is cached in mWifiObject, which startConnecting, showLayoutError
        // and the receiver also use; if it is null the header keeps its layout text.
        if (mTypeNetwork == 18) {
            mWifiObject = mContext.mTotalDataMng.getCurrentWifiObject();
            if (mWifiObject != null) {
                String ssid = mWifiObject.getScanResult().SSID;
                mTvHeader.setText(String.format(getString(R.string.format_connect_wifi_error), ssid));
            }
        } else {
            // Cable network
            mTvHeader.setText(R.string.info_connect_cable_error);
            // The cable error swaps the try-another label and the error icon as well as the
            // header.
            mButtonTryAnother.setText(R.string.title_try_other_network);
            mImgNetworkError.setImageResource(R.drawable.ic_cable_error);
        }
    }

    private void startConnecting() {
        // Show layout progress connect
        showLayoutProcess(true);

        // Runs the connection work off the UI thread; every view change goes back through
        // runOnUiThread below.
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            // Starts false, so a path that never sets it reports failure: no wifi object, a
            // stored-configuration branch with no configuration found, or a type that matches
            // neither 18 nor 19.
            boolean isConnect;

            @Override
            public void run() {
                if (mTypeNetwork == 18) {
                    // Turn ethernet to disable
                    if (WifiDataManager.isEthOn()) {
                        // Ethernet is switched off before joining wifi.
                        WifiDataManager.turnEthOnOrOff(false);
                    }
                    // A type-7 object joins a new network using the stored password; a type-6
                    // object connects through an existing configuration looked up by scan result
                    // and security.
                    if (mWifiObject != null && mWifiObject.getTypeNetwork() == 7) {
                        isConnect = WifiDataManager.connectToNewNetwork(mContext, mWifiManager,
                                mWifiObject.getScanResult(), mWifiObject.getPassword(), 10);

                    } else if (mWifiObject != null && mWifiObject.getTypeNetwork() == 6) {
                        WifiConfiguration wifiConfiguration = WifiDataManager.getWifiConfiguration(mWifiManager,
                                mWifiObject.getScanResult(), mWifiObject.getSecurity());
                        if (wifiConfiguration != null) {
                            isConnect = WifiDataManager.connectToConfiguredNetwork(mContext, mWifiManager,
                                    wifiConfiguration, false);
                        }
                    }
                } else if (mTypeNetwork == 19) {
                    // Cable mode enables the hotspot setting and starts the hotspot unless it is
                    // already enabled or enabling.
                    SettingManager.setEnableHotSpot(mContext, true);
                    int hotpostState = HotspotManager.getInstance().getWifiAPState(mWifiManager);
                    // 13 = AP enabled, 12 = AP enabling
                    if (hotpostState != 13
                            && hotpostState != 12) {
                        HotspotManager.getInstance().setUpHotspot(mContext, true);
                    }

                    // Turn on ethernet
                    if (!WifiDataManager.isEthOn()) {
                        // Success here is the result of turning ethernet on, or true when it is
                        // already on.
                        isConnect = WifiDataManager.turnEthOnOrOff(true);
                    } else {
                        isConnect = true;
                    }
                }
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // onDestroy sets the list to null, so a null list means the fragment was
                        // destroyed while the background work ran, and no views are touched.
                        if (mListButtons == null) {
                            return;
                        }
                        // For wifi, a true result only avoids the error layout; success itself is
                        // reported later by the receiver.
                        if (!isConnect) {
                            showLayoutError(true);
                        }

                        // Polling starts for cable even after a failure, so a later online check
                        // can still hide the error layout and finish.
                        if (mTypeNetwork == 19) {
                            // Start polling the ethernet state
                            currentTimeout = 0;
                            increasingTimeoutCheck();
                        }
                    }
                });
            }
        });
    }

    /**
     * Method to show layout connect.
     * 
     * @param isShown
     *            : if isShown == true => showing layoutConnect else main layout
     */
    private void showLayoutProcess(boolean isShown) {
        mLayoutProcess.setVisibility(isShown ? View.VISIBLE : View.GONE);
        // Showing or hiding the progress layout always hides the error layout.
        mLayoutError.setVisibility(View.GONE);
    }

    /**
     * Method to show layout error.
     * 
     * @param isShown
     *            : if isShown == true => showing layoutError else main layout
     */
    private void showLayoutError(boolean isShown) {
        mLayoutError.setVisibility(isShown ? View.VISIBLE : View.GONE);
        // The progress layout is always hidden here, whatever isShown is.
        mLayoutProcess.setVisibility(View.GONE);

        // Set status of wifi object to 6
        if (mWifiObject != null) {
            // Each error report marks the target wifi object with status 6 through the activity.
            mContext.updateWifiStatus(mWifiObject, 6);
        }

        invalidateFocus();
    }

    @Override
    public void onExtractData() {
        super.onExtractData();
        Bundle data = getArguments();
        if (data != null) {
            // A missing key defaults to wifi (18); with no arguments at all mTypeNetwork stays 0,
            // which setUpInfoError treats as cable and startConnecting treats as failure.
            mTypeNetwork = data.getInt("type_network", 18);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_try_another:
            mContext.backStack(null);
            break;

        case R.id.btn_try_again:
            // Retries the whole connection; the receiver registered in findView stays in place.
            startConnecting();
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFrameAnimation != null) {
            mFrameAnimation.stop();
        }

        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }

        // Stops the ethernet polling chain along with any other pending task.
        mHandler.removeCallbacksAndMessages(null);

        // Unregistering is wrapped so that an exception from it is printed and does not stop
        // onDestroy.
        try {
            if (mWifiScanReceiver != null) {
                mContext.unregisterReceiver(mWifiScanReceiver);
                mWifiScanReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner receiver that reads and changes the fragment's fields and views for each
     * connectivity broadcast.
     */
    public class WifiConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if (StringUtils.isEmptyString(action)) {
                return;
            }

            if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                if (mTypeNetwork == 18) {
                    final NetworkInfo info = (NetworkInfo) intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        SupplicantState state = wifiInfo.getSupplicantState();
                        DBLog.d(TAG, "===========>state=" + state);
                        if (state != null) {
                            // These supplicant states count as failure right away, whatever the
                            // network info says.
                            if (state == SupplicantState.DORMANT || state == SupplicantState.INVALID
                                    || state == SupplicantState.UNINITIALIZED) {
                                showLayoutError(true);
                            } else {
                                if (info != null) {
                                    DBLog.d(TAG, "===========>nfo.isConnected()=" + info.isConnected());

                                    if (info.isConnected()) {
                                        String ssid = wifiInfo.getSSID();
                                        DBLog.d(TAG, "===========>ssid=" + ssid);

                                        if (!StringUtils.isEmptyString(ssid)) {
                                            // Quotes are stripped from both SSIDs and they are
                                            // compared ignoring case, so "\"Home\"" matches Home.
                                            ssid = ssid.replaceAll("\"+", "");
                                            if (ssid.equalsIgnoreCase(mWifiObject.getScanResult().SSID
                                                    .replaceAll("\"+", ""))) {
                                                // Only a connection to the target SSID finishes;
                                                // joining any other network is ignored.
                                                showLayoutProcess(false);
                                                // Finish connect network
                                                mContext.finishConnectNetWork();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (action.equalsIgnoreCase(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                if (mTypeNetwork == 18) {
                    // -1 is the default when the broadcast has no error extra; any other value
                    // shows the error layout.
                    int stateError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    DBLog.d(TAG, "===========>stateError=" + stateError);
                    if (stateError != -1) {
                        showLayoutError(true);
                    }
                }
            } else if (action.equalsIgnoreCase(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                // For cable, each connectivity change runs an online check that never shows the
                // error.
                if (mTypeNetwork == 19) {
                    checkingEthernet(false);
                }
            }
        }
    }

    /**
     * Method to register receiver.
     */
    private void registerScanWifi() {
        // The null check stops the receiver from being registered twice.
        if (mWifiScanReceiver == null) {
            mWifiScanReceiver = new WifiConnectReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION); // error
            mContext.registerReceiver(mWifiScanReceiver, intentFilter);
        }
    }

    /**
     * Counts polling steps for the current cable attempt; startConnecting resets it to 0.
     */
    private int currentTimeout;

    private void increasingTimeoutCheck() {
        // The check runs up to 199 times, once per second, until ethernet is online; the 200th
        // call does the final check and shows the error if ethernet is still offline.
        if (++currentTimeout < 200) {
            // Poll once per second, up to 200 times; a check that finds ethernet online cancels
            // the next poll.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    increasingTimeoutCheck();
                }
            }, 1000);
            checkingEthernet(false);
        } else {
            // Check ethernet again
            checkingEthernet(true);
        }
    }

    private void checkingEthernet(boolean isShowingError) {
        // Clearing every callback on mHandler ends the polling chain, including the poll just
        // posted by increasingTimeoutCheck.
        if (ApplicationUtils.isEthernetOnline(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            // Hide layout process
            showLayoutProcess(false);
            // Finish connect network
            mContext.finishConnectNetWork();
        } else if (isShowingError) {
            // Only the final polling step passes true, so earlier polls and receiver checks leave
            // the progress layout in place.
            showLayoutError(true);
        }
    }

    @Override
    public void onKeyDirection(int direction) {
        // Same wrap as on the other button screens: with two buttons, right from position 1
        // returns to 0 and left from 0 goes to 1.
        if (direction == 17) {// FOCUS RIGHT
            mCurrentPos++;
            if (mCurrentPos >= mListButtons.size()) {
                mCurrentPos = 0;
            }
        } else if (direction == 16) {// FOCUS LEFT
            mCurrentPos--;
            if (mCurrentPos < 0) {
                mCurrentPos = mListButtons.size() - 1;
            }
        }

        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        // Skips repainting when the index is out of range; each button's indexOf position is
        // compared with mCurrentPos so exactly one is focused.
        if (mCurrentPos >= 0 && mCurrentPos < mListButtons.size()) {
            for (View item : mListButtons) {
                int pos = mListButtons.indexOf(item);
                DBFragmentActivity.focusView(item, mCurrentPos == pos);
            }
        }
    }

}
