// Stand-in for the Google Mobile Ads SDK's LoadAdError: why an ad request failed. No ad is ever
// served here, so every request ends with one (no fill).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
