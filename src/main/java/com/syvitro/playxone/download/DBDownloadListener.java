/*
 * Callbacks through which a download task is reported, each receiving the task; errorDownload also
 * receives the Throwable behind the failure.
 */
package com.syvitro.playxone.download;

public interface DBDownloadListener {
    public void preDownload(DBDownloadTask task);

    public void updateProcess(DBDownloadTask task);

    public void finishDownload(DBDownloadTask task);

    public void preFinishDownload(DBDownloadTask task);

    public void errorDownload(DBDownloadTask task, Throwable error);
}
