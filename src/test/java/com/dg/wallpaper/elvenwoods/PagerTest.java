/*
 * Opens the image pager at chosen positions and checks the paging buttons and counters, when the
 * GL preview image hides, the locked page's purchase panel and dialog, and the set-wallpaper
 * action with its chooser intent. The helpers open a pager after a main activity, find a page's
 * fragment by its currentPosition field, and read the first options-menu item's action view.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dg.wallpaper.elvenwoods.activity.ImagePagerActivity;
import com.dg.wallpaper.elvenwoods.activity.MainActivity;
import com.dg.wallpaper.elvenwoods.fragment.ImagePagerFragment;
import com.dg.wallpaper.elvenwoods.renderer.DGWallpaperRenderer;
import com.dg.wallpaper.elvenwoods.service.DGWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    static ActivityController<ImagePagerActivity> open(int position) {
        // A main activity is set up first, so the pager runs as it does when launched from the app
        // and DGApplication holds a main activity that the set-wallpaper test later expects to be
        // finished.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent().putExtra(ImagePagerActivity.IMAGE_POSITION, position);
        ActivityController<ImagePagerActivity> controller = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
        // Runs whatever the pager posted to the main looper during setup before callers inspect
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static ImagePagerFragment page(ImagePagerActivity pager, int position) {
        for (android.support.v4.app.Fragment f : pager.getSupportFragmentManager().getFragments()) {
            // Fragments are matched on their currentPosition field, and null entries in the
            // fragment manager's list are skipped; the method returns null when no fragment holds
            // that position.
            if (f != null && ReflectionHelpers.<Integer>getField(f, "currentPosition") == position) {
                return (ImagePagerFragment) f;
            }
        }
        return null;
    }

    static View menuAction(ImagePagerActivity pager) {
        // The set-wallpaper control lives in the action view of the first menu item rather than in
        // the item itself, so clicks and enabled state are tested on that view.
        return shadowOf(pager).getOptionsMenu().getItem(0).getActionView().findViewById(R.id.setWallpaperLL);
    }

    static String menuText(ImagePagerActivity pager) {
        return ((TextView) menuAction(pager).findViewById(R.id.textSetWallpaper)).getText().toString();
    }

    @Test
    public void buttonsStepOnePageWithinBounds() {
        ImagePagerActivity pager = open(0).get();
        TextView counter = pager.findViewById(R.id.textBackgroundNum);
        // Position 0 displays as 1, because both the counter and the action bar title are
        // one-based out of 20.
        assertEquals("1 / 20", counter.getText().toString());
        assertEquals("1 of 20", pager.getActionBar().getTitle().toString());

        pager.findViewById(R.id.btnPrev).performClick();
        // Prev on the first page leaves the static pager at 0 instead of wrapping.
        assertEquals(0, ImagePagerActivity.pager.getCurrentItem());
        pager.findViewById(R.id.btnNext).performClick();
        // The counter text changes only after queued main-thread work runs, hence the idle before
        // it is expected to read "2 / 20".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ImagePagerActivity.pager.getCurrentItem());
        assertEquals("2 / 20", counter.getText().toString());

        // ImagePagerActivity.pager is static and now points at the newly opened pager.
        pager = open(19).get();
        pager.findViewById(R.id.btnNext).performClick();
        // Next on the last page, index 19, leaves the pager there.
        assertEquals(19, ImagePagerActivity.pager.getCurrentItem());
        pager.findViewById(R.id.btnPrev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, ImagePagerActivity.pager.getCurrentItem());
    }

    @Test
    public void unlockedPageRendersAndHidesPreviewOnceRendered() {
        ImagePagerActivity pager = open(1).get();
        ImagePagerFragment fragment = page(pager, 1);
        View preview = fragment.getView().findViewById(R.id.imageView);
        DGWallpaperRenderer renderer = ReflectionHelpers.getField(fragment, "renderer");
        // Page 1 is free, so its fragment builds a renderer and hides the purchase panel.
        assertNotNull(renderer);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.layoutPurchase).getVisibility());

        pager.sendBroadcast(new Intent("SCROLL_STATE_IDLE"));
        shadowOf(Looper.getMainLooper()).idle();
        // A settled scroll before any frame has been drawn keeps the preview image up.
        assertEquals(View.VISIBLE, preview.getVisibility());

        // Calling the renderer by hand with null GL arguments stands for the first frame at
        // 480x800; the hide is applied on the main thread, so the looper is idled before checking.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, preview.getVisibility());

        // A new scroll shows the preview again, and once the scroll settles the already rendered
        // page hides it without drawing another frame.
        pager.sendBroadcast(new Intent("SCROLL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, preview.getVisibility());
        pager.sendBroadcast(new Intent("SCROLL_STATE_IDLE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, preview.getVisibility());

        // Once page 1 is left its GL view is gone, so its preview stays up when page 0 renders
        // and the scroll settles.
        pager.findViewById(R.id.btnPrev).performClick();
        pager.sendBroadcast(new Intent("SCROLL"));
        // Page 0 is adjacent to page 1, so its fragment and renderer already exist and can draw a
        // frame here.
        DGWallpaperRenderer first = ReflectionHelpers.getField(page(pager, 0), "renderer");
        first.onSurfaceCreated(null, null);
        first.onSurfaceChanged(null, 480, 800);
        first.onDrawFrame(null);
        pager.sendBroadcast(new Intent("SCROLL_STATE_IDLE"));
        shadowOf(Looper.getMainLooper()).idle();
        // preview still refers to page 1's view, not page 0's.
        assertEquals(View.VISIBLE, preview.getVisibility());
    }

    @Test
    public void lockedPageShowsPurchasePanelAndDialog() {
        ImagePagerActivity pager = open(2).get();
        ImagePagerFragment fragment = page(pager, 2);
        // Locked page 2 never creates a renderer and shows the purchase panel; its menu action
        // reads "Locked" and is disabled.
        assertNull(ReflectionHelpers.getField(fragment, "renderer"));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layoutPurchase).getVisibility());
        assertEquals("Locked", menuText(pager));
        assertFalse(menuAction(pager).isEnabled());

        // Tapping the preview of a locked page opens the purchase dialog, and the idle lets the
        // dialog lay out before its bounds are read.
        fragment.getView().findViewById(R.id.imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        View buy = dialog.findViewById(R.id.btnPurchase);
        View panel = (View) buy.getParent();
        // The purchase button must have a width and lie wholly inside its parent panel, so none of
        // it is clipped.
        assertTrue(buy.getLeft() >= 0 && buy.getTop() >= 0 && buy.getWidth() > 0
                && buy.getRight() <= panel.getWidth() && buy.getBottom() <= panel.getHeight());
        // IabHelper's purchase response defaults to an error, so the click ends in the failure
        // toast and page 2 stays locked.
        buy.performClick();
        assertEquals("Purchasing failure.", ShadowToast.getTextOfLatestToast());
        assertFalse(Global.isUnlocked(pager, 2));
    }

    @Test
    public void setWallpaperStoresIndexAndOpensChooser() {
        ActivityController<ImagePagerActivity> controller = open(1);
        ImagePagerActivity pager = controller.get();
        assertEquals("Set wallpaper", menuText(pager));
        // Captured before the click so its finishing can be checked afterward.
        MainActivity main = DGApplication.getMainActivity();

        menuAction(pager).performClick();
        // The chosen index is stored as the string "1" in the dgwpsettings file under
        // dgwallpaper_background, the key the wallpaper service reads in WallpaperServiceTest.
        assertEquals("1", pager.getSharedPreferences("dgwpsettings", Context.MODE_PRIVATE).getString("dgwallpaper_background", null));
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        // The chooser intent names DGWallpaperService as the live wallpaper to preview.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(pager, DGWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(pager.isFinishing());
        // Both the pager and the main activity from open() finish once the chooser starts.
        assertTrue(main.isFinishing());

        // The permission is granted so setWallpaperComponent can be called; once the service is
        // the current wallpaper, reopening page 1 labels the action "Current wallpaper".
        shadowOf(pager.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(pager).setWallpaperComponent(new ComponentName(pager, DGWallpaperService.class));
        assertEquals("Current wallpaper", menuText(open(1).get()));

        // A process restored straight into the pager has no main activity to finish.
        DGApplication.setMainActivity(null);
        // Built from an empty intent with no position extra and no main activity; the click must
        // still finish the pager.
        pager = Robolectric.buildActivity(ImagePagerActivity.class, new Intent()).setup().get();
        menuAction(pager).performClick();
        assertTrue(pager.isFinishing());
    }
}
