package com.download.services;

import android.content.Context;
import android.os.AsyncTask;

import com.download.exception.DownloadException;
import com.download.exception.MessageDownloadException;
import com.download.http.DownloadHttpClient;
import com.download.util.DownloadUtils;
import com.download.util.StorageUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One download of the service: GET url into dir + name + ".tmp", then rename it to
 * dir + name + ".apk" once every byte is in. A ".tmp" left by an earlier run is continued with
 * a Range request from its length, which must be answered with 206; a new one needs 200. The
 * listener hears of the start, the progress and the end (finished or failed). A task stopped
 * through onCancelled, stopDownload or setInterrupted reports no end, and its ".tmp" stays for
 * the next run.
 */
public class DownloadTask extends AsyncTask<Void, Long, Long> {

    private static final int BUFFER_SIZE = 8 * 1024;

    private final Context context;
    private final String url;
    private final File file;
    private final File tempFile;
    private final TaskListener listener;
    private volatile HttpGet request;
    private volatile boolean interrupted = false;
    private long previousFileSize;
    private long downloadSize;
    private long totalSize;
    private Exception error;

    public DownloadTask(Context context, String url, String dir, String name, TaskListener listener) throws MalformedURLException {
        // A url that can't be parsed fails here, before the task is queued.
        new URL(url);
        this.context = context;
        this.url = url;
        this.file = new File(dir, name + ".apk");
        this.tempFile = new File(dir, name + ".tmp");
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The bytes in the ".tmp" file: those of earlier runs and of this one.
     */
    public long getDownloadSize() {
        return previousFileSize + downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * Aborts the request, so a read in progress ends at once.
     */
    public void stopDownload() {
        HttpGet r = request;
        if (r != null) {
            r.abort();
        }
    }

    @Override
    public void onCancelled() {
        interrupted = true;
    }

    @Override
    protected void onPreExecute() {
        listener.preDownload(this);
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            return download();
        } catch (Exception e) {
            error = e;
            return -1L;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        listener.updateProcess(this);
    }

    @Override
    protected void onPostExecute(Long result) {
        if (interrupted) {
            return;
        }
        if (error != null) {
            listener.errorDownload(this, error);
        } else {
            listener.finishDownload(this);
        }
    }

    private long download() throws IOException, DownloadException {
        if (!DownloadUtils.isNetworkAvailable(context)) {
            throw new MessageDownloadException("no network for " + url);
        }
        previousFileSize = tempFile.length();
        DownloadHttpClient client = DownloadHttpClient.newInstance("DownloadService");
        RandomAccessFile out = null;
        try {
            request = new HttpGet(url);
            if (previousFileSize > 0) {
                request.addHeader("Range", "bytes=" + previousFileSize + "-");
            }
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code != (previousFileSize > 0 ? 206 : 200)) {
                throw new MessageDownloadException("HTTP " + code + " for " + url);
            }
            HttpEntity entity = response.getEntity();
            totalSize = previousFileSize + entity.getContentLength();
            if (entity.getContentLength() > StorageUtils.getAvailableBytes()) {
                throw new MessageDownloadException("no room for " + url);
            }
            tempFile.getParentFile().mkdirs();
            out = new RandomAccessFile(tempFile, "rw");
            out.seek(previousFileSize);
            InputStream in = entity.getContent();
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while (!interrupted && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                downloadSize += n;
                publishProgress(getDownloadSize());
            }
            // Without a Content-Length (a chunked reply) the total is what arrived.
            if (entity.getContentLength() < 0) {
                totalSize = getDownloadSize();
            }
        } finally {
            if (out != null) {
                out.close();
            }
            client.close();
        }
        if (!interrupted) {
            if (getDownloadSize() != totalSize) {
                throw new MessageDownloadException("got " + getDownloadSize() + " of " + totalSize + " bytes of " + url);
            }
            tempFile.renameTo(file);
        }
        return getDownloadSize();
    }
}
