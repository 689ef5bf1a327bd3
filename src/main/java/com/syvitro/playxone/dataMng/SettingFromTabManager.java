/*
 * Handles settings requests from a connected tablet client and sends replies through
 * ClientConnectManager. processSettingFromTab accepts either a bare order number or "order|value".
 * A bare order 1 sends all settings as Base64 JSON. Other requests go to processDetailSetting,
 * which toggles the score and auto-next settings, validates a new box name or hotspot password
 * before renewing the hotspot, or builds setting, warranty or storage text. Replies go under
 * command 99 and warnings under command 60. isLoading is set by the slow branches and cleared when
 * their work ends; detail requests that arrive in the meantime are dropped without a reply.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.os.Environment;

import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.WarrantyObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.Base64Utils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DateTimeUtils;
import com.syvitro.theme.utils.StorageUtils;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * Class SettingFromTabManager
 */
public class SettingFromTabManager implements ICommandConstants {
    public final static String TAG = SettingFromTabManager.class.getSimpleName();

    /**
     * Keys of the JSON object that sendTotalSetting builds.
     */
    public final static String
            TAG_BOX_NAME = "box_name",
            TAG_SCORE_MODE = "score",
            TAG_UP_NEXT = "upnext";

    private Context mContext;
    private ClientConnectManager mConnectManager;
    private boolean isLoading;

    /**
     * Constructor
     */
    public SettingFromTabManager(final Context mContext, final ClientConnectManager mConnectManager) {
        this.mContext = mContext;
        this.mConnectManager = mConnectManager;
    }

    /**
     * onSendDataToTab
     */
    private void sendDataToTab(
            final int mCommand,
            final String mData) {

        if (mConnectManager != null && mConnectManager.isConnect()) {
            // Frames the reply as the order, a pipe and the payload. For example, command 2 with
            // "true" is sent as "2|true" under command 99.
            String data = String.valueOf(mCommand) + "|" + mData;
            DBLog.d(TAG, "=========>sendDataToTab=" + data);

            mConnectManager.sendCommand(99, data);
        }
    }

    /**
     * onSendDataToTabWithBase64
     */
    private void sendDataToTabWithBase64(
            final int mCommand,
            final String mData) {

        try {
            // Only the payload is encoded and the order prefix stays plain. If encoding fails, the
            // error is only logged and nothing is sent.
            String dataBase64 = Base64Utils.encode(mData);
            DBLog.d(TAG, "=========>sendDataToTabWithBase64=" + dataBase64 + "==>command=" + mCommand);
            
            sendDataToTab(mCommand, dataBase64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWarningMsg(final String mMsg) {
        try {
            String msgBase64 = Base64Utils.encode(mMsg);

            if (mConnectManager != null && mConnectManager.isConnect()) {
                // Warnings go under command 60 as Base64 text, with no order prefix.
                mConnectManager.sendCommand(60, msgBase64);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void sendWarningMsg(final int mResDataOrder) {
        sendWarningMsg(mContext.getString(mResDataOrder));
    }

    /**
     * Process detailSetting
     * <p>
     * Order=1 -> Set Box Name
     * Order=2 -> Set Score
     * Order=3 -> Set Auto Next
     * Order=4 -> Get Information Setting
     * Order=5 -> Get Information Warranty
     * Order=6 -> Get Information Capacity Hard Disk
     * Order=7 -> Set Pass Hotspot
     */
    private void processDetailSetting(final int mOrder, final String mData) {
        DBLog.d(TAG, "=========>isLoading=" + isLoading);
        // A request dropped here gets no reply, so the client learns nothing of it.
        if (isLoading) {
            return;
        }

        if (mOrder == 1) {
            DBLog.d(TAG, "=========>setting box name=" + mData);
            processBoxName(mData);
        } else if (mOrder == 7) {
            DBLog.d(TAG, "=========>setting pass hot spot=" + mData);
            processPassHotSpot(mData);
        } else if (mOrder == 2) {
            DBLog.d(TAG, "=========>setting score=" + mData);

            if (!StringUtils.isEmptyString(mData)) {
                try {
                    // Boolean.parseBoolean is true only for "true" in any case. Any other text,
                    // such as "yes", is stored and echoed back as false.
                    boolean isToggle = Boolean.parseBoolean(mData);
                    SettingManager.setScoreEnable(mContext, isToggle);

                    sendDataToTab(2, String.valueOf(isToggle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mOrder == 3) {
            DBLog.d(TAG, "=========>setting auto next=" + mData);

            if (!StringUtils.isEmptyString(mData)) {
                try {
                    boolean isToggle = Boolean.parseBoolean(mData);
                    SettingManager.setAutoNextSong(mContext, isToggle);

                    sendDataToTab(3, String.valueOf(isToggle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mOrder == 6) {
            // The flag is set on the calling thread before the task is submitted, so requests that
            // arrive before the task runs are dropped as well. The background task clears it when
            // it finishes.
            isLoading = true;
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    processInformationCapacity();
                    isLoading = false;
                }
            });
        } else if (mOrder == 5) {
            // When the device is offline or the box is not active, a warning is sent and no task
            // starts, so isLoading stays false.
            if (!ApplicationUtils.isOnline(mContext)) {
                sendWarningMsg(R.string.info_lose_internet);
                return;
            }

            //process box activate
            if (!SettingManager.getBoxActive(mContext)) {
                sendWarningMsg(R.string.info_box_not_active);
                return;
            }

            isLoading = true;
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    processInformationWarranty();
                    isLoading = false;
                }
            });
        } else if (mOrder == 4) {
            // Runs on the caller's thread and does not set isLoading.
            processInformationSetting();
        }
    }

    /**
     * process Box Name
     */
    private void processBoxName(final String mData) {
        try {
            if (!StringUtils.isEmptyString(mData)) {
                final String oldName = SettingManager.getBoxName(mContext);
                // A name equal to the stored one is ignored with no reply. Otherwise the checks
                // run in order: spaces, then special characters, then length. For example, "box1"
                // passes the first two and gets the too-short warning with 5 filled in.
                if (!(oldName != null && oldName.equals(mData))) {
                    //check if contains space or not
                    if (StringUtils.isContainsSpaceCharacter(mData)) {
                        sendWarningMsg(R.string.info_device_name_space);
                        return;
                    }

                    //check if contains special character or not
                    if (StringUtils.isContainsSpecialCharacter(mData)) {
                        sendWarningMsg(R.string.info_device_name_special);
                        return;
                    }

                    //check lenght
                    if (mData.length() < 5) {
                        sendWarningMsg(String.format(mContext.getString(R.string.format_device_name_too_short), String.valueOf(5)));
                        return;
                    }

                    // isLoading stays set until the callback runs, and the name is saved only at
                    // that point: after the hotspot renew, or at once when the hotspot is
                    // disabled.
                    isLoading = true;
                    startOnOffHotspot(mData, 104, new IDBCallback() {
                        @Override
                        public void onAction() {
                            isLoading = false;
                            SettingManager.setBoxName(mContext, mData);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * process Pass Hotspot
     */
    private void processPassHotSpot(final String mData) {
        try {
            if (!StringUtils.isEmptyString(mData)) {
                final String oldPass = SettingManager.getPassHotspot(mContext);
                // A password equal to the stored one is ignored. A new password must be at least 8
                // characters, so "pass123" gets a warning and is not saved.
                if (!(oldPass != null && oldPass.equals(mData))) {
                    //check lenght
                    if (mData.length() < 8) {
                        sendWarningMsg(R.string.info_password_too_short);
                        return;
                    }

                    isLoading = true;
                    startOnOffHotspot(mData, 103, new IDBCallback() {
                        @Override
                        public void onAction() {
                            isLoading = false;
                            SettingManager.setPassHotspot(mContext, mData);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start off hotspot
     * <p>
     * type 103 -> new password, type 104 -> new box name
     */
    private void startOnOffHotspot(final String mNewData, final int type, final IDBCallback mCallback) {
        // When the hotspot is enabled, the renew runs on a background thread and the callback runs
        // afterwards. When it is disabled, the callback runs at once on the caller's thread, so
        // isLoading is cleared and the value saved before the processing method returns.
        if (SettingManager.getEnableHotSpot(mContext)) {
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    String pass = null, ssid = null;
                    // The new value is not saved yet, so the other half of the hotspot settings is
                    // read from storage. Type 103 pairs the new password with the stored box name
                    // as the SSID, and type 104 pairs the stored password with the new name.
                    if (type == 103) {
                        pass = mNewData;
                        ssid = SettingManager.getBoxName(mContext);
                    } else if (type == 104) {
                        pass = SettingManager.getPassHotspot(mContext);
                        ssid = mNewData;
                    }

                    HotspotManager.getInstance().tryToRenewHotspot(mContext, pass, ssid);

                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                }
            });
        } else if (mCallback != null) {
            mCallback.onAction();
        }
    }

    /**
     * process Information warranty
     */
    private void processInformationWarranty() {
        WarrantyObject warrantyObject = SyrevioNetUtils
                .getWarrantyInfo(mContext, ApplicationUtils.getSerialNumber());

        // A null result sends the server-error text under order 5.
        if (warrantyObject == null) {
            //process error
            sendDataToTabWithBase64(5, mContext
                    .getString(R.string.info_server_error));
        } else {
            if (warrantyObject.isResultOk()) {
                StringBuilder sb = new StringBuilder();
                sb.append(mContext.getString(R.string.title_box_id) + ApplicationUtils.getSerialNumber());
                sb.append("\n");

                // The expiry is parsed with this pattern and reformatted as date only. If it
                // cannot be parsed, the expiry line is left out.
                Date dateExpired = DateTimeUtils
                        .getDateFromString(warrantyObject.getExpiredDate(), "yyyy-MM-dd hh:mm:ss");
                if (dateExpired != null) {
                    String dateExpEx = DateTimeUtils.convertDateToString(dateExpired, "yyyy-MM-dd");
                    sb.append(mContext.getString(R.string.title_estimated_time) + dateExpEx);
                    sb.append("\n");
                }

                sb.append(mContext.getString(R.string.title_activated_phone) + warrantyObject.getActivePhone());
                sb.append("\n");

                //process success
                String data = sb.toString();
                DBLog.d(TAG, "=========>processInformationActivated=" + data);
                
                sendDataToTabWithBase64(5, data);
            } else {
                //process error
                String message = warrantyObject.getMessage();
                // Sends the server's message when it has one, and the generic server-error text
                // otherwise.
                sendDataToTabWithBase64(5,
                        StringUtils.isEmptyString(message) ? mContext.getString(R.string.info_server_error) : message);
            }
        }
    }

    /**
     * process Information Capacity
     */
    private void processInformationCapacity() {
        // Builds up to two sections, for the main media directory and for the internal data
        // directory. Each section shows total, available and used space, where used is total minus
        // available: a total of 1000 GB with 400 GB available shows 600 GB used. A section whose
        // path is empty or does not exist is skipped.
        try {
            StringBuilder sb = new StringBuilder();
            final String mainDir = SettingManager.getMainDirectory(mContext);

            if (!StringUtils.isEmptyString(mainDir)) {
                File fileHDD = new File(mainDir);
                if (fileHDD.exists()) {
                    sb.append(mContext.getString(R.string.title_hdd_storage));
                    sb.append("\n");

                    //total
                    long total = StorageUtils.getSizeStorage(mainDir);
                    sb.append(String.format(mContext.getString(R.string.format_storage_total),
                            StorageUtils.bytesToHuman(total)));
                    sb.append("\n");

                    //availble
                    long available = StorageUtils.getAvailableStorage(mainDir);
                    sb.append(String.format(mContext.getString(R.string.format_storage_available),
                            StorageUtils.bytesToHuman(available)));
                    sb.append("\n");

                    //used
                    sb.append(String.format(mContext.getString(R.string.format_storage_used),
                            StorageUtils.bytesToHuman(total - available)));
                    sb.append("\n");
                }
            }

            final String mPathInternal = Environment.getDataDirectory().getAbsolutePath();
            if (!StringUtils.isEmptyString(mPathInternal)) {
                File fileInternal = new File(mPathInternal);
                if (fileInternal.exists()) {
                    sb.append(mContext.getString(R.string.title_internal_memory_storage));
                    sb.append("\n");

                    //total
                    long total = StorageUtils.getSizeStorage(mPathInternal);
                    sb.append(String.format(mContext.getString(R.string.format_storage_total),
                            StorageUtils.bytesToHuman(total)));
                    sb.append("\n");

                    //availble
                    long available = StorageUtils.getAvailableStorage(mPathInternal);
                    sb.append(String.format(mContext.getString(R.string.format_storage_available),
                            StorageUtils.bytesToHuman(available)));
                    sb.append("\n");

                    //used
                    sb.append(String.format(mContext.getString(R.string.format_storage_used),
                            StorageUtils.bytesToHuman(total - available)));
                    sb.append("\n");
                }
            }

            String info = sb.toString();
            DBLog.d(TAG, "=========>processInformationCapacity=" + info);

            sendDataToTabWithBase64(6, info);
        } catch (Exception e) {
            e.printStackTrace();

            // On failure, command 60 is sent with the number -2 instead of a Base64 message.
            mConnectManager.sendCommand(60, -2);
        }
    }

    /**
     * process Information Setting
     */
    private void processInformationSetting() {
        // Joins six fixed information lines with newlines, leaving no trailing newline, and sends
        // them under order 4.
        try {
            String mName = mContext.getString(R.string.app_name);
            String mVersion = String.format(mContext.getString(R.string.format_version),
                    ApplicationUtils.getVersionName(mContext));
            String mDateRelease = String.format(mContext.getString(R.string.format_date_publish),
                    "11/04/2023");
            String mURL = mContext.getString(R.string.info_support);
            String mHotline = mContext.getString(R.string.title_hotline) + " 1900 0000";
            String mWebsite = mContext.getString(R.string.title_website) + " http://vendor.example/";

            String data = new StringBuilder()
                    .append(mName)
                    .append("\n")
                    .append(mVersion)
                    .append("\n")
                    .append(mDateRelease)
                    .append("\n")
                    .append(mURL)
                    .append("\n")
                    .append(mHotline)
                    .append("\n")
                    .append(mWebsite)
                    .toString();

            DBLog.d(TAG, "=========>processInformationSetting=" + data);

            sendDataToTabWithBase64(4, data);
        } catch (Exception e) {
            e.printStackTrace();

            mConnectManager.sendCommand(60, -2);
        }
    }

    /**
     * process Setting from Tab
     */
    public synchronized void processSettingFromTab(final String mData) {
        if (mConnectManager != null && mConnectManager.isConnect()) {
            // A bare 1 sends all settings, so order 1 reaches processBoxName only in the "1|name"
            // form. Any other bare number goes to processDetailSetting with null data.
            if (StringUtils.isNumber(mData)) {
                final int order = Integer.parseInt(mData);

                if (order == 1) {
                    sendTotalSetting();
                } else {
                    processDetailSetting(order, null);
                }
            } else {
                // Splits on one or more pipes and uses only the first two fields. Both
                // "7|secret12" and "7||secret12" give order 7 with "secret12", and any text after
                // a further pipe is lost.
                String[] arData = mData.split("\\|+");
                if (arData != null && arData.length >= 2
                        && StringUtils.isNumber(arData[0])) {
                    processDetailSetting(Integer.parseInt(arData[0]), arData[1]);
                }
            }
        }
    }

    /**
     * send Total Setting
     */
    private void sendTotalSetting() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The JSON is sent under command 99 without an order prefix, unlike the replies that
            // sendDataToTab frames.
            jsonObject.put(TAG_BOX_NAME, SettingManager.getBoxName(mContext));
            jsonObject.put(TAG_SCORE_MODE, SettingManager.getScoreEnable(mContext));
            jsonObject.put(TAG_UP_NEXT, SettingManager.getAutoNextSong(mContext));

            String data = Base64Utils.encode(jsonObject.toString());
            DBLog.d(TAG, "=======>sendTotalSetting=" + jsonObject.toString() + "===>data=" + data);

            mConnectManager.sendCommand(99, data);
        } catch (Exception e) {
            e.printStackTrace();

            // On failure, command 60 is sent with -2, as in the information handlers.
            mConnectManager.sendCommand(60, -2);
        }
    }
}
