/*
 * Download failure subtype with no message; its constructor is protected.
 */
package com.download.exception;

public class UnknownDownloadException extends DownloadException {
    protected UnknownDownloadException() {
        super(null);
    }
}
