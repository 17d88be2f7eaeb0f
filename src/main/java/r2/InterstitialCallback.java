package r2;

/**
 * Told when the interstitial ad closes, or at once when none was shown.
 */
public interface InterstitialCallback {

    void onInterstitialClosed(boolean isShown);
}
