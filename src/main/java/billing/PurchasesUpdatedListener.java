package billing;

/**
 * Hears the purchases that a billing flow ends with.
 */
public interface PurchasesUpdatedListener extends com.android.billingclient.api.PurchasesUpdatedListener {
}
