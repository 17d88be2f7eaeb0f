/*
 * Handles the result of the Play restore started from PremiumActivity's already-owned dialog. Any
 * returned list is saved to the cloud. Premium is granted only when a purchased ad-free item is
 * present; otherwise a no-purchase toast appears. UI work is posted to the held activity with
 * runOnUiThread.
 */
package com.seltavik.cg.activity;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.seltavik.cg.ufa.R;

import java.util.List;

import listeners.RestoreListener;

import j2.AppUtils;

class RestoreResultCallback implements RestoreListener {

    final PremiumActivity premiumActivity;

    @Override
    public void onRestoreFailed()
    {
        premiumActivity.runOnUiThread(()->showNoPurchaseMessage());
    }

    private void showNoPurchaseMessage() {
        AppUtils.showToast(premiumActivity, premiumActivity.getString(R.string.inapp_no_purchase_to_restore_msg), Toast.LENGTH_LONG);
    }

    /**
     * A null list, null purchases, purchases not in state 1 (purchased) and null SKU lists never
     * match. Unlike restoreAndGrant, every SKU of a purchase is checked.
     */
    private static boolean containsAdFreePurchase(List<Purchase> list) {
        if (list == null) {
            return false;
        }
        for (Purchase purchase : list) {
            if (purchase == null || purchase.getPurchaseState() != 1 || purchase.getSkus() == null) {
                continue;
            }
            for (String sku : purchase.getSkus()) {
                if ("com.seltavik.cg.premium.adfree".equalsIgnoreCase(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showRestoredMessageA() {
        AppUtils.showToast(premiumActivity, premiumActivity.getString(R.string.setting_restored_), Toast.LENGTH_LONG);
        PremiumActivity.grantPremiumStatic(premiumActivity);
    }

    @Override
    public void onRestoreSuccess(final List<Purchase> list) {
        // Saving happens before the check, so purchases that do not qualify for premium are stored
        // as well.
        if(list != null) {
            PremiumActivity.saveCloudPurchasesStatic(premiumActivity, list);
        }
        if (containsAdFreePurchase(list)) {
            // Granting through the static bridge restarts the app and finishes the activity.
            premiumActivity.runOnUiThread(()->showRestoredMessageB());
        } else {
            premiumActivity.runOnUiThread(()->showNoPurchaseMessage());
        }
    }

    private void showRestoredMessageB() {
        AppUtils.showToast(premiumActivity, premiumActivity.getString(R.string.setting_restored_), Toast.LENGTH_LONG);
        PremiumActivity.grantPremiumStatic(premiumActivity);
    }

    RestoreResultCallback(final PremiumActivity activity) {
        super();
        premiumActivity = activity;
    }
}
