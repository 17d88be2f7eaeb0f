// Stand-in for the Google Mobile Ads SDK entry point: initialising starts nothing, since no ad
// is ever served here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
