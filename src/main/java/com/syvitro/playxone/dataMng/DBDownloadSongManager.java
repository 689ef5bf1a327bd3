/*
 * Downloads songs one at a time from a queue and reports progress through app broadcasts.
 * addDownloadObject adds a song and wakes a single worker thread, which is started on the first
 * add. The worker waits on the queue while it is empty. When the isAllowDownloadNextSong gate is
 * open, it closes the gate, takes the next song and starts a background task that fetches the
 * song's and singers' images. When that task ends, createNewDownloadTask asks the server for the
 * file's URL and runs a DBDownloadTask. Its finish and error callbacks, and every failure path
 * before them, clear the current song and reopen the gate so the worker takes the next one.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.content.Intent;

import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.download.DBDownloadListener;
import com.syvitro.playxone.download.DBDownloadTask;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongDownload;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.task.DBTask;
import com.syvitro.theme.task.IDBTaskListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DownloadUtils;
import com.syvitro.theme.utils.StringUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;

public class DBDownloadSongManager implements ISyrevioConstants {
    public static final String TAG = DBDownloadSongManager.class.getSimpleName();

    /**
     * For the first report, progress is broadcast once the percent has grown by 8 since the last
     * broadcast, then by 25 for each later one; for example reports of 5, 9, 30 and 34 broadcast 9
     * and then 34.
     */
    public static final int FIRST_PERCENT_UPDATE = 8;
    public static final int LATER_PERCENT_UPDATE = 25;

    /**
     * Loop condition of the worker; set when the thread starts and cleared only by onDestroy.
     */
    private boolean isRunning;
    /**
     * Gate that lets one song through at a time: the worker sets it false when it takes a song,
     * and the finish, error and failure paths set it true again.
     */
    private boolean isAllowDownloadNextSong;

    private Context mContext;
    /**
     * Also the monitor the worker waits on and that addDownloadObject notifies.
     */
    private LinkedList<SongObject> downloadObjectQueue;
    /**
     * The song in progress; sendBroadcast sends nothing while it is null, so each path broadcasts
     * before clearing it.
     */
    private SongObject mCurrentDownloadObject;

    private DBDownloadTask mCurrentTaskDownload;

    // task downloading song and singer images
    private DBTask mDBTask;

    private static DBDownloadSongManager downloadManager;

    /**
     * Builds the instance on the first call only; later contexts are ignored until onDestroy
     * resets the static field.
     */
    public static DBDownloadSongManager getInstance(Context context) {
        if (downloadManager == null) {
            downloadManager = new DBDownloadSongManager(context);
        }
        return downloadManager;
    }

    private ActionDownloadThread mActionDownloadThread;

    /**
     * The worker is created here but only started by the first successful add.
     */
    private DBDownloadSongManager(Context context) {
        this.mContext = context;
        downloadObjectQueue = new LinkedList<SongObject>();
        mActionDownloadThread = new ActionDownloadThread();
        mActionDownloadThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    private void startThreadDownload() {
        // A Thread can be started only once, so later calls see a non-NEW state and do nothing.
        if (mActionDownloadThread.getState() == Thread.State.NEW) {
            isRunning = true;
            isAllowDownloadNextSong = true;
            mActionDownloadThread.start();
        }
    }

    /**
     * Cancels the image and file tasks, stops the loop and empties the queue, then interrupts the
     * worker so a pending wait throws InterruptedException and run returns. Clearing the static
     * field makes the next getInstance build a new manager with a new thread.
     */
    public void onDestroy() {
        if (mDBTask != null) {
            mDBTask.cancel(true);
        }
        if (mCurrentTaskDownload != null) {
            mCurrentTaskDownload.setInterrupt(true);
            mCurrentTaskDownload.cancel(true);
        }
        isRunning = false;
        isAllowDownloadNextSong = false;
        try {
            synchronized (downloadObjectQueue) {
                downloadObjectQueue.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mActionDownloadThread != null) {
                mActionDownloadThread.interrupt();
                mActionDownloadThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadManager = null;
    }

    public boolean isSongInDownloadList(String songId) {
        synchronized (downloadObjectQueue) {
            // The song in progress is checked only when the queue is empty, and only while the
            // gate is closed.
            if (downloadObjectQueue != null && downloadObjectQueue.size() > 0) {
                for (SongObject songObject : downloadObjectQueue) {
                    if (songObject.getId().equalsIgnoreCase(songId)) {
                        return true;
                    }
                }
            } else {
                if (mCurrentDownloadObject != null && mCurrentDownloadObject.getId().equalsIgnoreCase(songId) && !isAllowDownloadNextSong) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns true only when the song is queued. An empty queue takes any song, a queue of one to
     * three songs rejects one whose id matches a queued id ignoring case, and a queue of four or
     * more rejects every song, so the queue never grows past four.
     */
    public boolean addDownloadObject(SongObject downloadObject) {
        if (downloadObject != null) {
            synchronized (downloadObjectQueue) {
                boolean isValidate = true;
                int size = downloadObjectQueue.size();
                if (size > 0) {
                    if (size <= 3) {
                        for (SongObject song : downloadObjectQueue) {
                            if (song.getId().equalsIgnoreCase(downloadObject.getId())) {
                                isValidate = false;
                                break;
                            }
                        }
                    } else {
                        isValidate = false;
                    }
                }

                if (isValidate) {
                    downloadObjectQueue.offer(downloadObject);
                    // Wakes the worker if it is blocked in wait on this queue.
                    downloadObjectQueue.notifyAll();
                    startThreadDownload();
                    return true;
                }
            }
        }
        return false;
    }

    private class ActionDownloadThread extends Thread {
        @Override
        public void run() {
            try {
                while (isRunning) {
                    // The size is read without the lock, so the empty case is checked again under
                    // the lock before waiting; a song added in between is then seen instead of
                    // missed.
                    int currentQueue = 0;
                    if (downloadObjectQueue != null) {
                        currentQueue = downloadObjectQueue.size();
                    }
                    if (currentQueue == 0) {
                        synchronized (downloadObjectQueue) {
                            if (downloadObjectQueue.isEmpty()) {
                                // An interrupt here throws InterruptedException, which ends the
                                // loop and the thread.
                                downloadObjectQueue.wait();
                            }
                        }
                    } else if (currentQueue > 0 && isAllowDownloadNextSong) {
                        // Closed before polling so later passes of the loop do not start a second
                        // song while this one runs.
                        isAllowDownloadNextSong = false;
                        synchronized (downloadObjectQueue) {
                            if (!downloadObjectQueue.isEmpty()) {
                                //poll song
                                mCurrentDownloadObject = downloadObjectQueue.poll();
                                //get file
                                excuteNextTask();
                            }
                        }
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Requests the download URL for the song's file name with the device serial and the "family"
     * value on the IO scheduler, and handles the answer on the main thread. A null response, a
     * null or empty URL, an empty save location or file name, a malformed URL and a request error
     * all broadcast type 83, clear the current song and reopen the gate.
     */
    private void createNewDownloadTask() {
        if (mCurrentDownloadObject != null) {
            final String nameFile = mCurrentDownloadObject.getSongFileData();
            SyrevioNetUtils.getLinkDownLoadSong(nameFile, ApplicationUtils.getSerialNumber(), "family").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SongDownload>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(SongDownload response) {
                    if (response != null) {
                        if (response.getUrl() != null) {
                            String downloadURL = response.getUrl();
                            DBLog.d(TAG, "=================>createNewDownloadTask=" + downloadURL);
                            // The file is saved into the temporary download directory under the
                            // name from getSongFileData.
                            String saveLocation = SyrevioFileManager.getTempDownloadDir(mContext);
                            if (!StringUtils.isEmptyString(downloadURL) && !StringUtils.isEmptyString(saveLocation) && !StringUtils.isEmptyString(nameFile)) {
                                try {
                                    mCurrentTaskDownload = new DBDownloadTask(mContext, downloadURL, saveLocation, nameFile, new DBDownloadListener() {
                                        // Per-task progress state: the percent last broadcast, the
                                        // type reported by removeDownloadSongs, and whether the
                                        // first progress broadcast has been sent.
                                        private int mCurrentPercent;
                                        public int mTypeDownload;
                                        public boolean isFirstTime;

                                        @Override
                                        public void updateProcess(DBDownloadTask downloader) {
                                            int pPercent = downloader.getDownloadPercent();
                                            int updateValue;
                                            if (!isFirstTime) {
                                                updateValue = FIRST_PERCENT_UPDATE;
                                            } else {
                                                updateValue = LATER_PERCENT_UPDATE;
                                            }
                                            if ((pPercent - mCurrentPercent) >= updateValue) {
                                                isFirstTime = true;
                                                mCurrentPercent = pPercent;
                                                DBLog.d(TAG, "===============>mCurrentPercent=" + mCurrentPercent);
                                                sendBroadcast(81, String.valueOf(pPercent));
                                            }
                                        }

                                        @Override
                                        public void preDownload(DBDownloadTask downloadTask) {
                                            // Type 84 is also sent by the image task's start
                                            // callback.
                                            sendBroadcast(84, null);
                                        }

                                        @Override
                                        public void finishDownload(DBDownloadTask downloadTask) {
                                            DBLog.d(TAG, "===============>finishDownload mTypeDownload=" + mTypeDownload);
                                            // Broadcasts whatever type removeDownloadSongs
                                            // reported through its callback, or 0 if it never did;
                                            // this must come before the current song is cleared,
                                            // since sendBroadcast sends nothing without it.
                                            sendBroadcast(mTypeDownload, null);
                                            mCurrentDownloadObject = null;
                                            isAllowDownloadNextSong = true;
                                        }

                                        @Override
                                        public void preFinishDownload(DBDownloadTask downloadTask) {
                                            DBLog.d(TAG, "===============>preFinishDownload =" + downloadTask.getUrl());
                                            //remove downloaded song from the download list
                                            TotalDataManager.getInstance().removeDownloadSongs(mContext, mCurrentDownloadObject.getId(), true, new IDownloadCallback() {
                                                @Override
                                                public void downloadState(int typeDownload) {
                                                    // Stored for finishDownload, which sends it as the
                                                    // broadcast type.
                                                    mTypeDownload = typeDownload;
                                                }
                                            });
                                        }

                                        @Override
                                        public void errorDownload(DBDownloadTask downloadTask, Throwable error) {
                                            // Type 83 is the type every failure path of this
                                            // method broadcasts.
                                            sendBroadcast(83, null);
                                            DBLog.d(TAG, "===============>errorDownload =" + error.getMessage());
                                            mCurrentDownloadObject = null;
                                            isAllowDownloadNextSong = true;
                                        }
                                    });
                                    // Runs the file download; the worker stays gated until one of
                                    // the callbacks or the catch below reopens it.
                                    mCurrentTaskDownload.execute();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    sendBroadcast(83, null);
                                    mCurrentDownloadObject = null;
                                    isAllowDownloadNextSong = true;
                                }
                            } else {
                                sendBroadcast(83, null);
                                mCurrentDownloadObject = null;
                                isAllowDownloadNextSong = true;
                            }
                        } else {
                            sendBroadcast(83, null);
                            mCurrentDownloadObject = null;
                            isAllowDownloadNextSong = true;
                        }
                    } else {
                        sendBroadcast(83, null);
                        mCurrentDownloadObject = null;
                        isAllowDownloadNextSong = true;
                    }
                }

                // An error here also broadcasts type 83, clears the current song and reopens the
                // gate.
                @Override
                public void onError(Throwable e) {
                    sendBroadcast(83, null);
                    mCurrentDownloadObject = null;
                    isAllowDownloadNextSong = true;
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Sends an intent with action <package>.action.DOWNLOAD carrying the type as "t", the current
     * song id as "id" and, when per is not empty, the percent as "bo"; for example progress 34
     * sends t=81 and bo="34". Nothing is sent without a context or a current song.
     */
    private void sendBroadcast(int typeDownload, String per) {
        if (mContext != null && mCurrentDownloadObject != null) {
            Intent intent = new Intent(mContext.getPackageName() + ".action.DOWNLOAD");
            intent.putExtra("t", typeDownload);
            intent.putExtra("id", mCurrentDownloadObject.getId());
            if (!StringUtils.isEmptyString(per)) {
                intent.putExtra("bo", per);
            }
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Any exception while starting the image task reopens the gate and clears the song, so the
     * worker can take the next one.
     */
    private void excuteNextTask() {
        try {
            if (mCurrentDownloadObject != null) {
                startDownloadImages();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mCurrentDownloadObject = null;
            isAllowDownloadNextSong = true;
        }
    }

    /**
     * The background step makes sure song_images and singer_images exist under the main directory.
     * It then fetches the song image and any singer image not already saved as <singer id>.jpg,
     * skipping links that do not start with http. If the main directory is unset or not a
     * directory, no images are fetched.
     */
    private void startDownloadImages() {
        if (mCurrentDownloadObject != null) {
            mDBTask = new DBTask(new IDBTaskListener() {
                @Override
                public void onPreExcute() {
                    sendBroadcast(84, null);
                }

                @Override
                public void onDoInBackground() {
                    String path = SettingManager.getMainDirectory(mContext);
                    if (!StringUtils.isEmptyString(path)) {
                        File root = new File(path);
                        if (root.exists() && root.isDirectory()) {
                            File songImageRoot = new File(root, "song_images");
                            if (!songImageRoot.exists()) {
                                songImageRoot.mkdirs();
                            }
                            File singImageRoot = new File(root, "singer_images");
                            if (!singImageRoot.exists()) {
                                singImageRoot.mkdirs();
                            }

                            String linkImg = mCurrentDownloadObject.getLinkImg(path);
                            if (linkImg != null && linkImg.startsWith("http")) {
                                DBLog.d(TAG, "========>download image song=" + linkImg + "==>root=" + songImageRoot.getAbsolutePath());
                                DownloadUtils.downloadImg(songImageRoot.getAbsolutePath(), mCurrentDownloadObject.getNameImg(), linkImg);
                            }

                            ArrayList<SingerObject> singerObjects = mCurrentDownloadObject.getSingerObjects();
                            if (singerObjects != null && singerObjects.size() > 0) {
                                for (SingerObject singerObject : singerObjects) {
                                    File sImage = new File(singImageRoot, singerObject.getId() + ".jpg");
                                    // Existing singer images are reused across songs, since they
                                    // are keyed by singer id only.
                                    if (!sImage.exists() || !sImage.isFile()) {
                                        String sImgUrl = singerObject.getLinkImg(path);
                                        if (sImgUrl != null && sImgUrl.startsWith("http")) {
                                            DBLog.d(TAG, "====>download singer img=" + sImgUrl);
                                            DownloadUtils.downloadImg(singImageRoot.getAbsolutePath(), singerObject.getId() + ".jpg", sImgUrl);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPostExcute() {
                    // The file request starts from here whatever the image step did, so missing
                    // images do not stop the song download.
                    createNewDownloadTask();
                }
            });
            mDBTask.execute();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Passed to removeDownloadSongs so it can report the type that finishDownload broadcasts.
     */
    public interface IDownloadCallback {
        void downloadState(int typeDownload);
    }
}
