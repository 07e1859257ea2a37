/*
 * Pages through every wallpaper one at a time, lets the user move with arrow buttons, and applies
 * the shown index as the live wallpaper when it is unlocked. The current index lives in the static
 * position field; onCreate seeds it from the intent or saved state, and onClick refreshes it from
 * the pager. The set-wallpaper control is wired in onCreate and again in onCreateOptionsMenu,
 * where enableSetMenu marks it as current or locked. Choosing it writes the index to shared
 * preferences, opens the system live-wallpaper screen and finishes both this activity and
 * MainActivity. Page moves are announced with "PAGE_SELECTED", "SCROLL" and "SCROLL_STATE_IDLE"
 * broadcasts.
 */
package com.dg.wallpaper.elvenwoods.activity;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dg.wallpaper.elvenwoods.DGApplication;
import com.dg.wallpaper.elvenwoods.Global;
import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.fragment.ImagePagerFragment;
import com.dg.wallpaper.elvenwoods.service.DGWallpaperService;
import com.dg.wallpaper.elvenwoods.utils.ViewPressEffectHelper;
import com.dg.wallpaper.elvenwoods.widget.NonSwipeableViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "ImagePagerActivity";

    private FragmentStatePagerAdapter mAdapter;
    protected ImageButton btnNext, btnPrev;
    protected TextView textBackgroundNum;
    private LinearLayout menuSetWallpaper;

    /**
     * Static, so it refers to the pager of the most recently created instance.
     */
    public static NonSwipeableViewPager pager;
    private TelephonyManager mTelephonyMgr;

    public static final String IMAGE_POSITION = "IMAGE_POSITION";
    public static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Static, so it survives between launches of this screen; onCreate overwrites it only when the
     * intent carries extras.
     */
    public static int position = 0;
    static ArrayList<Integer> resourceIds;
    public static boolean goingBackground = true;

    int totalCount;


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "PURCHASED")) {
                onPurchased();
            }
        }
    };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Must come before setContentView, because window features cannot be requested once
			// content is set.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setContentView(R.layout.activity_image_pager);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true); //back button on the app bar
            // Null-checked because the layout may lack this view; onCreateOptionsMenu later
            // replaces it with the menu's action view.
            menuSetWallpaper = (LinearLayout) findViewById(R.id.setWallpaperLL);

            if (menuSetWallpaper != null) {
                menuSetWallpaper.setOnClickListener(this);
            }
		}

        totalCount = getResources().getInteger(R.integer.wallpaper_count);

        Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Saved state wins over the intent, so rotation keeps the page the user moved to
			// rather than the one first tapped.
			if (savedInstanceState != null) {
				position = savedInstanceState.getInt(STATE_POSITION, 0);
			} else {
				position = bundle.getInt(IMAGE_POSITION, 0);
			}
		}

		initView();
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(MainActivity.mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Registered for the whole life of the activity and removed in onDestroy, so a purchase
        // while paused still triggers recreate.
        registerReceiver(receiver, new IntentFilter("PURCHASED"));

    }
    @Override
    protected void onDestroy() {
        mTelephonyMgr.listen(MainActivity.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's page rather than the static field, because the page-change listener
        // does not update that field.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.safePlay(this, true);
        goingBackground = true;
        SettingsActivity.openFromMainActivity = false;
    }
    @Override
    protected void onPause() {
        if (goingBackground)
        {
            // Skipped when leaving by back, which clears goingBackground.
            MainActivity.safeStop();
        }

        super.onPause();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goingBackground = false;
    }
    public void onPurchased() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reruns onCreate so the menu and pages are rebuilt after a purchase.
                recreate();
            }
        });
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The store gets the first chance at the result; only results it does not consume reach
		// the default handling.
		if ( DGApplication.onActivityResult(requestCode, resultCode, data) == false) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

    @Override
     public void onClick(View v) {
         // Re-read because the static field is not kept in step with page changes.
         position = pager.getCurrentItem();
         if (menuSetWallpaper != null && v.getId() == R.id.setWallpaperLL) {
             int backgroundNum = pager.getCurrentItem();
             // A locked page writes nothing and launches nothing.
             if (Global.isUnlocked(this, backgroundNum)) {
                 SharedPreferences.Editor editor;
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                     // MODE_MULTI_PROCESS makes a reader in another process reload the file and
                     // see the new value; apply writes asynchronously.
                     editor = this.getSharedPreferences("dgwpsettings", Context.MODE_MULTI_PROCESS).edit();
                 } else {
                     editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                 }
                 // Stored as a string, e.g. page 4 becomes "4", which enableSetMenu parses back to
                 // an int.
                 editor.putString("dgwallpaper_background", String.valueOf(backgroundNum));
                 editor.apply();
                 launchWallpaper();
             }
         }
         else if (v.getId() == R.id.btnPrev) {
             // Lower bound: on page 0 this button does nothing.
             if (position > 0) {
                 position = position - 1;
                 pager.setCurrentItem(position, true);
                 pager.beginFakeDrag();
                 // End the fake drag shortly after switching the page
                 Handler handler = new Handler();
                 handler.postDelayed(new Runnable() {

                     @Override
                     public void run() {
                         pager.endFakeDrag();

                     }
                 }, 300);
             }
         }
         else if (v.getId() == R.id.btnNext) {
             // Upper bound: with 20 wallpapers, next stops at index 19.
             if (position < totalCount - 1) {
                 position = position + 1;
                 pager.setCurrentItem(position, true);
             }
         }
     }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//here we add the set-wallpaper menu
		getMenuInflater().inflate(R.menu.menu_set_wallpaper, menu);
		// The title is one-based, e.g. page index 0 of 20 reads "1 of 20".
		String actionTitle = String.format("%d of %d", pager.getCurrentItem() + 1, totalCount);
		getActionBar().setTitle(actionTitle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The first menu item's action view replaces the field taken from the layout, so later
            // clicks and enableSetMenu use this view.
            menuSetWallpaper = (LinearLayout) menu.getItem(0).getActionView().findViewById(R.id.setWallpaperLL);
            menuSetWallpaper.setOnClickListener(this);
            enableSetMenu(menuSetWallpaper, pager.getCurrentItem());
        }

		return super.onCreateOptionsMenu(menu);
	}

	private void enableSetMenu(View view, int clickedBackground) {
        if (view != null) {
            TextView textSetWallpaper = (TextView) menuSetWallpaper.findViewById(R.id.textSetWallpaper);
            ImageView imageCheck = (ImageView) menuSetWallpaper.findViewById(R.id.imageSet);
            SharedPreferences prefs = this.getSharedPreferences("dgwpsettings", Context.MODE_PRIVATE);
            // Defaults to "0" when nothing was ever stored.
            int bg = Integer.parseInt(prefs.getString("dgwallpaper_background", "0"));

            // The page counts as current only if it is the stored one and this app's service is
            // the active live wallpaper, e.g. stored "3", service active and page 3 shown.
            // Otherwise a locked page is disabled and shows the locked text, while an unlocked
            // page keeps its inflated state.
            if (clickedBackground == bg && isCurrentWallpaper()) {
                textSetWallpaper.setText(R.string.current_wallpaper);
                menuSetWallpaper.setEnabled(false);
                imageCheck.setVisibility(View.GONE);
            } else
            if (!Global.isUnlocked(this, clickedBackground)) { //locked
                menuSetWallpaper.setEnabled(false);
                changeMenuString(textSetWallpaper, false);
                imageCheck.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses between the set and locked strings; the view must be a TextView.
     */
    private static void changeMenuString(View view, boolean setWallpaper) {
        if (setWallpaper) {
            ((TextView)view).setText(R.string.set_wallpaper);
        }
        else {
            ((TextView)view).setText(R.string.locked);
        }
    }

    private void launchWallpaper() {
        // Before Jelly Bean only the general live-wallpaper chooser is used; from Jelly Bean the
        // change screen opens with DGWallpaperService preselected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, DGWallpaperService.class));
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        if (DGApplication.getMainActivity() != null) {
            DGApplication.getMainActivity().finish(); //Finish MainActivity for re setting current preview.
        }
        finish();      //Finish this activity.
    }

    private void initView() {
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        btnPrev = (ImageButton) findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(this);
        textBackgroundNum = (TextView) findViewById(R.id.textBackgroundNum);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        ViewPressEffectHelper.attach(btnPrev);
        ViewPressEffectHelper.attach(btnNext);
        textBackgroundNum.setText(String.format("%d / %d", position + 1, totalCount));

        FragmentManager fm = getSupportFragmentManager();
        // A state adapter keeps only nearby fragments and saves the rest, creating a fresh
        // ImagePagerFragment for each index on demand.
        mAdapter = new FragmentStatePagerAdapter(fm) {
            @Override
            public int getCount() {
                return totalCount;
            }

            @Override
            public Fragment getItem(int position) {
                return ImagePagerFragment.newInstance(position);
            }
        };
        pager.setAdapter(mAdapter);
        // Jumps to the starting index only after the adapter is set, because before that there are
        // no pages to select.
        pager.setCurrentItem(position, true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position parameter shadows the static field, which is left unchanged here.
                textBackgroundNum.setText(String.format("%d / %d", position + 1, totalCount));
                sendBroadcast(new Intent("PAGE_SELECTED"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i(TAG, "onPageScrollStateChanged: " + state);
                // Both arrow buttons are disabled while dragging or settling, so their clicks are
                // ignored until the pager is idle again.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    btnNext.setEnabled(true);
                    btnPrev.setEnabled(true);
                    sendBroadcast(new Intent("SCROLL_STATE_IDLE"));
                }
                else {
                    btnNext.setEnabled(false);
                    btnPrev.setEnabled(false);
                    sendBroadcast(new Intent("SCROLL"));
                }
            }
        });
    }

    private boolean isCurrentWallpaper() {
        WallpaperManager wpm = WallpaperManager.getInstance(this);
        WallpaperInfo wpi = wpm.getWallpaperInfo();
        // A null WallpaperInfo means a static wallpaper is set, so the answer is false.
        if (wpi != null && wpi.getComponent().equals(new ComponentName(this, DGWallpaperService.class))) {
            Log.d(TAG, "We're already running");
            return true;
        } else {
            Log.d(TAG, "We're not running, this should be a preview");
            return false;
        }
    }

}
