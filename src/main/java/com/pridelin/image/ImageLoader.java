package com.pridelin.image;

import android.content.Context;
import android.widget.ImageView;

import com.pridelin.bitmapfun.util.ImageFetcher;
import com.pridelin.market.R;

/**
 * Loads app icons into image views. The default icon shows while an icon loads and stays when
 * it cannot be had. It is an {@link ImageFetcher} of its own, so the placeholder does not reach
 * the screenshots the shared fetcher loads.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final ImageFetcher fetcher;

    public ImageLoader(Context context) {
        fetcher = ImageFetcher.create(context);
        fetcher.setLoadingImage(R.drawable.ic_default);
    }

    /**
     * The loader shared by the whole app.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void loadImage(String url, ImageView imageView) {
        fetcher.loadImage(url, imageView);
    }

    /**
     * Drops the icons held in memory; those on disk stay for the next load.
     */
    public void clearCache() {
        fetcher.clearMemoryCache();
    }
}
