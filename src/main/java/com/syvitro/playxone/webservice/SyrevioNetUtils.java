/*
 * Wraps the app's HTTP calls to its karaoke backend: device activation and warranty checks,
 * account login and sign-up, song, singer, genre and search lookups, pin codes, tracking pings and
 * a file upload. Most methods build a query URL by hand and attach a sign, an MD5 or SHA-256 hash
 * over some of the same parameters plus a fixed suffix. They then fetch the text through
 * DownloadUtils or RestClient, blocking the calling thread, and pass it to a JSON parser; most
 * return null or false when anything throws. A few methods return Observables from DataUtils
 * service objects or enqueue a Retrofit upload, so their outcome arrives later. The only field is
 * TAG; each call reads the device serial, the clock or Build fields when it runs.
 */
package com.syvitro.playxone.webservice;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitro.playxone.anylistic.EventGroup;
import com.syvitro.playxone.constants.ApiServiceUploadFile;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataHandler.DataUtils;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.dataMng.MutiUploadFileClient;
import com.syvitro.playxone.dataMng.parsingData.JsonParsingData;
import com.syvitro.playxone.jsonObject.jsonDownload.DownloadObject;
import com.syvitro.playxone.object.DropboxCDN;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.GetNewestSongObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.KaiObject;
import com.syvitro.playxone.object.LoginObject;
import com.syvitro.playxone.object.PinCodeObject;
import com.syvitro.playxone.object.PreLink;
import com.syvitro.playxone.object.ResultObject;
import com.syvitro.playxone.object.SearchSongOnline;
import com.syvitro.playxone.object.SettingDownload;
import com.syvitro.playxone.object.SettingObjectV2;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongDownload;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.UpdateObject;
import com.syvitro.playxone.object.UploadMultipartObject;
import com.syvitro.playxone.object.WarrantyObject;
import com.syvitro.playxone.object.base.BaseResponse;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DownloadUtils;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.webservice.RestClient;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods; implementing ISyrevioConstants makes that interface's constants
 * usable here without a prefix.
 */
public class SyrevioNetUtils implements ISyrevioConstants {

    public static final String TAG = SyrevioNetUtils.class.getSimpleName();

    /**
     * Asks the server whether the device is activated. The sign is the MD5 of deviceId with
     * "_DEVICE_SIGN_SALT" appended, the same pattern used by checkDeviceExisted and
     * getWarrantyInfo. Any exception, including a parse failure, is logged and turned into null,
     * so callers cannot tell a network error from a bad reply.
     */
    public static ResultObject checkDeviceActive(String deviceId) {
        try {
            String url = "http://api.karaoke-vendor.example/pxo/device/isActivated?deviceId="
                    + deviceId
                    + "&"
                    + "sign="
                    + StringUtils.getMD5(deviceId + "_DEVICE_SIGN_SALT");
            DBLog.d(TAG, "===========>checkDeviceActive=" + url);
            return JsonParsingUtils.parsingResultObject(DownloadUtils.downloadString(url));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The token is the MD5 of the seconds timestamp plus a fixed suffix: at 1234567890123 ms, ts
     * is "1234567890" and the token hashes "1234567890DOWNLOAD_TOKEN_SALT". Both values are fixed
     * when this method runs, not when the returned Observable is subscribed, so a late
     * subscription sends an older ts. The model argument is always "family".
     */
    public static Observable<SongDownload> getLinkDownLoadSong(String songID, String deviceID, String key){
       String ts=(System.currentTimeMillis()/1000)+"";
       String tsGod=StringUtils.getMD5(ts+ "DOWNLOAD_TOKEN_SALT");
       return DataUtils.getIpSettingserver().getSongDownload(songID,deviceID,key, "family", tsGod,ts);
    }
    /**
     * Synchronous call to the fixed address on port 2240, using the same ts and token scheme as
     * getLinkDownLoadSong, with the serial taken from ApplicationUtils. There is no try block, so
     * an exception from the download, or a JsonSyntaxException from Gson, reaches the caller. If
     * the download yields null, Gson returns null.
     */
    public static SongDownload finishsongdown(String songID, String deviceID, String key){
        String ts=(System.currentTimeMillis()/1000)+"";
        String tsGod=StringUtils.getMD5(ts+"DOWNLOAD_TOKEN_SALT");
        String url = "http://203.0.113.10:2240/finishsongdown?songname="+songID+"&serial="+ApplicationUtils.getSerialNumber()+"&ktv="+key+"&model=family&token="+tsGod+"&ts="+ts;
        DBLog.d(TAG, "===========>finishsongdown=" + url);
       String data  =DownloadUtils.downloadString(url);
       SongDownload songDownload = new Gson().fromJson(data,SongDownload.class);
        return songDownload;
    }

    /**
     * Same query and sign as checkDeviceActive, sent to the /pxo/device path; null on any
     * exception.
     */
    public static ResultObject checkDeviceExisted(String deviceId) {

        try {
            String url = "http://api.karaoke-vendor.example/pxo/device?deviceId="
                    + deviceId
                    + "&"
                    + "sign="
                    + StringUtils.getMD5(deviceId + "_DEVICE_SIGN_SALT");
            DBLog.d(TAG, "===========>checkDeviceExisted=" + url);
            return JsonParsingUtils.parsingResultObject(DownloadUtils.downloadString(url));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The sign joins phone, then deviceID, with "_" and appends the suffix. Phone "0123" and
     * device "abc" hash "0123_abc_DEVICE_SIGN_SALT". In the URL deviceId comes first, so the sign
     * order and the query order have to be kept apart when editing.
     */
    public static ResultObject startActiveDevice(String phone, String deviceID) {
        try {
            String url = "http://api.karaoke-vendor.example/pxo/device/active?deviceId="
                    + deviceID
                    + "&"
                    + "phone"
                    + "="
                    + phone
                    + "&"
                    + "sign"
                    + "="
                    + StringUtils.getMD5(phone + "_" + deviceID + "_DEVICE_SIGN_SALT");
            DBLog.e(TAG, "===========>startActiveDevice url=" + url);
            return JsonParsingUtils.parsingResultObject(DownloadUtils.downloadString(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts a JSON body with email and password fields. The argument fills the email field, and
     * the password is ApplicationUtils.getMd5Hash of that same argument, so one string identifies
     * the account. The response text is parsed into a LoginObject; any exception yields null.
     */
    public static LoginObject startLogin(String md5) {
        try {
            String url = "http://account.karaoke-vendor.example:9001" + "/login";
            DBLog.d(TAG, "===========>startLogin url=" + url);

            RestClient client = new RestClient(url);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("email", md5);
            jsonParams.put("password", ApplicationUtils.getMd5Hash(md5));

            client.setJsonBody(jsonParams.toString());
            client.excute(RestClient.RequestMethod.POST, false);

            String data = client.getResponse();
            DBLog.d(TAG, "===========>data=" + data);
            return JsonParsingUtils.parsingLoginObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same body scheme as startLogin but posted to /account, with displayname and avatar added.
     * Values that StringUtils.isEmptyString treats as empty are sent as "" rather than left out of
     * the body.
     */
    public static LoginObject startSignUp(String email, String avatar, String displayName) {
        try {
            String url = "http://account.karaoke-vendor.example:9001" + "/account";
            DBLog.d(TAG, "===========>startSignUp url=" + url);
            RestClient client = new RestClient(url);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("email", email);
            jsonParams.put("password", ApplicationUtils.getMd5Hash(email));
            jsonParams.put("displayname", StringUtils.isEmptyString(displayName) ? "" : displayName);
            jsonParams.put("avatar", StringUtils.isEmptyString(avatar) ? "" : avatar);

            client.setJsonBody(jsonParams.toString());
            client.excute(RestClient.RequestMethod.POST, false);

            String data = client.getResponse();
            DBLog.d(TAG, "===========>data=" + data);
            return JsonParsingUtils.parsingLoginObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The version_code and version_name are fixed in the URL, not read from the installed package,
     * so the query does not change with the running build. This method fetches through
     * DownloadUtils.getJsonFromServer rather than downloadString, and JsonParsingData builds the
     * UpdateObject.
     */
    public static UpdateObject getUpdateInfo() {
        try {
            String url = "http://api.karaoke-vendor.example"
                    + "/pxo"
                    + "/version/current"
                    + "?"
                    + "version_code"
                    + "="
                    + 202501205
                    + "&"
                    + "version_name"
                    + "="
                    + "2.0.3";

            DBLog.d(TAG, "===========>link getUpdateInfo=" + url);
            String data = DownloadUtils.getJsonFromServer(url);
            DBLog.e(TAG, "===========>getUpdateInfo=" + data);
            return JsonParsingData.parsingUpdateObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signed like checkDeviceActive but with the serial passed in by the caller. The context is
     * only handed on to the parser; null on any failure.
     */
    public static WarrantyObject getWarrantyInfo(Context context, String serial) {
        try {
            String url = "http://api.karaoke-vendor.example/pxo/warranty?deviceId="
                    + serial
                    + "&"
                    + "sign"
                    + "="
                    + StringUtils.getMD5(serial + "_DEVICE_SIGN_SALT");
            DBLog.d(TAG, "===========>link getWarrantyInfo=" + url);
            String data = DownloadUtils.downloadString(url);
            DBLog.e(TAG, "===========>getWarrantyInfo=" + data);
            return JsonParsingUtils.parsingWarrantyObject(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Build.DISPLAY is URL-encoded before use because build strings can hold spaces or reserved
     * characters. The SHA-256 sign covers deviceId|songId|API_SIGN_SALT, and romversion is not
     * part of it. Gson first maps the reply into a DownloadObject, then JsonParsingData builds the
     * SongObject. A null or malformed reply ends in the catch and returns null.
     */
    public static SongObject getDetailSongObject(Context context, String songId) {
        try {
            String rom_version = StringUtils.urlEncodeString(Build.DISPLAY);
            String deviceId = ApplicationUtils.getSerialNumber();
            String url = "http://api.karaoke-vendor.example/karaoke/song/detail?songId="
                    + songId
                    + "&"
                    + "deviceId"
                    + "="
                    + deviceId
                    + "&"
                    + "romversion"
                    + "="
                    + rom_version
                    + "&"
                    + "sign"
                    + "="
                    + StringUtils.SHA256(deviceId + "|" + songId + "|API_SIGN_SALT");
            DBLog.e(TAG, "==========>getDetailSongObject=" + url);
            String jsonDownload = DownloadUtils.downloadString(url);
            DBLog.e(TAG, "==========>getDetailSongObject=" + url + "\n data: " + jsonDownload);
            DownloadObject downloadObject = new Gson().fromJson(jsonDownload, DownloadObject.class);
            return JsonParsingData.parsingSongObject(context, null, true, downloadObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reply must be an object holding a "data" object. JSONObject.getJSONObject throws when
     * that key is missing or is not an object; that lands in the catch and returns null, as an
     * empty reply does.
     */
    public static SingerObject getDetailSingerObject(String singerId) {
        try {
            String deviceId = ApplicationUtils.getSerialNumber();
            String url = "http://api.karaoke-vendor.example/karaoke/singer?singerId=" + singerId + "&"
                    + "deviceId" + "=" + deviceId + "&" + "sign" + "="
                    + StringUtils.SHA256(deviceId + "|" + singerId + "|API_SIGN_SALT");
            DBLog.e(TAG, "=====>url=" + url);

            String jsonDetailSinger = DownloadUtils.downloadString(url);

            if (!StringUtils.isEmptyString(jsonDetailSinger)) {
                JSONObject dataObject = new JSONObject(jsonDetailSinger);
                return JsonParsingUtils.parsingSingerObject(dataObject.getJSONObject("data"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * page is fixed at 1, so only the first limitNumberRequest songs are requested. The sign
     * hashes deviceId|singerId|page|number|API_SIGN_SALT: device "S1", singer "7" and limit 20
     * give "S1|7|1|20|API_SIGN_SALT". The parser receives the URL rather than downloaded text.
     */
    public static ArrayList<SyrevioDataObject> getListSongOfSingers(Context context, String singerId, int limitNumberRequest) {
        try {
            int page = 1;
            String deviceId = ApplicationUtils.getSerialNumber();
            String url = "http://api.karaoke-vendor.example/karaoke/sing?singerId="
                    + singerId
                    + "&"
                    + "number"
                    + "="
                    + String.valueOf(limitNumberRequest)
                    + "&"
                    + "page"
                    + "="
                    + String.valueOf(page)
                    + "&"
                    + "deviceId"
                    + "="
                    + deviceId
                    + "&"
                    + "sign"
                    + "="
                    + StringUtils.SHA256(deviceId + "|" + singerId + "|" + page + "|" + String.valueOf(limitNumberRequest) + "|API_SIGN_SALT");
            DBLog.d(TAG, "===>getListSongOfSingers=" + url);
            return JsonParsingData.parsingListSongObjectOfSinger(context, url, singerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same parser as getListSongOfSingers but passes a null singer id. The sign covers
     * deviceId and number only: limit 10 on device "S1" hashes "S1|10|API_SIGN_SALT".
     */
    public static ArrayList<SyrevioDataObject> getListSuggestNewestSongOf(Context context, int limitNumberRequest) {
        try {
                    String deviceId = ApplicationUtils.getSerialNumber();
                    String url = "http://api.karaoke-vendor.example/karaoke/song/lasted?deviceId="
                            + deviceId
                            + "&"
                            + "number"
                            + "="
                            + String.valueOf(limitNumberRequest)
                            + "&"
                            + "sign"
                            + "="
                            + StringUtils.SHA256(deviceId + "|"
                            + String.valueOf(limitNumberRequest) + "|API_SIGN_SALT");
                    DBLog.d(TAG, "===>url getListSuggestNewestSongOf=" + url);
            return JsonParsingData.parsingListSongObjectOfSinger(context, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * keySearch is URL-encoded in the query but hashed raw in the sign, so the sign covers the
     * text as typed. "my song" on page 2 with 30 per page hashes "S1|my song|2|30|API_SIGN_SALT".
     * The URL and the callback both go to the parser; this method only builds the request.
     */
    public static ArrayList<SyrevioDataObject> getListSyrevioDataObjects(Context context, String keySearch, int currentPage,
                                                                     int limitNumberLoadMore, CouchBaseManager.IFindCallback callback) {
        try {
            String serial = ApplicationUtils.getSerialNumber();
            String url = "http://api.karaoke-vendor.example/karaoke/song/search?deviceId="
                    + serial + "&"
                    + "number" + "=" + String.valueOf(limitNumberLoadMore) + "&"
                    + "page" + "=" + String.valueOf(currentPage) + "&"
                    + "keyword" + "=" + StringUtils.urlEncodeString(keySearch) + "&"
                    + "sign" + "=" + StringUtils.SHA256(serial + "|" + keySearch + "|"
                    + String.valueOf(currentPage) + "|" + String.valueOf(limitNumberLoadMore) + "|"
                    + "API_SIGN_SALT");

            DBLog.e(TAG, "===========>getListSyrevioDataObjects url=" + url);
            return JsonParsingData.parsingListSearchSyrevioDatas(context, keySearch, url, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a fresh settings object on every call without any network access. It shares its
     * KaiObject values and type "2" with createChineseServer; the two differ only in the base URLs
     * given to SettingDownload.
     */
    public static SettingObjectV2 createDefaultServer(){
        SettingObjectV2 settingObjectV2 = new SettingObjectV2();
        KaiObject kaiObject = new KaiObject(1, 90000, 120000, 18000);
        settingObjectV2.setKaiObject(kaiObject);
        SettingDownload settingDownload = new SettingDownload(1,"https://dl.karaoke-vendor.example/","http://cdn-images.karaoke-vendor.example/");
        settingObjectV2.setSettingDownload(settingDownload);
        String type = String.valueOf(2);
        settingObjectV2.setType(type);
        return settingObjectV2;
    }
    /**
     * Same values as createDefaultServer except the two base URLs passed to SettingDownload.
     */
    public static SettingObjectV2 createChineseServer(){
        SettingObjectV2 settingObjectV2 = new SettingObjectV2();
        KaiObject kaiObject = new KaiObject(1, 90000, 120000, 18000);
        settingObjectV2.setKaiObject(kaiObject);
        SettingDownload settingDownload = new SettingDownload(1,"http://stream.karaoke-vendor.example/h264_videos/","http://images-BUCKET_ID.file.myqcloud.com/");
        settingObjectV2.setSettingDownload(settingDownload);
        String type = String.valueOf(2);
        settingObjectV2.setType(type);
        return settingObjectV2;
    }

    /**
     * Returns true only when the reply has a "status" equal to "OK", ignoring case. An empty
     * reply, any other status, a missing key (getString throws) or a network error all give false.
     * isShowLog is sent as isFull, as "true" or "false", and the sign covers only the serial.
     */
    public static boolean pingDevice(Context context, String serialDevice, boolean isShowLog) {
        try {
            String url = "http://api.karaoke-vendor.example/tracking/ping" + "?"
                    + "deviceId" + "=" + serialDevice + "&"
                    + "sign" + "=" + StringUtils.SHA256(serialDevice + "|API_SIGN_SALT") + "&"
                    + "isFull" + "=" + String.valueOf(isShowLog) + "&"
                    + "version_name" + "=" + StringUtils.urlEncodeString(ApplicationUtils.getVersionName(context)) + "&"
                    + "rom_version" + "=" + StringUtils.urlEncodeString(Build.DISPLAY);
            String jsonPingDevice = DownloadUtils.downloadString(url);

            if (!StringUtils.isEmptyString(jsonPingDevice)) {

                JSONObject ojson = new JSONObject(jsonPingDevice);

                String status = ojson.getString("status");
                if (!StringUtils.isEmptyString(status) && (status.equalsIgnoreCase("OK"))) {
                    return true;
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the file as multipart field "uploadFile" under the device serial and returns at once;
     * the outcome arrives later in the Callback. The file is deleted in both onResponse and
     * onFailure, so the caller loses it whatever the result. If building the request throws, the
     * catch leaves the file in place.
     */
    public static void trackingGroupVoiceUser(final File file) {

        try {
            String serial = ApplicationUtils.getSerialNumber();
            ApiServiceUploadFile service = MutiUploadFileClient.getApiService();
            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"),
                            file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFile", file.getName(), requestFile);
            // finally, execute the request
            service.uploadImage(serial, body).enqueue(new Callback<UploadMultipartObject>() {
                @Override
                public void onResponse(Call<UploadMultipartObject> call, Response<UploadMultipartObject> response) {
                    DBLog.e(TAG, "upload file voice user: " + response.toString());
                    if (file.exists())
                        file.delete();
                }

                @Override
                public void onFailure(Call<UploadMultipartObject> call, Throwable t) {
                    DBLog.e(TAG, "upload file voice user: error");
                    if (file.exists())
                        file.delete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without sending anything when the group name is empty. The action and group
     * values are appended as they are, while data is URL-encoded and added only when non-empty.
     * Success follows the same status "OK" rule as pingDevice, and any exception gives false.
     */
    public static boolean trackingGroup(EventGroup eventGroup) {
        try {
            String serial = ApplicationUtils.getSerialNumber();
            String event = eventGroup.getGroupName();
            if (StringUtils.isEmptyString(event)) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("http://api.karaoke-vendor.example");
            sb.append("/pxo");
            sb.append("/device");
            sb.append("/tracking");
            sb.append("?");
            sb.append("action=");
            sb.append(eventGroup.getEventName());
            sb.append("&");
            sb.append("group=");
            sb.append(eventGroup.getGroupName());
            if (!StringUtils.isEmptyString(eventGroup.getData())) {
                sb.append("&");
                sb.append("data=");
                sb.append(StringUtils.urlEncodeString(eventGroup.getData()));
            }
            sb.append("&");
            sb.append("sign=");
            sb.append(StringUtils.SHA256(serial + "|API_SIGN_SALT"));

            String url = sb.toString();
            String jsonTrackingCateGroup = DownloadUtils.downloadString(url);

            DBLog.e(TAG, "======>tracking data  group=" + url);
            if (!StringUtils.isEmptyString(jsonTrackingCateGroup)) {
                DBLog.e(TAG, "======>dataObject" + jsonTrackingCateGroup);
                JSONObject ojson = new JSONObject(jsonTrackingCateGroup);

                String status = ojson.getString("status");
                if (!StringUtils.isEmptyString(status) && (status.equalsIgnoreCase("OK"))) {
                    return true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static ArrayList<GenreObject> getListGenreObject() {
        try {
            String serial = ApplicationUtils.getSerialNumber();
            String url = "http://api.karaoke-vendor.example/karaoke/song/liststyle?deviceId=" + serial
                    + "&"
                    + "sign"
                    + "="
                    + StringUtils.SHA256(serial + "|API_SIGN_SALT");
            DBLog.e(TAG, "===========>getListGenreObject url=" + url);
            return JsonParsingUtils.parsingListGenreObjectOnline(DownloadUtils.downloadString(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ktvId is sent as pinData, while KTVId stays empty. The MD5 sign hashes "_" + serial + "_" +
     * ktvId + "_" + ts plus the suffix: serial "S1", ktvId "K9" and ts "1234567890" give
     * "_S1_K9_1234567890_DEVICE_SIGN_SALT". A null reply makes Gson return null, and the following
     * getStatus call throws, which the catch turns into null.
     */
    public static String getPinCode(String ktvId) {
        try {
            String serial = ApplicationUtils.getSerialNumber();
            String timestamp = (System.currentTimeMillis()/1000)+ "";
            String url = "http://api.karaoke-vendor.example/pxo/device/getPinCode?deviceId=" + serial + "&pinData=" + ktvId
                    + "&ts=" + timestamp + "&KTVId="
                    + "&sign="
                    + StringUtils.getMD5("_" + serial + "_" + ktvId + "_" + timestamp + "_DEVICE_SIGN_SALT");
            DBLog.e(TAG, "GetPinCode: url = " + url);

            String data = DownloadUtils.downloadString(url);
            PinCodeObject pinCodeObject = new Gson().fromJson(data, PinCodeObject.class);
            // The check uses contains, so any status text that includes "OK" is accepted; an empty
            // pin still returns null.
            if (pinCodeObject.getStatus().contains("OK")) {
                String pinCode = pinCodeObject.getData().getPinCode();
                if (!TextUtils.isEmpty(pinCode)) {
                    return pinCode;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Without a current song the songId sent is "0", and isKTV is always true. The sign fields run
     * deviceId, styleId, songId, ts, page, number, which is a different order from the query
     * string. The ts is read once, so the URL and the sign carry the same value.
     */
    public static GetNewestSongObject getListSuggestSongAI(Context context, SongObject currentSong,
                                                           int limitNumberRequest, int page, String styleId) {
        try {
            String songId = "0";
            if (currentSong != null) {
                songId = currentSong.getId();
            }
            String deviceId = ApplicationUtils.getSerialNumber();
            String timestamp = (System.currentTimeMillis()/1000)+ "";
            // sign = SHA256(deviceId|styleId|songId|ts|page|number|salt)
            String signStr = deviceId + "|" + styleId + "|" + songId +
                    "|" + timestamp + "|" + String.valueOf(page) + "|" +
                    String.valueOf(limitNumberRequest) + "|API_SIGN_SALT";
            String url = "http://api.karaoke-vendor.example"
                    + "/karaoke"
                    + "/song/recommend?songId="
                    + songId + "&deviceId="
                    + deviceId + "&number="
                    + String.valueOf(limitNumberRequest) + "&page="
                    + String.valueOf(page) + "&styleId="
                    + styleId + "&isKTV=true"
                    + "&ts="
                    + timestamp
                    + "&sign="
                    + StringUtils.SHA256(signStr);

            DBLog.e(TAG, "getListSuggestSongAI: url = " + url);
            // If the download returns null, calling getBytes on the next line throws
            // NullPointerException, which the catch turns into null.
            String data = DownloadUtils.download(url);

            // getBytes with no charset uses the platform default, which is UTF-8 on Android; the
            // parser reads the text back as a stream.
            return JsonParsingUtils.parsingListSongObject(context, new java.io.ByteArrayInputStream(data.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getIPProxySyrevioVoice() {
        return null;
    }


    /**
     * These three methods pass their arguments straight to the service from
     * DataUtils.getApiV2Online() and add no signing. Errors reach the caller through the returned
     * Observable rather than a catch here.
     */
    public static Observable<BaseResponse<DropboxCDN>> getLinkDropbox(String ipProxy, String idKey, String keyKTV, String deviceID){
        return DataUtils.getApiV2Online().getDropboxLink(ipProxy, idKey, keyKTV, deviceID);
    }
    public static Observable<BaseResponse<DropboxCDN>> getImageFromDropbox(String ipProxy, String idKey, String keyKTV, String type){
        return DataUtils.getApiV2Online().getImageFromDropbox(ipProxy,idKey, keyKTV, type );
    }
    public static Observable<BaseResponse<SettingObjectV2>> getSettingsV2(String deviceId, String ktvId){
        return DataUtils.getApiV2Online().getSettings(deviceId, ktvId);
    }
    /**
     * The caller supplies ts, and the token is the MD5 of ts plus "QUERY_TOKEN_SALT". After
     * encoding, every "+" becomes "%20", so an encoded "a+b" is sent as "a%20b". Null results from
     * an empty reply or any exception, including malformed JSON.
     */
    public static SearchSongOnline searchSongOnline(String ts, String version, String query){
        String key = StringUtils.getMD5(ts + "QUERY_TOKEN_SALT");
        try {
           String data = DownloadUtils.downloadString("http://203.0.113.10:2240/findsong?ts="+ts+"&token="+key+"&query="+StringUtils.urlEncodeString(query).replace("+", "%20"));
            if(!StringUtils.isEmptyString(data)){
                SearchSongOnline searchSongOnline = new Gson().fromJson(data, SearchSongOnline.class);
                return searchSongOnline;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Uses the same token scheme as searchSongOnline with the caller's ts, unlike
     * getLinkDownLoadSong, which reads the clock itself. The request goes through the same
     * getIpSettingserver service.
     */
    public static Observable<PreLink> getPreLink(String ts, String key, String ktvKey){
        String tsGod=StringUtils.getMD5(ts+ "QUERY_TOKEN_SALT");
        return DataUtils.getIpSettingserver().getPreLink(ts, tsGod, key, ktvKey);
    }
}
