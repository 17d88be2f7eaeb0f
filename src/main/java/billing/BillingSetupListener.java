package billing;

import com.android.billingclient.api.BillingClientStateListener;

/**
 * Hears the billing client's connection: set up, or lost.
 */
public interface BillingSetupListener extends BillingClientStateListener {
}
