/*
 * Shows a remote-navigable list of nearby Wi-Fi networks built from WifiManager scan results, with
 * a Next button that appears only when the first entry is the connected network. Setup first turns
 * off an access point that the settings flag marks as enabled, then enables Wi-Fi, registers a
 * scan-results receiver and requests a scan one second later. Each scan broadcast that arrives
 * while the fragment is visible rebuilds the list off the UI thread, and each rebuild schedules
 * another scan 30 seconds later. Choosing a network stores a clone in the activity's data manager
 * and routes by its type, while forgetWifi and updateWifiStatus patch the shown list in place.
 */
package com.syvitro.playxone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.NetworkManagerActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.adapter.ListWifiAdapter;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.HotspotManager;
import com.syvitro.playxone.dataMng.WifiDataManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.WifiObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBKeyboardView;

import java.util.ArrayList;
import java.util.List;

public class FragmentNetworkWifiList extends DBFragment implements ISyrevioConstants {
    public static final String TAG = FragmentNetworkWifiList.class.getSimpleName();

    private ListView mListViewWifis;
    private Button mBtnNext;
    private TextView mTvNoResult;
    private NetworkManagerActivity mContext;
    private LinearLayout mLayoutProgressBar;

    /**
     * Index into mListViews of the view that should hold focus: 0 is the network list and 1 the
     * Next button, in the order findView adds them.
     */
    private int mCurrentPos;
    /**
     * The list the adapter currently shows; setUpInfo replaces it whole, and forgetWifi and
     * updateWifiStatus change its entries in place.
     */
    private ArrayList<WifiObject> mListWifiObjects;
    private ArrayList<View> mListViews = new ArrayList<>();
    private ListWifiAdapter mListWifiAdapter;
    private WifiManager mWifiManager;
    private WifiScanReceiver mWifiScanReceiver;
    /**
     * Carries the delayed startScan requests; onDestroy removes all of them.
     */
    private Handler mHandler = new Handler();
    /**
     * True while a background access-point shutdown started by checkHotspot is still running.
     */
    private boolean isChecking;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_list_wifi, container, false);
    }

    @Override
    public void findView() {
        mContext = (NetworkManagerActivity) getActivity();
        ((TextView) mRootView.findViewById(R.id.tv_header)).setTypeface(mContext.mTypefaceLight);
        mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
        mTvNoResult.setTypeface(mContext.mTypefaceLight);
        ((TextView) mRootView.findViewById(R.id.tv_scan)).setTypeface(mContext.mTypefaceLight);
        mLayoutProgressBar = (LinearLayout) mRootView.findViewById(R.id.layout_scan);
        mListViewWifis = (ListView) mRootView.findViewById(R.id.list_wifis);
        mListViews.add(mListViewWifis);
        // isSelected is set on the first Enter key-down and cleared on any key-up, so repeated
        // key-down events from a held Enter open the network only once.
        mListViewWifis.setOnKeyListener(new View.OnKeyListener() {
            private boolean isSelected;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (DBKeyboardView.isEnterKey(keyCode)) {
                        if (!isSelected) {
                            isSelected = true;
                            // A null argument makes onSelectWifiObject use the adapter's
                            // highlighted row.
                            onSelectWifiObject(null);
                            return true;
                        }
                    } else if (DBKeyboardView.isDownKey(keyCode)) {
                        // Down on the last row moves focus to Next when it is shown, instead of
                        // leaving the key to the list.
                        if (mListWifiAdapter != null && mListWifiAdapter.getCount() > 0 && mListViewWifis.getSelectedItemPosition() == mListWifiAdapter.getCount() - 1) {
                            if (mBtnNext.getVisibility() == View.VISIBLE) {
                                mCurrentPos = 1;
                                // A selected position equal to getCount() is one past the last
                                // row; onSelectWifiObject maps it back to the last row.
                                mListWifiAdapter.setSelectedPosition(mListWifiAdapter.getCount());
                                invalidateFocus();
                                return true;
                            }
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    isSelected = false;
                }
                return false;
            }
        });

        mBtnNext = (Button) mRootView.findViewById(R.id.btn_next);
        mBtnNext.setTypeface(mContext.mTypefaceNormal);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDBVisibleFragment()) {
                    mContext.finishConnectNetWork();
                }
            }
        });
        mListViews.add(mBtnNext);

        mWifiManager = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
        mLayoutProgressBar.setVisibility(View.VISIBLE);
        // Wi-Fi is enabled and scanning starts only from the callback, which may run later on the
        // UI thread once the hotspot shutdown finishes.
        checkHotspot(new IDBCallback() {
            @Override
            public void onAction() {
                if (!mWifiManager.isWifiEnabled()) {
                    mWifiManager.setWifiEnabled(true);
                }
                registerScanWifi();
                // The first scan is requested one second after Wi-Fi is enabled and the receiver
                // is registered.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWifiManager.startScan();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Invokes the callback once on every path: at once when the settings flag is off or the access
     * point is neither enabling nor enabled, otherwise on the UI thread after setUpHotspot(false)
     * returns on a background thread. The flag is cleared whenever it was set, even if the access
     * point turns out to be off.
     */
    private void checkHotspot(IDBCallback mCallback) {
        if (SettingManager.getEnableHotSpot(mContext)) {
            SettingManager.setEnableHotSpot(mContext, false);
            boolean isEnabled;
            int wifiState = HotspotManager.getInstance().getWifiAPState(mWifiManager);
            // 12 = enabling, 13 = enabled
            isEnabled = (wifiState == 12 || wifiState == 13);
            if (isEnabled) {
                isChecking = true;
                DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        HotspotManager.getInstance().setUpHotspot(mContext, false);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isChecking = false;
                                if (mCallback != null) {
                                    mCallback.onAction();
                                }
                            }
                        });
                    }
                });
            } else {
                if (mCallback != null) {
                    mCallback.onAction();
                }
            }
        } else {
            if (mCallback != null) {
                mCallback.onAction();
            }
        }
    }

    /**
     * Lets callers see whether the hotspot shutdown is still in progress.
     */
    public boolean isChecking() {
        return isChecking;
    }

    /**
     * Direction 8 decrements and 9 increments mCurrentPos, clamped to 0..size-1. With Next hidden,
     * moving down onto the last index resets to 0; for example mCurrentPos 0, dir 9 gives 1, and
     * the hidden button sends it back to 0.
     */
    @Override
    public void onKeyDirection(int dir) {
        if (dir == 8) {
            mCurrentPos--;
            if (mCurrentPos < 0) {
                mCurrentPos = 0;
            }
        } else if (dir == 9) {
            mCurrentPos++;
            if (mCurrentPos > mListViews.size() - 1) {
                mCurrentPos = mListViews.size() - 1;
            }

            if (mBtnNext.getVisibility() != View.VISIBLE) {
                if (mCurrentPos >= mListViews.size() - 1) {
                    mCurrentPos = 0;
                }
            }
        }

        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        if (mListViews != null) {
            for (int i = 0; i < mListViews.size(); i++) {
                // A hidden view never gets focus, even when mCurrentPos points at it.
                DBFragmentActivity.focusView(mListViews.get(i), ((mListViews.get(i).getVisibility() == View.VISIBLE) && (mCurrentPos == i)));
            }
        }
    }

    /**
     * Scan results are read on a background thread and handed to setUpInfo on the UI thread. The
     * runnable's own mListWifiObjects shadows the fragment field, so the background thread never
     * writes the shown list.
     */
    public void startGetListData() {
        mTvNoResult.setVisibility(View.GONE);
        mBtnNext.setVisibility(View.GONE);
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            private ArrayList<WifiObject> mListWifiObjects;

            @Override
            public void run() {
                mListWifiObjects = scanListWifiObjects();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutProgressBar.setVisibility(View.GONE);
                        setUpInfo(mListWifiObjects);
                    }
                });
            }
        });
    }

    /**
     * Detaches the old adapter and listener and clears the old list before installing the new one.
     * A null or empty list shows the no-result text with focus on the list. Both branches end by
     * scheduling the next scan, so rescanning continues as long as broadcasts arrive while the
     * fragment is visible.
     */
    private void setUpInfo(ArrayList<WifiObject> listWifiObjects) {
        mListViewWifis.setAdapter(null);
        mListViewWifis.setOnItemSelectedListener(null);
        mListWifiAdapter = null;
        if (mListWifiObjects != null) {
            mListWifiObjects.clear();
            mListWifiObjects = null;
        }
        mListWifiObjects = listWifiObjects;
        if (mListWifiObjects != null && mListWifiObjects.size() > 0) {
            mTvNoResult.setVisibility(View.GONE);

            mListWifiAdapter = new ListWifiAdapter(mContext, mListWifiObjects, mContext.mTypefaceLight);
            mListViewWifis.setAdapter(mListWifiAdapter);
            mListViewWifis.setSoundEffectsEnabled(false);

            mListViewWifis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mListWifiAdapter != null) {
                        // Row 0 maps to -1 and the last row to getCount(); other rows keep their
                        // position. With 5 rows: 0 becomes -1, 4 becomes 5, 2 stays 2.
                        // onSelectWifiObject maps -1 to row 0 and 5 to row 4.
                        if (position == 0) {
                            mListWifiAdapter.setSelectedPosition(-1);
                        } else {
                            if (position == (mListWifiAdapter.getCount() - 1)) {
                                mListWifiAdapter.setSelectedPosition(mListWifiAdapter.getCount());
                            } else {
                                mListWifiAdapter.setSelectedPosition(position);
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (mListWifiAdapter != null) {
                        mListWifiAdapter.setSelectedPosition(-1);
                    }
                }

            });

            mListWifiAdapter.setOnWifiListener(new ListWifiAdapter.OnWifiListener() {
                @Override
                public void onGoToDetail(WifiObject wifiObject) {
                    onSelectWifiObject(wifiObject);
                }
            });
            // checkingNextState sets mCurrentPos, which invalidateFocus then applies.
            checkingNextState();
            invalidateFocus();
        } else {
            mTvNoResult.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.GONE);
            mCurrentPos = 0;
            invalidateFocus();
        }
        // Rescan interval of 30 seconds, posted on every rebuild, including empty ones.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWifiManager.startScan();
            }
        }, 1000 * 30);
    }

    /**
     * Next is shown only when the first entry has type 5. In that case focus moves to Next and the
     * adapter selection becomes the list size (past the last row). Otherwise focus returns to the
     * list with selection -1. A null or empty list leaves everything unchanged.
     */
    private void checkingNextState() {
        if (mListWifiObjects != null && mListWifiObjects.size() > 0) {
            // type 5: currently connected network, always placed first
            boolean isConnected = (mListWifiObjects.get(0).getTypeNetwork() == 5);
            mBtnNext.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            if (isConnected) {
                mCurrentPos = 1;
                mListWifiAdapter.setSelectedPosition(mListWifiObjects.size());
            } else {
                mCurrentPos = 0;
                mListWifiAdapter.setSelectedPosition(-1);
            }
        }
    }

    /**
     * Pending scan requests are removed before the receiver is unregistered. Any exception from
     * unregistering is printed and ignored. mListViews is then nulled, which invalidateFocus
     * tolerates through its null check.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (mWifiScanReceiver != null) {
                mContext.unregisterReceiver(mWifiScanReceiver);
                mWifiScanReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListViews != null) {
            mListViews.clear();
            mListViews = null;
        }

        super.onDestroy();
    }

    /**
     * Registers the receiver at most once; the non-null field guards against a second
     * registration.
     */
    private void registerScanWifi() {
        if (mWifiScanReceiver == null) {
            mWifiScanReceiver = new WifiScanReceiver();
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mContext.registerReceiver(mWifiScanReceiver, intentFilter);
        }
    }

    /**
     * With a null argument, the highlighted row is used, with -1 clamped to 0 and getCount() to
     * the last row; for example, with 4 rows and selection 4, row 3 is opened. Type 7 goes to
     * password entry when secured and to connecting when open. Types 5 and 6 go to the info
     * screen. Any other type only stores the clone.
     */
    public void onSelectWifiObject(WifiObject wifiObject) {
        if (mListWifiAdapter != null && wifiObject == null) {
            int count = mListWifiAdapter.getCount();
            int position = mListWifiAdapter.getSelectedPosition();
            if (position < 0) {
                position = 0;
            }
            if (position == count) {
                position = count - 1;
            }
            // With an empty adapter, position 0 fails position < count, so wifiObject stays null
            // and nothing happens.
            if (count > 0 && position >= 0 && position < count) {
                wifiObject = (WifiObject) mListWifiAdapter.getItem(position);
            }
        }
        if (wifiObject != null) {
            int type = wifiObject.getTypeNetwork();
            mContext.mTotalDataMng.setCurrentWifiObject(wifiObject.cloneObject());
            if (type == 7) {
                if (!wifiObject.isOpenNetwork()) {
                    mContext.goToEnterPass(false);
                } else {
                    mContext.goToWifiConnecting(false);
                }
            } else if ((type == 6) || (type == 5)) {
                mContext.goToWifiInfo();
            }
        }
    }

    /**
     * Returns null when there are no scan results or when any step throws; otherwise returns one
     * WifiObject per ScanResult. Double quotes are stripped from the SSID and BSSID so that
     * connection info and scan results compare on the bare names.
     */
    private ArrayList<WifiObject> scanListWifiObjects() {
        ArrayList<WifiObject> listObjects = null;
        try {
            List<ScanResult> listScanResults = mWifiManager.getScanResults();
            if (listScanResults != null && listScanResults.size() > 0) {
                listObjects = new ArrayList<WifiObject>();
                WifiInfo info = mWifiManager.getConnectionInfo();
                String currentSSID = null;
                String currentBSSID = null;
                if (info != null) {
                    if (!StringUtils.isEmptyString(info.getSSID())) {
                        currentSSID = info.getSSID().replaceAll("\"+", "");
                    }
                    if (!StringUtils.isEmptyString(info.getBSSID())) {
                        currentBSSID = info.getBSSID().replaceAll("\"+", "");
                    }
                }
                for (ScanResult scanResult : listScanResults) {
                    // Signal strength is bucketed into four levels, 0 to 3.
                    int level = WifiManager.calculateSignalLevel(scanResult.level, 4);
                    String appendType = "";
                    String ssid = scanResult.SSID.replaceAll("\"+", "");
                    String bsid = scanResult.BSSID.replaceAll("\"+", "");
                    // 5 = connected, 6 = saved, 7 = not saved
                    int type = 7;
                    int networkId = 0;
                    appendType = WifiDataManager.getScanResultSecurity(scanResult);
                    String displayScanResult = WifiDataManager.getDisplaySecurityString(scanResult);
                    WifiConfiguration config = WifiDataManager.getWifiConfiguration(mWifiManager, scanResult, appendType);
                    if (config != null) {
                        DBLog.d(TAG, "========>currentSSID=" + currentSSID + "===>bsid=" + bsid + "==>ssid=" + ssid + "==>currentBSSID=" + currentBSSID);
                        // A network with a saved configuration becomes type 5 when that
                        // configuration's status is CURRENT, or when both SSID and BSSID match the
                        // current connection, ignoring case. Otherwise it becomes type 6 and takes
                        // the configuration's networkId. A network without a configuration stays
                        // type 7 with networkId 0.
                        boolean isCurrent = (config.status == WifiConfiguration.Status.CURRENT);
                        boolean isSameAP = (currentSSID != null && currentSSID.equalsIgnoreCase(ssid)) && (bsid != null && currentBSSID != null && currentBSSID.equalsIgnoreCase(bsid));
                        type = (isSameAP || isCurrent) ? 5 : 6;
                        networkId = config.networkId;
                    } else {
                        type = 7;
                    }
                    WifiObject object = new WifiObject(type, scanResult, appendType, displayScanResult, level);
                    object.setNetworkId(networkId);
                    object.setIsOpenNetwork(WifiDataManager.isOpenNetwork(appendType));

                    // add scanresult Object to list
                    if (type == 5) {
                        // Connected entries are inserted at the front; if several match, the last
                        // one scanned ends up first.
                        listObjects.add(0, object);
                    } else {
                        listObjects.add(object);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure discards any partial list, so setUpInfo shows the no-result text.
            listObjects = null;
        }
        return listObjects;
    }

    /**
     * Matches the first entry whose raw SSID equals the given one, ignoring case, and marks it not
     * saved (type 7, networkId -1). If it was the connected first entry, checkingNextState then
     * hides Next.
     */
    public void forgetWifi(WifiObject object) {
        try {
            if (object != null) {
                if (mListWifiObjects != null && mListWifiObjects.size() > 0) {
                    for (WifiObject wifi : mListWifiObjects) {
                        if (wifi.getScanResult().SSID.equalsIgnoreCase(object.getScanResult().SSID)) {
                            wifi.setNetworkId(-1);
                            wifi.setTypeNetwork(7);
                            if (mListWifiAdapter != null) {
                                mListWifiAdapter.notifyDataSetChanged();
                            }
                            checkingNextState();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same SSID lookup; the given type and password are copied onto the first matching
     * entry. An empty SSID is ignored, and exceptions are printed and swallowed.
     */
    public void updateWifiStatus(WifiObject object, int type) {
        try {
            if (object != null) {
                String ssid = object.getScanResult().SSID;
                if (!StringUtils.isEmptyString(ssid)) {
                    if (mListWifiObjects != null && mListWifiObjects.size() > 0) {
                        for (WifiObject wifi : mListWifiObjects) {
                            if (wifi.getScanResult().SSID != null && wifi.getScanResult().SSID.equalsIgnoreCase(ssid)) {
                                wifi.setTypeNetwork(type);
                                wifi.setPassword(object.getPassword());
                                if (mListWifiAdapter != null) {
                                    mListWifiAdapter.notifyDataSetChanged();
                                }
                                checkingNextState();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds only while the fragment is visible; the rebuild then schedules the next scan, so a
     * broadcast arriving while hidden ends the rescan cycle.
     */
    public class WifiScanReceiver extends BroadcastReceiver {
        public WifiScanReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!StringUtils.isEmptyString(action) && action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                if (isDBVisibleFragment()) {
                    startGetListData();
                }
            }
        }
    }

}
