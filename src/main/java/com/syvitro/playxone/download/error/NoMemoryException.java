/*
 * DownloadException subtype taking only a message; getExtra on it returns null.
 */
package com.syvitro.playxone.download.error;

public class NoMemoryException extends DownloadException {
    private static final long serialVersionUID = 1L;

    public NoMemoryException(String message) {
        super(message);
    }
}
