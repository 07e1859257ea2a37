package com.dg.wallpaper.elvenwoods.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dg.wallpaper.elvenwoods.DGApplication;
import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.service.DGWallpaperService;
import com.dg.wallpaper.elvenwoods.service.MyService;
import com.dg.wallpaper.elvenwoods.utils.AssetUtil;
import com.dg.wallpaper.elvenwoods.utils.UnlockUtil;

/**
 * The app's start: shows the current wallpaper and opens the gallery and the settings. It also
 * owns the one background music player that every screen plays and stops.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    private static MediaPlayer mMediaPlayer;

    /**
     * Same pattern as GridActivity: true means a pause is leaving the app, so onPause stops
     * playback. Opening another screen of the app clears it.
     */
    public static boolean goingBackground = true;

    private TelephonyManager mTelephonyMgr;

    /**
     * Shared by every screen: a ringing or answered call stops the music.
     */
    public static PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                safeStop();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DGApplication.setMainActivity(this);
        startService(new Intent(this, MyService.class));
        DGApplication.requestProductInfo();
        UnlockUtil.readSharedFile(this);

        // Stored as a string by ImagePagerActivity when a wallpaper is set.
        int background = Integer.parseInt(getSharedPreferences(DGWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("dgwallpaper_background", "0"));
        ((ImageView) findViewById(R.id.imageWallpaper)).setImageBitmap(
                AssetUtil.getBitmapFromAssets(this, String.format("%02d", background) + "image.jpg", 400, 400));

        findViewById(R.id.btnGallery).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);

        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onDestroy() {
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        safePlay(this, true);
        goingBackground = true;
    }

    @Override
    protected void onPause() {
        if (goingBackground) {
            safeStop();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Cleared before the switch, or the pause it causes would stop playback.
        goingBackground = false;
        if (v.getId() == R.id.btnGallery) {
            startActivity(new Intent(this, GridActivity.class));
        } else if (v.getId() == R.id.btnSettings) {
            SettingsActivity.openFromMainActivity = true;
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    /**
     * Starts the music unless it is playing. Never throws: when no player can be made, there is
     * no music.
     */
    public static void safePlay(Context context, boolean looping) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
            }
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.setLooping(looping);
                mMediaPlayer.start();
            }
        } catch (Throwable t) {
            Log.e(TAG, "safePlay: " + t, t);
        }
    }

    /**
     * Stops and releases the player; the next safePlay makes a new one. Never throws.
     */
    public static void safeStop() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        } catch (Throwable t) {
            Log.e(TAG, "safeStop: " + t, t);
        }
        mMediaPlayer = null;
    }
}
