/*
 * Loads asset images at a reduced size in two passes. The first pass reads only the image bounds.
 * A power-of-two inSampleSize is then chosen, and the second pass decodes the pixels. Each pass
 * opens the asset again, because a stream can be read only once.
 */
package com.dg.wallpaper.elvenwoods.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    private static final String TAG = "AssetUtil";

    /**
     * Decodes an asset, sampled down by powers of two while both sides stay at least the requested
     * size. Returns null when the asset cannot be read.
     */
    public static Bitmap getBitmapFromAssets(Context context, String fileName, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decoding fills outWidth and outHeight and returns no
            // bitmap.
            options.inJustDecodeBounds = true;
            decode(context, fileName, options);

            options.inSampleSize = 1;
            // For a 1920x1080 image and a 400x400 request: at 2 the sides are 960 and 540, both at
            // least 400, so the sample becomes 2. At 4 the height is 270, which is below 400, so
            // the loop stops at 2. An image smaller than the request keeps 1.
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(context, fileName, options);
        } catch (IOException e) {
            Log.e(TAG, "cannot read asset " + fileName, e);
            return null;
        }
    }

    private static Bitmap decode(Context context, String fileName, BitmapFactory.Options options) throws IOException {
        // The finally block closes the stream even when decoding throws.
        InputStream in = context.getAssets().open(fileName);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
