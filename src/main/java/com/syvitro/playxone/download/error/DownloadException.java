/*
 * Checked exception for download failures that can carry an extra string beside its message.
 */
package com.syvitro.playxone.download.error;

public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null when the one-argument constructor is used, so getExtra may return null.
     */
    private String mExtra;

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, String extra) {
        super(message);
        this.mExtra = extra;
    }

    public String getExtra() {
        return this.mExtra;
    }
}
