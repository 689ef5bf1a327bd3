/*
 * Runs the Ethernet info screen. findView sets the header to the connected or the connect text
 * depending on whether Ethernet is online, and builds the focus list from the back button and, if
 * it is visible in the layout, the connect button. Back returns through the activity's back stack.
 * If Ethernet is online when connect is clicked, checkHotspot enables the hotspot setting, turns
 * the access point on when needed, and then finishes the connection flow; otherwise the activity
 * opens the Ethernet checking screen. Direction keys cycle focus through the list.
 */
package com.syvitro.playxone.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.NetworkManagerActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.HotspotManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;

import java.util.ArrayList;

public class FragmentNetworkEthernetInfo extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentNetworkEthernetInfo.class.getSimpleName();
    private NetworkManagerActivity mContext;

    private TextView mTvHeader;

    private ArrayList<View> mListButtons = new ArrayList<>();

    /**
     * Index 0 is the back button, which is highlighted when findView calls invalidateFocus.
     */
    private int mCurrentPos = 0;

    @Override
    public View onInflateLayout(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_network_ethernet_info, viewGroup, false);
    }

    @Override
    public void findView() {
        mContext = (NetworkManagerActivity) getActivity();

        mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceLight);

        Button btn_back = (Button) mRootView.findViewById(R.id.btn_back);
        btn_back.setTypeface(mContext.mTypefaceLight);
        btn_back.setOnClickListener(this);
        mListButtons.add(btn_back);

        Button btn_connect = (Button) mRootView.findViewById(R.id.btn_connect);
        btn_connect.setTypeface(mContext.mTypefaceLight);
        btn_connect.setOnClickListener(this);
        // The connect button joins the focus list only when the layout shows it, so the list holds
        // one or two buttons.
        if (btn_connect.getVisibility() == View.VISIBLE) {
            mListButtons.add(btn_connect);
        }

        invalidateFocus();

        // Starts with the connect prompt and switches to the connected text only if Ethernet is
        // online now.
        int title = R.string.info_connect_ethernet;
        if (ApplicationUtils.isEthernetOnline(mContext)) {
            title = R.string.info_connected_ethernet;
        }
        mTvHeader.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                mContext.backStack(null);
                break;
            case R.id.btn_connect:
                // Ethernet status is checked again at click time, so it can differ from what the
                // header showed.
                if (ApplicationUtils.isEthernetOnline(mContext)) {
                    checkHotspot(new IDBCallback() {
                        @Override
                        public void onAction() {
                            mContext.finishConnectNetWork();
                        }
                    });
                } else {
                    mContext.goToEthernetChecking();
                }
                break;
        }
    }

    /**
     * The hotspot setting is saved before the access point state is read. If the state is neither
     * enabled nor enabling, a progress dialog is shown, setUpHotspot runs on a background thread,
     * and back on the UI thread the dialog is dismissed and the callback runs. Otherwise the
     * callback runs at once. A null callback is allowed in both paths.
     */
    private void checkHotspot(final IDBCallback callback) {
        SettingManager.setEnableHotSpot(mContext, true);

        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int mCheckWifiMode = HotspotManager.getInstance().getWifiAPState(mWifiManager);
        // 13 and 12 are the access point's enabled and enabling states
        if (mCheckWifiMode != 13 && mCheckWifiMode != 12) {

            mContext.showIndicatorProgressDialog();

            // setUpHotspot runs off the UI thread; the dialog is dismissed and the callback runs
            // on the UI thread after it returns.
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    HotspotManager.getInstance().setUpHotspot(mContext, true);

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mContext.dismissProgressDialog();
                            if (callback != null) {
                                callback.onAction();
                            }
                        }
                    });
                }
            });
        } else {
            if (callback != null) {
                callback.onAction();
            }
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
        // Only types 17 and 16 move the position; any other type only refreshes the highlight.
        switch (type) {
            case 17:
                mCurrentPos++;
                break;
            case 16:
                mCurrentPos--;
                break;
        }
        // Wraps against the current list size: with both buttons, forward from 1 goes to 0 and
        // back from 0 goes to 1.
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
