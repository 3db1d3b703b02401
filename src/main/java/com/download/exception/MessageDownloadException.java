/*
 * Download failure subtype that only forwards its message to DownloadException.
 */
package com.download.exception;

public class MessageDownloadException extends DownloadException {
    public MessageDownloadException(String detailMessage) {
        super(detailMessage);
    }
}
