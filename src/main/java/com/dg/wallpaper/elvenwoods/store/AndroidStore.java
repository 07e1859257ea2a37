/*
 * An abstract contract for an in-app store covering enablement, product info and price lookup by
 * SKU, purchase from an Activity, activity results and teardown.
 */
package com.dg.wallpaper.elvenwoods.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class AndroidStore {

    /**
     * The context is not kept here.
     */
    public AndroidStore(Context context) {
    }

    public abstract void onDestroy();

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean isEnabled();

    public abstract Integer needProductInfoBeforePurchase();

    public abstract Integer requestStoreProductInfo(String sku);

    public abstract String getStoreProductPrice(String sku);

    public abstract Integer purchaseStoreProduct(String sku, Activity activity);

}
