/*
 * Fetches one image by url in the background and passes the resulting Bitmap, or null on failure,
 * to a BitmapCallback. downloadBitmap looks in the memory cache, then the disk cache. Only then
 * does it read the url fully into bytes, measure the image, pick a sample size from
 * calculateSampleSize capped at 3, decode, and store the result in the cache. onPostExecute
 * forwards the result to the listener, so setListener must be called before the task finishes.
 */
package com.pridelin.market.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pridelin.market.asynctask.AsyncTaskEx;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.util.DeviceUtils;
import com.pridelin.market.util.ImageCache;
import com.pridelin.market.util.ImageCacheParams;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTaskEx{

	BitmapCallback listener ;
	ImageCache cache = null;
	Context context = null;
	public ImageDownloadTask(Context c) {
		context = c;
		final ImageCacheParams cacheParams = new ImageCacheParams("com.pridelin.market.cache.detail.bigThumbs");

        // A third of the memory class, in bytes
        final int longest = 1024*1024;
        // The memory cache gets a third of the app's memory class; for a 48 MB class that is
        // 1048576 * 48 / 3 = 16777216 bytes.
        cacheParams.maxMemorySize = longest * DeviceUtils.getMemoryClassMb(context) / 3;

        cache = new ImageCache(context, cacheParams);
	}

	/**
	 * Starts from the larger of width/scale and height/scale. Once that value is above 4, it
	 * lowers it by one for each side that would otherwise shrink below the scale. For a 4000x3000
	 * image and scale 800, max(5, 3) = 5. Width 4000/5 = 800 is not below 800, but height 3000/5 =
	 * 600 is, so the result is 4. An image smaller than the scale on both sides gives 0, which
	 * becomes 1.
	 */
	static int calculateSampleSize(final BitmapFactory.Options options, final int scale) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = Math.max(width / scale, height / scale);

        if (inSampleSize == 0) {
            inSampleSize = 1;
        } else {
            if (inSampleSize > 4 && width > scale && (width / inSampleSize) < scale) {
                inSampleSize--;
            }
            if (inSampleSize > 4 && height > scale && (height / inSampleSize) < scale) {
                inSampleSize--;
            }
        }

        return inSampleSize;
	}

	protected Bitmap downloadBitmap(String... params){ 
	         DebugLog.info("DownloadImgTask", "doInBackground:" + params[0]);
	         URLConnection conn = null;
	         InputStream is = null;
	         Bitmap mBitmap = null;
	         String imgUrl = params[0];
	         //extract the image url from the params

	         if(cache != null) {
		         // A memory hit, then a disk hit, returns without opening a connection.
		         mBitmap = cache.getFromMemory(imgUrl);
		         if(mBitmap != null) {
		        	 return mBitmap;
		         }
		         
		         mBitmap = cache.getFromDisk(imgUrl);
		         if(mBitmap != null) {
		        	 return mBitmap;
		         }
	         }
	         
	         try{ 
	             
	            conn = AppHelper.openConnection(context, imgUrl);
	            
	            
	            is = conn.getInputStream(); 
	            BufferedInputStream bis = new BufferedInputStream(is, 4096); 
	            final ByteArrayOutputStream buf = new ByteArrayOutputStream(); 
	            int ch = -1; 
	            byte[] data = new byte[1024];  
	            // The whole body is buffered because it is decoded twice: once for bounds and once
	            // for pixels.
	            while((ch = bis.read(data)) != -1) { 
	              buf.write(data, 0, ch); 
	            } 
	            buf.close(); 
	            bis.close(); 
	            final byte[] imageBytes = buf.toByteArray(); 
	            
	            final BitmapFactory.Options options = new BitmapFactory.Options();
	            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
	            // pixels are allocated.
	            options.inJustDecodeBounds = true;
	            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

	            final int scaleDesired = 800;
	            int sampleSize = ImageDownloadTask.calculateSampleSize(options, scaleDesired);	            
	            options.inJustDecodeBounds = false;
	            // The sample size is clamped to 1..3, so a computed 4 becomes 3.
	            if(sampleSize <= 0)
	            	sampleSize = 1;
	            else if(sampleSize > 3)
	            	sampleSize = 3;
	            	
	            options.inSampleSize = sampleSize;

	            // An out-of-memory error while decoding gives a null result instead of ending the
	            // task with an error.
	            try{
	            	mBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		            cache.put(imgUrl, mBitmap);
	
	            }catch(OutOfMemoryError e){
	            	Log.e("tag","this is have catch oom"+e.toString());
	            	System.gc();
	            	mBitmap = null;
	            }
	         }catch(Exception e){ 
	            DebugLog.error("loadImagefrom url","focus error="+e.toString());
	            mBitmap = null;
	         } finally {
	            // Runs on every path, closing the stream and disconnecting HTTP connections.
	            if(is != null) {
	            	try { is.close(); } catch(IOException e) { }
	            }
	            if(conn instanceof HttpURLConnection) {
	            	((HttpURLConnection) conn).disconnect();
	            }
	         }
	         return mBitmap; 
	      } 


	@Override
	protected Object doInBackground(Object... params) {

		// The cast succeeds only when the array handed in is itself a String[].
		return downloadBitmap((String[])params);
	}


	
	
	@Override
	protected void onPreExecute() {
		DebugLog.info("DownloadImgTask", "onPreExecute");
		
	}
	

	protected void updateProgress(Float ...progresses){
		
	}
	

	@Override
	protected void onPostExecute(Object result) {
		notifyListener((Bitmap) result);
	}
	
	protected void notifyListener(Bitmap result){
		DebugLog.info("DownloadImgTask", "onPostExecute");
		listener.onBitmapLoaded(result);
	}
	
	public void setListener(BitmapCallback listener){
		this.listener = listener;
	}
	
	
	
	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((Float[])values);
	}
	
	@Override
	protected void onCancelled() {
		DebugLog.info("DownloadImgTask", "DownloadImgTask cancel...");
		super.onCancelled();
	}

}
