package com.dg.wallpaper.elvenwoods.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the Play billing helper (billing is not rebuilt). It answers unpaid: setup
 * succeeds, an inventory query returns no price and no purchase, and a purchase flow ends in an
 * error. Only a test's own call may change that, through the test hooks below; the app
 * never touches them. Answers come at once, on the caller's thread.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /** Test hook: prices by SKU that an inventory query reports. */
    public static final Map<String, String> testPrices = new HashMap<String, String>();
    /** Test hook: SKUs that an inventory query reports as owned. */
    public static final Set<String> testOwnedSkus = new HashSet<String>();
    /** Test hook: the response a purchase flow ends with, and the SKU it then reports bought. */
    public static int testPurchaseResponse = BILLING_RESPONSE_RESULT_ERROR;
    public static String testPurchasedSku;

    private int mRequestCode = -1;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : testOwnedSkus) {
            inventory.mPurchaseMap.put(sku, new Purchase(sku));
        }
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                if (testPrices.containsKey(sku)) {
                    inventory.mSkuMap.put(sku, new SkuDetails(sku, testPrices.get(sku)));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        mRequestCode = requestCode;
        if (testPurchaseResponse == BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(testPurchasedSku != null ? testPurchasedSku : sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(testPurchaseResponse, "Purchase failed"), null);
        }
    }

    /**
     * True for the request code of the last purchase flow: that result belongs to billing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == mRequestCode;
    }

    public void dispose() {
    }
}
