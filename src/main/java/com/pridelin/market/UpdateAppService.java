/*
 * Service that downloads the market's own new APK and drives its notification. startUpgrade sends
 * an upgrade action carrying the URL. onStartCommand accepts only the first such request, checks
 * for a non-loopback network address and starts a DownloadThread; an install action opens the
 * installer instead. downloadFile streams the HTTP response to a file and reports each stage
 * through sendStatus to UpdateHandler. showNotification renders the progress, finished or failed
 * view under one fixed id.
 */
package com.pridelin.market;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateAppService extends Service {
    /**
     * Base path on external storage; the install action appends ".apk" to it.
     */
    public static final String APK_PATH = Environment.getExternalStorageDirectory() + File.separator + "PrideLinMarket";
    boolean canDownload = true;
    Context context;
    String downloadUrl;
    int downloadedBytes;
    /**
     * These values match the codes passed to sendStatus: -1 failure, 0 start, 1 progress, 2
     * finished.
     */
    final int statusError = -1;
    final int statusStart = 0;
    final int statusProgress = 1;
    final int statusDone = 2;
    boolean downloading = false;
    private Handler handler = new UpdateHandler(this);
    long startTime;
    int totalBytes;

    public static Boolean fileExists(String filePath) {
        return Boolean.valueOf(new File(filePath).exists());
    }

    /**
     * Returns the first non-loopback address of any interface, which may be IPv4 or IPv6. Returns
     * null when none exists or the interfaces cannot be listed. onStartCommand uses it only to
     * check that some network is up.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration enumIpAddr = ((NetworkInterface) en.nextElement()).getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
            return null;
        } catch (SocketException ex) {
            Log.e("welcome", ex.toString());
            return null;
        }
    }

    /**
     * Wraps the status code in the Message's what field and sends it to UpdateHandler.
     */
    private void sendStatus(int status) {
        Message msg = new Message();
        msg.what = status;
        this.handler.sendMessage(msg);
    }

    public static void startUpgrade(Context context, String url) {
        Intent upgrade = new Intent();
        upgrade.setClass(context, UpdateAppService.class);
        upgrade.setAction("action_upgrade_market");
        upgrade.putExtra("download_url", url);
        context.startService(upgrade);
    }

    /**
     * Shows a toast and returns when the file is missing. If the installer activity fails to
     * start, the exception is caught and shown as a toast.
     */
    public static void installApk(Context context, String filePath) {
        if (!fileExists(filePath).booleanValue()) {
            Toast.makeText(context, context.getString(R.string.lost_apk), 0).show();
            return;
        }
        Uri uri = Uri.fromFile(new File(filePath));
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(context, context.getString(R.string.failed_install), 0).show();
        }
    }

    /**
     * Builds a new Notification on each call and posts it under the same id, replacing the
     * previous one. An error takes priority over progress. Tapping the error view re-sends the
     * upgrade action with the stored downloadUrl, and tapping the 100% view sends the install
     * action. Any other value shows a progress bar out of 100.
     */
    void showNotification(int progress, boolean error, long timeLong) {
        NotificationManager notificationManger = (NotificationManager) this.context.getSystemService("notification");
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_notify_download;
        notification.tickerText = this.context.getString(R.string.qr_version_updating);
        if (error) {
            notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.notify_compelte);
            notification.contentView.setTextViewText(R.id.notify_title, this.context.getString(R.string.app_name));
            notification.contentView.setTextViewText(R.id.notify_des, this.context.getString(R.string.download_failed));
            notification.contentView.setImageViewResource(R.id.notify_img, R.drawable.ic_notify_download);
            Intent intent = new Intent("action_upgrade_market");
            intent.setClass(this.context, UpdateAppService.class);
            intent.putExtra("download_url", this.downloadUrl);
            notification.contentIntent = PendingIntent.getService(this.context, 0, intent, 0);
        } else if (progress == 100) {
            notification.icon = R.drawable.ic_notify_finish;
            notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.notify_compelte);
            notification.contentView.setTextViewText(R.id.notify_title, this.context.getString(R.string.app_name));
            notification.contentView.setTextViewText(R.id.notify_des, this.context.getString(R.string.downloaded_and_install));
            notification.contentView.setImageViewResource(R.id.notify_img, R.drawable.ic_notify_finish);
            Intent intent2 = new Intent("action_install_market");
            intent2.setClass(this.context, UpdateAppService.class);
            notification.contentIntent = PendingIntent.getService(this.context, 0, intent2, 0);
        } else {
            DebugLog.error("tag", "ppppppppppppppppppppppppppppppppppppppppppppppppppp is run");
            notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.notify_content);
            notification.contentView.setProgressBar(R.id.notify_progress, 100, progress, false);
            notification.contentView.setTextViewText(R.id.notify_title, new StringBuilder(String.valueOf(this.context.getString(R.string.qr_version_updating1))).append(progress).append("%").toString());
            notification.contentView.setImageViewResource(R.id.notify_img, R.drawable.ic_notify_download);
            Intent intent3 = new Intent("3533");
            notification.contentIntent = PendingIntent.getBroadcast(this.context, 0, intent3, 0);
        }
        notification.when = timeLong;
        notificationManger.notify(1223533, notification);
    }

    /**
     * Blocks the caller until the transfer ends, so it belongs on a worker thread. Connecting and
     * reading each time out after 5 seconds. It reports -1 for a non-200 reply, a missing body
     * stream or a content length of zero or less. A server that sends no length reports -1 and is
     * therefore rejected.
     */
    public void downloadFile(String url, String filePath) {
        HttpParams mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000);
        DefaultHttpClient httpClient = new DefaultHttpClient(mHttpParams);
        AppHelper.applyProxy(this.context, httpClient);
        showNotification(0, false, System.currentTimeMillis());
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inputStream = response.getEntity().getContent();
                // The cast to int fits only lengths up to Integer.MAX_VALUE bytes.
                this.totalBytes = (int) response.getEntity().getContentLength();
                if (this.totalBytes <= 0) {
                    sendStatus(-1);
                    return;
                }
                if (inputStream == null) {
                    sendStatus(-1);
                    return;
                }
                FileOutputStream fos = new FileOutputStream(filePath);
                try {
                byte[] buf = new byte[1024];
                this.downloadedBytes = 0;
                sendStatus(0);
                int count = 0;
                while (true) {
                    int numread = inputStream.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    this.downloadedBytes += numread;
                    count++;
                    // Report progress every few chunks
                    if (count > 8) {
                        sendStatus(1);
                        count = 0;
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                } finally {
                    // The file is closed even when a read or write throws; that IOException still
                    // reaches the catch below and reports -1.
                    fos.close();
                }
                sendStatus(2);
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    Log.e("tag", "error: " + e2.getMessage());
                }
            } else {
                sendStatus(-1);
            }
        } catch (ClientProtocolException e3) {
            e3.printStackTrace();
            sendStatus(-1);
        } catch (IOException e4) {
            sendStatus(-1);
            e4.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system delivers when it restarts the service, just stops it.
        if (intent == null) {
            stopSelf();
            return 0;
        }
        String action = intent.getAction();
        Log.e("star", "action" + action);
        if ("action_upgrade_market".equals(action)) {
            // canDownload is cleared before the thread starts, so later upgrade requests are
            // ignored while the flag stays false.
            if (!this.canDownload) {
                Log.e("star", "arleay download");
                return 0;
            }
            this.canDownload = false;
            Log.e("star", "start downloding");
            this.context = getApplicationContext();
            // Without a non-loopback address no thread starts, and failure is reported at once.
            if (!TextUtils.isEmpty(getLocalIpAddress())) {
                new DownloadThread(this, intent).start();
            } else {
                sendStatus(-1);
            }
        } else if ("action_install_market".equals(action)) {
            String apkPath = new StringBuilder(String.valueOf(APK_PATH)).append(".apk").toString();
            installApk(getApplicationContext(), apkPath);
            stopSelf();
        }
        return 3;
    }
}
