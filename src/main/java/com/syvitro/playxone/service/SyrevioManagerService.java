/*
 * Runs as a foreground Android service that finds a usable external drive, loads its data into the
 * shared TotalDataManager singleton, and then watches for media mount and removal. A start-check
 * command searches for the drive on a background executor. It starts the HTTP server, resets
 * downloads, reads app, genre, option and favorites data, and then switches to the main thread.
 * There it sends a mount broadcast, registers the storage receiver and queues a database zip pass.
 * The isFindHDDDone flag in TotalDataManager decides whether a later mount is scanned as the drive
 * or only announced. Every event the app sees goes out as one package-prefixed broadcast, and the
 * specific event travels in its "action" extra.
 */
package com.syvitro.playxone.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.dataMng.HotspotManager;
import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.download.SyrevioTVOUtils;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.OptionObject;
import com.syvitro.playxone.server.SyrevioHttpServerService;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DBSynchonizationThread;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * The service is its own OnDBSynchonizationListener, so callbacks queued on mSynchonizationThread
 * come back through onExcute.
 */
public class SyrevioManagerService extends Service implements ISyrevioConstants, DBSynchonizationThread.OnDBSynchonizationListener {
    public static final String TAG = SyrevioManagerService.class.getSimpleName();

    /**
     * Shared singleton that holds the found-drive flag, the option object and the app, genre,
     * favorite and download lists that this service fills.
     */
    private TotalDataManager mTotalDataMng;
    /**
     * Created in onCreate with this service as listener; only startSaveZipDB queues work on it.
     */
    private DBSynchonizationThread mSynchonizationThread;
    /**
     * Non-null exactly while the receiver is registered, so repeated start or stop calls neither
     * register it twice nor unregister it twice.
     */
    private CheckHDDBroadcastReceiver mExternalStorageReceiver;
    /**
     * Set on the first start-check command, so only that command runs the drive search with a
     * callback; later start-check commands just register the receiver.
     */
    private boolean isInitChecking;

    /**
     * Built on the thread that constructs the service; delayed zip runnables are posted here and
     * dropped in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * Keeps startForeground to one call per service instance.
     */
    private boolean isStart;


    @Override
    public void onCreate() {
        super.onCreate();
        mTotalDataMng = TotalDataManager.getInstance();
        mSynchonizationThread = new DBSynchonizationThread(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                if (!isStart) {
                    isStart = true;
                    // Notification id 25 with an empty Notification; this happens for any non-null
                    // intent, before its action is looked at.
                    startForeground(25, new Notification());
                }
                String action = intent.getAction();
                // Actions are the package name plus a suffix, e.g. package "a.b" gives
                // "a.b.action.ACTION_START_CHECK_HDD".
                String perfix = getPackageName();
                if (!StringUtils.isEmptyString(action)) {
                    if (action.equals(perfix + ".action.ACTION_START_CHECK_HDD")) {
                        if (!isInitChecking) {
                            isInitChecking = true;
                            // The callback runs on the main thread after the background search and
                            // its mount broadcast, so the receiver is registered only once the
                            // first search has finished.
                            startCheckingHDD(null, new IDBCallback() {

                                @Override
                                public void onAction() {
                                    startWatchingExternalStorage();
                                }

                            });
                        } else {
                            startWatchingExternalStorage();
                        }

                    } else if (action.equals(perfix + ".action.ACTION_STOP_CHECK_HDD")) {
                        stopWatchingExternalStorage();
                    }

                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns whatever the base Service returns for these arguments; the command's own work
        // has no effect on it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending delayed zip runnables so none of them fire after the service is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        stopWatchingExternalStorage();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Public and idempotent: while a receiver is registered, a call does nothing.
     */
    public void startWatchingExternalStorage() {
        try {
            if (mExternalStorageReceiver == null) {
                mExternalStorageReceiver = new CheckHDDBroadcastReceiver();
                IntentFilter newFilter = new IntentFilter();
                newFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                newFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
                newFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                // Media broadcasts carry a file: URI for the volume, and an intent with data only
                // matches a filter that declares its scheme, so this line is required for any
                // event to arrive.
                newFilter.addDataScheme("file");
                registerReceiver(mExternalStorageReceiver, newFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopWatchingExternalStorage() {
        try {
            if (mExternalStorageReceiver != null) {
                unregisterReceiver(mExternalStorageReceiver);
                // Cleared so that a later startWatchingExternalStorage registers a fresh receiver.
                mExternalStorageReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onExcute(Object obj) {
        if (obj != null && obj instanceof IDBCallback) {
            ((IDBCallback) obj).onAction();
        }

    }

    /**
     * process when happen unmount event
     */
    private void checkUnmountHDD(final String path) {
        // Runs on a background executor because it reads and writes settings and may unmount the
        // drive's data in TotalDataManager.
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {

            @Override
            public void run() {
                boolean isEmptyKeyHDD = false;
                boolean isCurrentHDD = false;
                //process KEY HDD
                String keyHDD = SettingManager.getKeyDirectory(SyrevioManagerService.this);
                // Prefix test: a key directory "/mnt/usb1/key" and a removed path "/mnt/usb1"
                // match, so the stored key directory is emptied.
                if (keyHDD.startsWith(path)) {
                    SettingManager.setKeyDirectory(SyrevioManagerService.this, "");
                    isEmptyKeyHDD = true;
                }
                //process MAIN HDD
                if (mTotalDataMng.isFindHDDDone()) {
                    // The main directory is only compared once a drive has been found; when it
                    // lies on the removed volume, its data is unmounted and the event becomes
                    // ACTION_UNMOUNT_HDD.
                    String mainDir = SettingManager.getMainDirectory(SyrevioManagerService.this);
                    if (mainDir.startsWith(path)) {
                        mTotalDataMng.unmountHDD(SyrevioManagerService.this);
                        isCurrentHDD = true;
                    }
                }
                String action = ".action.ACTION_UNMOUNT_EXTERNAL_STORAGE";
                if (isCurrentHDD) {
                    action = ".action.ACTION_UNMOUNT_HDD";
                }
                // For removals new_mount is always false; banned_song reports whether the key
                // directory was cleared, and is attached only to the generic action.
                broadcastHDDChecking(action, path, false, isEmptyKeyHDD);

            }

        });
    }

    /**
     * Called from the receiver, so the key search under the new mount point runs on the receiver's
     * thread before any background hop.
     */
    private void onMountEvent(final String path) {
        boolean isKeyDirectory = false;
        String keyHDD = SyrevioFileManager.findKeyHDD(path);
        if (!StringUtils.isEmptyString(keyHDD)) {
            isKeyDirectory = true;
            SettingManager.setKeyDirectory(this, keyHDD);

        }
        // With no drive found yet, the new volume is searched as the root, and startCheckingHDD
        // later broadcasts ACTION_MOUNT_HDD with new_mount true.
        if (!mTotalDataMng.isFindHDDDone()) {
            // startCheckingHDD posts to the background executor itself, so this creates a second,
            // nested background task.
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {

                @Override
                public void run() {
                    startCheckingHDD(path, null);
                }

            });


        } else {
            // A drive is already in use, so only the generic mount is announced. Its path is the
            // first entry from listFiles, whose order is unspecified, and an empty or unreadable
            // volume sends no broadcast.
            File folder = new File(path);
            if (folder != null && folder.exists() && folder.isDirectory()) {
                File[] cildFiles = folder.listFiles();
                if (null != cildFiles && cildFiles.length > 0) {
                    broadcastHDDChecking(".action.ACTION_MOUNT_EXTERNAL_STORAGE", cildFiles[0].getAbsolutePath(), false, isKeyDirectory);
                }

            }
        }


    }

    /**
     * Sets a default OptionObject when the datas folder or options.dat is missing, and the parsed
     * object when the file parses. A failed or null parse leaves the previous option object in
     * place, and an empty folder path sets nothing.
     */
    private void readOptionObject() {
        String folderData = SyrevioFileManager.getDatasDir(this);
        if (!StringUtils.isEmptyString(folderData)) {
            File folder = new File(folderData);
            if (folder == null || !folder.exists() || !folder.isDirectory()) {
                OptionObject optionObject = new OptionObject();
                TotalDataManager.getInstance().setOptionObject(optionObject);
                return;
            }
            File optionFile = new File(folder, "options.dat");
            boolean isOnline = true;
            if (optionFile != null && optionFile.exists() && optionFile.isFile()) {
                try {
                    String json = IOUtils.readString(folder.getAbsolutePath(), "options.dat");
                    OptionObject optionObject = JsonParsingUtils.parsingObject(json);
                    if (optionObject != null) {
                        TotalDataManager.getInstance().setOptionObject(optionObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared for any existing options.dat, even when parsing failed, so the default
                // is not used in that case.
                isOnline = false;
            }
            if (isOnline) {
                OptionObject optionObject = new OptionObject();
                TotalDataManager.getInstance().setOptionObject(optionObject);
            }
        }
    }

    /**
     * The action given to the constructor is replaced by setAction, so every event is sent on
     * ACTION_SYREVIO_MANAGER. Receivers tell events apart by the prefixed "action" extra, and
     * banned_song is included only for generic mount and unmount.
     */
    private void broadcastHDDChecking(String action, String path, boolean isNewMount, boolean isBannedSong) {
        Intent intent = new Intent(getPackageName() + action);
        intent.setAction(getPackageName() + ".action.ACTION_SYREVIO_MANAGER");
        intent.putExtra("path", path);
        intent.putExtra("action", getPackageName() + action);
        intent.putExtra("new_mount", isNewMount);
        if (action.equalsIgnoreCase(".action.ACTION_UNMOUNT_EXTERNAL_STORAGE") || action.equalsIgnoreCase(".action.ACTION_MOUNT_EXTERNAL_STORAGE")) {
            intent.putExtra("banned_song", isBannedSong);
        }
        sendBroadcast(intent);
    }

    /**
     * A null mRootDir searches for the drive everywhere, and a non-null one searches under that
     * mount point. mCallback always runs on the main thread at the end, whether or not a drive was
     * found.
     */
    private void startCheckingHDD(final String mRootDir, final IDBCallback mCallback) {
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            // Fields on the runnable let the main-thread task read the result. They stay null when
            // a drive was already found, so no mount broadcast is sent then.
            public String hddPath;
            public String keyHDD;

            @Override
            public void run() {

                if (!mTotalDataMng.isFindHDDDone()) {
                    Context ctx = getApplicationContext();
                    if (mRootDir == null) {
                        hddPath = SyrevioFileManager.findRightHDD();
                    } else {
                        hddPath = SyrevioFileManager.findRightHDD(mRootDir);
                    }
                    keyHDD = SyrevioFileManager.findKeyHDD();
                    DBLog.d(TAG, "===========>hddPath=" + hddPath + "===>keyHDD=" + keyHDD);
                    String keyDir = "";
                    if (!StringUtils.isEmptyString(keyHDD)) {
                        keyDir = keyHDD;
                    }
                    //be set File Key on HDD or Local
                    SettingManager.setKeyDirectory(ctx, keyDir);
                    // Setup runs only for a found drive, in this order: start the HTTP server with
                    // the root, reset downloads, check the marker file, copy the XML, mount song
                    // data, save the main directory, and only then set the found flag.
                    if (!StringUtils.isEmptyString(hddPath)) {
                        startHttpService(hddPath);
                        processDownloadData(hddPath);
                        startCheckCopyHDDChecking(hddPath);
                        SyrevioFileManager.startCopyEncFsXMLInBasic(ctx, hddPath);
                        mTotalDataMng.mountSongDataFolder(ctx, hddPath);
                        SettingManager.setMainDirectory(ctx, hddPath);
                        // From here on, mount events take the generic-announce branch and later
                        // drive checks skip the search.
                        mTotalDataMng.setIsFindHDDDone(true);


                        String data = null;
                        //process READ APPS FILE
                        boolean isExitsOnHDD = SyrevioFileManager.isAppConfigsExitsOnHDD(ctx, hddPath);
                        // apps.dat in the drive's datas folder is preferred; the bundled asset is
                        // used when that file is missing or empty.
                        if (isExitsOnHDD) {
                            String genrePath = hddPath + "/datas";
                            data = IOUtils.readString(genrePath, "apps.dat");
                        }
                        if (StringUtils.isEmptyString(data)) {
                            data = IOUtils.readStringFromAssets(ctx, "apps/apps.dat");
                        }
                        DBLog.d(TAG, "===========>data genres=" + data);
                        ArrayList<AppObject> arrAppObjects = JsonParsingUtils.parsingListAppObjects(ctx, data);
                        // An empty or unparsed list keeps the previous app list, and nothing is
                        // saved.
                        if (arrAppObjects != null && arrAppObjects.size() > 0) {
                            mTotalDataMng.setListAppObjects(arrAppObjects);
                            mTotalDataMng.saveAppObjects(SyrevioManagerService.this);
                        }
                        boolean isDownloadAnalytics = SyrevioFileManager.startCheckCopyAnylisticDB(ctx);
                        // The analytics session is restarted only when the copy check returns
                        // true.
                        if (isDownloadAnalytics) {
                            SyrevioAnylisticManager.getInstance().stopSession(getApplicationContext());
                            SyrevioAnylisticManager.getInstance().startSession(getApplicationContext());
                        }
                        SyrevioFileManager.startCheckDBDownload(ctx);
                        //process READ GENRES FILE
                        String langCode = SettingManager.getLanguageCode(ctx);
                        // Genres always come from assets for the current language, e.g. "en" reads
                        // "term/en/genres.dat"; missing or empty data leaves the genre list
                        // unchanged.
                        data = IOUtils.readStringFromAssets(ctx, "term/" + langCode + "/genres.dat");
                        if (!StringUtils.isEmptyString(data)) {
                            ArrayList<GenreObject> arrGenreObjects = JsonParsingUtils.parsingListGenreObjects(data);
                            if (arrGenreObjects != null && arrGenreObjects.size() > 0) {
                                mTotalDataMng.setListGenreObjects(arrGenreObjects);
                            }
                        }
                        readOptionObject();
                        readTrackCached(hddPath, 9);
                        cleanDraftFile();
                        // check option network to set on Wifi Hotspot
                        if (ApplicationUtils.isEthernetOnline(ctx)) {
                            SettingManager.setEnableHotSpot(ctx, true);
                        }
                        HotspotManager.getInstance().setUpHotspot(ctx, SettingManager.getEnableHotSpot(ctx));
                    }
                }
                // Broadcast, callback and zip queueing happen on the main thread, in that order,
                // after all the background work.
                DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (!StringUtils.isEmptyString(hddPath)) {
                            // new_mount is true when the check came from a mount event with a root
                            // path, and false for the initial start-check.
                            broadcastHDDChecking(".action.ACTION_MOUNT_HDD", hddPath, mRootDir != null, false);
                        }
                        if (mCallback != null) {
                            mCallback.onAction();
                        }
                        // Queued after every check, including when no drive was found or one was
                        // already in use.
                        startSaveZipDB();

                    }

                });
            }

        });
    }

    /**
     * Favorites come from <root>/datas/favorites.dat. A missing file, an empty or null parse
     * result, or FileNotFoundException all give an empty list, while a missing datas folder
     * returns and keeps the previous list.
     */
    public void readTrackCached(String mRootDir, int currentPager) {
        String path = mRootDir + "/datas";
        File folderDatas = new File(path);
        if (folderDatas == null || !folderDatas.exists() || !folderDatas.isDirectory()) {
            return;
        }
        File cacheFavoritesFile = new File(folderDatas, "favorites.dat");
        if (cacheFavoritesFile != null && cacheFavoritesFile.exists() && cacheFavoritesFile.isFile()) {
            try {
                ArrayList<SyrevioDataObject> arrSyrevioDataObjects = JsonParsingUtils.parsingListCacheDownloadSongObjects(new FileInputStream(cacheFavoritesFile));
                if (arrSyrevioDataObjects != null && arrSyrevioDataObjects.size() > 0) {
                    mTotalDataMng.setListFavoriteObjects(arrSyrevioDataObjects);
                } else {
                    arrSyrevioDataObjects = new ArrayList<SyrevioDataObject>();
                    mTotalDataMng.setListFavoriteObjects(arrSyrevioDataObjects);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ArrayList<SyrevioDataObject> arrSyrevioDataObjects = new ArrayList<SyrevioDataObject>();
                mTotalDataMng.setListFavoriteObjects(arrSyrevioDataObjects);
            }
        } else {
            ArrayList<SyrevioDataObject> arrSyrevioDataObjects = new ArrayList<SyrevioDataObject>();
            mTotalDataMng.setListFavoriteObjects(arrSyrevioDataObjects);
        }
    }

    /**
     * Same flow as readTrackCached, but it reads history.dat into the history list.
     */
    public void readHistoryCached(String mRootDir, int currentPager) {
        String path = mRootDir + "/datas";
        File folderDatas = new File(path);
        if (folderDatas == null || !folderDatas.exists() || !folderDatas.isDirectory()) {
            return;
        }
        File cacheHistoryFile = new File(folderDatas, "history.dat");


        if (cacheHistoryFile != null && cacheHistoryFile.exists() && cacheHistoryFile.isFile()) {
            try {
                ArrayList<SyrevioDataObject> arrSyrevioDataObjects = JsonParsingUtils.parsingListCacheDownloadSongObjects(new FileInputStream(cacheHistoryFile));
                if (arrSyrevioDataObjects != null && arrSyrevioDataObjects.size() > 0) {
                    mTotalDataMng.setListHistoryObjects(arrSyrevioDataObjects);
                } else {
                    arrSyrevioDataObjects = new ArrayList<SyrevioDataObject>();
                    mTotalDataMng.setListHistoryObjects(arrSyrevioDataObjects);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ArrayList<SyrevioDataObject> arrSyrevioDataObjects = new ArrayList<SyrevioDataObject>();
                mTotalDataMng.setListHistoryObjects(arrSyrevioDataObjects);
            }

        } else {
            ArrayList<SyrevioDataObject> arrSyrevioDataObjects = new ArrayList<SyrevioDataObject>();
            mTotalDataMng.setListHistoryObjects(arrSyrevioDataObjects);
        }
    }

    /**
     * Starts SyrevioHttpServerService with the START_SERVER action and the drive root as the
     * "root_path" extra.
     */
    private void startHttpService(String hddPath) {
        Intent intentService = new Intent(this, SyrevioHttpServerService.class);
        intentService.setAction(getPackageName() + ".action.START_SERVER");
        intentService.putExtra("root_path", hddPath);
        startService(intentService);
    }

    /**
     * Makes sure song_datas/temp_download exists under the root and deletes its downloads.dat.
     */
    private void processDownloadData(String mRootDir) {
        //reset the download list on start: remove the saved downloads file
        try {
            String folderTempDownload = mRootDir + "/song_datas/temp_download";
            File forder = new File(folderTempDownload);
            if (!forder.exists()) {
                forder.mkdirs();
            }
            File downloadFile = new File(forder, "downloads.dat");
            if (downloadFile != null && downloadFile.exists()) {
                downloadFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the file steps above threw, so the in-memory download list is always
        // empty after this call.
        mTotalDataMng.setListDownloadObjects(new ArrayList<>());


    }

    /**
     * Called near the end of drive setup, after the main directory setting has been saved.
     */
    public void cleanDraftFile() {
        String folderDatas = SyrevioFileManager.getDatabaseDir(this);
        DBLog.d(TAG, "=========>folderDatas=" + folderDatas);
        // Cleans the database, temp download and analytics directories in turn, each resolved
        // through SyrevioFileManager.
        mTotalDataMng.cleanDraftFile(folderDatas);

        String folderTempDownload = SyrevioFileManager.getTempDownloadDir(this);
        DBLog.d(TAG, "=========>folderTempDownload=" + folderTempDownload);
        mTotalDataMng.cleanDraftFile(folderTempDownload);

        String anylisticFile = SyrevioFileManager.getAnylisticDir(this);
        DBLog.d(TAG, "=========>anylisticFile=" + anylisticFile);
        mTotalDataMng.cleanDraftFile(anylisticFile);

    }

    /**
     * Looks for HDDChecking.dat at the drive root. When absent, it is copied from assets. When
     * present, it is deleted if its checksum is null or differs, ignoring case, from the fixed
     * expected value. A deleted file is only copied again on a later call.
     */
    public void startCheckCopyHDDChecking(String rootPath) {
        File files = new File(rootPath);
        if (files == null || !files.exists() || !files.isDirectory()) {
            return;
        }
        File filePacking = new File(files, "HDDChecking.dat");
        if (!filePacking.exists() || !filePacking.isFile()) {
            //copy the check file from assets to the HDD root
            SyrevioTVOUtils.copyFileAssetsToSdCard(this, "hddcheck/HDDChecking.dat", "HDDChecking.dat", files.getAbsolutePath());
        } else {
            try {
                String md5 = ApplicationUtils.getMD5Checksum(filePacking.getAbsolutePath());
                if (md5 == null || !md5.equalsIgnoreCase("4BA544FCD7A0EADBADAE0A6B9920D680")) {
                    filePacking.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules startSaveZipDB on mHandler: 4 * 15 * 1000 = 60000 ms by default, or 1 * 15 * 1000
     * = 15000 ms when the option object is in its saving state.
     */
    private void checkSaveZipService() {
        //check data when start service
        try {
            OptionObject optionObject = TotalDataManager.getInstance().getOptionObject();
            int minutes = 4;
            if (optionObject != null && optionObject.isStartSaving()) {
                minutes = 1;
            }
            int time = minutes * 15 * 1000;
            DBLog.d(TAG, "=========>time check zip=" + time);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startSaveZipDB();
                }

            }, time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * process check valid before zip server
     */
    private void startSaveZipDB() {
        // The work is handed to the sync thread, which passes the callback back through onExcute.
        if (mSynchonizationThread != null) {
            mSynchonizationThread.queueObject(new IDBCallback() {

                @Override
                public void onAction() {
                    DBLog.d(TAG, "=========>start zip DB");

                    OptionObject optionObject = TotalDataManager.getInstance().getOptionObject();
                    if (optionObject != null) {
                        // A positive type from checkTypeBeforeZip overrides the option's save
                        // type; zero or a negative value keeps the existing one.
                        int typeSaveServer = SyrevioFileManager.checkTypeBeforeZip(SyrevioManagerService.this);
                        if (typeSaveServer > 0) {
                            optionObject.setTypeSaveDB(typeSaveServer);
                        }
                        // The zip check runs only when the option object is not already in its
                        // saving state.
                        if (!optionObject.isStartSaving()) {
                            SyrevioFileManager.checkZipDatabase(getApplicationContext(), optionObject);
                        }
                    }
                }
            });

        }
    }

    /**
     * Inner, non-static receiver that calls the service's methods directly; it exists only between
     * startWatchingExternalStorage and stopWatchingExternalStorage.
     */
    private class CheckHDDBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.isEmptyString(action) && intent != null) {
                Uri uri = intent.getData();
                if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                    if (uri != null) {
                        // A mount is handled on this thread, while a removal hands its work to a
                        // background task.
                        onMountEvent(uri.getPath());
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)) {
                    if (uri != null) {
                        checkUnmountHDD(uri.getPath());
                    }
                }

            }

        }

    }
}
