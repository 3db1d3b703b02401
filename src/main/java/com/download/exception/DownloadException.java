/*
 * Base checked exception for download failures, carrying a detail message.
 */
package com.download.exception;

public class DownloadException extends Exception {
    public DownloadException(String detailMessage) {
        super(detailMessage);
    }
}
