// Stand-in for the User Messaging Platform's UserMessagingPlatform. No consent form is configured
// for the app here, so an update of the consent information finds consent NOT_REQUIRED (ads may be
// requested) and no form is ever shown. Answers come on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static final Store store = new Store();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return store;
    }

    /** Shows the form only when consent is REQUIRED, which it never is here; the listener hears null. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (store.status == ConsentInformation.ConsentStatus.REQUIRED) {
                listener.onConsentFormDismissed(new FormError(1, "No consent form is available."));
            } else {
                listener.onConsentFormDismissed(null);
            }
        });
    }

    private static final class Store implements ConsentInformation {
        private int status = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            new Handler(Looper.getMainLooper()).post(() -> {
                status = ConsentStatus.NOT_REQUIRED;
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }
    }
}
