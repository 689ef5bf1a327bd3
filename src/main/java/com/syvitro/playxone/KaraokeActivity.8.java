package com.syvitro.playxone;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.download.DBDownloadListener;
import com.syvitro.playxone.download.DBDownloadTask;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.Base64Utils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class KaraokeActivity extends DBFragmentActivity implements DBFragmentActivity.IDBHDDListener, ISyrevioSpeechListener, ICommandConstants, DBFragmentActivity.ISelectSongListener, DBFragmentActivity.INetworkListener, YouTubePlayer.OnInitializedListener {

    public static final String TAG = KaraokeActivity.class.getSimpleName();

    String dirStr;

    public CouchBaseManager mCouchBaseMng;
    public ClientConnectManager mConnectMng;

    private SyrevioNormalVideoView mVideoView;

    private ProgressBar progressBarDownload;


    public void checkUpdateAppFPT() {
        Log.e("dev", "checkUpdateAppFPT");
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                final String dirStr = mTotalDataMng.getDownloadUpdatePath(KaraokeActivity.this);
                KaraokeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("dev", "internet = " + ApplicationUtils.checkInternet());
                        if (ApplicationUtils.checkInternet()) {
                            progressBarDownload.setVisibility(View.VISIBLE);
                            startDownloadAppFPT(dirStr);
                        } else {
                            Toast.makeText(KaraokeActivity.this, getString(R.string.info_lose_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    String pathFileUpdated;

    public void startDownloadAppFPT(final String dirStr) {
        Log.e("dev", "startDownloadAppFPT");
        if (!StringUtils.isEmptyString(dirStr)) {
            try {
                mDbDownloadTask = new DBDownloadTask(
                        this,
                        "http://updates.example/FPT.apk",
                        dirStr, new DBDownloadListener() {
                    @Override
                    public void updateProcess(DBDownloadTask task) {
                        DBLog.e(TAG, "processDownload: " + mDbDownloadTask.getDownloadPercent());
                        progressBarDownload.setProgress(mDbDownloadTask.getDownloadPercent());
                    }

                    @Override
                    public void preDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask task) {
                        Log.e("dev", "FPT finishDownload");
                        progressBarDownload.setVisibility(View.INVISIBLE);
                        pathFileUpdated = task.getDownloadFile().getAbsolutePath();
                        if (new File(dirStr).exists()) {
                            File file = new File(pathFileUpdated);
                            File newfile = new File(dirStr, "apk_" + System.currentTimeMillis() + ".apk");
                            if (file.exists()) {
                                file.renameTo(newfile);
                            }
                            pathFileUpdated = newfile.getAbsolutePath();
                        }
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ShellUtils.installAPKFromHDD(pathFileUpdated)) {
                                    KaraokeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("FPT updated!");
                                            Log.e("dev", "FPT updated");
                                        }
                                    });
                                } else {
                                    Log.e("dev", "FPT updated error");
                                }
                            }
                        });
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void errorDownload(DBDownloadTask tast, Throwable e) {
                        showToast("FPT update error!");
                        progressBarDownload.setVisibility(View.INVISIBLE);
                        Log.e("dev", "FPT download error");
                    }
                });
                mDbDownloadTask.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    private void startDownloadAppGoogle(final String dirStr) {
        if (!StringUtils.isEmptyString(dirStr)) {
            try {
                mDbDownloadTaskGoogle = new DBDownloadTask(
                        this,
                        "http://updates.example/google.apk",
                        dirStr, new DBDownloadListener() {
                    @Override
                    public void updateProcess(DBDownloadTask task) {
                        DBLog.e(TAG, "processDownload: " + mDbDownloadTaskGoogle.getDownloadPercent());
                        progressBarDownload.setProgress(mDbDownloadTaskGoogle.getDownloadPercent());
                    }

                    @Override
                    public void preDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask task) {
                        pathFileUpdated = task.getDownloadFile().getAbsolutePath();
                        if (new File(dirStr).exists()) {
                            File file = new File(pathFileUpdated);
                            File newfile = new File(dirStr, "apk_" + System.currentTimeMillis() + ".apk");
                            if (file.exists()) {
                                file.renameTo(newfile);
                            }
                            pathFileUpdated = newfile.getAbsolutePath();
                        }
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ShellUtils.installAPKFromHDD(pathFileUpdated)) {
                                    KaraokeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBarDownload.setVisibility(View.GONE);
                                            showToast("Google updated!");
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void errorDownload(DBDownloadTask tast, Throwable e) {
                        showToast("Google update error!");
                    }
                });
                mDbDownloadTaskGoogle.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    DBDownloadTask mDbDownloadTask;
    DBDownloadTask mDbDownloadTaskGoogle;

    FragmentKaraokeHome mFragmentKaraokeHome;


    public void startDownloadAppYoutube(final String dirStr) {
        if (!StringUtils.isEmptyString(dirStr)) {
            try {
                mDbDownloadTask = new DBDownloadTask(
                        this,
                        "http://updates.example/youtubefamily.apk",
                        dirStr, new DBDownloadListener() {
                    @Override
                    public void updateProcess(DBDownloadTask task) {
                        DBLog.e(TAG, "processDownload: " + mDbDownloadTask.getDownloadPercent());
                        progressBarDownload.setProgress(mDbDownloadTask.getDownloadPercent());
                    }

                    @Override
                    public void preDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask task) {
                        pathFileUpdated = task.getDownloadFile().getAbsolutePath();
                        if (new File(dirStr).exists()) {
                            File file = new File(pathFileUpdated);
                            File newfile = new File(dirStr, "apk_" + System.currentTimeMillis() + ".apk");
                            if (file.exists()) {
                                file.renameTo(newfile);
                            }
                            pathFileUpdated = newfile.getAbsolutePath();
                        }
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ShellUtils.installAPKFromHDD(pathFileUpdated)) {
                                    KaraokeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("youtube updated!");
                                            startDownloadAppGoogle(dirStr);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void errorDownload(DBDownloadTask tast, Throwable e) {
                        showToast("youtube update error!");
                    }
                });
                mDbDownloadTask.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }



    private void processSongUSBFromClient(int commandId, String songPath) {
        if (isShowIngDialogWhenTimeOut()) {
            if (mConnectMng.isConnect()) {
                mConnectMng.sendCommand(60, -1);
            }
            return;
        }
        if (!StringUtils.isEmptyString(songPath)) {
            File mFile = new File(songPath);
            if (mFile.exists() && mFile.isFile()) {
                final String mSongName = StringUtils.getFileNameFromPath(songPath);
                // songs picked from local storage carry the "_U" suffix
                String songId = String.valueOf(songPath.hashCode()) + "_U";
                int typeSelected = mTotalDataMng.getTypeSelected(songId);
                if (commandId == 28 && (typeSelected == 55)) {
                    showToast(String.format(getString(R.string.info_insert_exist_song_message), mSongName));
                    return;
                }

                if (commandId == 29 && (typeSelected == 54 || typeSelected == 56)) {
                    showToast(String.format(getString(R.string.info_add_exist_song_message), mSongName));
                    return;
                }

                final SongObject mSongEntry = new SongObject();
                mSongEntry.setId(songId);
                mSongEntry.setFullName(mSongName);
                mSongEntry.setDescription(getString(R.string.title_unknown));
                mSongEntry.setRealLinkImage(songPath);
                mSongEntry.setIsOnline(false);
                mSongEntry.setIsActive(true);
                if (SyrevioFileManager.isCorrectAudioType(songPath)) {
                    mSongEntry.setAudioPath(songPath);
                    mSongEntry.setGenreId(String.valueOf(3));
                    String randomVideoPath = SyrevioFileManager.getRandomVideoPath(this, mSongEntry);
                    if (StringUtils.isEmptyString(randomVideoPath)) {
                        showToast(R.string.info_cant_find_song_msg);
                        return;
                    }
                    DBLog.e(TAG, "mSongEntry - 1 ==> " + randomVideoPath);
                    mSongEntry.setVideoPath(randomVideoPath);
                } else if (SyrevioFileManager.isCorrectVideoType(songPath)) {
                    DBLog.e(TAG, "mSongEntry - 2 ==> " + songPath);
                    mSongEntry.setVideoPath(songPath);
                }

                checkTimeOutWhenRemote(new IDBCallback() {

                    @Override
                    public void onAction() {
                        addToPlaying(mSongEntry, commandId == 28, false, new IDBCallback() {

                            @Override
                            public void onAction() {
                                int typeSelected = mTotalDataMng.getTypeSelected(mSongEntry);
                                showToast(String.format(getString(typeSelected == 55 ? R.string.info_insert_song_message : R.string.info_add_song_message),
                                        mSongEntry.getFullName()));

                                if (mFragmentKaraokeHome != null) {
                                    mFragmentKaraokeHome.callBackForFragmentHome(mSongEntry, commandId, typeSelected);
                                }

                                FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
                                if (mFragmentSearch != null) {
                                    mFragmentSearch.callBackForFragmentSearch(mSongEntry, commandId, typeSelected);
                                }

                            }
                        }, true);
                    }
                });
            }
        }
    }

    private void updateDataWhenRemote(boolean isWaitingLoading) {
        try {
            if (mTotalDataMng.isFindHDDDone()) {
                String mDataStr = mTotalDataMng.getDataWhenConnectedClient(this, mVideoView.isPlaying() ? 1 : -1, mVideoView.getCurrentTrackIndex(), isWaitingLoading, mCouchBaseMng != null ? mCouchBaseMng.isHasDownloadDB() : false);
                if (!StringUtils.isEmptyString(mDataStr) && !mDataStr.equalsIgnoreCase(String.valueOf(-12))) {
                    mConnectMng.sendCommand(1, mDataStr);
                }

            } else {
                if (isDialogShowing()) {
                    mConnectMng.sendCommand(60, -1);
                } else {
                    mConnectMng.sendCommand(60, -2);
                }
            }
        } catch (final Exception mEx) {
            mEx.printStackTrace();
        }
    }

    private void processFavoriteSongFromClient(final int commandId, String songEncryptId) {
        Log.e("dev", "processFavoriteSongFromClient");
        try {
            if (isShowIngDialogWhenTimeOut()) {
                if (mConnectMng.isConnect()) {
                    mConnectMng.sendCommand(60, -1);
                }
                return;
            }
            if (!StringUtils.isEmptyString(songEncryptId)) {
                String decryptData = Base64Utils.decode(songEncryptId);
                Log.e("dev", "decryptData: " + decryptData);
                if (StringUtils.isEmptyString(decryptData)) {
                    return;
                }
                // payload: "<level>,<size>|<song json>"
                String levelListFvr = "";
                String sizeListFvr = "";
                int index = decryptData.indexOf(",");
                levelListFvr = decryptData.substring(0, index);
                if (!StringUtils.isEmptyString(levelListFvr)) {
                    int i = decryptData.indexOf("|");
                    sizeListFvr = decryptData.substring(index + 1, i);
                    if (!StringUtils.isEmptyString(sizeListFvr)) {
                        String t = decryptData.substring(i + 1);
                        if (!StringUtils.isEmptyString(t)) {
                            decryptData = t;
                        }
                        Log.e("dev", "sizeListFvr: " + sizeListFvr + " \n" + t);
                    }
                }
                boolean isFinalSong = (!StringUtils.isEmptyString(levelListFvr) && !StringUtils.isEmptyString(sizeListFvr)) ? levelListFvr.equals(sizeListFvr) : false;

                Gson mGson = new GsonBuilder().create();
                SongObject mSongObject = mGson.fromJson(decryptData, SongObject.class);
                if (mSongObject != null) {
                    Log.e("dev", "mSongObject: " + mSongObject.getFullName());
                    String songId = mSongObject.getId();
                    if (StringUtils.isEmptyString(songId)) {
                        songId = "";
                    }
                    if (songId.endsWith("_U")) {
                        mSongObject = mTotalDataMng.getSelectedSongWithId(songId);
                    } else {
                        if (StringUtils.isEmptyString(mSongObject.getFullName())) {
                            SyrevioDataObject mLastSongFinishedEntry = mCouchBaseMng.getDataWithId(-1, songId);
                            if (mLastSongFinishedEntry != null) {
                                mSongObject = (SongObject) mLastSongFinishedEntry;
                            }
                        }

                        String mSongFileData = mSongObject.getVideoPath();
                        if (mSongFileData == null) {
                            final JSONObject mJsonObject = new JSONObject(decryptData);
                            if (mJsonObject.opt("img") != null) {
                                String name = mJsonObject.getString("img");
                                Log.e("dev", "JSONObject img: " + name);
                                String mURLStr = name.replace(".jpg", ".mp4");
                                mSongObject.setSongFileData(mURLStr);
                                mSongObject.setNameImg(name);
                            }
                            mSongFileData = "";
                        } else {
                            mSongObject.setSongFileData(mSongFileData);
                        }

                        mTotalDataMng.checkSongFileData(this, mSongObject, false);
                        mSongObject.setIsOnline(StringUtils.isEmptyString(mSongFileData));
                        if (!mSongFileData.contains("/")) {
                            mSongObject.setVideoPath("");
                        }
                    }
                    int typeSelected = mTotalDataMng.getTypeSelected(songId);
                    if (typeSelected == 56) {
                        return;
                    }
                    if (commandId == 4 && typeSelected == 55) {
                        return;
                    }
                    if (commandId == 3 && typeSelected == 54) {
                        return;
                    }

                    mSongObject.setSelectFrom("smartlist");
                    SongObject finalMSongObject = mSongObject;
                    boolean finalIsFinalSong = isFinalSong;
                    String finalSizeListFvr = sizeListFvr;
                    checkTimeOutWhenRemote(new IDBCallback() {

                        @Override
                        public void onAction() {
                            addToPlaying(finalMSongObject, false, false, new IDBCallback() {

                                @Override
                                public void onAction() {
                                    int typeSelected = mTotalDataMng.getTypeSelected(finalMSongObject);
                                    if (finalIsFinalSong) {
                                        showToast(String.format("Đã thêm %1$s bài hát từ danh sách yêu thích", finalSizeListFvr));
                                    }
                                    if (mFragmentKaraokeHome != null) {
                                        mFragmentKaraokeHome.callBackForFragmentHome(finalMSongObject, commandId, typeSelected);
                                    }

                                    FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
                                    if (mFragmentSearch != null) {
                                        mFragmentSearch.callBackForFragmentSearch(finalMSongObject, commandId, typeSelected);
                                    }

                                }
                            }, true);
                        }
                    });
                }
            }
        } catch (final Exception mEx) {
            mEx.printStackTrace();
        }
    }

    private void processSongFromClient(final int commandId, final String songEncryptId) {
        try {
            if (isShowIngDialogWhenTimeOut()) {
                if (mConnectMng.isConnect()) {
                    mConnectMng.sendCommand(60, -1);
                }
                return;
            }
            if (!StringUtils.isEmptyString(songEncryptId)) {
                final String decryptData = Base64Utils.decode(songEncryptId);
                if (StringUtils.isEmptyString(decryptData)) {
                    return;
                }
                Gson mGson = new GsonBuilder().create();
                SongObject mSongObject = mGson.fromJson(decryptData, SongObject.class);
                if (mSongObject != null) {
                    String songId = mSongObject.getId();
                    if (StringUtils.isEmptyString(songId)) {
                        songId = "";
                    }
                    if (songId.endsWith("_U")) {
                        mSongObject = mTotalDataMng.getSelectedSongWithId(songId);
                    } else {
                        if (StringUtils.isEmptyString(mSongObject.getFullName())) {
                            SyrevioDataObject mLastSongFinishedEntry = mCouchBaseMng.getDataWithId(-1, songId);
                            if (mLastSongFinishedEntry != null) {
                                mSongObject = (SongObject) mLastSongFinishedEntry;
                            }
                        }

                        String mSongFileData = mSongObject.getVideoPath();
                        if (mSongFileData == null) {
                            final JSONObject mJsonObject = new JSONObject(decryptData);
                            if (mJsonObject.opt("img") != null) {
                                String name = mJsonObject.getString("img");
                                Log.e("dev", "JSONObject img: " + name);
                                String mURLStr = name.replace(".jpg", ".mp4");
                                mSongObject.setSongFileData(mURLStr);
                                mSongObject.setNameImg(name);
                            }
                            mSongFileData = "";
                        } else {
                            mSongObject.setSongFileData(mSongFileData);
                        }

                        mTotalDataMng.checkSongFileData(this, mSongObject, false);
                        if (!mSongObject.isOnline()) {
                            mSongObject.setIsOnline(StringUtils.isEmptyString(mSongFileData));
                        }

                        if (!mSongFileData.contains("/")) {
                            mSongObject.setVideoPath("");
                        }
                    }
                    int typeSelected = mTotalDataMng.getTypeSelected(songId);
                    if (typeSelected == 56) {
                        showToast(String.format(getString(R.string.info_add_playing_song), mSongObject.getFullName()));
                        return;
                    }
                    if (commandId == 4 && typeSelected == 55) {
                        showToast(String.format(getString(R.string.info_insert_exist_song_message), mSongObject.getFullName()));
                        return;
                    }
                    if (commandId == 3 && typeSelected == 54) {
                        showToast(String.format(getString(R.string.info_add_exist_song_message), mSongObject.getFullName()));
                        return;
                    }

                    mSongObject.setSelectFrom("smartlist");
                    SongObject finalMSongObject = mSongObject;
                    checkTimeOutWhenRemote(new IDBCallback() {

                        @Override
                        public void onAction() {
                            addToPlaying(finalMSongObject, commandId == 4, false, new IDBCallback() {

                                @Override
                                public void onAction() {
                                    int typeSelected = mTotalDataMng.getTypeSelected(finalMSongObject);
                                    showToast(String.format(getString(typeSelected == 55 ? R.string.info_insert_song_message : R.string.info_add_song_message),
                                            finalMSongObject.getFullName()));

                                    if (mFragmentKaraokeHome != null) {
                                        mFragmentKaraokeHome.callBackForFragmentHome(finalMSongObject, commandId, typeSelected);
                                    }

                                    FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
                                    if (mFragmentSearch != null) {
                                        mFragmentSearch.callBackForFragmentSearch(finalMSongObject, commandId, typeSelected);
                                    }

                                }
                            }, true);
                        }
                    });
                }
            }
        } catch (final Exception mEx) {
            mEx.printStackTrace();
        }
    }


}
