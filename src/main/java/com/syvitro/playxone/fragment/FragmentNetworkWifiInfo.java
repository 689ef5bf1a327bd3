/*
 * Runs the info screen for the current Wi-Fi network held by the activity's data manager. findView
 * picks the header text from the network type, shows the strength icon, and builds a focus list of
 * back, forget and, for networks that are not yet connected, connect. Forget removes the saved
 * system configuration whose SSID matches, tells the activity, and then opens the password screen;
 * connect opens the connecting screen. Direction keys cycle focus through the list.
 */
package com.syvitro.playxone.fragment;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.NetworkManagerActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.WifiObject;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.DBTask;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentNetworkWifiInfo extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentNetworkWifiInfo.class.getSimpleName();
    private NetworkManagerActivity mContext;

    private WifiObject mWifiObject;

    private ImageView mImgWifi;

    private WifiManager mWifiManager;

    private ArrayList<View> mListButtons = new ArrayList<>();

    private int mCurrentPos = 0;

    private DBTask mDBTask;

    @Override
    public View onInflateLayout(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_network_wifi_info, viewGroup, false);
    }

    @Override
    public void findView() {
        mContext = (NetworkManagerActivity) getActivity();

        TextView tv_header = (TextView) mRootView.findViewById(R.id.tv_header);
        tv_header.setTypeface(mContext.mTypefaceLight);

        mWifiObject = mContext.mTotalDataMng.getCurrentWifiObject();
        String name = mWifiObject.getScanResult().SSID;
        int typeNetwork = mWifiObject.getTypeNetwork();
        // Type 6 gets the connect text and type 5 the connected text; any other type keeps the
        // layout's header.
        if (typeNetwork == 6) {
            tv_header.setText(String.format(getString(R.string.format_connect_wifi), name));
        } else if (mWifiObject.getTypeNetwork() == 5) {
            tv_header.setText(String.format(getString(R.string.format_connected_wifi), name));
        }

        mImgWifi = (ImageView) mRootView.findViewById(R.id.img_wifi);
        // The strength is used directly as an index into WIFI_RES_BIG, so it must lie within that
        // array's bounds.
        mImgWifi.setImageResource(WIFI_RES_BIG[mWifiObject.getStrength()]);

        Button btn_back = (Button) mRootView.findViewById(R.id.btn_back);
        btn_back.setTypeface(mContext.mTypefaceLight);
        btn_back.setOnClickListener(this);
        mListButtons.add(btn_back);

        Button btn_forget = (Button) mRootView.findViewById(R.id.btn_forget);
        btn_forget.setTypeface(mContext.mTypefaceLight);
        btn_forget.setOnClickListener(this);
        mListButtons.add(btn_forget);

        Button btn_connect = (Button) mRootView.findViewById(R.id.btn_connect);
        btn_connect.setTypeface(mContext.mTypefaceLight);
        btn_connect.setOnClickListener(this);
        // already connected networks need no connect button
        btn_connect.setVisibility(mWifiObject.getTypeNetwork() == 5 ? View.GONE : View.VISIBLE);
        // The list ends up as back and forget, plus connect unless the type is 5, so it holds two
        // or three buttons.
        if (btn_connect.getVisibility() == View.VISIBLE) {
            mListButtons.add(btn_connect);
        }

        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        invalidateFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                mContext.backStack(null);
                break;
            case R.id.btn_forget:
                forgetWifi();
                // The password screen opens whether or not forgetWifi found and removed a match.
                mContext.goToEnterPass(true);
                break;
            case R.id.btn_connect:
                mContext.goToWifiConnecting(true);
                break;
        }
    }

    /**
     * Strips every run of double quotes from both SSIDs before comparing, ignoring case, so a
     * saved "Home" wrapped in quotes matches a scanned Home or HOME. Only the first match is
     * removed; the configuration is saved, the activity is told, and the loop stops. Any exception
     * is printed and then ignored.
     */
    private void forgetWifi() {
        try {
            List<WifiConfiguration> configuration = mWifiManager.getConfiguredNetworks();
            // A null or empty list of saved networks leaves everything unchanged.
            if (configuration != null && configuration.size() > 0) {
                String ssid = mWifiObject.getScanResult().SSID.replaceAll("\"+", "");
                Iterator<WifiConfiguration> iterator = configuration.iterator();
                while (iterator.hasNext()) {
                    WifiConfiguration next = iterator.next();
                    String nnsid = next.SSID;
                    // Saved entries with an empty SSID are skipped.
                    if (!StringUtils.isEmptyString(nnsid)) {
                        nnsid = nnsid.replaceAll("\"+", "");
                        if (ssid.equalsIgnoreCase(nnsid)) {
                            mWifiManager.removeNetwork(next.networkId);
                            mWifiManager.saveConfiguration();
                            mContext.forgetWifi(mWifiObject);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
    }

    @Override
    public void onKeyDirection(int type) {
        switch (type) {
            case 17:
                mCurrentPos++;
                break;
            case 16:
                mCurrentPos--;
                break;
        }
        // Wraps against the current list size: with three buttons, forward from 2 goes to 0 and
        // back from 0 goes to 2.
        if (type == 17) {
            if (mCurrentPos >= mListButtons.size()) {
                mCurrentPos = 0;
            }
        } else if (type == 16) {
            if (mCurrentPos < 0) {
                mCurrentPos = mListButtons.size() - 1;
            }
        }
        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        // An index outside the list changes no highlight.
        if (mCurrentPos >= 0 && mCurrentPos < mListButtons.size()) {
            for (View view : mListButtons) {
                boolean focus = mCurrentPos == mListButtons.indexOf(view) ? true : false;
                DBFragmentActivity.focusView(view, focus);
            }
        }
    }
}
