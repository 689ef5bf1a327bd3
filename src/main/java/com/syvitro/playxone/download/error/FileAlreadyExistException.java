/*
 * DownloadException subtype with a message only, so its getExtra always returns null.
 */
package com.syvitro.playxone.download.error;

public class FileAlreadyExistException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String message) {
        super(message);
    }
}
