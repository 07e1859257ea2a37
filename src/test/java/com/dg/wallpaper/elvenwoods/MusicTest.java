/*
 * Follows the static MediaPlayer kept in MainActivity through screen changes, pauses, an incoming
 * call and the settings screen, reading its mMediaPlayer field by reflection through playing().
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dg.wallpaper.elvenwoods.activity.GridActivity;
import com.dg.wallpaper.elvenwoods.activity.MainActivity;
import com.dg.wallpaper.elvenwoods.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * The field is null while no player has been created, so this returns false both before the
     * first play and whenever nothing is playing.
     */
    static boolean playing() {
        MediaPlayer player = ReflectionHelpers.getStaticField(MainActivity.class, "mMediaPlayer");
        return player != null && player.isPlaying();
    }

    @Test
    public void musicFollowsScreensAndStopsOnCall() {
        // Every data source gets a 200 ms duration and no preparation delay, so Robolectric's
        // media player can prepare and start whatever the app loads instead of rejecting it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(playing());

        // Moving to another screen of the app keeps playing; leaving the app stops.
        main.get().findViewById(R.id.btnGallery).performClick();
        // MainActivity pauses after starting the gallery, and the music carries on because the app
        // is only moving to another of its screens.
        main.pause();
        assertTrue(playing());
        ActivityController<GridActivity> grid = Robolectric.buildActivity(GridActivity.class).setup();
        // Pausing the grid with no new screen started counts as leaving the app, which stops
        // playback.
        grid.pause();
        assertFalse(playing());

        grid.resume();
        assertTrue(playing());
        shadowOf((TelephonyManager) grid.get().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        // The ringing state reaches the app's phone listener only once the main looper runs its
        // queued work, so the check waits for this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
    }

    @Test
    public void settingsPlayOnlyWhenOpenedFromMainActivity() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The static flag is read when the screen resumes: false leaves settings silent, and true,
        // set before the second resume, starts the music.
        SettingsActivity.openFromMainActivity = false;
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(playing());
        settings.pause();

        SettingsActivity.openFromMainActivity = true;
        settings.resume();
        assertTrue(playing());
    }

    @Test
    public void noPlayerNeverThrows() {
        // The grid activity is only built, never created, and no player exists in this test, so
        // safePlay must leave the field null and safeStop must then return without throwing.
        MainActivity.safePlay(Robolectric.buildActivity(GridActivity.class).get(), true);
        assertNull(ReflectionHelpers.getStaticField(MainActivity.class, "mMediaPlayer"));
        MainActivity.safeStop();
    }
}
