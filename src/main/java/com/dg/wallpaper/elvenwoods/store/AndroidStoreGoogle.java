package com.dg.wallpaper.elvenwoods.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.dg.wallpaper.elvenwoods.DGApplication;
import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.util.IabHelper;
import com.dg.wallpaper.elvenwoods.util.IabResult;
import com.dg.wallpaper.elvenwoods.util.Inventory;
import com.dg.wallpaper.elvenwoods.util.Purchase;
import com.dg.wallpaper.elvenwoods.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android store class specialization for the Google store.
 * Contains the necessary in-app billing functionality
 *
 */
public class AndroidStoreGoogle extends AndroidStore
{
    // debug tag
    private static final String TAG = "AndroidStoreGoogle";

    // base 64 encoded developer key (replaced by the resource value on construction)
    private static String m_base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // base SKU name for products
    private static String m_skuBase = "com.dg.wallpaper.elvenwoods";

    // product name extension
    private static final String m_productName[] = {
        "unlockfull"
    };

    // listener
    IabHelper.QueryInventoryFinishedListener m_onGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv)
        {
            // Holds the helper lock so the refresh state, price map and pending request list
            // change together with requestStoreProductInfo and executeProductInfoRequests, which
            // take the same lock. Java locks are reentrant, so calling executeProductInfoRequests
            // below does not block.
            synchronized(m_iabHelper)
            {
                Log.v(TAG, "product information result: " + result);

                if (result.isFailure())
                {
                    // mark as failure
                    Log.v(TAG, "request for product inventory failed");
                    m_iabInventoryRefreshState = 2;
                }
                else
                {
                    try
                    {
                        // get product inventory
                        Map<String, SkuDetails> itemMap = inv.getSkuMap();

                        // store the localized prices
                        Log.v(TAG, "inventory received");
                        for (Map.Entry<String, SkuDetails> curItem : itemMap.entrySet())
                        {
                            String sSku = curItem.getValue().getSku();
                            String sPrice = curItem.getValue().getPrice();
                            Log.v(TAG, "received data for " + sSku + ", price is " + sPrice);

                            // Keyed by the SKU the store reports, which getStoreProductPrice and
                            // executeProductInfoRequests look up by the built "<base>.<product
                            // name>" string.
                            g_localizedPriceMap.put(sSku, sPrice);
                        }
                        Log.v(TAG, "inventory processed");

                        // mark as success
                        m_iabInventoryRefreshState = 3;

                        // check for restored purchases
                        for (int i1 = 0; i1 < m_productName.length; ++i1)
                        {
                            // Every owned product calls the same markAsPurchased, so several owned
                            // items only repeat the same write.
                            if (inv.hasPurchase(m_skuBase + "." + m_productName[i1]))
                            {
                                Log.v(TAG, "notify restore for product #" + i1);
                                markAsPurchased();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Prices stored before the exception stay in the map, but the refresh
                        // counts as failed.
                        Log.v(TAG, "exception processing inventory response: " + e.toString());
                        e.printStackTrace();

                        // mark as failure
                        m_iabInventoryRefreshState = 2;
                    }
                }

                // proceed to executing any products info queries
                executeProductInfoRequests();
            }
        }
    };

    // listener
    IabHelper.OnIabPurchaseFinishedListener m_onPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.v(TAG, "Purchase result: " + result + ", purchase: " + purchase);

            if (result.isFailure())
            {
                // 7 - item already owned
                if (result.getResponse() == 7)
                {
                    Log.v(TAG, "product already owned");
                    Toast.makeText(m_context, "Product already owned.", Toast.LENGTH_LONG).show();

                    // An already-owned response still unlocks, so retrying on an account that
                    // bought earlier restores the purchase.
                    markAsPurchased();
                }
                else
                {
                    Log.v(TAG, "purchasing failure");
                    Toast.makeText(m_context, "Purchasing failure.", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Log.v(TAG, "successful purchase response received");
                try
                {
                    String sSku = purchase.getSku();

                    // find the index of the product in the list
                    int nProductIdx = -1;
                    Log.v(TAG, "purchase successful for " + sSku);
                    for (int i = 0; nProductIdx < 0 && i < m_productName.length; ++i)
                    {
                        if (sSku.equalsIgnoreCase(m_skuBase + "." + m_productName[i]))
                        {
                            nProductIdx = i;
                        }
                    }

                    // record the purchase
                    if (nProductIdx >= 0)
                    {
                        // The index is only logged. Any recognised SKU leads to the same
                        // markAsPurchased, while an unrecognised SKU shows no message and records
                        // nothing.
                        final int nFinalProductIdx = nProductIdx;
                        Log.v(TAG, "report purchase event for product #" + nFinalProductIdx);

                        Toast.makeText(m_context, "Purchase success.", Toast.LENGTH_SHORT).show();
                        markAsPurchased();
                    }
                }
                catch(Exception e)
                {
                    Log.v(TAG, "exception processing successful purchase response: " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    };

    // listener
    IabHelper.OnConsumeFinishedListener m_purchaseConsumedListener = new IabHelper.OnConsumeFinishedListener()
    {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            // Only logs; no purchase state changes here.
            String sSku = purchase.getSku();
            Log.v(TAG, "purchase consumed: " + sSku);
        }
    };

    // application context
    private Context m_context = null;

    // value which actually defines whether in-app billing is available or not
    private volatile boolean m_iabAvailable = false;

    // object to perform all the interaction with Android in-app purchasing
    private IabHelper m_iabHelper = null;

    // in-app billing inventory refresh state
    // 0 - not initiated yet
    // 1 - refresh operation initiated
    // 2 - refresh operation completed with failure
    // 3 - refresh operation completed successfully
    private volatile int m_iabInventoryRefreshState = 0;

    // list of product information requests
    private List<String> m_productInfoRequestList = new ArrayList<String>();

    // map of localized prices (to be returned to the game)
    private Map<String, String> g_localizedPriceMap = new HashMap<String, String>();

    /**
     * Setup is asynchronous. m_iabAvailable stays false until setup reports success, so isEnabled
     * and the request methods refuse until then.
     */
    public AndroidStoreGoogle(Context context)
    {
        super(context);
        m_context = context;

        // get the base 64 key from resources
        m_base64EncodedPublicKey = context.getResources().getString(R.string.base64EncodedPublicKey);

        // With a key present, the SKU base becomes the package name, so every SKU is
        // "<package>.<product name>". For example, "com.x" and "unlockfull" give
        // "com.x.unlockfull". Otherwise no helper is created and billing stays disabled.
        if (m_base64EncodedPublicKey != null)
        {
            // get the sku base name
            m_skuBase = m_context.getPackageName();
            Log.v(TAG, "Initialize purchases with package name: " + m_skuBase);

            // initialize iab helper
            try
            {
                m_iabHelper = new IabHelper(m_context, m_base64EncodedPublicKey);
                if (m_iabHelper != null)
                {
                    m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
                    {
                        @Override
                        public void onIabSetupFinished(IabResult result)
                        {
                            if (result.isSuccess())
                            {
                                Log.v(TAG, "Google in-app billing initialized successfully");
                                m_iabAvailable = true;
                            }
                            else
                            {
                                Log.e(TAG, "Error initializing Google in-app billing");
                                m_iabAvailable = false;
                            }
                        }
                    });
                }
            }
            catch(Exception ex)
            {
                Log.e(TAG, "exception while initializing purchases: " + ex.toString());
                ex.printStackTrace();
            }
            catch(Error er)
            {
                Log.e(TAG, "error while initializing purchases: " + er.toString());
                er.printStackTrace();
            }
        }
        else
        {
            Log.e(TAG, "base64 billing key isn't defined");
        }
    }

    /**
     * Called on Android application destruction
     * @see android.app
     */
    @Override public void onDestroy()
    {
        // Clearing the helper makes isEnabled, onActivityResult and the request methods treat
        // billing as unavailable afterwards.
        if (m_iabHelper != null)
        {
            m_iabHelper.dispose();
            m_iabHelper = null;
        }
        m_context = null;
    }

    /**
     * Called on Android onActivityResult
     * @see android.app
     */
    @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (m_iabHelper != null)
        {
            // Returns whether the helper consumed this result; false lets the caller handle other
            // request codes.
            return m_iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Return true iff purchasing from inside the application is available
     */
    @Override public boolean isEnabled()
    {
        return (m_iabAvailable && m_iabHelper != null);
    }

    /**
     * Return non-zero iff we need product info before initiating a product purchase process
     */
    @Override public Integer needProductInfoBeforePurchase()
    {
        // 0 lets a purchase start without fetching product info first.
        return 0;
    }

    /**
     * Request product details from the store
     * @param sProductIdx index of the game product to request the information about
     */
    @Override public Integer requestStoreProductInfo(final String sProductIdx)
    {
        // just in case
        if (!m_iabAvailable || m_context == null || m_iabHelper == null)
        {
            Log.e(TAG, "requestStoreProductInfo: purchasing is not available");
            return 0;
        }

        // otherwise request information about this product
        synchronized (m_iabHelper)
        {
            // A non-numeric or out-of-range index throws here, is caught below, and returns 0.
            try
            {
                // get the product
                int nProductIdx = Integer.parseInt(sProductIdx);

                // create a product SKU
                String curSku = m_skuBase + "." + m_productName[nProductIdx];

                // add this product to a list of SKUs we wish to request detailed information about
                m_productInfoRequestList.add(curSku);

                // if the inventory information has already been received, just execute all the resulting requests immediately
                if (m_iabInventoryRefreshState >= 2)
                {
                    // States 2 and 3 both handle the queue at once. After a failure no new refresh
                    // is ever started, because a query only begins from state 0.
                    executeProductInfoRequests();
                }

                // otherwise execute an async refresh inventory request (only if none have been initiated yet)
                else if (m_iabInventoryRefreshState == 0)
                {
                    // Set to 1 before querying, so later calls only queue their SKU for this
                    // query's listener and never start a second one. Every known product is
                    // queried, not only the one requested.
                    m_iabInventoryRefreshState = 1;
                    List<String> skus = new ArrayList<String>();
                    for (int i = 0; i < m_productName.length; ++i)
                    {
                        skus.add(m_skuBase + "." + m_productName[i]);
                    }

                    // true asks for SKU details, including prices, along with the owned purchases.
                    m_iabHelper.queryInventoryAsync(true, skus, m_onGotInventoryListener);
                    Log.v(TAG, "begin inventory refresh request");
                }
                // 1 means the request was queued or answered, not that price information already
                // exists.
                return 1;
            }
            catch(Exception e)
            {
                Log.v(TAG, "exception in requestStoreProductInfo: " + e.toString());
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Purchase a product from the store
     * @param sProductIdx index of the game product to purchase
     */
    @Override public Integer purchaseStoreProduct(final String sProductIdx, final Activity activity)
    {
        // just in case
        if (!m_iabAvailable || m_context == null || m_iabHelper == null)
        {
            Log.v(TAG, "purchaseStoreProduct: purchasing is not available");
            return 0;
        }

        try
        {
            // get the product
            int nProductIdx = Integer.parseInt(sProductIdx);

            // create a product SKU
            final String curSku = m_skuBase + "." + m_productName[nProductIdx];

            // launch a purchase request for this product
            Log.v(TAG, "begin purchase request for " + curSku);
            // 10001 is the request code that comes back through onActivityResult. The listener
            // only runs if the activity forwards that result here. A return of 1 means the flow
            // was launched; the outcome arrives in m_onPurchaseFinishedListener.
            m_iabHelper.launchPurchaseFlow(activity, curSku, 10001, m_onPurchaseFinishedListener, "");
            return 1;
        }
        catch(Exception e)
        {
            Log.v(TAG, "exception in purchaseStoreProduct: " + e.toString());
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the localized price once the inventory has arrived. Before that, for a SKU without a
     * price, or for a bad index, it returns the fixed fallback string below.
     */
    @Override public String getStoreProductPrice(final String sProductIdx)
    {
        try
        {
            // create a product SKU
            int nProductIdx = Integer.parseInt(sProductIdx);
            String curSku = m_skuBase + "." + m_productName[nProductIdx];

            // lookup for this SKU in the price map
            String sPrice = g_localizedPriceMap.get(curSku);

            // if price is found
            if (sPrice != null)
            {
                return sPrice;
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "exception in getStoreProductPrice: " + e.toString());
            e.printStackTrace();
        }

        // if no price is found, return some generic price string
        return "$1.99";
    }

    /**
     * Execute all the pending information requests
     */
    void executeProductInfoRequests()
    {
        // Called both from the inventory listener and from requestStoreProductInfo, each already
        // holding this lock.
        synchronized (m_iabHelper)
        {
            // On failure the pending list is kept, not cleared.
            if (m_iabInventoryRefreshState == 2)
            {
                Log.e(TAG, "error refreshing inventory");
            }

            else
            {
                for (String curSku : m_productInfoRequestList)
                {
                    // look up the price received for this SKU
                    String sPrice = null;
                    try
                    {
                        sPrice = g_localizedPriceMap.get(curSku);
                    }
                    catch(Exception e)
                    {
                        sPrice = null;
                    }

                    // no information returned
                    if (sPrice == null)
                    {
                        Log.v(TAG, "missing information for product " + curSku);
                        continue;
                    }

                    // find the index of the product in the list
                    int nProductIdx = -1;
                    Log.v(TAG, "report information for product " + curSku);
                    for (int i = 0; nProductIdx < 0 && i < m_productName.length; ++i)
                    {
                        if (curSku.equalsIgnoreCase(m_skuBase + "." + m_productName[i]))
                        {
                            nProductIdx = i;
                        }
                    }

                    // report the received information
                    if (nProductIdx >= 0)
                    {
                        // The index is only logged; nothing else is reported to the caller.
                        final int nFinalProductIdx = nProductIdx;
                        Log.v(TAG, "report information received for product #" + nFinalProductIdx);
                    }
                }

                // clear the list
                m_productInfoRequestList.clear();
            }
        }
    }

    /**
     * Records the unlock in the "widescreen" preferences, then notifies the application. It may
     * run many times, from restores, repeat purchases and new purchases alike. Any failure,
     * including a context cleared by onDestroy, is only logged.
     */
    void markAsPurchased()
    {
        Log.d(TAG, "markAsPurchased");

        try
        {
            final SharedPreferences purchasePrefs = m_context.getSharedPreferences("widescreen", Activity.MODE_PRIVATE);
            // commit writes synchronously, so the flag is stored before onPurchased runs.
            purchasePrefs.edit().putBoolean("enabled", true).commit();
            DGApplication.onPurchased(m_context);
        }
        catch (Throwable t)
        {
            Log.e(TAG, "exception in markAsPurchased: " + t.toString(), t);
        }
    }

}
