package com.syvitro.playxone.download;

import android.content.Context;
import android.os.AsyncTask;

import com.syvitro.playxone.download.error.DownloadException;
import com.syvitro.playxone.download.error.FileAlreadyExistException;
import com.syvitro.playxone.download.error.NoMemoryException;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StorageUtils;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one URL into a folder. The data goes to "&lt;name&gt;.download" first (a later task
 * for the same file resumes it with an HTTP Range request) and is renamed to the final name when
 * complete. The listener is called on the UI thread: preDownload, updateProcess as the percentage
 * grows, then preFinishDownload and finishDownload once the file is in place, or errorDownload
 * with a DownloadException (FileAlreadyExistException, NoMemoryException) or an I/O error. A task
 * stopped by setInterrupt, cancel or onCancelled calls nothing more.
 */
public class DBDownloadTask extends AsyncTask<Void, Integer, Long> {
    public static final String TAG = DBDownloadTask.class.getSimpleName();

    private static final int BUFFER_SIZE = 8192;
    private static final int TIME_OUT = 30000;
    private static final String TEMP_SUFFIX = ".download";

    private final String mUrl;
    private final URL mURL;
    private final File mFile;
    private final File mTempFile;
    private final DBDownloadListener mListener;

    private volatile boolean isInterrupt;
    private volatile long mDownloadSize;
    private volatile long mTotalSize;
    private Throwable mError;

    /**
     * The file takes its name from the last segment of the URL's path.
     */
    public DBDownloadTask(Context context, String url, String dirPath, DBDownloadListener listener) throws MalformedURLException {
        this(context, url, dirPath, null, listener);
    }

    public DBDownloadTask(Context context, String url, String dirPath, String fileName, DBDownloadListener listener) throws MalformedURLException {
        mUrl = url;
        mURL = new URL(url);
        if (StringUtils.isEmptyString(fileName)) {
            fileName = new File(mURL.getPath()).getName();
        }
        mFile = new File(dirPath, fileName);
        mTempFile = new File(dirPath, fileName + TEMP_SUFFIX);
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public File getDownloadFile() {
        return mFile;
    }

    /**
     * 0 to 100; 0 while the size is unknown.
     */
    public int getDownloadPercent() {
        long total = mTotalSize;
        if (total <= 0) {
            return 0;
        }
        // Multiplied in long before the cast: 5,000,000 of 20,000,000 bytes gives 25.
        return (int) (mDownloadSize * 100 / total);
    }

    public void setInterrupt(boolean interrupt) {
        isInterrupt = interrupt;
    }

    @Override
    protected void onPreExecute() {
        mListener.preDownload(this);
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            return download();
        } catch (Throwable e) {
            DBLog.e(TAG, "download error " + mUrl + ": " + e.getMessage());
            mError = e;
        }
        return -1L;
    }

    private long download() throws Exception {
        // An existing final file is reported as an error and never overwritten.
        if (mFile.exists()) {
            throw new FileAlreadyExistException("The file " + mFile.getAbsolutePath() + " already exists");
        }
        File dir = mFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The bytes already in the temp file are where the transfer resumes.
        long start = mTempFile.isFile() ? mTempFile.length() : 0;

        HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);
        if (start > 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole file is sent again: start over.
                start = 0;
            } else if (code == 416) {
                // The part already kept cannot be continued; the next attempt starts over.
                mTempFile.delete();
                throw new DownloadException("Cannot resume " + mUrl);
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new DownloadException("The server answered " + code + " for " + mUrl);
            }
            long length = connection.getContentLengthLong();
            // A 206 answer's Content-Length covers only the rest: 4,000 kept plus 6,000 sent gives
            // 10,000. -1 when the length is unknown.
            mTotalSize = length > 0 ? start + length : -1;
            mDownloadSize = start;

            // 0 means the free space is unknown.
            long available = StorageUtils.getAvailableStorage(dir.getAbsolutePath());
            // Only the bytes still to come are compared with the free space.
            if (length > 0 && available > 0 && available < length) {
                throw new NoMemoryException("Need " + length + " bytes, " + available + " free in " + dir.getAbsolutePath());
            }

            InputStream in = connection.getInputStream();
            // The temp file is appended to only when resuming. A 200 answer truncates it.
            OutputStream out = new FileOutputStream(mTempFile, start > 0);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int lastPercent = -1;
                int read;
                // An interrupt or cancel is noticed between reads, and the partial temp file stays
                // for a later resume.
                while (!isInterrupt && !isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    mDownloadSize += read;
                    int percent = getDownloadPercent();
                    // Progress is published only when the whole percentage changes, so there are
                    // at most about 101 updates.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }

        // A stopped task returns without an error and without renaming the file.
        if (isInterrupt || isCancelled()) {
            return -1;
        }
        // With an unknown size, whatever arrived counts as complete.
        if (mTotalSize > 0 && mDownloadSize < mTotalSize) {
            throw new DownloadException("Incomplete download of " + mUrl);
        }
        // The final name appears only after the whole file is written, so mFile existing means a
        // finished download.
        if (!mTempFile.renameTo(mFile)) {
            throw new DownloadException("Cannot write " + mFile.getAbsolutePath());
        }
        return mDownloadSize;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mListener.updateProcess(this);
    }

    @Override
    protected void onPostExecute(Long result) {
        // Checked before mError, so an interrupted task reports neither an error nor success.
        if (isInterrupt) {
            return;
        }
        if (mError != null) {
            mListener.errorDownload(this, mError);
            return;
        }
        mListener.preFinishDownload(this);
        mListener.finishDownload(this);
    }

    /**
     * Public so a screen can stop the download itself: the transfer ends and no more callbacks
     * come.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        // The flag also ends the read loop in doInBackground.
        isInterrupt = true;
    }
}
