/*
 * Decides whether a wallpaper index may be applied.
 */
package com.dg.wallpaper.elvenwoods;

import android.content.Context;

import com.dg.wallpaper.elvenwoods.utils.TinyDB;

import java.util.ArrayList;

public class Global {

	public static boolean isUnlocked(Context context, int backgroundNum) {
		// Indexes 0 and 1 are always free, and a purchase unlocks all. Otherwise index 5, say, is
		// unlocked only if the stored list holds the string "5".
		if (DGApplication.isPurchased(context) || backgroundNum < 2)
		{
			return true;
		}
		else
		{
			TinyDB db = new TinyDB(context);
            ArrayList<String> unlockedWallpapers = db.getListString("UNLOCKED_WALLPAPERS");
			if (unlockedWallpapers.contains(String.valueOf(backgroundNum))) {
				return true;
			}
			else {
				return false;
			}
		}
	}

}
