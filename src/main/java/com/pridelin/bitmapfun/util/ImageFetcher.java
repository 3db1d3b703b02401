package com.pridelin.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pridelin.market.util.DeviceUtils;
import com.pridelin.market.util.ImageCacheParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link ImageResizer} whose data is an image URL: it downloads the bytes and decodes them with
 * the sample size calculateInSampleSize gives for 480x800. Results go through a memory and disk
 * cache.
 */
public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";
    private static final String CACHE_DIR = "com.pridelin.market.cache.images";
    private static ImageFetcher instance;

    private ImageFetcher(Context context) {
        super(context, 480, 800);
        ImageCacheParams cacheParams = new ImageCacheParams(CACHE_DIR);
        // An eighth of the memory class, in bytes
        cacheParams.maxMemorySize = 1048576 * DeviceUtils.getMemoryClassMb(context) / 8;
        addImageCache(context, cacheParams);
    }

    /**
     * The fetcher shared by the whole app.
     */
    public static synchronized ImageFetcher getInstance(Context context) {
        if (instance == null) {
            instance = create(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A new fetcher, with a memory cache of its own.
     */
    public static ImageFetcher create(Context context) {
        return new ImageFetcher(context);
    }

    /**
     * Runs on a worker thread. Gives null when the download or the decode fails.
     */
    @Override
    protected Bitmap processBitmap(Object data) {
        final byte[] bytes = download(String.valueOf(data));
        if (bytes == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "download - " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
