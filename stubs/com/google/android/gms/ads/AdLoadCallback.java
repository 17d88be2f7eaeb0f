// Stand-in for the Google Mobile Ads SDK's AdLoadCallback: told how a full-screen ad load went.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
