package com.flurry.android;

import android.content.Context;

/**
 * STAND-IN for the Flurry analytics SDK, whose served releases lack this call. It records and
 * sends nothing, and never throws.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }
}
