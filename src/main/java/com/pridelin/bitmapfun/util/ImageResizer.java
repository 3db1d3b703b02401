package com.pridelin.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileDescriptor;

/**
 * A simple subclass of {@link ImageWorker} that resizes images from resources given a target width
 * and height. Useful for when the input images might be too large to simply load directly into
 * memory.
 */
public class ImageResizer extends ImageWorker {
    protected int reqWidth;
    protected int reqHeight;

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        super(context);
        setSize(imageWidth, imageHeight);
    }

    /**
     * Computes a power-free sample size (any integer of 1 or more) from the bounds in options,
     * after capping height at 800 and width at 480. It returns 1 when the capped size already fits
     * the request. For example, a 1600x1200 (height x width) source is capped to 800x480. With a
     * request of 200x120, both ratios are 4, and 384000 / 16 = 24000 stays under the cap of 48000,
     * so the result is 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Height and width of the image, capped at 800x480
        final int height = 800 > options.outHeight ? options.outHeight : 800;
        // The ratios below use these capped values, not the real size. So a source of 3200x1920
        // with a request of 400x240 gets 2, not 8, and decodes to 1600x960.
        final int width = 480 > options.outWidth ? options.outWidth : 480;
        int inSampleSize = 1;
        
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;

            // This offers some additional logic in case the image has a
            // strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Keeps raising the sample size until the sampled pixel count is at most twice the
            // requested pixel count. This applies even when the smaller ratio alone would leave it
            // larger.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }

        }
        return inSampleSize;
    }

    /**
     * The main process method, called by the worker task in the background thread to process and
     * return the specified image.
     *
     * @param imageIndex The image to process.
     * @return A Bitmap representing the processed image.
     */
    private Bitmap processBitmapIndex(int imageIndex){
        Log.d("ImageResizer", "processBitmap - " + imageIndex);
        return decodeSampledBitmapFromResource(
                resources, imageIndex, reqWidth, reqHeight, getCache());
    }
    /**
     * Decode and sample down a bitmap from resources to the requested width and height.
     *
     * @param res The resources object containing the image data
     * @param resId The resource id of the image data
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @param cache The ImageCache used to find candidate bitmaps for use with inBitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions
     *         that are equal to or greater than the requested width and height
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
            int reqWidth, int reqHeight, ImageCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
        // filled, which is what calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // If we're running on Honeycomb or newer, try to use inBitmap
        if (VersionUtils.hasHoneycomb()) {
            // Runs after inSampleSize is set, because the options, including the sample size, are
            // handed to the reusable-set lookup.
            addInBitmapOptions(options, cache);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(
            FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // If we're running on Honeycomb or newer, try to use inBitmap
        if (VersionUtils.hasHoneycomb()) {
            addInBitmapOptions(options, cache);
        }

        // Only one retry is made: a second OutOfMemoryError from the retry is not caught and
        // reaches the caller.
        Bitmap reuseBmp = null;
        try {
            reuseBmp =  BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (OutOfMemoryError e) {
            // Out of memory: clear the memory cache and retry with a larger sample size
            if (cache != null) {
                cache.clearMemoryCache();
            }
          
            // Samples one step coarser than the first attempt, e.g. 2 becomes 3, so the retry
            // needs fewer pixels.
            options.inSampleSize += 1;

            reuseBmp =  BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        }

        return reuseBmp;
    }

    /**
     * inMutable is set even when no reusable bitmap is found, so the decoded bitmap can serve as a
     * later inBitmap candidate.
     */
    private static void addInBitmapOptions(BitmapFactory.Options options,
            ImageCache cache) {
        // inBitmap only works with mutable bitmaps so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;

        if (cache != null) {
            // Try to find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

            if (inBitmap != null) {
                Log.d("ImageResizer", "Found bitmap to use for inBitmap");
                options.inBitmap = inBitmap;
            }
        }
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // data is turned into a string and parsed as an int resource id, so anything that is not a
        // decimal integer throws NumberFormatException.
        return processBitmapIndex(Integer.parseInt(String.valueOf(data)));
    }

    /**
     * Set the target image width and height.
     *
     * @param width
     * @param height
     */
    public void setSize(int width, int height) {
        reqWidth = width;
        reqHeight = height;
    }
}
