package com.dg.wallpaper.elvenwoods.util;

/**
 * STAND-IN for Play billing (not rebuilt): a product and its price.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
