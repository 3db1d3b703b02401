/*
 * Downloads a file over HTTP into a ".tmp" file in either the data or the app directory. On
 * success it renames the file to ".apk", stores its state in a database and announces progress
 * with broadcasts. run() is the worker-thread entry point and calls download(), which resumes with
 * a Range request when the total size is already known and otherwise starts from scratch. Other
 * threads steer the worker through shared fields: pause() and cancel() clear info.enabled,
 * markWaiting() and resumeWaiting() toggle waiting, and each of these wakes the worker with
 * notifyAll on the info object it waits on. After download() returns, run() sets the final state
 * (1 done, 3 error, 2 otherwise), persists it and either cleans up or re-registers the task.
 */
package com.pridelin.market.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.pridelin.market.MyApplication;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Worker bound to one DownloadTask. It is built on the caller's thread and run on another, so the
 * flags below are written by other threads while run() reads them.
 */
public class DownloadTask2 implements Runnable {
    boolean paused = false;
    /**
     * Set by cancel(). When run() ends it makes run() delete the database row, remove the app
     * entry and cancel the notification instead of re-adding the task, and is then cleared.
     */
    boolean cancelled = false;
    Context context;
    DownloadTask info;
    /**
     * While true, the read loop saves progress and blocks in info.wait() before writing its next
     * chunk, until resumeWaiting() clears it or info.enabled becomes false.
     */
    boolean waiting = false;
    MyApplication app;
    DownloadDatabase notifier;
    /**
     * 50 * 1024 * 4 = 204800 bytes, the most one read can return into the buffer that each
     * download() call allocates.
     */
    private final int bufferSize = 50 * 1024 * 4;
    /**
     * Taken at construction and passed to AppHelper.startProgressThread when run() finishes.
     */
    long startTime;
    final String onlineHost = "dl.host.example";
    private boolean suspended = false;
    public DownloadTask2(Activity context, DownloadTask info) {
        this.info = info;
        // A new worker is enabled; pause() or cancel() before run() disables it again.
        info.enabled = true;
        this.context = context;
        this.notifier = new DownloadDatabase(context);
        app = MyApplication.getInstance();
        startTime=System.currentTimeMillis();
    }

    /**
     * Returns the HTTP status, or -1 when c is null or connect or getResponseCode throws an
     * IOException. Callers compare the result with 200 or 206, so -1 makes them return without
     * downloading.
     */
    public static int connectAndGetCode(HttpURLConnection c) {
        int retCode = -1;
        if (c != null) {
            try {
                c.connect();
                retCode = c.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DebugLog.error("NetworkTool", "respond_code=" + retCode);
        return retCode;

    }

    /**
     * Opens a connection for urlStr. On an active network of type 0 with a system default proxy
     * host and port, it goes through that HTTP proxy and otherwise connects directly. Returns null
     * when the URL is malformed or opening throws.
     */
    public HttpURLConnection openConnection(Context context, String urlStr) {
        DebugLog.error("Network", "urlStr[" + urlStr + "]");
        HttpURLConnection c = null;
        try {
            URL mUrl = new URL(urlStr);
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                // Type 0 is ConnectivityManager.TYPE_MOBILE, the only case where the system
                // default proxy is used.
                if (ni.getType() == 0) {
                    String host = android.net.Proxy.getDefaultHost();
                    int port = android.net.Proxy.getDefaultPort();
                    if (host != null && port != -1) {
                        Proxy proxy = new Proxy(Proxy.Type.HTTP,
                                new InetSocketAddress(host, port));
                        c = (HttpURLConnection) mUrl.openConnection(proxy);
                    } else {
                        c = (HttpURLConnection) mUrl.openConnection();
                    }
                } else {
                    c = (HttpURLConnection) mUrl.openConnection();
                }
                c.setDoInput(true);
            } else {
                c = (HttpURLConnection) mUrl.openConnection();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Clearing enabled stops the read loop at its next check, and notifyAll wakes a worker blocked
     * in waiting so it can see that. If this runs before run() starts, run() skips everything, the
     * cancel cleanup included.
     */
    public void cancel() {
        info.enabled = false;
        cancelled = true;
        synchronized (info) {
            info.notifyAll();
        }
    }



    public void download(final Context context, final DownloadTask info) {

        InputStream input = null;
        HttpURLConnection con = null;
        RandomAccessFile ouput = null;

        String fname = null;
            if (AppHelper.isInstallPhone(this.context))
                fname = AppHelper.dataDirPath + info.name + ".tmp";
            else
                fname = AppHelper.appDirPath + info.name + ".tmp";
            final File f = new File(fname);
            FileOutputStream ops = null;
            byte[] bytes = new byte[bufferSize];
            try {
                if (!f.getParentFile().exists())
                    f.getParentFile().mkdirs();
                if (!f.exists())
                    f.createNewFile();
                int count;
                // A known total size means an earlier attempt got this far, so the transfer
                // resumes. Example: totalSize 1000 and downloadedSize 400 give "bytes=400-999",
                // then a seek to 400 and writes from there.
                if (info.totalSize > 0) {
                    ouput = new RandomAccessFile(f, "rw");
                    // Sizing the file to its full length first keeps the seek to downloadedSize
                    // inside the file.
                    ouput.setLength(info.totalSize);
                    boolean wapMode = AppHelper.isWapModeQuiet(this.context);
                    // in WAP mode the request goes through the gateway and the real host is sent as a header
                    con = openConnection(context, wapMode ? info.url.replace(
                            "dl.host.example", "10.0.0.172") : info.url);
                    con.setConnectTimeout(5 * 1000);
                    con.setReadTimeout(5 * 1000);

                    if (wapMode) {
                        con.setRequestProperty("X-Online-Host", onlineHost);
                    }

                    con.setRequestProperty("Range", "bytes=" + info.downloadedSize + "-"
                            + (info.totalSize - 1));
                    // Only 206 Partial Content is accepted. Any other code, a plain 200 included,
                    // returns with no write and progress unchanged.
                    if (connectAndGetCode(con) != 206) {
                        return;
                    }
                    input = con.getInputStream();
                    ouput.seek(info.downloadedSize);
                    // read() runs before enabled is tested, so after a pause or cancel the chunk
                    // just read is dropped.
                    while (-1 != (count = input.read(bytes)) && info.enabled) {
                        // The chunk already read is held while blocked and still written after the
                        // wait ends, whether by resume, pause or cancel.
                        if (waiting) {
                            info.viewState=100;
                            app.getAppInfoMap().put(info.url, info);
                            synchronized (this.info) {
                                try {
                                    reportStatus();
                                    // The loop covers spurious wakeups and ends once pause() or
                                    // cancel() clear enabled.
                                    while (waiting && info.enabled) {
                                        this.info.wait();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Each chunk is written, counted, broadcast as type 0 and followed by a
                        // 100 ms sleep, which caps throughput near 204800 bytes × 10 = 2048000
                        // bytes per second.
                        ouput.write(bytes, 0, count);
                        info.downloadedSize += count;
                        Intent intent = new Intent("com.download.activities.Download");
                        intent.putExtra("type", 0);
                        intent.putExtra("url", info.url);
                        this.context.sendBroadcast(intent);
                        Thread.sleep(100);
                    }
                } else { // is new task
                    // FileOutputStream truncates f, so a fresh task always restarts at byte 0.
                    info.downloadedSize = 0;
                    ops = new FileOutputStream(f);
                    boolean wapMode = AppHelper.isWapModeQuiet(this.context);
                    con = openConnection(context, wapMode ? info.url.replace(
                            "dl.host.example", "10.0.0.172") : info.url);
                    con.setConnectTimeout(5 * 1000);
                    con.setReadTimeout(5 * 1000);

                    if (wapMode) {
                        con.setRequestProperty("X-Online-Host", onlineHost);
                    }

                    // A fresh download accepts only 200.
                    int respond_code = connectAndGetCode(con);
                    if (respond_code != 200) {
                        return;
                    }
                    // getContentLength gives -1 when the reply carries no length. -1 never exceeds
                    // the free space, so the check below lets such replies through.
                    info.totalSize = con.getContentLength();
                    long size = AppHelper.getExternalFreeSpace(context);
                    // Too large for external free space: state 3 and message what=1 go to the
                    // task's handler, and nothing is written.
                    if (info.totalSize > size) {
                        // big file
                        Message m = new Message();
                        info.state = 3;
                        m.obj = info;
                        m.what = 1;
                        this.info.handler.sendMessage(m);
                        return;
                    }
                    // This handle only sizes the file; the data goes through ops from position 0.
                    ouput = new RandomAccessFile(f, "rw");
                    // A reply without a Content-Length gives -1, and the file then starts empty.
                    ouput.setLength(Math.max(info.totalSize, 0));
                    input = con.getInputStream();

                    // Counts chunks so that addDownloadTask runs once, after the first chunk is
                    // written.
                    int i = 0;
                    info.state = 0;
                    while (-1 != (count = input.read(bytes)) && info.enabled) {
                        if (waiting) {
                            app.getAppInfoMap().put(info.url, info);
                            synchronized (this.info) {
                                try {
                                    info.viewState=100;
                                    reportStatus();
                                    while (waiting && info.enabled) {
                                        info.wait();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ops.write(bytes, 0, count);
                        info.downloadedSize += count;
                        if (0 == i) {
                            app.addDownloadTask(info);
                        }
                        i++;
                        // Percentage used only for logging, e.g. 51200 of 204800 bytes gives 25.0.
                        float jindu = (float) info.downloadedSize / (float) info.totalSize * 100;
                        DebugLog.error("tag","--JinDu--"+jindu+"%");
                        Intent intent = new Intent("com.download.activities.Download");
                        intent.putExtra("type", 0);
                        intent.putExtra("url", info.url);
                        this.context.sendBroadcast(intent);
                        Thread.sleep(100);
                    }
                    ops.flush();
                    // With no Content-Length, a read to the end gives the size.
                    if (info.totalSize < 0 && info.enabled) {
                        info.totalSize = info.downloadedSize;
                    }
                }
            } catch (SocketTimeoutException e) {
                Intent showIntent = new Intent("com.download.activities.Download");
                showIntent.putExtra("type", 9);
                showIntent.putExtra("url", info.url);
                this.context.sendBroadcast(showIntent);
            } catch (IOException e) {
                String dirPath = null;
                if (AppHelper.isInstallPhone(this.context))
                    dirPath = AppHelper.dataDirPath + this.info.name;
                else
                    dirPath = AppHelper.appDirPath + this.info.name;
                String apkPath = dirPath + ".apk";
                String tmpPath = dirPath + ".tmp";
                FileUtils.deleteFile(apkPath);
                FileUtils.deleteFile(tmpPath);
                info.state = 3;
                info.downloadedSize = 0;

                Intent showIntent = new Intent("com.download.activities.Download");
                showIntent.putExtra("type", 9);
                showIntent.putExtra("url", info.url);
                this.context.sendBroadcast(showIntent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released in order: input stream, connection, ops, then ouput.
                try {
                    if (input != null) {
                        input.close();
                        input = null;
                    }
                    if (con != null) {
                        closeConnection(con);
                        con = null;
                    }
                    if (ops != null) {
                        ops.close();
                        ops = null;
                    }
                    if (ouput != null) {
                        ouput.close();
                        ouput = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
    /**
     * Vibrate counts as silent here, so the completion sound is skipped in both ringer modes.
     */
    boolean isSilentMode(Context context) {
        final AudioManager audio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        final int ringerMode = audio.getRingerMode();
        return (ringerMode == AudioManager.RINGER_MODE_SILENT)
                || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }
    /**
     * Same as cancel() but without setting cancelled. run() then ends with state 2, keeps
     * downloadedSize and re-adds the task, so a later run can resume.
     */
    public void pause() {
        info.enabled = false;
        synchronized (info) {
            info.notifyAll();
        }
    }

    public void closeConnection(HttpURLConnection con) {
        if (con != null)
            con.disconnect();
    }

    public DownloadTask getInfo() {
        return info;
    }

    /**
     * Persists downloadedSize under key 0 with the current state. It is called on entering a wait,
     * so the database holds progress at the point the worker blocked.
     */
    public void reportStatus() {
        Map<Integer, Long> statusMap = new HashMap<Integer, Long>();
        statusMap.put(0, (long) info.downloadedSize);
        notifier.updateThreadDownload(info, statusMap, info.state);
    }

    /**
     * Only sets the flag; the worker blocks at its next chunk, not at once.
     */
    public void markWaiting() {
        this.waiting = true;
    }

    /**
     * Clearing the flag before notifyAll makes the woken worker's while test fail, so it resumes
     * writing.
     */
    public void resumeWaiting() {
        this.waiting = false;
        synchronized (info) {
            info.notifyAll();
        }
    }

    @Override
    public void run() {
        // Does nothing if pause() or cancel() ran first.
        if (info.enabled) {
            app.addDownloadTask(info);
            DebugLog.error("star","start download threading");
            info.state = 0;
            info.enabled = true;
            info.viewState=100;
            Intent mIntent = new Intent("com.download.activities.Download");
            mIntent.putExtra("type", 6);
            mIntent.putExtra("url", info.url);
            context.sendBroadcast(mIntent);
            download(context, info);
            // Completion needs a positive size and an exact byte match. When Content-Length was
            // missing, download() fills totalSize from the bytes read only if still enabled, so a
            // full read counts as complete, but an empty body never does.
            if(info.totalSize>0&&info.downloadedSize ==info.totalSize){//下载完成
                String dirPath = null;
                String newPath = null;
                if (AppHelper.isInstallPhone(context)) {
                    dirPath = AppHelper.dataDirPath + info.name;
                    newPath = AppHelper.dataDirPath + info.name + ".apk";
                } else {
                    dirPath = AppHelper.appDirPath + info.name;
                    newPath = AppHelper.appDirPath + info.name + ".apk";
                }
                String tmpPath = dirPath + ".tmp";
                File tmpFile = new File(tmpPath);
                File newFile = new File(newPath);
                // The ".tmp" file becomes the ".apk" in the same directory, the path read back
                // below.
                tmpFile.renameTo(newFile);
                info.enabled = false;
                info.state = 1;
                info.completedTime = System.currentTimeMillis();
                Intent i = new Intent("com.download.activities.Download");
                i.putExtra("type", 1);
                i.putExtra("url", info.url);
                context.sendBroadcast(i);
                try {
                    // The package name read from the apk is stored in the "package" column of the
                    // row whose apkpath equals the url.
                    String packageName = FileUtils.getApkPackageName(context, newPath);
                    Message m = new Message();
                    m.obj = info;
                    m.what = 0;
                    // update database
                    notifier.updateStringColumn("apkpath", info.url,
                            "package", packageName);

                    if (FileUtils.soundEnabled && !isSilentMode(context)) {
                        try {
                            AppHelper.playCompleteSound(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Incomplete but still enabled with a local IP means failure: state 3 and progress
                // reset. A pause, a cancel or no IP gives state 2 with progress kept.
                String localIp = AppHelper.getLocalIp();
                if (info.enabled && localIp != null) {
                    DebugLog.error("tag","error%%%%");
                    info.state = 3;
                    info.downloadedSize = 0;
                }else{
                    DebugLog.error("star","ip address is null or enable is false");
                    info.state = 2;
                }
            }
            // The final state and size are persisted on every path, and the url's listener is
            // removed.
            AppHelper.startProgressThread(context, info, startTime);
            Map<Integer, Long> statusMap = new HashMap<Integer, Long>();
            statusMap.put(0, (long) info.downloadedSize);
            notifier.updateThreadDownload(info, statusMap, info.state);
            app.getListeners().remove(info.url);
            // Cancel cleanup removes the database row, the app entry and the notification, then
            // clears the flag.
            if (cancelled) {
                notifier.deleteByApkPath(info.url);
                cancelled = false;
                app.removeAppInfo(info.url);
                AppHelper.cancelNotify(context, Integer.valueOf(info.notifyId));
            } else {

                // Otherwise the task is re-registered with its final state.
                app.addDownloadTask(info);
            }
        }
    }
}
