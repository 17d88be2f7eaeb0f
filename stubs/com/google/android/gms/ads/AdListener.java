// Stand-in for the Google Mobile Ads SDK's AdListener: told how an AdView's ad request went.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
