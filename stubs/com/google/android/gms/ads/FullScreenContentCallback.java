// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: told when a full-screen ad
// is shown or dismissed. No ad is ever shown here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
