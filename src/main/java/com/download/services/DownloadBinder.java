package com.download.services;

import android.os.Binder;

/**
 * What DownloadService.onBind hands out. Nothing binds to the service today; the commands all
 * arrive as start intents.
 */
public class DownloadBinder extends Binder {

    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }
}
