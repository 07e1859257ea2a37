/*
 * Runs the purchase paths against IabHelper's test hooks: buying the unlock from the locked page's
 * panel, a purchase that reports the wrong product or one already owned, and a launch that
 * restores ownership and reads the price once.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dg.wallpaper.elvenwoods.activity.ImagePagerActivity;
import com.dg.wallpaper.elvenwoods.activity.MainActivity;
import com.dg.wallpaper.elvenwoods.store.AndroidStore;
import com.dg.wallpaper.elvenwoods.store.AndroidStoreGoogle;
import com.dg.wallpaper.elvenwoods.util.IabHelper;
import com.dg.wallpaper.elvenwoods.utils.SharedData;
import com.dg.wallpaper.elvenwoods.utils.TinyDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The product id the app buys; owned items and prices are registered under it.
     */
    static final String SKU = "com.dg.wallpaper.elvenwoods.unlockfull";

    @After
    public void unpaidAgain() {
        // The hooks are static and shared by every test, so each test resets them to no prices,
        // nothing owned and an error response, the defaults other tests such as PagerTest's failed
        // purchase depend on.
        IabHelper.testPrices.clear();
        IabHelper.testOwnedSkus.clear();
        IabHelper.testPurchaseResponse = IabHelper.BILLING_RESPONSE_RESULT_ERROR;
        IabHelper.testPurchasedSku = null;
    }

    @Test
    public void purchaseFromPanelUnlocksEverything() throws Exception {
        // Mounted storage lets the purchase write the shared unlock data checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IabHelper.testPurchaseResponse = IabHelper.BILLING_RESPONSE_RESULT_OK;
        ImagePagerActivity pager = PagerTest.open(2).get();
        PagerTest.page(pager, 2).getView().findViewById(R.id.btnPurchase).performClick();

        assertEquals("Purchase success.", ShadowToast.getTextOfLatestToast());
        assertTrue(DGApplication.isPurchased(pager));
        boolean broadcast = false;
        for (Intent intent : shadowOf(pager.getApplication()).getBroadcastIntents()) {
            // The purchase must have sent a PURCHASED broadcast among all the intents the app
            // broadcast.
            broadcast |= "PURCHASED".equals(intent.getAction());
        }
        assertTrue(broadcast);
        // A purchase unlocks all 20 wallpapers by listing every index locally.
        assertEquals(20, new TinyDB(pager).getListString("UNLOCKED_WALLPAPERS").size());
        assertTrue(SharedData.loadSharedData().contains(pager.getPackageName()));
        // The purchase flow recorded request code 10001, and IabHelper claims only the last
        // recorded code, so DGApplication reports true for it and false for 1.
        assertTrue(DGApplication.onActivityResult(10001, Activity.RESULT_OK, null));
        assertFalse(DGApplication.onActivityResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void alreadyOwnedUnlocksUnknownSkuDoesNot() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IabHelper.testPurchaseResponse = IabHelper.BILLING_RESPONSE_RESULT_OK;
        // The flow succeeds but reports a different product, which the app does not take as a
        // purchase.
        IabHelper.testPurchasedSku = "com.example.other";
        DGApplication.purchaseStoreProduct(main);
        assertFalse(DGApplication.isPurchased(main));

        // Response 7 is not the OK code, yet the app treats it as already owned: it shows that
        // toast and marks the product purchased.
        IabHelper.testPurchaseResponse = 7;
        DGApplication.purchaseStoreProduct(main);
        assertEquals("Product already owned.", ShadowToast.getTextOfLatestToast());
        assertTrue(DGApplication.isPurchased(main));
    }

    @Test
    public void launchRestoresOwnedPurchaseAndPriceQueriedOnce() {
        // Set before launch so the inventory query during MainActivity's setup sees the product as
        // owned and priced at $0.99.
        IabHelper.testPrices.put(SKU, "$0.99");
        IabHelper.testOwnedSkus.add(SKU);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(DGApplication.isPurchased(main));

        AndroidStore store = ReflectionHelpers.getStaticField(DGApplication.class, "m_store");
        IabHelper.testPrices.put(SKU, "$5.00");
        // After the price is raised and info is requested again, the store still reports $0.99, so
        // the price read at launch is kept.
        DGApplication.requestProductInfo();
        assertEquals("$0.99", store.getStoreProductPrice("0"));
        // A new store that has run no query reports $1.99 for the same product.
        assertEquals("$1.99", new AndroidStoreGoogle(main).getStoreProductPrice("0"));
    }
}
