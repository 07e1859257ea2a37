package com.dg.wallpaper.elvenwoods.util;

/**
 * STAND-IN for Play billing (not rebuilt): an owned product.
 */
public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
