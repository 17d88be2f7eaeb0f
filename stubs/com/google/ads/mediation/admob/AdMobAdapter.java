// Stand-in for the Google Mobile Ads SDK's AdMobAdapter: the key under which AdRequest keeps the
// AdMob network extras (such as "npa").
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    public AdMobAdapter() {
    }
}
