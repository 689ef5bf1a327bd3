/*
 * Holds the app's shared in-memory state in one eagerly built singleton and turns song records
 * into playable locations. It keeps the home-screen app list, the selected-song queue (index 0 is
 * the song playing, index 1 the next one), favorites, history, up to three downloads, suggestion
 * lists, a delete selection and the pitch effect. Song lookups search fixed folders under the main
 * directory. When no file is found, stream, download and image links are built from the server
 * settings, or from fixed hosts when none are set. Lists are changed in place under locks on the
 * list objects and written as JSON files by background tasks. Setters clear the list they replace,
 * so references taken earlier from getters end up empty. After onDestroy, getInstance returns
 * null.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.text.TextUtils;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.couchbase.lite.util.Log;
import com.google.gson.Gson;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataHandler.DataUtils;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.listener.IObjectResultToken;
import com.syvitro.playxone.listener.resultLinkListerner;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.object.AuthorizationObject;
import com.syvitro.playxone.object.DropboxCDN;
import com.syvitro.playxone.object.FileObject;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.KeyboardObject;
import com.syvitro.playxone.object.OptionObject;
import com.syvitro.playxone.object.SettingObjectV2;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.WifiObject;
import com.syvitro.playxone.object.base.BaseResponse;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.soundtouch.InstallerCallback;
import com.syvitro.playxone.soundtouch.InstallerException;
import com.syvitro.playxone.soundtouch.SoundTouch;
import com.syvitro.playxone.soundtouch.SoundTouchInstaller;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StorageUtils;
import com.syvitro.theme.utils.StringUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the one instance through getInstance, so every list, flag and effect below is
 * shared by all screens and background tasks that use it.
 */
public class TotalDataManager implements ISyrevioConstants {

    private static final String TAG = TotalDataManager.class.getSimpleName();
    /**
     * Built when the class loads. onDestroy sets this to null and nothing in this class builds it
     * again, so any getInstance call made after onDestroy gets null.
     */
    private static TotalDataManager ourInstance = new TotalDataManager();

    public static TotalDataManager getInstance() {
        return ourInstance;
    }

    private TotalDataManager() {
    }

    /**
     * Each list is cleared before its field is dropped, so a caller that kept a reference from a
     * getter now holds an empty list. The delete selection goes through destroyListSelectedDelete.
     * The server settings, option object and pitch effect are left as they are.
     */
    public void onDestroy() {
        if (listAppObjects != null) {
            listAppObjects.clear();
            listAppObjects = null;
        }
        if (listDownloadObjects != null) {
            listDownloadObjects.clear();
            listDownloadObjects = null;
        }
        if (listGenreObjects != null) {
            listGenreObjects.clear();
            listGenreObjects = null;
        }
        if (listSuggestGenreObjects != null) {
            listSuggestGenreObjects.clear();
            listSuggestGenreObjects = null;
        }
        if (listSuggestSingers != null) {
            listSuggestSingers.clear();
            listSuggestSingers = null;
        }
        if (listFavoriteObjects != null) {
            listFavoriteObjects.clear();
            listFavoriteObjects = null;
        }
        if (listHistoryObjects != null) {
            listHistoryObjects.clear();
            listHistoryObjects = null;
        }

        if (listSuggestSongs != null) {
            listSuggestSongs.clear();
            listSuggestSongs = null;
        }
        if (listSelectedSongs != null) {
            listSelectedSongs.clear();
            listSelectedSongs = null;
        }
        destroyListSelectedDelete();
        currentWifiObject = null;
        keyboardFullObject = null;
        keyboardNumberObject = null;
        currentAppObject = null;
        appApdapter = null;
        ourInstance = null;
    }

    public WifiObject getCurrentWifiObject() {
        return currentWifiObject;
    }

    public void setCurrentWifiObject(WifiObject currentWifiObject) {
        if (this.currentWifiObject != null) {
            this.currentWifiObject = null;
        }
        this.currentWifiObject = currentWifiObject;
    }

    public KeyboardObject getKeyboardFullObject() {
        return keyboardFullObject;
    }

    public void setKeyboardFullObject(KeyboardObject keyboardFullObject) {
        this.keyboardFullObject = keyboardFullObject;
    }

    public KeyboardObject getKeyboardNumberObject() {
        return keyboardNumberObject;
    }

    public void setKeyboardNumberObject(KeyboardObject keyboardNumberObject) {
        this.keyboardNumberObject = keyboardNumberObject;
    }

    /**
     * Home-screen apps. Changes go through removeAppObject and addAppObject, which lock on this
     * list, keep the leanback adapter in step and save apps.dat in the background.
     */
    private ArrayList<AppObject> listAppObjects;
    private AppObject currentAppObject;
    /**
     * Adapter shown on screen. When it is set, app additions and removals are mirrored into it
     * using the same object that goes into the list, so remove finds what add inserted.
     */
    private ArrayObjectAdapter appApdapter;
    boolean checkImg;
    private WifiObject currentWifiObject;
    private KeyboardObject keyboardFullObject, keyboardNumberObject;
    /**
     * Pitch last applied to the effect. It falls back to 0 whenever setting the pitch fails or no
     * effect can be built, so it never reports a pitch the effect did not accept.
     */
    private float currentPitch;
    private ArrayList<SyrevioDataObject> listSuggestSingers;
    /**
     * At most three entries; addSongToDownload and checkErrorDownload both enforce that cap.
     */
    private ArrayList<SongObject> listDownloadObjects;
    private ArrayList<GenreObject> listGenreObjects;
    private ArrayList<GenreObject> listSuggestGenreObjects;
    private ArrayList<SyrevioDataObject> listFavoriteObjects, listHistoryObjects;
    private ArrayList<SyrevioDataObject> listSuggestSongs;
    private ArrayList<SyrevioDataObject> listSuggestSongInSearch;
    /**
     * Selected-song queue. Position decides the state code from getTypeSelected: 56 at index 0, 55
     * at index 1, 54 further back. It starts as an empty list so addSong works before any setter
     * runs. unmountHDD sets it to null, and addSong then refuses every song until a new list is
     * set.
     */
    private ArrayList<SongObject> listSelectedSongs = new ArrayList<>();
    /**
     * Songs marked for deletion. Created lazily by the add and reload methods; it stays null until
     * then and after destroyListSelectedDelete.
     */
    private ArrayList<SongObject> mListSelectedDelete;
    private CouchBaseManager couchBaseManager;
    /**
     * Server settings used by the link builders. When this is null they use fixed hosts.
     * checkErrorDownload fills it with a default server, which also switches later link building
     * onto that server.
     */
    private SettingObjectV2 serverSettingObject;
    private String pathShGoogleVoice;
    /**
     * Gates isStorageFull; unmountHDD clears it.
     */
    private boolean isFindHDDDone;
    private boolean isNeedSuggestAgain;
    private boolean isTestMode;
    private OptionObject optionObject;
    private SoundTouch soundTouch;
    private boolean isNeedUpNext = true;

    private String proxyIp;

    /**
     * Must run before any encrypted database is opened. A failure is only printed, so the caller
     * cannot tell whether the native libraries loaded.
     */
    public void loadLibs(Context mContext) {
        try {
            SQLiteDatabase.loadLibs(mContext);
            DBLog.d(TAG, "============>loadLibs done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The install runs only while SettingManager has no record of a completed install; success
     * records it, so later calls take the else branch. Either path sets the pitch to 0 before the
     * positive callback, which builds the effect. A failed install calls only the negative
     * callback and leaves the flag unset, so the next call tries again. Both callbacks may be
     * null.
     */
    public void initSoundTouchLibrary(final DBFragmentActivity mContext, final IDBCallback mPosCallback, final IDBCallback mNegaCallback) {
        if (!SettingManager.hasInitSoundTouch(mContext)) {
            SoundTouchInstaller.install(mContext, new InstallerCallback() {
                @Override
                public void onSuccess() {
                    DBLog.d(TAG, "============>SoundTouch installed");
                    setSoundTouchPitch(0);
                    SettingManager.setInitSoundTouch(mContext, true);
                    if (mPosCallback != null) {
                        mPosCallback.onAction();
                    }
                }

                @Override
                public void onFailure(InstallerException installerException) {
                    DBLog.d(TAG, "============>SoundTouch installed fail=" + installerException.getMessage());
                    if (mNegaCallback != null) {
                        mNegaCallback.onAction();
                    }
                }
            });
        } else {
            setSoundTouchPitch(0);
            if (mPosCallback != null) {
                mPosCallback.onAction();
            }
        }
    }

    /**
     * Worked cases: with a working effect, setSoundTouchPitch(2) leaves currentPitch at 2 and
     * returns early. If setPitch throws, resetPitch releases the effect and the fall-through sets
     * 0. If no effect can be built, the value is also 0.
     */
    public void setSoundTouchPitch(float pitch) {
        SoundTouch mSoundTouch = getEffect();
        if (mSoundTouch != null) {
            try {
                mSoundTouch.setPitch(pitch);
                currentPitch = pitch;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                resetPitch();
            }
        }
        currentPitch = 0;
    }

    public float getCurrentPitch() {
        return currentPitch;
    }

    /**
     * Releases the native effect and drops it. The next getEffect call builds a fresh one,
     * enabled, with its pitch at whatever the next setPitch gives it.
     */
    public void resetPitch() {
        try {
            currentPitch = 0;
            if (soundTouch != null) {
                soundTouch.release();
                soundTouch = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the effect lazily. A failed construction is not cached, so each later call tries
     * again and returns null until construction succeeds.
     */
    private SoundTouch getEffect() {
        if (soundTouch != null) {
            return soundTouch;
        } else {
            try {
                soundTouch = new SoundTouch(0);
                soundTouch.setEnabled(true);
                return soundTouch;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public boolean isFindHDDDone() {
        return isFindHDDDone;
    }

    public void setIsFindHDDDone(boolean isFindHDDDone) {
        this.isFindHDDDone = isFindHDDDone;
    }

    /**
     * Forgets everything tied to the mounted drive. The queue, apps, favorites and history are
     * cleared through their setters and set to null, so methods that check for null return false
     * until new lists are loaded. Downloads and suggestion lists stay, and the mount-all flag set
     * by mountSongDataFolder is cleared.
     */
    public void unmountHDD(Context mContext) {
        isFindHDDDone = false;
        currentAppObject = null;
        setListSelectedSongs(null);
        setListAppObjects(null);
        setListFavoriteObjects(null);
        setListHistoryObjects(null);
        SettingManager.setMountAll(mContext, false);
    }

    public void setAppApdapter(ArrayObjectAdapter appApdapter) {
        this.appApdapter = appApdapter;
    }

    public AppObject getCurrentAppObject() {
        return currentAppObject;
    }

    public void setCurrentAppObject(AppObject currentAppObject) {
        this.currentAppObject = currentAppObject;
    }

    public ArrayList<AppObject> getListAppObjects() {
        return listAppObjects;
    }

    /**
     * The old list is cleared while holding its own lock, so a thread iterating it under the same
     * lock finishes before the list is emptied.
     */
    public void setListAppObjects(ArrayList<AppObject> listAppObjects) {
        try {
            if (this.listAppObjects != null) {
                synchronized (this.listAppObjects) {
                    this.listAppObjects.clear();
                    this.listAppObjects = null;
                }
            }
            this.listAppObjects = listAppObjects;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches package names without regard to case and removes only the first match, then removes
     * that same object from the adapter and saves apps.dat in the background. Returns false for an
     * empty name, an empty list, or no match.
     */
    public boolean removeAppObject(Context mContext, String mPackageName) {
        if (!StringUtils.isEmptyString(mPackageName) && listAppObjects != null && listAppObjects.size() > 0) {
            synchronized (listAppObjects) {
                Iterator<AppObject> mIterator = listAppObjects.iterator();
                while (mIterator.hasNext()) {
                    AppObject mAppObject = mIterator.next();
                    if (mAppObject.getPackageName().equalsIgnoreCase(mPackageName)) {
                        mIterator.remove();
                        if (appApdapter != null) {
                            appApdapter.remove(mAppObject);
                        }
                        saveAppObjectsInThread(mContext);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Creates the list on first use. Inside the list's lock it skips packages already present
     * (case-insensitive). It stores the result of cloneObject rather than the passed object, and
     * puts that same stored instance into the adapter. Returns true only when something was added.
     */
    public boolean addAppObject(Context mContext,
                                AppObject mObject) {
        if (mObject != null) {
            if (listAppObjects == null) {
                listAppObjects = new ArrayList<>();
            }

            if (listAppObjects != null) {
                synchronized (listAppObjects) {
                    if (!isAppExistedInHome(mObject.getPackageName())) {
                        AppObject mAppObject = mObject.cloneObject();
                        listAppObjects.add(mAppObject);
                        if (appApdapter != null) {
                            appApdapter.add(mAppObject);
                        }
                        saveAppObjectsInThread(mContext);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does not lock by itself. addAppObject calls it while already holding the list's lock.
     */
    public boolean isAppExistedInHome(String mPackageName) {
        if (listAppObjects != null && listAppObjects.size() > 0 && mPackageName != null) {
            for (AppObject mObj : listAppObjects) {
                if (mObj.getPackageName().equalsIgnoreCase(mPackageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prefers an "updates" folder inside the configured main directory when that directory exists.
     * Otherwise it uses one under external storage. Example: main directory "/mnt/hdd/app" gives
     * "/mnt/hdd/app/updates". The result of mkdirs is not checked, so the returned path may not
     * exist yet. Null is returned only when external storage is not a directory.
     */
    public String getDownloadUpdatePath(Context mContext) {
        String savePath = SettingManager.getMainDirectory(mContext);
        if (!StringUtils.isEmptyString(savePath)) {
            File fSavePath = new File(savePath);
            if (fSavePath.exists() && fSavePath.isDirectory()) {
                File rs = new File(savePath, "updates");
                if (!rs.exists()) {
                    rs.mkdirs();
                }
                return rs.getAbsolutePath();
            }
        }
        File fSavePath = Environment.getExternalStorageDirectory();
        if (fSavePath.isDirectory()) {
            File rs = new File(fSavePath, "updates");
            if (!rs.exists()) {
                rs.mkdirs();
            }
            return rs.getAbsolutePath();
        }
        return null;
    }

    /**
     * The id is classified by the first test it passes, in this order. "V12" gives 113, "T9" gives
     * 112, "M4" gives 105 and "S7" gives 129. An id ending in "_U" with none of those prefixes
     * gives 112 when an audio path is set and 113 otherwise. Any other non-empty id gives 114. A
     * null song or empty id gives -12. The prefix test is case-sensitive, so "v12" gives 114, and
     * the prefix wins over the suffix, so "V1_U" gives 113.
     */
    public int getTypeSongData(SongObject mSongObject) {
        try {
            if (mSongObject != null) {
                String mID = mSongObject.getId();
                if (!StringUtils.isEmptyString(mID)) {
                    if (mID.startsWith("V")) {
                        return 113;
                    } else if (mID.startsWith("T")) {
                        return 112;
                    } else if (mID.startsWith("M")) {
                        return 105;
                    } else if (mID.startsWith("S")) {
                        return 129;
                    } else if (mID.endsWith("_U")) {
                        String mPath = mSongObject.getAudioPath();
                        if (!StringUtils.isEmptyString(mPath)) {
                            return 112;
                        }
                        return 113;
                    } else {
                        return 114;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -12;
    }

    /**
     * Returns false without changing the song when the main directory or its song_datas folder is
     * missing. Codes 112, 113, 105 and 129 are resolved in the import folder. Every other code
     * searches the basic folder and, when nothing is found there, marks the song online and
     * returns false. A null song reaches the basic branch with code -12, fails on getSongFileData,
     * and the caught exception makes the result false.
     */
    public boolean checkSongFileData(Context mContext,
                                     SongObject mSongObject,
                                     boolean checkNotDecrypt) {
        try {
            String mainPath = SettingManager.getMainDirectory(mContext);
            if (!StringUtils.isEmptyString(mainPath)) {
                File fSongPath = new File(mainPath, "song_datas");
                if (fSongPath.exists() && fSongPath.isDirectory()) {
                    int typeSong = getTypeSongData(mSongObject);
                    // These four codes never reach the basic-folder search, and their online flag
                    // is not changed by this method.
                    if (typeSong == 112 ||
                            typeSong == 113 ||
                            typeSong == 105 ||
                            typeSong == 129) {
                        return getImportSongPath(mContext,
                                fSongPath,
                                mSongObject,
                                typeSong);
                    } else {
                        String fileName = mSongObject.getSongFileData();
                        // mount basic
                        File fBasic = new File(fSongPath, "basic");
                        if (!fBasic.exists()) {
                            fBasic.mkdirs();
                        }
                        // The two modes differ in which name is looked up and whether a video path
                        // is set. The decrypting mode uses the song-data name and stores the path
                        // found. The other mode first tries the download file name in temp2 and
                        // only marks the song offline, leaving its video path as it was.
                        if (!checkNotDecrypt) {

                            // An already decrypted copy is checked before temp2 and temp2_new, so
                            // it wins whenever it exists.
                            String filePathDecrypt = SyrevioFileManager.getPath(fBasic, "temp2_decrypt", fileName);

                            if (!StringUtils.isEmptyString(filePathDecrypt)) {
                                mSongObject.setVideoPath(filePathDecrypt);
                                mSongObject.setIsOnline(false);
                                DBLog.e(TAG, "path_0: " + filePathDecrypt + "\n" + mSongObject.getId());
                                return true;
                            }


                            String filePath = SyrevioFileManager.getPath(fBasic, "temp2", fileName);

                            if (!StringUtils.isEmptyString(filePath)) {
                                mSongObject.setIsOnline(false);
                                mSongObject.setVideoPath(filePath);
                                DBLog.e(TAG, "path_5: " + filePath + "\n" + mSongObject.getId());
                                return true;
                            }
                            filePath = SyrevioFileManager.getPath(fBasic, "temp2_new", fileName);
                            if (!StringUtils.isEmptyString(filePath)) {
                                mSongObject.setVideoPath(filePath);
                                mSongObject.setIsOnline(false);
                                DBLog.e(TAG, "path_1: " + filePath + "\n" + mSongObject.getId());
                                return true;
                            }


                        } else {
                            String filePath = SyrevioFileManager.getPath(fBasic, "temp2", mSongObject.getFileDownload());
                            if (!StringUtils.isEmptyString(filePath)) {
                                mSongObject.setIsOnline(false);
                                DBLog.e(TAG, "path_2: " + filePath + "\n" + mSongObject.getId());
                                return true;
                            }
                            filePath = SyrevioFileManager.getPath(fBasic, "temp2_new", fileName);
                            if (!StringUtils.isEmptyString(filePath)) {
                                mSongObject.setIsOnline(false);
                                DBLog.e(TAG, "path_3: " + filePath + "\n" + mSongObject.getId());
                                return true;
                            }
                            filePath = SyrevioFileManager.getPath(fBasic, "temp2", fileName);
                            if (!StringUtils.isEmptyString(filePath)) {
                                mSongObject.setIsOnline(false);
                                DBLog.e(TAG, "path_4: " + filePath + "\n" + mSongObject.getId());
                                return true;
                            }
                        }
                        // Reached only when every basic-folder lookup came back empty.
                        mSongObject.setIsOnline(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Searches the basic folder in the order decrypted, new, plain for the song-data name and
     * returns the first path found. The song object is not changed. Returns null when the main
     * directory or song_datas is missing, when nothing is found, or when an exception occurs.
     */
    public String checkSongDBvsSongFile(Context mContext,
                                        SongObject mSongObject) {
        try {
            String filePath = null;
            String mainPath = SettingManager.getMainDirectory(mContext);
            if (!StringUtils.isEmptyString(mainPath)) {
                File fSongPath = new File(mainPath, "song_datas");
                if (fSongPath.exists() && fSongPath.isDirectory()) {
                    File fBasic = new File(fSongPath, "basic");
                    if (!fBasic.exists()) {
                        fBasic.mkdirs();
                    }
                    filePath = SyrevioFileManager.getPath(fBasic, "temp2_decrypt", mSongObject.getSongFileData());
                    if (filePath != null) {
                        return filePath;
                    }
                    filePath = SyrevioFileManager.getPath(fBasic, "temp2_new", mSongObject.getSongFileData());
                    if (filePath != null) {
                        return filePath;
                    }
                    filePath = SyrevioFileManager.getPath(fBasic, "temp2", mSongObject.getSongFileData());
                    if (filePath != null) {
                        return filePath;
                    }
                    filePath = SyrevioFileManager.getPath(fBasic, "temp2_new", mSongObject.getSongFileData());
                    if (filePath != null) {
                        return filePath;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty queue makes getPlaySong return null, which classifies as -12, so the answer is
     * false.
     */
    public boolean isMidiPlayingSong() {
        SongObject mSongObject = getPlaySong();
        int typePlay = getTypeSongData(mSongObject);
        return typePlay == 105;
    }

    /**
     * Needs song_datas/import to exist. For codes 112, 129 and 105 the song file is looked up in
     * the "audio" subfolder, or in "midi" for 105, and a random video is picked with
     * SyrevioFileManager. Code 113 uses a file from the "video" subfolder.
     */
    private boolean getImportSongPath(Context mContext,
                                      File fileData,
                                      SongObject mSongObject,
                                      int typeSong) {
        try {
            File fImport = new File(fileData, "import");
            if (fImport.exists() && fImport.isDirectory()) {
                if (typeSong == 112 || typeSong == 105 || typeSong == 129) {
                    String lyricPath;
                    String typeSongName = typeSong == 105 ?
                            "midi" : "audio";
                    String audioPath = SyrevioFileManager.getPath(fImport, typeSongName, mSongObject.getSongFileData());
                    // With no audio file found, the random video path is stored and true returned
                    // even when that path is empty. An audio file with no random video instead
                    // falls through to false.
                    if (StringUtils.isEmptyString(audioPath)) {
                        String videoRandom = SyrevioFileManager.getRandomVideoPath(mContext, mSongObject);
                        mSongObject.setVideoPath(videoRandom);
                        return true;
                    } else {
                        String videoRandom = SyrevioFileManager.getRandomVideoPath(mContext, mSongObject);
                        if (!StringUtils.isEmptyString(videoRandom)) {
                            mSongObject.setVideoPath(videoRandom);
                            mSongObject.setAudioPath(audioPath);
                            // Code 105 also needs a lyric path. Without one the result is false,
                            // but the video and audio paths set just above stay on the song.
                            if (typeSong == 105) {
                                lyricPath = SyrevioFileManager.getSongLyricPath(mContext, mSongObject);
                                if (StringUtils.isEmptyString(lyricPath)) {
                                    return false;
                                }
                                mSongObject.setLyricPath(lyricPath);
                            }
                            return true;
                        }
                    }
                } else if (typeSong == 113) {
                    String videoRandom = SyrevioFileManager.getPath(fImport, "video", mSongObject.getSongFileData());
                    if (!StringUtils.isEmptyString(videoRandom)) {
                        mSongObject.setVideoPath(videoRandom);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates song_datas/basic under the given path, then mounts temp2 inside it. The mount-all
     * setting is recorded only when that mount succeeds, and unmountHDD clears it again. An empty
     * path returns false and creates nothing.
     */
    public boolean mountSongDataFolder(Context mContext,
                                       String mainPath) {
        if (!StringUtils.isEmptyString(mainPath)) {
            File fSongPath = new File(mainPath, "song_datas");
            if (!fSongPath.exists()) {
                fSongPath.mkdirs();
            }
            // mount basic
            File fBasic = new File(fSongPath, "basic");
            if (!fBasic.exists()) {
                fBasic.mkdirs();
            }
            if (SyrevioFileManager.mountFolder(mContext, fBasic, "temp2")) {
                SettingManager.setMountAll(mContext, true);
                return true;
            }
        }
        return false;
    }

    public CouchBaseManager getCouchBaseManager() {
        return couchBaseManager;
    }

    public void setCouchBaseManager(CouchBaseManager couchBaseManager) {
        this.couchBaseManager = couchBaseManager;
    }

    /**
     * Writes the whole app list as a JSON array to apps.dat in the data directory, replacing the
     * file. A null list or an empty data path writes nothing, while an empty list writes "[]".
     * Being synchronized on the manager, it never overlaps the other save methods.
     */
    public synchronized void saveAppObjects(Context mContext) {
        try {
            String datasPath = SyrevioFileManager.getDatasDir(mContext);
            if (listAppObjects != null && !StringUtils.isEmptyString(datasPath)) {
                JSONArray jsArrayApp = new JSONArray();
                for (AppObject mAppObject : listAppObjects) {
                    jsArrayApp.put(mAppObject.toJson());
                }
                IOUtils.writeString(datasPath, "apps.dat", jsArrayApp.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always writes the favorites list to favorites.dat; typeTrack is not read, so 8 and 9 behave
     * the same. Each entry is cast to SongObject, so a non-song entry throws, the exception is
     * caught, and the file is left unwritten.
     */
    public synchronized void saveListTrack(Context context, int typeTrack) {
        try {
            String datasPath = SyrevioFileManager.getDatasDir(context);
            if (listFavoriteObjects != null && !StringUtils.isEmptyString(datasPath)) {
                JSONArray jsArrayApp = new JSONArray();
                for (SyrevioDataObject mObject : listFavoriteObjects) {
                    jsArrayApp.put(((SongObject) mObject).toJsonObject(false));
                }
                DBLog.d(TAG, "==========>listFavoriteObjects=" + jsArrayApp.toString());
                IOUtils.writeString(datasPath, "favorites.dat", jsArrayApp.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same format as favorites, written to history.dat. A null history or an empty data path
     * writes nothing.
     */
    public synchronized void saveHistory(Context mContext) {
        try {
            String datasPath = SyrevioFileManager.getDatasDir(mContext);
            if (listHistoryObjects != null && !StringUtils.isEmptyString(datasPath)) {
                JSONArray jsArrayApp = new JSONArray();
                for (SyrevioDataObject mObject : listHistoryObjects) {
                    jsArrayApp.put(((SongObject) mObject).toJsonObject(false));
                }
                DBLog.d(TAG, "==========>listHistoryObjects=" + jsArrayApp.toString());
                IOUtils.writeString(datasPath, "history.dat", jsArrayApp.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds history with the given song first and every other entry with the same id
     * (case-insensitive) removed. Worked cases: with 10 entries that include the song, the result
     * has 10; without it, 11. With 50 entries that include the song, the other 49 are kept, giving
     * 50. With 50 that do not include it, only the first 49 are copied, so the oldest is dropped.
     * History must be non-null; addSongToHistory checks this first.
     */
    public synchronized void resetListHistoryData(SongObject mSong) {
        ArrayList<SyrevioDataObject> listHis = new ArrayList<>();
        listHis.add(0, mSong);
        String id = mSong.getId();
        int sizeHis = listHistoryObjects.size();
        if (sizeHis >= 50) {
            if (isSongObjectInHistory(mSong)) {
                for (SyrevioDataObject mObject : listHistoryObjects) {
                    if(!mObject.getId().equalsIgnoreCase(id)) {
                        listHis.add(mObject);
                    }
                }
            } else {
                // Drops the last entry so the new song takes its place. The cap holds only while
                // history never starts above 50; 52 loaded entries would stay at 52.
                sizeHis = sizeHis - 1;
                for (int i = 0; i < sizeHis; i++) {
                    if(!listHistoryObjects.get(i).getId().equalsIgnoreCase(id)) {
                        listHis.add(listHistoryObjects.get(i));
                    }
                }
            }
        } else {
            for (SyrevioDataObject mObject : listHistoryObjects) {
                if(!mObject.getId().equalsIgnoreCase(id)) {
                    listHis.add(mObject);
                }
            }
        }
        // Refilled in place rather than replaced, so references to the history list taken from
        // getListTrack stay current.
        listHistoryObjects.clear();
        listHistoryObjects.addAll(listHis);
    }

    /**
     * Writes to downloads.dat in the temporary download directory rather than the data directory.
     * It passes true to toJsonObject, where favorites and history pass false.
     */
    public synchronized void saveDownloadsObjects(Context context) {
        try {
            String downloadsPath = SyrevioFileManager.getTempDownloadDir(context);
            if (listDownloadObjects != null && !StringUtils.isEmptyString(downloadsPath)) {
                JSONArray jsArrayApp = new JSONArray();
                for (SongObject mDownloadObject : listDownloadObjects) {
                    jsArrayApp.put(mDownloadObject.toJsonObject(true));
                }
                DBLog.e(TAG, "==========>saveDownloadsObjects=" + jsArrayApp.toString());
                IOUtils.writeString(downloadsPath, "downloads.dat", jsArrayApp.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The synchronized modifier covers only handing the task to the executor. The write itself
     * runs later in saveAppObjects, which takes the same monitor, so it is ordered with the other
     * saves.
     */
    public synchronized void saveAppObjectsInThread(final Context mContext) {
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                saveAppObjects(mContext);
            }
        });
    }

    /**
     * Returns the type stored for a package already on the home list (case-insensitive match), or
     * 48 when it is absent or the list is empty. Apps rebuilt from the launcher therefore keep
     * their earlier type.
     */
    public int getTypeOfApp(String mPackageName) {
        if (listAppObjects != null && listAppObjects.size() > 0) {
            for (AppObject mObj : listAppObjects) {
                if (mObj.getPackageName().equalsIgnoreCase(mPackageName)) {
                    return mObj.getType();
                }
            }
        }
        return 48;
    }

    /**
     * Lists every launcher activity except this app's own package and builds an AppObject with its
     * stored type, user-app edit flag and version code. A package with several launcher activities
     * appears once per activity. Sorting uses AppObject's natural order. An exception, for example
     * a package removed between the query and the lookup, ends the loop early and returns the
     * entries gathered so far, unsorted.
     */
    public ArrayList<AppObject> getAllAppObjectFromLauncher(Context mContext) {
        ArrayList<AppObject> listObjects = new ArrayList<>();
        try {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            final PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

            for (ResolveInfo resolveInfo : list) {
                String mPackageName = resolveInfo.activityInfo.packageName;
                if (!mPackageName.equals("com.syvitro.playxone")) {
                    String mAppName = resolveInfo.loadLabel(packageManager).toString();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mPackageName, 0);
                    if (!StringUtils.isEmptyString(mPackageName)
                            && applicationInfo != null) {
                        int versionCode = mContext.getPackageManager().getPackageInfo(mPackageName, 0).versionCode;
                        boolean canEdit = ApplicationUtils.isUserApp(applicationInfo);
                        int type = getTypeOfApp(mPackageName);
                        AppObject mAppObject = new AppObject(type, mPackageName, mAppName);
                        mAppObject.setCanEdit(canEdit);
                        mAppObject.setVersionCode(versionCode);
                        listObjects.add(mAppObject);
                    }
                }
            }
            Collections.sort(listObjects);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return listObjects;
    }

    /**
     * Compares the package name exactly here, while addAppObject compares without case. It stops
     * at the first launcher activity of that package and returns what addAppObject returns, so an
     * app already on the home list gives false. Only NameNotFoundException is caught; other
     * exceptions propagate to the caller.
     */
    public boolean addAppObjectByPackageName(Context mContext, String packageName) {

        try {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

            for (ResolveInfo resolveInfo : list) {
                String mPackageName = resolveInfo.activityInfo.packageName;
                if (!mPackageName.equals("com.syvitro.playxone")) {
                    if (mPackageName.equals(packageName)) {
                        String mAppName = resolveInfo.loadLabel(packageManager).toString();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mPackageName, 0);
                        if (!StringUtils.isEmptyString(mPackageName)
                                && applicationInfo != null) {
                            int versionCode = mContext.getPackageManager().getPackageInfo(mPackageName, 0).versionCode;
                            boolean canEdit = ApplicationUtils.isUserApp(applicationInfo);
                            int type = getTypeOfApp(mPackageName);
                            AppObject mAppObject = new AppObject(type, mPackageName, mAppName);
                            mAppObject.setCanEdit(canEdit);
                            mAppObject.setVersionCode(versionCode);
                            return addAppObject(mContext, mAppObject);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same construction as getAllAppObjectFromLauncher, limited to the two package names tested
     * below. The result is empty when neither is installed with a launcher activity.
     */
    public ArrayList<AppObject> getDefaultApp(Context mContext) {
        ArrayList<AppObject> listObjects = new ArrayList<>();
        try {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            final PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

            for (ResolveInfo resolveInfo : list) {
                String mPackageName = resolveInfo.activityInfo.packageName;
                if (!mPackageName.equals("com.syvitro.playxone")) {
                    if (mPackageName.equals("net.fptplay.ottbox") || mPackageName.equals("com.liskovsoft.videomanager")) {
                        String mAppName = resolveInfo.loadLabel(packageManager).toString();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mPackageName, 0);
                        if (!StringUtils.isEmptyString(mPackageName)
                                && applicationInfo != null) {
                            int versionCode = mContext.getPackageManager().getPackageInfo(mPackageName, 0).versionCode;
                            boolean canEdit = ApplicationUtils.isUserApp(applicationInfo);
                            int type = getTypeOfApp(mPackageName);
                            AppObject mAppObject = new AppObject(type, mPackageName, mAppName);
                            mAppObject.setCanEdit(canEdit);
                            mAppObject.setVersionCode(versionCode);
                            listObjects.add(mAppObject);
                        }
                    }
                }
            }
            Collections.sort(listObjects);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return listObjects;
    }

    public ArrayList<SyrevioDataObject> getListSuggestSingers() {
        return listSuggestSingers;
    }

    /**
     * Pass a new list. The held list is cleared first, so passing the instance this class already
     * holds leaves it empty. The same holds for the other setters that clear before assigning.
     */
    public void setListSuggestSingers(ArrayList<SyrevioDataObject> listSuggestSingers) {
        if (this.listSuggestSingers != null) {
            this.listSuggestSingers.clear();
            this.listSuggestSingers = null;
        }
        this.listSuggestSingers = listSuggestSingers;
    }

    public ArrayList<SyrevioDataObject> getListSuggestSongs() {
        return listSuggestSongs;
    }

    public void setListSuggestSongs(ArrayList<SyrevioDataObject> listSuggestSongs) {
        if (this.listSuggestSongs != null) {
            this.listSuggestSongs.clear();
            this.listSuggestSongs = null;
        }
        this.listSuggestSongs = listSuggestSongs;
    }

    /**
     * Needs a non-null queue and song; otherwise the listener gets code -12 and the result is
     * false. The whole decision runs under the queue's lock, which moveSelectedSongToIndex takes
     * again on the same thread.
     */
    public boolean addSong(SongObject song,
                           boolean isAddSecond,
                           boolean isAddTop,
                           DBFragmentActivity.ISelectSongListener mListener,
                           boolean isCloneObject) {
        if (listSelectedSongs != null && song != null) {
            synchronized (listSelectedSongs) {
                int isSelected = getTypeSelected(song);
                int sizeListSongSelected = listSelectedSongs.size();
                // The limit of 100 applies only to new songs not added at the top, so adding to
                // the top can push the queue past 100.
                if (sizeListSongSelected >= 100 && (!isAddTop && isSelected == 0)) {
                    if (mListener != null) {
                        mListener.onSelectedLimit();
                    }
                    return false;
                }
                if (isSelected == 0) {
                    // Adding at the top makes the new song the one getPlaySong returns.
                    // isCloneObject affects only new insertions; moved songs keep their queued
                    // object.
                    if (isAddTop) {
                        listSelectedSongs.add(0, isCloneObject ? song.cloneSong() : song);
                        if (mListener != null) {
                            mListener.onShowAddInformation(song, 54);
                        }
                        return true;
                    } else if (isAddSecond && sizeListSongSelected != 0 && sizeListSongSelected != 1) {
                        listSelectedSongs.add(1, isCloneObject ? song.cloneSong() : song);
                        if (mListener != null) {
                            mListener.onShowAddInformation(song, 54);
                        }
                    } else {
                        listSelectedSongs.add(isCloneObject ? song.cloneSong() : song);
                        if (mListener != null) {
                            mListener.onShowAddInformation(song, 54);
                        }
                    }
                    return true;
                } else {
                    // A song already queued at index 2 or later (54) can be moved to the top, or
                    // to second when more than two are queued. A song at index 1 (55) can only be
                    // moved to the top. The playing song (56) is never moved.
                    if (isSelected == 54) {
                        if (isAddTop) {
                            int indexCheck = moveSelectedSongToIndex(song, 0);
                            if (indexCheck == 0) {
                                return true;
                            }
                        } else if (isAddSecond && sizeListSongSelected > 2) {
                            int indexCheck = moveSelectedSongToIndex(song, 1);
                            if (indexCheck == 1) {
                                if (mListener != null) {
                                    mListener.onShowAddInformation(song, 55);
                                }
                                return true;
                            }
                        }
                    } else if (isSelected == 55) {
                        if (isAddTop) {
                            int indexCheck = moveSelectedSongToIndex(song, 0);
                            if (indexCheck == 0) {
                                return true;
                            }
                        }
                    }

                    // Reached when the song was already queued and was not moved, including a move
                    // that found it already at the target. It still returns true, so true here
                    // does not mean the queue changed.
                    if (mListener != null) {
                        mListener.onSongAlreadySelected(song, isSelected);
                    }
                    return true;
                }
            }
        } else if (mListener != null) {
            mListener.onShowAddInformation(song, -12);
        }
        return false;
    }

    /**
     * Holds at most 100 favorites. At the limit the callback runs and false is returned, so the
     * callback signals only the limit, never success. A duplicate id returns false without the
     * callback. New favorites go to the front. The file save and the analytics event run later on
     * a background thread.
     */
    public synchronized boolean addSongToFavorite(final Context mContext,
                                                  final SongObject mSongObject,
                                                  final IDBCallback mCallback) {
        if (listFavoriteObjects != null && mSongObject != null) {
            synchronized (listFavoriteObjects) {
                int size = listFavoriteObjects.size();
                if (size >= 100) {
                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                    return false;
                }
                if (!isSongObjectInFavorite(mSongObject)) {
                    listFavoriteObjects.add(0, mSongObject);
                    DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveListTrack(mContext, 9);
                            try {
                                String songId = null;
                                if (mSongObject != null) {
                                    songId = mSongObject.getId();
                                }
                                // getPlaySong is read when the task runs, so the event records
                                // whichever song is playing then, not at the moment of the tap.
                                SyrevioAnylisticManager.getInstance().pushEventGroupContast(
                                        "GROUP_SONG_SELECTION_RELATED",
                                        "EVENT_SONG_FAVORITE",
                                        getPlaySong(),//playing
                                        -1,//select position,
                                        songId,//content_id,
                                        null,//method,
                                        null,//source,
                                        false
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true whenever history exists and the song is non-null. The song moves to the front
     * through resetListHistoryData, and history.dat is rewritten in the background.
     */
    public synchronized boolean addSongToHistory(final Context mContext,
                                                 final SongObject mSongObject) {
        if (listHistoryObjects != null && mSongObject != null) {
            synchronized (listFavoriteObjects) {
                DBLog.e(TAG, "mSongObject+e: " + mSongObject.getId() + "\n" + mSongObject.getFullName());
                resetListHistoryData(mSongObject);
                DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveHistory(mContext);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * The cap of three is checked before the duplicate search, so with three entries even a re-add
     * of a queued id returns false. Below the cap, an entry with the same id is replaced by the
     * passed object at the end. Example: [a, b] plus a gives [b, a]. downloads.dat is saved in the
     * background.
     */
    public synchronized boolean addSongToDownload(final Context mContext,
                                                  SongObject mSongObject) {
        if (listDownloadObjects != null && mSongObject != null) {
            DBLog.e("TAG", "addSongToDownload: " + listDownloadObjects.size());
            synchronized (listDownloadObjects) {
                if (listDownloadObjects.size() < 3) {
                    SongObject mExistedObject = null;
                    String songId = mSongObject.getId();
                    for (SongObject mObj : listDownloadObjects) {
                        if (mObj.getId().equalsIgnoreCase(songId)) {
                            mExistedObject = mObj;
                            break;
                        }
                    }
                    if (mExistedObject != null) {
                        listDownloadObjects.remove(mExistedObject);
                    }
                    listDownloadObjects.add(mSongObject);
                    DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveDownloadsObjects(mContext);
                        }
                    });
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Result codes: -3 when the download server is not ready, -1 when free downloads are not
     * allowed, -2 when three or more downloads are queued, 0 when a download may start, and -12
     * only when no default server could be built.
     */
    public int checkErrorDownload() {
        if (serverSettingObject == null) {
            serverSettingObject = SyrevioNetUtils.createDefaultServer();
        }
        if (serverSettingObject != null) {
            if (!serverSettingObject.isDownloadServerReady()) {
                return -3;
            } else {
                if (!serverSettingObject.isAllowFreeDownload()) {//khoa free
                    return -1;
                }
                if (listDownloadObjects != null) {
                    synchronized (listDownloadObjects) {
                        int size = listDownloadObjects.size();
                        if (size >= 3) {
                            return -2;
                        }
                    }
                }
                return 0;
            }
        }
        return -12;
    }

    /**
     * 9 selects favorites and 8 selects history; any other value gives null. The returned list is
     * the live one.
     */
    public ArrayList<SyrevioDataObject> getListTrack(int typeTrack) {
        if (typeTrack == 9) {
            return listFavoriteObjects;
        } else if (typeTrack == 8) {
            return listHistoryObjects;
        }
        return null;
    }

    /**
     * Cleared under its own lock before replacement, as with the app list. unmountHDD passes null
     * here.
     */
    public void setListFavoriteObjects(ArrayList<SyrevioDataObject> listFavoriteObjects) {
        try {
            if (this.listFavoriteObjects != null) {
                synchronized (this.listFavoriteObjects) {
                    this.listFavoriteObjects.clear();
                    this.listFavoriteObjects = null;
                }
            }
            this.listFavoriteObjects = listFavoriteObjects;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListHistoryObjects(ArrayList<SyrevioDataObject> listHistoryObjects) {
        try {
            if (this.listHistoryObjects != null) {
                synchronized (this.listHistoryObjects) {
                    this.listHistoryObjects.clear();
                    this.listHistoryObjects = null;
                }
            }
            this.listHistoryObjects = listHistoryObjects;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first entry whose id matches without case, then rewrites favorites.dat in
     * the background. Returns false when favorites are empty, the song is null, or it is not a
     * favorite.
     */
    public synchronized boolean removeSongToFavorite(final Context mContext,
                                                     final SongObject mSongObject) {
        if (listFavoriteObjects != null && listFavoriteObjects.size() > 0 && mSongObject != null) {
            synchronized (listFavoriteObjects) {
                if (isSongObjectInFavorite(mSongObject)) {
                    Iterator<SyrevioDataObject> mIterator = listFavoriteObjects.iterator();
                    while (mIterator.hasNext()) {
                        SyrevioDataObject mObject = mIterator.next();
                        if (mObject.getId().equalsIgnoreCase(mSongObject.getId())) {
                            mIterator.remove();
                            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveListTrack(mContext, 9);
                                }
                            });
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Acts on the first case-insensitive id match. With isChecked set, nothing is removed: the
     * callback receives 82 when the file is already downloaded and 83 otherwise. With it clear,
     * the entry is removed and downloads.dat is saved in the background. Both modes return true
     * for a match and false when the id is not queued.
     */
    public boolean removeDownloadSongs(final Context mContext,
                                       final String id,
                                       boolean isChecked,
                                       DBDownloadSongManager.IDownloadCallback mDownloadCallback) {
        if (listDownloadObjects != null && listDownloadObjects.size() > 0 && id != null) {
            synchronized (listDownloadObjects) {
                Iterator<SongObject> mIterator = listDownloadObjects.iterator();
                while (mIterator.hasNext()) {
                    SongObject mObject = mIterator.next();
                    if (mObject.getId().equalsIgnoreCase(id)) {
                        if (isChecked) {
                            boolean isRs = SyrevioFileManager.isFileDownloaded(mContext, mObject);
                            DBLog.d(TAG, "=======>isFileDownloaded=" + isRs);
                            if (mDownloadCallback != null) {
                                mDownloadCallback.downloadState(isRs ? 82 : 83);
                            }
                        } else {
                            mIterator.remove();
                            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveDownloadsObjects(mContext);
                                }
                            });
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares ids without case. The song must be non-null whenever the list is non-empty, since
     * its id is read inside the loop.
     */
    public boolean isSongObjectInFavorite(SongObject mSongObject) {
        if (listFavoriteObjects != null && listFavoriteObjects.size() > 0) {
            for (SyrevioDataObject mObj : listFavoriteObjects) {
                if (mObj.getId().equalsIgnoreCase(mSongObject.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSongObjectInHistory(SongObject mSongObject) {
        if (listHistoryObjects != null && listHistoryObjects.size() > 0) {
            for (SyrevioDataObject mObj : listHistoryObjects) {
                if (mObj.getId().equalsIgnoreCase(mSongObject.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the live queued object, so changes made to it show up in the next
     * saveDownloadsObjects.
     */
    public SongObject getSongObjectInDownload(String id) {
        if (listDownloadObjects != null && listDownloadObjects.size() > 0 && id != null) {
            for (SongObject mObj : listDownloadObjects) {
                if (mObj.getId().equalsIgnoreCase(id)) {
                    return mObj;
                }
            }
        }
        return null;
    }


    /**
     * Returns the target index after a move, -1 when the song is already there, and -12 when it is
     * not queued or the queue is empty or null. The song is taken out before it is reinserted.
     * Example: [A, B, C, D] moving D to 1 first gives [A, B, C], then [A, D, B, C]. The target
     * must not exceed the size after removal; callers only use 0 and 1.
     */
    private int moveSelectedSongToIndex(SongObject mSongObject, int index) {
        if (listSelectedSongs != null) {
            synchronized (listSelectedSongs) {
                if (listSelectedSongs.size() > 0) {
                    Iterator<SongObject> mIterator = listSelectedSongs.iterator();
                    SongObject tmpSong = null;
                    while (mIterator.hasNext()) {
                        SongObject mObj = mIterator.next();
                        if (mObj.getId().equalsIgnoreCase(mSongObject.getId())) {
                            int currentIndex = listSelectedSongs.indexOf(mObj);
                            if (currentIndex == index) {
                                return -1;
                            }
                            mIterator.remove();
                            tmpSong = mObj;
                            break;
                        }
                    }
                    if (tmpSong != null) {
                        listSelectedSongs.add(index, tmpSong);
                        return index;
                    }
                }
            }

        }
        return -12;
    }

    public boolean removeSelectedSong(Context mContext, SongObject mSongObject) {
        if (mSongObject != null) {
            return removeSelectedSong(mContext, mSongObject.getId());
        }
        return false;
    }

    /**
     * Removes the first case-insensitive id match and saves nothing; the queue is never persisted
     * by this class.
     */
    public boolean removeSelectedSong(Context mContext, String id) {
        if (listSelectedSongs != null && listSelectedSongs.size() > 0 && !StringUtils.isEmptyString(id)) {
            synchronized (listSelectedSongs) {
                Iterator<SongObject> mIterator = listSelectedSongs.iterator();
                while (mIterator.hasNext()) {
                    SongObject mObj = mIterator.next();
                    if (mObj.getId().equalsIgnoreCase(id)) {
                        mIterator.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An index outside the queue makes ArrayList.remove throw IndexOutOfBoundsException, which is
     * not caught here. The null check matters only if a null element was queued.
     */
    public SongObject removeSelectedSong(Context mContext, int index) {
        if (listSelectedSongs != null && listSelectedSongs.size() > 0) {
            synchronized (listSelectedSongs) {
                SongObject mObj = listSelectedSongs.remove(index);
                if (mObj != null) {
                    return mObj;
                }
            }
        }
        return null;
    }

    /**
     * Scans without taking the queue's lock, unlike getTypeSelected.
     */
    public SongObject getSelectedSongWithId(String id) {
        if (listSelectedSongs != null) {
            int sizeListSongSelected = listSelectedSongs.size();
            if (sizeListSongSelected > 0 && id != null) {
                for (int i = 0; i < sizeListSongSelected; i++) {
                    if (listSelectedSongs.get(i).getId().equalsIgnoreCase(id)) {
                        return listSelectedSongs.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Index 1 is the song after the one playing; a queue of 0 or 1 songs gives null.
     */
    public SongObject getNextSong() {
        if (listSelectedSongs != null && listSelectedSongs.size() >= 2) {
            return listSelectedSongs.get(1);
        }
        return null;
    }

    /**
     * Synchronized on the manager, not on the queue, so it does not wait for a thread holding only
     * the queue's lock.
     */
    public synchronized SongObject getPlaySong() {
        if (listSelectedSongs != null && listSelectedSongs.size() > 0) {
            return listSelectedSongs.get(0);
        }
        return null;
    }

    public int getTypeSelected(SongObject mSongObject) {
        return getTypeSelected(mSongObject.getId());
    }

    /**
     * Position sets the code. For [A, B, C], A gives 56, B gives 55 and C gives 54. An id that is
     * not queued, a null id, a null queue or an exception gives 0, which addSong reads as not
     * selected.
     */
    public int getTypeSelected(String id) {
        try {
            if (listSelectedSongs != null && id != null) {
                synchronized (listSelectedSongs) {
                    int sizeListSongSelected = listSelectedSongs.size();
                    for (int i = 0; i < sizeListSongSelected; i++) {
                        if (listSelectedSongs.get(i).getId().equalsIgnoreCase(id)) {
                            if (i == 0) {
                                return 56;
                            } else if (i == 1) {
                                return 55;
                            } else {
                                return 54;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public ArrayList<SongObject> getListSelectedSongs() {
        return listSelectedSongs;
    }

    /**
     * Null is accepted and leaves the queue unusable for addSong until a list is set again.
     */
    public void setListSelectedSongs(ArrayList<SongObject> listSelectedSongs) {
        if (this.listSelectedSongs != null) {
            synchronized (this.listSelectedSongs) {
                this.listSelectedSongs.clear();
                this.listSelectedSongs = null;
            }
        }
        this.listSelectedSongs = listSelectedSongs;
    }

    public ArrayList<SyrevioDataObject> getListSuggestSongInSearch() {
        return listSuggestSongInSearch;
    }

    public void setListSuggestSongInSearch(ArrayList<SyrevioDataObject> listSuggestSongInSearch) {
        if (this.listSuggestSongInSearch != null) {
            this.listSuggestSongInSearch.clear();
            this.listSuggestSongInSearch = null;
        }
        this.listSuggestSongInSearch = listSuggestSongInSearch;
    }

    /**
     * ArrayList.clone is shallow: the search copy shares the song objects but is its own list, so
     * a later setListSuggestSongs clearing the old list does not empty it. Null or empty
     * suggestions leave the search list unchanged.
     */
    public void cloneListSuggestSongInSearch() {
        if (listSuggestSongs != null && listSuggestSongs.size() > 0) {
            setListSuggestSongInSearch((ArrayList<SyrevioDataObject>) listSuggestSongs.clone());
        }
    }

    public ArrayList<GenreObject> getListGenreObjects() {
        return listGenreObjects;
    }

    public void setListGenreObjects(ArrayList<GenreObject> listGenreObjects) {
        if (this.listGenreObjects != null) {
            this.listGenreObjects.clear();
            this.listGenreObjects = null;
        }
        this.listGenreObjects = listGenreObjects;
    }

    /**
     * Returns the id of the first genre whose isGenre accepts the name, or -12 when none does or
     * no genres are loaded. Every genre scanned is logged.
     */
    public int getGenreId(String mGenre) {
        if (listGenreObjects != null && listGenreObjects.size() > 0) {
            for (GenreObject mGenreObject : listGenreObjects) {
                DBLog.e(TAG, "--------------> mGenreObject: " + mGenreObject.getId() + "\n" + mGenreObject.getName());
                if (mGenreObject.isGenre(mGenre)) {
                    return mGenreObject.getId();
                }
            }
        }
        return -12;
    }

    public SettingObjectV2 getServerSettingObject() {
        return serverSettingObject;
    }

    public void setServerSettingObject(SettingObjectV2 serverSettingObject) {
        this.serverSettingObject = serverSettingObject;
    }

    public static boolean isHasObjects(ArrayList<SyrevioDataObject> listData, final SyrevioDataObject mSyrevioDataObject) {
        return isHasObjects(listData, mSyrevioDataObject.getType(), mSyrevioDataObject.getId());
    }

    /**
     * An entry matches only when its type is equal and its id equals the given one without case.
     */
    public static boolean isHasObjects(ArrayList<SyrevioDataObject> listData,
                                       final int typeId,
                                       final String id) {
        if (listData != null && listData.size() > 0) {
            for (SyrevioDataObject object : listData) {
                if (object.getType() == typeId && object.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on id alone, without case, and ignores type, unlike isHasObjects.
     */
    public static boolean isHasSongObjects(ArrayList<SongObject> listData, final SyrevioDataObject mSyrevioDataObject) {
        if (listData != null && listData.size() > 0) {
            for (SyrevioDataObject object : listData) {
                if (object.getId().equalsIgnoreCase(mSyrevioDataObject.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void getLinkImgOfSongs(SongObject mSong, boolean downloads) {
        if (mSong != null && !StringUtils.isEmptyString(mSong.getNameImg())) {
            String domainImg = SettingManager.getDomainImage();
            if (!StringUtils.isEmptyString(domainImg)) {
                domainImg = SettingManager.getDomainImage();
            } else {
                domainImg = "http://cdn-images.karaoke.example/";
            }
            String linkImge = domainImg + (downloads ? "hanetimgfile" : "img_songs_asias") +
                    "/" + mSong.getNameImg();
            mSong.setRealLinkImage(linkImge);
        }
    }

    public void getLinkStream(SongObject mSong) {
        if (mSong != null) {
            String linkStream;
            if (serverSettingObject != null) {
                if (Integer.parseInt(serverSettingObject.getType()) == 1) {
                    String path = "moov/" + mSong.getSongFileData();
                    linkStream = serverSettingObject.getHttpLink(path);
                } else {
                    linkStream = serverSettingObject.getDownloadStream() + mSong.getSongFileData() + "/playlist.m3u8";
                }
            } else {
                linkStream = "http://cdn-stream.karaoke.example/h264_videos/" + mSong.getSongFileData() + "/playlist.m3u8";
            }
            mSong.setLinkStream(linkStream);
        }
    }

    /**
     * Songs with no song-data name are left unchanged. When no file is found, checkSongFileData
     * has already marked basic-folder songs online.
     */
    public void checkSongObject(Context mContext,
                                SongObject fObject,
                                boolean checkNotDecrypt) {
        if (fObject != null && !StringUtils.isEmptyString(fObject.getSongFileData())) {
            if (checkSongFileData(mContext, fObject, checkNotDecrypt)) {
                fObject.setIsOnline(false);
            }
        }
    }

    /**
     * A fresh download prefixes the file name with "asia/"; a continued one uses it as stored.
     * Example: file "x.zip", not continued, no server gives the fixed host plus
     * "song_datas/asia/x.zip". A type-1 server builds the link from getHttpLink on
     * "download/song_datas/" plus the path, and parsing the type follows the same rule as
     * getLinkStream. Songs with no download file name are left unchanged.
     */
    public void getLinkDownloadSongs(SongObject mSong, boolean downloadContinue) {
        if (mSong != null && !StringUtils.isEmptyString(mSong.getFileDownload())) {
            String fileDownloadPath;
            if (!downloadContinue) {
                fileDownloadPath = "asia/" + mSong.getFileDownload();
            } else {
                fileDownloadPath = mSong.getFileDownload();
            }
            String linkDownload;
            if (serverSettingObject != null) {
                if (Integer.parseInt(serverSettingObject.getType()) == 1) {
                    String key = "download/song_datas/" + fileDownloadPath;
                    linkDownload = serverSettingObject.getHttpLink(key);
                } else {
                    linkDownload = serverSettingObject.getSettingDownload().getDownloadSong() +
                            "song_datas/" + fileDownloadPath;
                }
            } else {
                linkDownload = "https://dl.karaoke.example/song_datas/" + fileDownloadPath;
            }
            DBLog.d(TAG, "=======>linkDownload=" + mSong.getFullName() + "==>" + linkDownload);
            mSong.setLinkDownload(linkDownload);
        }
    }

    /**
     * The image name is always the singer id plus ".jpg", and the domain follows the same fallback
     * as getLinkImgOfSongs.
     */
    public void getLinkImgOfSingers(SingerObject mSinger, boolean downloads) {
        if (mSinger != null) {
            String domainImg = SettingManager.getDomainImage();
            if (!StringUtils.isEmptyString(domainImg)) {
                domainImg = SettingManager.getDomainImage();
            } else {
                domainImg = "http://cdn-images.karaoke.example/";
            }
            String linkImge = domainImg + (downloads ? "hanetsingerimg" : "img_singer_asias") +
                    "/" + mSinger.getId() + ".jpg";
            mSinger.setRealLinkImage(linkImge);
        }
    }

    public ArrayList<SongObject> getListDownloadObjects() {
        return listDownloadObjects;
    }

    /**
     * Unlike the other list setters, this one does not clear the list it replaces.
     */
    public void setListDownloadObjects(ArrayList<SongObject> listDownloadObjects) {
        this.listDownloadObjects = listDownloadObjects;
    }

    /**
     * Empties the list in place and does not rewrite downloads.dat.
     */
    public void resetListDownload() {
        if (listDownloadObjects != null && listDownloadObjects.size() > 0) {
            listDownloadObjects.clear();
        }
    }

    public boolean isInListDownload(String mID) {
        if (listDownloadObjects != null && listDownloadObjects.size() > 0 && mID != null) {
            for (SongObject mSong : listDownloadObjects) {
                if (mSong.getId().equalsIgnoreCase(mID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the first queued song with this id as offline with progress 0, so the queue plays the
     * local file. It does not take the queue's lock.
     */
    public void updateSelectedSongsWhenDownloadDone(String mID) {
        if (listSelectedSongs != null && listSelectedSongs.size() > 0) {
            Iterator<SongObject> mIterator = listSelectedSongs.iterator();
            while (mIterator.hasNext()) {
                SongObject mSong = mIterator.next();
                if (mSong.getId().equalsIgnoreCase(mID)) {
                    mSong.setIsOnline(false);
                    mSong.setPercent(0);
                    return;
                }
            }
        }
    }

    /**
     * Builds one JSON snapshot and compresses it. play, lip, tone, serial and hidden are always
     * present, with hidden 1 when a key directory is saved and -1 otherwise. md5 and download_list
     * are added only when isNeedDownload is set and they have content. datas is always present,
     * possibly as an empty array, and holds the queue in order, skipping songs whose client JSON
     * is null. Any failure, compression included, returns null.
     */
    public String getDataWhenConnectedClient(Context mContext,
                                             int isPlaying,
                                             int isPause,
                                             boolean isNeedDownload,
                                             boolean isMovedDB) {
        try {
            JSONObject response = new JSONObject();
            response.put("play", isPlaying);
            response.put("lip", isPause);
            response.put("tone", getCurrentPitch());
            response.put("serial", ApplicationUtils.getSerialNumber());

            String keySaved = SettingManager.getKeyDirectory(mContext);
            response.put("hidden", StringUtils.isEmptyString(keySaved) ? -1 : 1);
            if (isNeedDownload) {
                String md5DB = SyrevioFileManager.getMd5OfDatabase(mContext, isMovedDB);
                if (!StringUtils.isEmptyString(md5DB)) {
                    response.put("md5", md5DB);
                }
                if (listDownloadObjects != null && listDownloadObjects.size() > 0) {
                    JSONArray js = new JSONArray();
                    for (SongObject mSong : listDownloadObjects) {
                        js.put(mSong.getId());
                    }
                    response.put("download_list", js);
                }
            }
            JSONArray js = new JSONArray();
            if (listSelectedSongs != null && listSelectedSongs.size() > 0) {
                for (SongObject mSong : listSelectedSongs) {
                    JSONObject tmJs = mSong.toJsonForClient();
                    if (tmJs != null) {
                        js.put(tmJs);
                    }
                }
            }
            response.put("datas", js);
            return StringUtils.compress(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isNeedSuggestAgain() {
        return isNeedSuggestAgain;
    }

    public void setNeedSuggestAgain(boolean needSuggestAgain) {
        isNeedSuggestAgain = needSuggestAgain;
    }

    public String getProxyIp() {
        return proxyIp;
    }

    public void setProxyIp(String proxyIp) {
        this.proxyIp = proxyIp;
        startCheckProxyServer();
    }

    public void startCheckProxyServer() {
        if (!StringUtils.isEmptyString(pathShGoogleVoice)) {

        }
    }

    public void setPathShGoogleVoice(String pathShGoogleVoice) {
        this.pathShGoogleVoice = pathShGoogleVoice;
    }

    /**
     * Only ids ending in "_U" are candidates. Such a song is removed when its audio or video path
     * starts with the given path, by plain string prefix, and that includes the song playing at
     * index 0. Returns true if at least one song was removed; nothing is saved.
     */
    public synchronized boolean removeAllSongFromUSB(String usbPath) {
        boolean isRs = false;
        if (listSelectedSongs != null &&
                listSelectedSongs.size() > 0 &&
                !StringUtils.isEmptyString(usbPath)) {
            synchronized (listSelectedSongs) {
                Iterator<SongObject> mIterator = listSelectedSongs.iterator();
                while (mIterator.hasNext()) {
                    SongObject mSongObject = mIterator.next();
                    String id = mSongObject.getId();
                    if (id.endsWith("_U")) {
                        String audioPath = mSongObject.getAudioPath();
                        String videoPath = mSongObject.getVideoPath();
                        if ((audioPath != null && audioPath.startsWith(usbPath)) ||
                                (videoPath != null && videoPath.startsWith(usbPath))) {
                            mIterator.remove();
                            isRs = true;
                            continue;
                        }
                    }
                }
            }
        }
        return isRs;
    }

    /**
     * Removes entries of type -6 from the queue and from favorites; history and downloads are not
     * touched. Favorites are rewritten in the background only when something was removed there.
     * The queue is not persisted.
     */
    public synchronized void removeAllBannedSong(final Context mContext) {
        if (listSelectedSongs != null && listSelectedSongs.size() > 0) {
            synchronized (listSelectedSongs) {
                Iterator<SongObject> mIterator = listSelectedSongs.iterator();
                while (mIterator.hasNext()) {
                    SongObject mSongObject = mIterator.next();
                    int typeSong = mSongObject.getType();
                    if (typeSong == -6) {
                        mIterator.remove();
                    }
                }
            }
        }

        if (listFavoriteObjects != null && listFavoriteObjects.size() > 0) {
            synchronized (listFavoriteObjects) {
                Iterator<SyrevioDataObject> mIterator = listFavoriteObjects.iterator();
                boolean needSave = false;
                while (mIterator.hasNext()) {
                    SyrevioDataObject mSongObject = mIterator.next();
                    int typeSong = mSongObject.getType();
                    if (typeSong == -6) {
                        needSave = true;
                        mIterator.remove();
                    }
                }
                if (needSave) {
                    DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveListTrack(mContext, 9);
                        }
                    });
                }
            }
        }
    }

    /**
     * A null or empty list gives the compressed form of an object holding only "parent". A
     * non-empty list adds "all_files" with each file name in order. When compression throws for a
     * non-empty list, the uncompressed JSON is returned instead. The empty-list branches fall back
     * to "none".
     */
    public String convertListFileObjectToData(ArrayList<FileObject> listFiles, String path) {
        if (listFiles == null) {
            JSONObject jsObject = new JSONObject();
            try {
                jsObject.put("parent", path);
                if (jsObject.toString() != null && !jsObject.toString().equals("")) {
                    return StringUtils.compress(jsObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "none";
        } else if (listFiles.size() == 0) {
            JSONObject jsObject = new JSONObject();
            try {
                jsObject.put("parent", path);
                if (jsObject.toString() != null && !jsObject.toString().equals("")) {
                    return StringUtils.compress(jsObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "none";
        }
        JSONObject jsObject = new JSONObject();
        JSONArray jsArray = new JSONArray();
        for (FileObject fObj : listFiles) {
            jsArray.put(fObj.getName());
        }
        try {
            jsObject.put("all_files", jsArray);
            jsObject.put("parent", path);
            String rs = jsObject.toString();
            try {
                if (!StringUtils.isEmptyString(rs)) {
                    return StringUtils.compress(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "none";
    }

    /**
     * Deletes only the direct children whose names start with ".fuse_hidden"; subfolders are not
     * searched. A failure on one file is logged and the loop goes on to the next.
     */
    public void cleanDraftFile(String path) {
        if (!StringUtils.isEmptyString(path)) {
            File tmpPath = new File(path);
            if (tmpPath.exists() && tmpPath.isDirectory()) {
                File[] mFiles = tmpPath.listFiles();
                if (mFiles != null && mFiles.length > 0) {
                    int i = 0, count = mFiles.length;
                    while (i < count) {
                        File mFile = mFiles[i];
                        String fileName = mFile.getName();
                        try {
                            if (fileName != null && fileName.startsWith(".fuse_hidden")) {
                                boolean rs = mFile.delete();
                                DBLog.d(TAG, "==============>mFiles =" + mFile.getName() + "===>delete=" + rs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Reports full only after the drive has been found. Free space in the main directory must be
     * above 0 and at most 5242880000 bytes. Example: 4,000,000,000 bytes free gives true. A result
     * of 0 or less is treated as unknown and gives false.
     */
    public boolean isStorageFull(Context context) {
        try {
            if (isFindHDDDone()) {
                String mainPath = SettingManager.getMainDirectory(context);
                long sizeRemain = StorageUtils.getAvailableStorage(mainPath);
                if (sizeRemain > 0) {
                    if (sizeRemain <= 5242880000L) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<GenreObject> getListSuggestGenreObjects() {
        return listSuggestGenreObjects;
    }

    public void setListSuggestGenreObjects(ArrayList<GenreObject> listSuggestGenreObjects) {
        this.listSuggestGenreObjects = listSuggestGenreObjects;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    public void setTestMode(boolean testMode) {
        isTestMode = testMode;
    }

    /**
     * Creates a default option object on first access, so callers always get a non-null object.
     */
    public OptionObject getOptionObject() {
        if (optionObject == null) {
            optionObject = new OptionObject();
        }
        return optionObject;
    }

    public void setOptionObject(OptionObject optionObject) {
        this.optionObject = optionObject;
    }

    /**
     * Writes "{}" when the object produces no JSON. Nothing is written while no option object
     * exists or when the data path is empty.
     */
    public synchronized void saveOptionObjects(Context mContext) {
        try {
            String datasPath = SyrevioFileManager.getDatasDir(mContext);
            if (optionObject != null &&
                    !StringUtils.isEmptyString(datasPath)) {
                JSONObject joVal = optionObject.toJsonObject();
                if (joVal != null) {
                    IOUtils.writeString(datasPath, "options.dat", joVal.toString());
                } else {
                    IOUtils.writeString(datasPath, "options.dat", "{}");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNeedUpNext() {
        return isNeedUpNext;
    }

    public void setNeedUpNext(boolean needUpNext) {
        isNeedUpNext = needUpNext;
    }

    public boolean isCheckSelectedDelete(SongObject mObject) {
        if (mObject != null) {
            return isCheckSelectedDelete(mObject.getId());
        }
        return false;
    }

    /**
     * Compares ids with exact case, while the queue and favorite lists compare without case.
     */
    public boolean isCheckSelectedDelete(String songId) {
        try {
            if (!TextUtils.isEmpty(songId) && mListSelectedDelete != null && mListSelectedDelete.size() > 0) {
                for (SongObject mObject : mListSelectedDelete) {
                    if (mObject.getId().equals(songId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean removeSongInListSelectedDelete(SongObject mObject) {
        if (mObject != null) {
            return removeSongInListSelectedDelete(mObject.getId());
        }
        return false;
    }

    /**
     * Creates the list on first use and returns false when the id is already marked.
     */
    public boolean addSongInListSelectedDelete(SongObject mObject) {
        if (!isCheckSelectedDelete(mObject)) {
            if (mListSelectedDelete == null) {
                mListSelectedDelete = new ArrayList<>();
            }
            return mListSelectedDelete.add(mObject);
        }

        return false;
    }

    public void setmListSelectedDelete(ArrayList<SongObject> mListSelectedDelete) {
        this.mListSelectedDelete = mListSelectedDelete;
    }

    /**
     * Removes every entry with the id, not just the first, under the list's lock.
     */
    public boolean removeSongInListSelectedDelete(String songId) {
        boolean isRemoveDone = false;
        try {
            if (!TextUtils.isEmpty(songId) && mListSelectedDelete != null && mListSelectedDelete.size() > 0) {
                synchronized (mListSelectedDelete) {
                    Iterator<SongObject> mIterator = mListSelectedDelete.iterator();
                    while (mIterator.hasNext()) {
                        SongObject mObject = mIterator.next();
                        if (mObject.getId().equals(songId)) {
                            mIterator.remove();
                            isRemoveDone = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRemoveDone;
    }

    /**
     * Leaves an empty, non-null list either way, ready for a new round of marking.
     */
    public void reloadListSelectedDelete() {
        if (mListSelectedDelete != null) {
            mListSelectedDelete.clear();
        } else {
            mListSelectedDelete = new ArrayList<>();
        }
    }

    /**
     * Adds every SongObject in the adapter that is not already in the delete list. Other item
     * types are skipped. Every item must be a SyrevioDataObject, or the cast throws.
     */
    public void addAllSongFromAdapterToListSelectedDelete(ArrayObjectAdapter mAdapter) {
        if (mAdapter != null) {
            int itemCount = mAdapter.size();
            if (itemCount > 0) {
                if (mListSelectedDelete == null) {
                    mListSelectedDelete = new ArrayList<>();
                }
                for (int i = 0; i < itemCount; i++) {
                    SyrevioDataObject mItemObj = (SyrevioDataObject) mAdapter.get(i);
                    if (mItemObj instanceof SongObject) {
                        SongObject mObject = (SongObject) mItemObj;
                        if (!isCheckSelectedDelete(mObject)) {
                            mListSelectedDelete.add(mObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * After this, getListSelectedDelete returns null and getSizeListSelectedDelete returns 0.
     */
    public void destroyListSelectedDelete() {
        if (mListSelectedDelete != null) {
            mListSelectedDelete.clear();
            mListSelectedDelete = null;
        }
    }

    public ArrayList<SongObject> getListSelectedDelete() {
        return mListSelectedDelete;
    }

    public int getSizeListSelectedDelete() {
        if (mListSelectedDelete != null) {
            return mListSelectedDelete.size();
        }
        return 0;
    }

    // Intergrate Library Dropbox Server

    public void getToken(final Context context, final IObjectResultToken resultToken) {
        // Requests a token for the device serial on the IO scheduler without observeOn, so the
        // settings writes and the callback run on that IO thread. Only a non-empty token is
        // stored, along with its timeout, and passed to the callback. An empty token or an error
        // leaves the settings unchanged and never calls the callback.
        String serial = ApplicationUtils.getSerialNumber();
        DataUtils.getApiV2Online().getTokenSyrevio(serial).subscribeOn(Schedulers.io()).subscribe(new Observer<BaseResponse<AuthorizationObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.e("devlog", "onSubscribe getToken: ");
            }

            @Override
            public void onNext(BaseResponse<AuthorizationObject> object) {
                if (object != null && object.getData() != null) {
                    if (!TextUtils.isEmpty(object.getData().getToken())) {
                        SettingManager.setToken(context, object.getData().getToken());
                        SettingManager.setTimeOutAut(context, object.getData().getTimeout());
                        if (resultToken != null) {
                            resultToken.onResultToken(object.getData().getToken());
                        }
                    }
                    Log.e("devlog", "Token: onNext");
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("devlog", "onError: " + e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Asks for a download link for the song's data file using the stored token and device id. The
     * result arrives on the main thread. On failure, or when the response has no data, the
     * listener receives null.
     */
    public void getLinkDropbox(final Context context, SongObject songObject, final resultLinkListerner resultLinkListerner) {
        // The song must be non-null, because its data file name is read here when the request is
        // built, before subscribing.
        SyrevioNetUtils.getLinkDropbox(SettingManager.getToken(context),
                SettingManager.getDeviceId(context), songObject.getSongFileData(),
                "0").
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<DropboxCDN>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e("getlinkDropbox", "onSubscribe");
                    }

                    @Override
                    public void onNext(BaseResponse<DropboxCDN> dropboxCDNBaseResponse) {
                        // The whole response, link included, is serialized with Gson only for this
                        // log line.
                        DBLog.e("getlinkDropbox", "onNext : " + new Gson().toJson(dropboxCDNBaseResponse));
                        if (resultLinkListerner != null) {
                            // A response without data gives the listener null.
                            DropboxCDN data = dropboxCDNBaseResponse.getData();
                            resultLinkListerner.onLink(data != null ? data.getLink() : null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e("getlinkDropbox", "onError " + e.getMessage());
                        if (resultLinkListerner != null) {
                            resultLinkListerner.onLink(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
