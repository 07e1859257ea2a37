/*
 * Checks which wallpaper indices count as unlocked and the pixel arithmetic of the gray and
 * gray-blur filters used for locked previews.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.dg.wallpaper.elvenwoods.utils.ImageUtil;
import com.dg.wallpaper.elvenwoods.utils.TinyDB;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void firstTwoAreFreeOthersNeedPurchaseOrUnlock() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh app has an empty UNLOCKED_WALLPAPERS list, yet indices 0 and 1 are unlocked and
        // 2 is not.
        assertTrue(new TinyDB(context).getListString("UNLOCKED_WALLPAPERS").isEmpty());
        assertTrue(Global.isUnlocked(context, 0));
        assertTrue(Global.isUnlocked(context, 1));
        assertFalse(Global.isUnlocked(context, 2));

        // Indices are stored as strings; "12" unlocks 12 while 2 stays locked, so 2 is not matched
        // inside 12.
        new TinyDB(context).putListString("UNLOCKED_WALLPAPERS", new ArrayList<>(Arrays.asList("7", "12")));
        assertTrue(Global.isUnlocked(context, 12));
        assertFalse(Global.isUnlocked(context, 2));

        // The enabled flag in the widescreen preferences file unlocks index 2 without any list
        // entry.
        context.getSharedPreferences("widescreen", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
        assertTrue(Global.isUnlocked(context, 2));
    }

    @Test
    public void lockedPreviewsAreGrayAndBlurred() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(new int[] {Color.RED, Color.WHITE, Color.BLUE}, 0, 3, 0, 0, 3, 1);
        int[] pixels = new int[3];

        ((BitmapDrawable) ImageUtil.convertToGray(context, bitmap)).getBitmap().getPixels(pixels, 0, 3, 0, 0, 3, 1);
        // The expected grays are 255 times the usual luminance weights: red gives 0.299*255 =
        // 76.2, so 76; blue gives 0.114*255 = 29.07, so 29; white stays 255.
        assertEquals(Color.rgb(76, 76, 76), pixels[0]);
        assertEquals(Color.WHITE, pixels[1]);
        assertEquals(Color.rgb(29, 29, 29), pixels[2]);

        ((BitmapDrawable) ImageUtil.convertToGrayBlur(context, bitmap, 1)).getBitmap().getPixels(pixels, 0, 3, 0, 0, 3, 1);
        // With radius 1 each expected value is the truncated mean of a gray pixel and its in-range
        // neighbours: (76+255)/2 = 165, (76+255+29)/3 = 120 and (255+29)/2 = 142.
        assertEquals(Color.rgb(165, 165, 165), pixels[0]);
        assertEquals(Color.rgb(120, 120, 120), pixels[1]);
        assertEquals(Color.rgb(142, 142, 142), pixels[2]);
    }
}
