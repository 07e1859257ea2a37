/*
 * Sets up analytics and the in-app store once per process, then exposes static entry points that
 * activities call to query, buy and complete the single unlock product. Store calls go through the
 * static m_store and do nothing when it was never created. A completed purchase is announced with
 * a "PURCHASED" broadcast, and isPurchased reads a boolean flag from private preferences.
 */
package com.dg.wallpaper.elvenwoods;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dg.wallpaper.elvenwoods.activity.MainActivity;
import com.dg.wallpaper.elvenwoods.store.AndroidStore;
import com.dg.wallpaper.elvenwoods.store.AndroidStoreGoogle;
import com.dg.wallpaper.elvenwoods.utils.UnlockUtil;
import com.flurry.android.FlurryAgent;

public class DGApplication extends Application {
    private static final String TAG = "DGApplication";
    public static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";


	private static AndroidStore m_store;
    static  MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        // Flurry init and store creation share one catch, so if init throws, m_store stays null
        // and every store method below becomes a no-op.
        try {
            Log.d(TAG, "onCreate");

            FlurryAgent.init(this, FLURRY_APIKEY);

            m_store = new AndroidStoreGoogle(this);

        }
        catch (Throwable t) {
            Log.e(TAG, "error in FlurryAgent.init: " + t.toString(), t);
        }
    }
    public static void requestProductInfo() {
        if (m_store != null) {
            // Both the info request and the purchase use product id "0".
            m_store.requestStoreProductInfo("0");
        }
    }

    public static void purchaseStoreProduct(Activity activity)
    {
    	if (m_store != null) {
    		m_store.purchaseStoreProduct("0", activity);
    	}
    }
    
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (m_store != null) {
    		// True means the store consumed the result, so the calling activity skips its own
    		// handling.
    		return m_store.onActivityResult(requestCode, resultCode, data);
    	}
    	return false;
    }
    
    public static void onPurchased(Context context)
    {
    	Log.d(TAG, "onPurchased");
    	// "PURCHASED" is the action that GridActivity and ImagePagerActivity listen for to
    	// recreate their screens.
    	context.sendBroadcast(new Intent("PURCHASED"));
    	UnlockUtil.unlockAll(context);
    }

    public static boolean isPurchased(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("widescreen", Context.MODE_PRIVATE);
		boolean wideangle = false;
		if (sharedPreferences != null)
        {
        	 wideangle = sharedPreferences.getBoolean("enabled", false);
        }
		return wideangle;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity m) {
        mainActivity = m;
    }

}
