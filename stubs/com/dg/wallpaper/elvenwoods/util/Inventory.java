package com.dg.wallpaper.elvenwoods.util;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Play billing (not rebuilt): the products' details and the owned purchases that an
 * inventory query returned.
 */
public class Inventory {

    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Map<String, SkuDetails> getSkuMap() {
        return mSkuMap;
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
