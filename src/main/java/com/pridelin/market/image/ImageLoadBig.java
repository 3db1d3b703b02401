/*
 * Full-screen image viewer: it reads image URLs and a start index from the launching intent,
 * builds one page view and one indicator dot per URL, and shows the pages in a ViewPager. The
 * starting image is downloaded at creation, and each later page selection starts a new download
 * whose callback is bound to that page's index. The dot row mirrors the selected page: the
 * selected dot is disabled and the others are enabled.
 */
package com.pridelin.market.image;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.ImageDownloadTask;

import java.util.ArrayList;

public class ImageLoadBig extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	ViewPager pager;
	int currentIndex;
	/**
	 * URLs from the intent's "data" extra; entry i belongs to pageViews entry i.
	 */
	ArrayList imageUrls;
	Context context;
	BigImagePagerAdapter adapter;
	ArrayList pageViews;
	
    private int pointCount;
    LinearLayout pointLayout;
    private ImageView[] pointViews;
    int currentPoint;
   
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimage);
		
		context = this;
		
		pager = (ViewPager)this.findViewById(R.id.viewpager);
		pointLayout = (LinearLayout)this.findViewById(R.id.lay1);
		
		if(getIntent() != null)
		{
		   imageUrls = getIntent().getStringArrayListExtra("data");
		   currentIndex = getIntent().getIntExtra("index",0);
		   Log.e("ImageLoadBig","currentIndex="+currentIndex);
		}
		
		LayoutInflater mLi = LayoutInflater.from(this);
        pageViews = new ArrayList();
        
		// Each URL gets a fresh page layout and a dot appended to the indicator row, so the two
		// stay in step.
		for(int i = 0 ;i < imageUrls.size(); ++i) {
			 pageViews.add(mLi.inflate(R.layout.thumbnail_item, null));
			 
			final View view = mLi.inflate(R.layout.point, null);
			pointLayout.addView(view);
	     }
		adapter = new BigImagePagerAdapter(this);
		pager.setAdapter(adapter);
		// Set before the listener is registered, so opening on currentIndex fires no
		// onPageSelected; the first image is fetched below instead.
		pager.setCurrentItem(currentIndex);
		pager.setOnPageChangeListener(this);
		
		
		  pointCount = pointLayout.getChildCount();
        pointViews = new ImageView[pointCount];
            for (int i = 0; i < pointCount; i++) {
    			pointViews[i] = (ImageView)pointLayout.getChildAt(i).findViewById(R.id.image_point);
                pointViews[i].setEnabled(true);
                pointViews[i].setOnClickListener(this);
                pointViews[i].setTag(i);
            }
            currentPoint = currentIndex;
            // A disabled dot marks the selected page; selectPoint moves this marker.
            pointViews[currentPoint].setEnabled(false);
		
		ImageDownloadTask task = new ImageDownloadTask(context);
		task.execute(new String[]{(String)imageUrls.get(currentIndex)});
		
		task.setListener(new BigImageCallback(this));
		
	}
	/**
	 * 选中当前引导小点
	 */
	private void selectPoint(int idx) {
	    // Example: with currentPoint 0 and idx 2, dot 0 is enabled, dot 2 disabled and 2 stored;
	    // an out-of-range or repeated index changes nothing.
	    if(idx < 0 || idx > pointCount - 1 || currentPoint == idx) {
	        return;
	    }
	    pointViews[currentPoint].setEnabled(true);
	    pointViews[idx].setEnabled(false);
	    currentPoint = idx;
	}
	
	@Override
	public void onPageSelected(int arg0) {
		DebugLog.error("tag","tree index is:"+arg0);
		// Every selection downloads again, including pages that already show their image.
		String path = (String)imageUrls.get(arg0);
		ImageDownloadTask task = new ImageDownloadTask(context);
		task.execute(new String[]{path});
		selectPoint(arg0);
		
		task.setListener(new IndexedBigImageCallback(this,arg0));
	}
	

	

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onClick(View arg0) {
		
	}

	
	
}
