// Stand-in for Play Billing's BillingClient (v4 API). There is no Play Store here, and it answers
// as for a user who has paid nothing: every in-app product asked for is listed at $2.99, a
// purchase flow ends with USER_CANCELED and no purchase, and the user owns no purchases. Only a
// test may give the user a purchase (setTestPurchase), or arm one that the next purchase flow of
// its product ends with (armTestPurchase); these are not SDK methods and no app code calls them.
// Answers come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
    }

    private static final String PRICE = "$2.99";
    private static final long PRICE_MICROS = 2990000L;
    private static final String CURRENCY = "USD";

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    // What the store holds for this user: at most one purchase, set only by a test.
    private static Purchase testPurchase;
    // The purchase the next billing flow of its product ends with, armed only by a test.
    private static Purchase armedPurchase;
    private static final Set<String> acknowledgedTokens = new HashSet<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests only: the purchase this user owns in the store from now on (null: none). No app
     * code or start path calls this.
     */
    public static synchronized void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
        armedPurchase = null;
        acknowledgedTokens.clear();
    }

    /** For tests only: the next billing flow of this purchase's product buys it. */
    public static synchronized void armTestPurchase(Purchase purchase) {
        armedPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        if (state == DISCONNECTED) {
            state = CONNECTING;
        }
        post(() -> {
            if (state == CONNECTING) {
                state = CONNECTED;
            }
            if (state == CONNECTED) {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = DISCONNECTED;
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.skuType)) {
            for (String sku : params.skusList) {
                try {
                    details.add(new SkuDetails(new JSONObject()
                            .put("productId", sku)
                            .put("type", params.skuType)
                            .put("price", PRICE)
                            .put("price_amount_micros", PRICE_MICROS)
                            .put("price_currency_code", CURRENCY)
                            .put("title", sku)
                            .toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The flow "opens" (OK); the listener then hears ITEM_ALREADY_OWNED when the user owns the
     * product, OK with the armed purchase of the product (which the user then owns), or else
     * USER_CANCELED with no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        String sku = params.skuDetails.getSku();
        Purchase owned = ownedPurchase(SkuType.INAPP);
        boolean alreadyOwned = owned != null && owned.getSkus().contains(sku);
        List<Purchase> bought = alreadyOwned ? null : buyArmed(sku);
        BillingResult outcome = alreadyOwned
                ? new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.")
                : bought != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, bought));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        BillingResult result;
        synchronized (BillingClient.class) {
            if (testPurchase != null && params.getPurchaseToken().equals(testPurchase.getPurchaseToken())) {
                acknowledgedTokens.add(params.getPurchaseToken());
                result = new BillingResult(BillingResponseCode.OK, "");
            } else {
                result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
            }
        }
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), Collections.emptyList()));
            return;
        }
        Purchase owned = ownedPurchase(skuType);
        List<Purchase> purchases = owned == null ? Collections.emptyList() : Collections.singletonList(owned);
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /** The armed purchase of this product, now owned by the user; null when none is armed for it. */
    private static synchronized List<Purchase> buyArmed(String sku) {
        if (armedPurchase == null || !armedPurchase.getSkus().contains(sku)) {
            return null;
        }
        testPurchase = armedPurchase;
        armedPurchase = null;
        acknowledgedTokens.clear();
        return Collections.singletonList(testPurchase);
    }

    /** The user's purchase of this type as the store now sees it (acknowledged or not), or null. */
    private static synchronized Purchase ownedPurchase(String skuType) {
        if (testPurchase == null || !SkuType.INAPP.equals(skuType)) {
            return null;
        }
        if (testPurchase.isAcknowledged() || !acknowledgedTokens.contains(testPurchase.getPurchaseToken())) {
            return testPurchase;
        }
        try {
            JSONObject json = new JSONObject(testPurchase.getOriginalJson()).put("acknowledged", true);
            return new Purchase(json.toString(), testPurchase.getSignature());
        } catch (JSONException e) {
            return testPurchase;
        }
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
