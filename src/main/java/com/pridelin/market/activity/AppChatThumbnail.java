/*
 * Full-screen pager for a list of image URLs passed in the start Intent, with one page per URL.
 * onCreate inflates every page view up front and keeps them in views, at the same positions as
 * urls. It then loads the image for the starting index. After that, onPageSelected loads each
 * page's image when the page is selected, using the shared ImageFetcher and that page's own
 * progress bar. onDestroy drops the page views.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.pridelin.bitmapfun.util.ImageFetcher;
import com.pridelin.bitmapfun.util.RecyclingImageView;
import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;

import java.util.ArrayList;

public class AppChatThumbnail extends BaseActivity implements ViewPager.OnPageChangeListener {
    ArrayList urls;
    ArrayList views;
    int index;
    ViewPager viewPager;
    int currentPosition;
    RecyclingImageView bigImage;
    ThumbnailPagerAdapter adapter;
    ProgressBar progressBar;
    Context context;
    ImageFetcher imageFetcher;

    /**
     * index picks the first page shown. urls go under "data" and thumbList under "thumb", but
     * onCreate here reads back only "data" and "index".
     */
    public static void start(Context context, int index, ArrayList urls, ArrayList thumbList) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", index);
        intent.putStringArrayListExtra("data", urls);
        intent.putStringArrayListExtra("thumb", thumbList);
        intent.setClass(context, AppChatThumbnail.class);
        context.startActivity(intent);
    }

    /**
     * Must run before any loadImage call, and onCreate calls it before loading the first image.
     */
    public void initImageFetcher() {
        imageFetcher = ImageFetcher.getInstance(context);
    }

    @Override
    public void onPageSelected(int position) {
        // Re-resolves bigImage and progressBar from the selected page's view, so both always refer
        // to the page now shown.
        currentPosition = position;
        View view = (View) views.get(position);
        bigImage = (RecyclingImageView) view.findViewById(R.id.big_image);
        if (position < urls.size()) {
            String url = (String) urls.get(position);

            // views has one entry per URL after onCreate, so this guard passes whenever the URL
            // check above did.
            if (views.size() > position) {
                progressBar = (ProgressBar) ((View) views.get(position)).findViewById(R.id.detail_progress);
                // The bar is hidden before being handed to loadImage along with the target view.
                progressBar.setVisibility(View.GONE);
                imageFetcher.loadImage(url, bigImage, progressBar);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_big_thumbnail);
        context = this;
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (getIntent() != null) {
            urls = getIntent().getStringArrayListExtra("data");
            index = getIntent().getIntExtra("index", 0);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList();
        // One page view per URL, created before the adapter is set so the pager can index views by
        // position.
        for (int i = 0; i < urls.size(); i++) {
            views.add(inflater.inflate(R.layout.thumbnail_item, null));
        }
        currentPosition = 0;
        initImageFetcher();
        adapter = new ThumbnailPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // setCurrentItem runs before the page listener is attached, so the jump to the start index
        // fires no onPageSelected. That is why the first image is loaded explicitly at the end of
        // onCreate.
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_distance));

        // Clamps an index past the end to the last page; for example, index 5 with 3 URLs becomes
        // 2.
        if (index >= urls.size()) {
            index = urls.size() - 1;
        }
        bigImage = (RecyclingImageView) ((View) views.get(index)).findViewById(R.id.big_image);

        // After the clamp above, any non-negative index takes the first branch.
        String url = index < urls.size() ? (String) urls.get(index) : (String) urls.get(urls.size() - 1);
        progressBar = (ProgressBar) ((View) views.get(index)).findViewById(R.id.detail_progress);
        imageFetcher.loadImage(url, bigImage, progressBar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.debug("tag", "appChatActivity onDestory()");
        // Drops the page views and the image reference so they can be collected once the activity
        // is gone.
        views.clear();
        views = null;
        bigImage = null;
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key still goes on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
