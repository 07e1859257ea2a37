package com.dg.wallpaper.elvenwoods.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Gray and blurred copies of previews, computed on the pixels in plain Java.
 */
public class ImageUtil {

    /**
     * A gray copy of a bitmap drawable; any other drawable, or one without a bitmap, is returned as
     * it is.
     */
    public static Drawable convertToGray(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return drawable;
        }
        return new BitmapDrawable(null, gray(((BitmapDrawable) drawable).getBitmap()));
    }

    public static Drawable convertToGray(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap == null ? null : gray(bitmap));
    }

    public static Drawable convertToGrayBlur(Context context, Bitmap bitmap, int radius) {
        return new BitmapDrawable(context.getResources(), bitmap == null ? null : blur(gray(bitmap), radius));
    }

    private static Bitmap gray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int y = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            pixels[i] = Color.argb(Color.alpha(p), y, y, y);
        }
        return create(pixels, width, height);
    }

    /**
     * Box blur: each pixel becomes the mean of the pixels within radius of it, first along rows,
     * then along columns.
     */
    private static Bitmap blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rows = new int[pixels.length];
        boxBlur(pixels, rows, width, height, 1, width, radius);
        boxBlur(rows, pixels, height, width, width, 1, radius);
        return create(pixels, width, height);
    }

    /**
     * Blurs lines of length count (step apart within a line, lineStep apart between lines).
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    a += Color.alpha(p);
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
                out[start + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    private static Bitmap create(int[] pixels, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
