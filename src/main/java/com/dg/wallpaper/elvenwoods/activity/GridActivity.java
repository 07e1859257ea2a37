/*
 * Shows a three-column grid of wallpaper thumbnails loaded from assets, then opens the pager
 * screen at the tapped index and finishes itself. Thumbnails are built in initialize before
 * initView hands them to the adapter. The static goingBackground flag decides whether onPause
 * calls MainActivity.safeStop: it is reset to true on each resume and cleared when the user leaves
 * by back or by an item tap. A "PURCHASED" broadcast, received only while resumed, recreates the
 * activity.
 */
package com.dg.wallpaper.elvenwoods.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.adapter.BaseListAdapter;
import com.dg.wallpaper.elvenwoods.adapter.DrawableRecyclerAdapter;
import com.dg.wallpaper.elvenwoods.utils.AssetUtil;
import com.dg.wallpaper.elvenwoods.utils.GridSpacingItemDecoration;

import java.util.Arrays;
import java.util.List;

public class GridActivity extends Activity {
    private static final String TAG = "GridActivity";
    protected RecyclerView recyclerView;
    /**
     * Fallback only; initialize replaces it with the wallpaper_count resource.
     */
    private int wallpaperCount = 20;
    private List<Drawable> mEntryImages;

    private TelephonyManager mTelephonyMgr;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "PURCHASED")) {
                onPurchased();
            }
        }
    };

    private DrawableRecyclerAdapter mAdapter;

    public static boolean goingBackground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.setContentView(R.layout.activity_grid);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initialize();
        initView();
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registers the shared call-state listener from MainActivity; onDestroy passes LISTEN_NONE
        // for the same listener to detach it.
        mTelephonyMgr.listen(MainActivity.mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    @Override
    protected void onDestroy() {
        mTelephonyMgr.listen(MainActivity.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so purchases are only handled while the
        // grid is in the foreground.
        registerReceiver(receiver, new IntentFilter("PURCHASED"));

        MainActivity.safePlay(this, true);
        goingBackground = true;
        SettingsActivity.openFromMainActivity = false;
    }


    @Override
    protected void onPause() {
        if (goingBackground)
        {
            // Skipped when the pause comes from back or an item tap, since both set the flag to
            // false first.
            MainActivity.safeStop();
        }
        unregisterReceiver(receiver);

        super.onPause();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super, which only requests finish; onPause runs later and still sees false.
        goingBackground = false;
    }

    public void onPurchased() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reruns onCreate so thumbnails and adapter are rebuilt after the purchase.
                recreate();
            }
        });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new DrawableRecyclerAdapter(this, mEntryImages);
        mAdapter.setOnItemClickedListener(new BaseListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // Cleared before starting the pager so the following onPause skips safeStop.
                goingBackground = false;
                startPreviewActivity(GridActivity.this, position);
                finish();
            }
        });
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4));
        recyclerView.setAdapter(mAdapter);
    }

    private void initialize() {
        try {
            wallpaperCount = getResources().getInteger( R.integer.wallpaper_count);
            Bitmap[] imageThumbs = new Bitmap[wallpaperCount];
            String fileName = null;
            for (int i=0; i<wallpaperCount; i++) {
                // wallpaper_count sizes the array, and files are named by zero-padded index, e.g.
                // index 3 gives "03image.jpg" and index 12 gives "12image.jpg".
                fileName = String.format("%02d", i) + "image.jpg";
                // Each thumbnail is requested at 100 by 100 from the asset of that name.
                imageThumbs[i] =  AssetUtil.getBitmapFromAssets( this, fileName, 100, 100);
            }
            setEntryImages(imageThumbs);
        }
        catch(Exception e) {
            // On any failure setEntryImages is not reached, so mEntryImages stays null for the
            // adapter.
            Log.println(Log.ERROR, "ImageListPref", e.getMessage());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow in the action bar is treated exactly like back, including clearing
                // goingBackground.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Opens ImagePagerActivity with the index in IMAGE_POSITION, which its onCreate reads when no
     * saved state exists.
     */
    public static void startPreviewActivity(Context context, int position) {
        Intent i;

        i = new Intent(context, ImagePagerActivity.class);
        i.putExtra(ImagePagerActivity.IMAGE_POSITION, position);
        context.startActivity(i);
    }

    private void setEntryImages(Bitmap[] entryImages) {
        BitmapDrawable[] entryImageDrawables;

        entryImageDrawables = new BitmapDrawable[entryImages.length];
        for (int i=0; i<entryImages.length; i++) {
            // Wraps each bitmap with this activity's Resources so density scaling applies.
            entryImageDrawables[i] = new BitmapDrawable(getResources(), entryImages[i]);
        }
        setEntryImages(entryImageDrawables);
    }

    private void setEntryImages(Drawable[] entryImages) {
        // Arrays.asList gives a fixed-size list backed by the array.
        mEntryImages = Arrays.asList(entryImages);
    }

}
