/*
 * Drives the gallery from the main screen's button, then checks the grid of wallpapers, which
 * cells carry a lock, how far thumbnails are downsampled and what tapping a cell launches.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dg.wallpaper.elvenwoods.activity.GridActivity;
import com.dg.wallpaper.elvenwoods.activity.ImagePagerActivity;
import com.dg.wallpaper.elvenwoods.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void gridShowsEveryWallpaperLocksAndOpensPager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnGallery).performClick();
        // The intent that MainActivity's click started is replayed to build the grid, so
        // GridActivity starts with exactly what the main screen sent it.
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.recyclerView);
        assertEquals(20, recycler.getAdapter().getItemCount());
        // Twenty wallpapers in three columns give seven rows: six full rows and a last row of two.
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());

        for (int i = 0; i < 4; i++) {
            View item = recycler.findViewHolderForAdapterPosition(i).itemView;
            // Positions 0 and 1 hide the lock, matching the two free wallpapers RulesTest checks,
            // while positions 2 and 3 show it.
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, item.findViewById(R.id.imageLock).getVisibility());
        }
        // Thumbnails are sampled down from the 240x400 assets toward 100x100.
        Bitmap thumb = ((BitmapDrawable) ((android.widget.ImageView) recycler.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Halving 240 once gives 120, which is still at least 100; halving again would give 60,
        // below the target, so the expected sample factor is 2.
        assertEquals(120, thumb.getWidth());

        recycler.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped position passes through unchanged as IMAGE_POSITION; the -1 default makes a
        // missing extra fail the check.
        assertEquals(5, opened.getIntExtra(ImagePagerActivity.IMAGE_POSITION, -1));
        // The grid finishes itself once it has opened the pager.
        assertTrue(grid.isFinishing());
    }
}
