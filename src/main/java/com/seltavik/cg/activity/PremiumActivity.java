/*
 * Sells and restores a single in-app ad-free item through the Play Billing library. On creation
 * the screen loads preferences, binds its layout, connects a BillingClient and queries the item's
 * details so the price can replace a spinner. A buy or restore tap first asks CloudPurchaseHelper
 * for purchases stored in the cloud. If the item is found there, premium flags are written to
 * SharedPreferences and the app restarts at SplashScreen. Otherwise the Play purchase flow starts,
 * or a separate short-lived client restores owned purchases. Play results come back through
 * onPurchasesUpdated, which acknowledges and saves completed purchases before granting premium.
 */
package com.seltavik.cg.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.seltavik.cg.ufa.R;

import config.BuildFlags;

import databinding.ActivityPremiumNewBinding;

import helpers.Analytics;
import helpers.AnimationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cloud.CloudPurchaseHelper;

import listeners.CloudPurchaseListener;
import listeners.PurchaseDialogListener;
import listeners.RestoreListener;

import j2.AppUtils;
import utils.LaunchState;

public class PremiumActivity extends HomeDrawerActivity implements PurchasesUpdatedListener {

    /**
     * Created in bindLayout; setupViews and every click handler read it, so bindLayout must run
     * before them.
     */
    private ActivityPremiumNewBinding binding;

    /**
     * This screen's own client, with this activity as its purchase listener; connectBillingClient
     * replaces it with a new instance on every reconnect. restorePurchases builds a separate
     * client.
     */
    private BillingClient billingClient;
    /**
     * The "myPref" store that holds the premium flags and the theme choice; initPreferences sets
     * it before the layout exists.
     */
    private SharedPreferences prefs;
    /**
     * Kept so showRestoreDialog does not open a second copy while one is showing; the OK and
     * cancel handlers dismiss it.
     */
    private Dialog restoreDialog;
    /**
     * Set to the package passed to startPurchasePackage (null for a restore) and reset to empty on
     * each buy tap, as is selectedPackage below.
     */
    private String currentPackage = "";
    private String selectedPackage = "";
    /**
     * Pulse animator on the buy button; cancelBuyAnimation stops it and nulls this field 600 ms
     * later.
     */
    private ObjectAnimator buyButtonAnimator;
    /**
     * Filled when the details query returns the ad-free id; until then a buy tap can still check
     * the cloud but cannot open the Play flow.
     */
    private SkuDetails adFreeSkuDetails;
    private SkuDetails restoreSkuDetails;
    /**
     * While true, billing setup results are ignored, reconnects are skipped and launchPurchaseFlow
     * does not open the billing UI.
     */
    private boolean billingPaused;
    /**
     * Editor taken once in initPreferences and reused by grantPremiumBenefits, which applies all
     * of its flags in one call.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set in setupViews to showPurchaseSuccess and passed to every acknowledgePurchase call in
     * handlePurchases.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * Target of onSkuDetailsResponse; queryInAppSkus assigns it before sending the query, so it is
     * in place when the async answer arrives.
     */
    private SkuDetailsResponseListener skuDetailsListener;

    /**
     * Product ids to query, keyed by SKU type; the static block adds a single INAPP entry holding
     * the ad-free id.
     */
    private static final HashMap<String, List<String>> skuLists = new HashMap<>();

    static {
        skuLists.put(BillingClient.SkuType.INAPP, Collections.singletonList("com.seltavik.cg.premium.adfree"));
    }
    /**
     * Called after a successful billing setup. The result path is querySkuDetails, then
     * onSkuDetailsResponse, then skuDetailsListener, then onSkuDetailsReceived.
     */
    private void queryInAppSkus() {
        try {
            skuDetailsListener = this::onSkuDetailsLambda;
            List<String> skus = getSkuList(BillingClient.SkuType.INAPP);
            System.out.println("InApp: handleManagerAndUIReady : skus : "+skus);
            querySkuDetails(BillingClient.SkuType.INAPP,skus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Restores without this screen's client: a new client connects, and on response code 0
     * queryPurchases fetches owned in-app items and ends the connection. On any other setup code
     * the connection ends and the listener gets onRestoreFailed. The listener may be null, and it
     * is not called on the UI thread by this code, so callers post their own UI work.
     */
    public static void restorePurchases(final Context context,final RestoreListener restoreListener) {

        // The builder requires a purchase listener; this client only reads owned purchases, so
        // updates are dropped.
        PurchasesUpdatedListener purchasesUpdatedListener = PremiumActivity::ignorePurchases;
        final BillingClient billingClient= BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is BillingResponseCode.OK.
                if(billingResult.getResponseCode()==0) {
                    System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity onBillingSetupFinished() response: " + billingResult.getResponseCode());
                    queryPurchases(context,billingClient,restoreListener);
                } else {
                    System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity  onBillingSetupFinished() error code: "+billingResult.getResponseCode());
                    // The connection is ended before failure is reported, so the temporary client
                    // is released on this path too.
                    billingClient.endConnection();
                    if (restoreListener != null) {
                        restoreListener.onRestoreFailed();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; unlike connectBillingClient, this temporary client is not
                // reconnected.
                System.out.println("Inapp: getPurchasedInAppsFromPlay at Home Activity onBillingServiceDisconnected()");
            }
        });

    }
    /**
     * Returns null for any type other than INAPP, the only key in skuLists.
     */
    private List<String> getSkuList(String itemType) {
        return skuLists.get(itemType);
    }
    /**
     * Builds a fresh client and connects it. A successful setup (code 0) triggers the SKU details
     * query. A disconnect calls this method again, which replaces billingClient with yet another
     * new client, unless billing is paused.
     */
    private void connectBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup results that arrive while paused are dropped entirely, so no details query
                // is made.
                if(!billingPaused) {
                    if (billingResult != null && billingResult.getResponseCode() == 0) {
                        System.out.println("InApp: Billing V3 : User initialized with google billing without error");
                        queryInAppSkus();
                    } else {
                        System.out.println("InApp: Billing V3 : User initialized with google billing with error");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("InApp: Billing V3 : User not initialized with google billing");
                if(!billingPaused) {
                    connectBillingClient();
                }
            }
        });
    }

    private void showPremiumPrice(SkuDetails skuDetails) {
        // getPrice returns the store's already formatted price string, currency included, so it is
        // shown as is.
        binding.priceText.setText(skuDetails.getPrice());
        binding.priceProgress.setVisibility(View.GONE);
    }

    public void bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_premium_new);
        // The spinner stays visible until a price arrives or the details query reports failure.
        binding.contentLayout.setVisibility(View.VISIBLE);
        binding.priceProgress.setVisibility(View.VISIBLE);
    }

    public void setupViews() {
        // The animation starts and billing connects before the listeners are bound.
        // acknowledgeListener is set here, after connecting, and it is only used once a purchase
        // has completed.
        setupToolbar(true, binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // These switches belong to HomeDrawerActivity; this screen sets all four to false.
        drawerToggleEnabled=false;
        flyerEnabled=false;
        showDrawerMenu=false;
        displayEnabled=false;
        setToolbarTitle("BePro");
        startBuyAnimation();
        connectBillingClient();
        acknowledgeListener = this::showPurchaseSuccess;
        // Guests cannot restore, so the button is hidden for them; postLoginEduWork shows it again
        // after they sign in.
        binding.restoreButton.setVisibility(CloudPurchaseHelper.isGuestUser()?View.GONE:View.VISIBLE);
        bindClickListeners();

    }

    public void initPreferences() {
        // Runs first in onCreate, so prefs and prefsEditor exist before any view or billing
        // callback uses them.
        AppUtils.getInstance(this).logScreenView("Premium page");
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        System.out.println("InApp: onPurchasesUpdated : Response Code : "+billingResult.getResponseCode());
        switch (billingResult.getResponseCode()) {
            case 0: //BillingResponseCode.OK
                if (purchases != null) {
                    // Purchases can be null even when the code is OK, so only a non-null list is
                    // processed.
                    handlePurchases(purchases);
                }
                break;
            case -3: //BillingResponseCode.SERVICE_TIMEOUT:
                showPurchaseError("Error(-3) : Service timeout", true);
                break;
            case -2: //BillingResponseCode.FEATURE_NOT_SUPPORTED:
                showPurchaseError("Error(-2) : Feature not supported on the device", false);
                break;
            case -1: //BillingResponseCode.SERVICE_DISCONNECTED:
                // The client is rebuilt before the error is reported, so a later tap can use the
                // new connection.
                connectBillingClient();
                showPurchaseError("Error(-1) : Service disconnected", true);
                break;
            case 1: //BillingResponseCode.USER_CANCELED:
                System.out.println("InApp: Error(1) : User Cancelled");
                break;
            case 2: //BillingResponseCode.SERVICE_UNAVAILABLE:
                showPurchaseError("Error(2) : Network connection is down", true);
                break;
            case 5: //BillingResponseCode.DEVELOPER_ERROR:
                showPurchaseError("Error(5) : Developer Error",false);
                break;
            case 3: //BillingResponseCode.BILLING_UNAVAILABLE:
                showPurchaseError("Error(3) : Billing Unavailable",false);
                break;
            case 4: //BillingResponseCode.ITEM_UNAVAILABLE:
                showPurchaseError("Error(4) : Item unavailable on play store", false);
                break;
            case 6: //BillingResponseCode.ERROR:
                showPurchaseError("Error(6) : Fatal error during the API action", true);
                break;
            case 7: //BillingResponseCode.ITEM_ALREADY_OWNED:
                // The list is not used by the dialog; the dialog restores through a fresh client
                // query instead.
                showRestoreDialog(purchases);
                break;
            case 8: //BillingResponseCode.ITEM_NOT_OWNED:
                showPurchaseError("Error(8) : Item not owned", false);
                break;
        }
    }

    /**
     * Keeps the details whose id matches the ad-free id, ignoring case, and posts its price to the
     * UI. Other ids are skipped. A failed response, a null list or an exception hides the spinner,
     * leaving no price shown.
     */
    public void onSkuDetailsReceived(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        System.out.println("InApp: SkuDetailListener : BillingResult Response Code: " + billingResult.getResponseCode() + " Debug Message: " + billingResult.getDebugMessage());
        try {
            if (billingResult.getResponseCode() == 0 && skuDetailsList!=null) {
                System.out.println("InApp: Billing : InApp response successful");
                for (SkuDetails skuDetails: skuDetailsList) {
                    // The per-item catch lets one bad entry be logged without stopping the loop
                    // over the rest.
                    try {
                        String skuId = skuDetails.getSku();
                        System.out.println("Inapp: sku detail: "+skuDetails.getSku()+" price:"+skuDetails.getPrice()+" getOriginalPrice:"+skuDetails.getOriginalPrice()+" getIntroductoryPrice:"+skuDetails.getIntroductoryPrice());
                        if ("com.seltavik.cg.premium.adfree".equalsIgnoreCase(skuId)) {
                            adFreeSkuDetails = skuDetails;
                            // Posted with runOnUiThread, so the views change on the main thread
                            // whichever thread delivers the response.
                            runOnUiThread(()->showPremiumPrice(skuDetails));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("InApp: Billing : InApp response failed");
                binding.priceProgress.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            System.out.println("InApp: SkuDetailListener : Exception : "+e);
            binding.priceProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: prefs first, then the binding, then the views, because setupViews
        // uses both.
        super.onCreate(savedInstanceState);
        initPreferences();
        bindLayout();
        setupViews();
    }

    @Override
    protected void onStart() {
        // Analytics failures are caught and printed so they cannot stop the activity from
        // starting.
        try {
            AppUtils.getInstance(this).onActivityStart(this);
            AppUtils.getInstance(this).logScreenView("InApp Purchase Page");
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // The screen view is ended before the activity-stop hook, the reverse of the order
            // used in onStart.
            AppUtils.getInstance(this).endScreenView("InApp Purchase Page");
            AppUtils.getInstance(this).onActivityStop(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Passed to querySkuDetailsAsync as a method reference; it adds a log line and forwards to
     * whatever skuDetailsListener holds.
     */
    private void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
        System.out.println("InApp: onSkuDetailsResponse : Billing Result "+result);
        this.skuDetailsListener.onSkuDetailsResponse(result, list);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * A tap on the card is routed through the buy button, so the guest check and the debounce
     * apply to it as well.
     */
    private void onTopButtonClick(View view) {
        binding.buyButton.performClick();
    }

    private void enableBuyButton() {
        binding.buyButton.setEnabled(true);
    }

    /**
     * Guests get the login dialog instead of a purchase. For others, the button disables itself
     * and re-enables after 2000 ms, so a second tap within 2 s fails the isEnabled check and does
     * nothing. The pulse animation stops for good, and the purchase starts only after the click
     * animation finishes.
     */
    private void onBuyClick(View anchorView) {
        if(CloudPurchaseHelper.isGuestUser()) {
            showGuestLoginDialog();
        } else {
            selectedPackage = "";
            currentPackage = "";
            if(binding.buyButton.isEnabled()) {
                binding.buyButton.setEnabled(false);
                new Handler().postDelayed(this::enableBuyButton, 2000);
                cancelBuyAnimation();
                AnimationHelper.animateClick(anchorView, new PurchaseDialogListener() {

                    @Override
                    public void onFinished() {
                        // adFreeSkuDetails may still be null here; startPurchasePackage then
                        // checks the cloud but skips the Play flow.
                        startPurchasePackage(adFreeSkuDetails, "com.seltavik.cg.premium.adfree", false);
                        Analytics.getInstance(binding.buyButton.getContext()).logEvent("Premium ad purchase called");
                    }
                    @Override
                    public void onStarted() {}
                });
            }
        }
    }

    /**
     * The restore text and the restore icon both forward to restoreButton, so all three go through
     * onRestoreTapped.
     */
    private void onRestoreButtonClick(View view) {
        binding.restoreButton.performClick();
    }

    private void onRestoreAltClick(View anchorView) {
        binding.restoreButton.performClick();
    }

    /**
     * The button, icon and text are disabled for the length of the click animation to block repeat
     * taps, then re-enabled. A non-guest then restores through startPurchasePackage with a null
     * package and fallback enabled, so the cloud is checked first and a Play restore is the
     * fallback.
     */
    private void onRestoreTapped(View anchorView) {
        AnimationHelper.animateClick(anchorView, new PurchaseDialogListener() {

            @Override
            public void onStarted() {
                anchorView.setEnabled(false);
                binding.restoreIcon.setEnabled(false);
                binding.restoreText.setEnabled(false);
            }

            @Override
            public void onFinished() {
                anchorView.setEnabled(true);
                binding.restoreIcon.setEnabled(true);
                binding.restoreText.setEnabled(true);
                if(CloudPurchaseHelper.isGuestUser()) {
                    showGuestLoginDialog();
                } else {
                    startPurchasePackage(restoreSkuDetails,null,true);
                    Analytics.getInstance(binding.restoreButton.getContext()).logEvent("Restore purchase called");
                }
            }

        });
    }

    /** A guest who signed in with e-mail (showLinkAccountDialog) gets the restore button. */
    @Override
    public void postLoginEduWork(boolean syncEdubank, boolean syncReviews) {
        super.postLoginEduWork(syncEdubank, syncReviews);
        binding.restoreButton.setVisibility(CloudPurchaseHelper.isGuestUser()?View.GONE:View.VISIBLE);
    }

    private static void onDialogCancel(DialogInterface dialogInterface, int i) {
        // Static because it uses nothing from the activity; it is reached through a lambda in
        // showGuestLoginDialog.
        dialogInterface.dismiss();
    }

    private void onLoginClick(DialogInterface dialogInterface, int i) {
        // Dismisses first, then opens the base class's link-account dialog; after sign-in,
        // postLoginEduWork refreshes the restore button.
        dialogInterface.dismiss();
        showLinkAccountDialog();
    }

    private static void ignorePurchases(BillingResult billingResult, List<Purchase> list) {
    }

    /**
     * Sends the async details request on the current billingClient. Any exception thrown while
     * building or sending it is printed, and the spinner then stays visible.
     */
    private void querySkuDetails(final String itemType, final List<String> skuList) {
        try {
            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
            paramsBuilder.setSkusList(skuList).setType(itemType);
            System.out.println("InApp: Billing : send request for inApp detail from google play store ");
            this.billingClient.querySkuDetailsAsync(paramsBuilder.build(), this::onSkuDetailsResponse);
        } catch (Exception e) {
            System.out.println("InApp: Billing : Error in listener for getting inApp data ");
            e.printStackTrace();
        }
    }

    private void clearBuyAnimator() {
        // Run 600 ms after cancelBuyAnimation ends the animator, not straight away.
        buyButtonAnimator = null;
    }

    /**
     * Asks the client for owned in-app purchases. On code 0 the listener receives the list and the
     * connection ends afterwards. On any other code the connection ends first and onRestoreFailed
     * is called. Both branches skip a null listener.
     */
    private static void queryPurchases(Context context, BillingClient client, RestoreListener restoreListener) {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, listOfPurchases) -> {
            if (billingResult.getResponseCode() == 0) {
                if (restoreListener != null) {
                    restoreListener.onRestoreSuccess(listOfPurchases);
                }
                client.endConnection();
            } else {
                System.out.println("Inapp listOfPurchased at home Activity is response code not get ");
                client.endConnection();
                if (restoreListener != null) {
                    restoreListener.onRestoreFailed();
                }
            }
        });
    }

    /**
     * buyCard and restoreText/restoreIcon only forward their taps, so the real work lives in
     * onBuyClick and onRestoreTapped.
     */
    private void bindClickListeners() {
        binding.buyCard.setOnClickListener(this::onTopButtonClick);
        binding.buyButton.setOnClickListener(this::onBuyClick);
        binding.restoreText.setOnClickListener(this::onRestoreButtonClick);
        binding.restoreIcon.setOnClickListener(this::onRestoreAltClick);
        binding.restoreButton.setOnClickListener(this::onRestoreTapped);
    }

    /**
     * Every path that confirms the ad-free item ends here. It sets five premium flags plus the
     * rating flag in a single apply, shows a toast, restarts the app at SplashScreen and finishes
     * this activity. Callers should not touch this screen's views afterwards.
     */
    private void grantPremiumBenefits() {
        prefsEditor.putBoolean("is_premium_ad", true);
        prefsEditor.putBoolean("is_premium_all", true);
        prefsEditor.putBoolean("is_premium_place", true);
        prefsEditor.putBoolean("is_premium_recipe", true);
        prefsEditor.putBoolean("is_premium_language", true);
        AppUtils.showToast(this, "Enjoy Ad Free Version", Toast.LENGTH_SHORT);
        prefsEditor.putBoolean("appirater_show_after_inapp", true);
        prefsEditor.apply();
        // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing SplashScreen in the task
        // are removed; the extra lets SplashScreen know it was launched after a purchase.
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAppLaunchAfterInapp", true);
        // The static launch flag is set only in non-debug builds; the intent extra is sent either
        // way.
        if(!BuildFlags.debug) {
            LaunchState.launchedAfterPurchase = true;
        }
        intent.putExtras(bundle);
        startActivity(intent);
        finish();

    }

    private void showGuestLoginDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.premium_purchase_guest_login_msg)
                .setPositiveButton(R.string.login_with_email, (dialog, i) -> onLoginClick(dialog, i))
                .setNegativeButton(R.string.cancel_camel_case, (dialog, i) -> onDialogCancel(dialog, i))
                .show();
    }

    /**
     * Null details show an error toast. isReady is only logged, so the flow is launched even when
     * the client is not ready, unless billing is paused. The outcome arrives in
     * onPurchasesUpdated.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails) {
        System.out.println("InApp: Call for purchase.");
        if (skuDetails != null) {
            if (billingClient.isReady()) {
                System.out.println("InApp: startPurchaseFlowFromPlay : Service Connected : "+billingClient.isReady());
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            if(!billingPaused) {
                billingClient.launchBillingFlow(this, flowParams);
            }
        } else {
            showPurchaseError("Sku details are null", true);
        }
    }

    /**
     * A null or blank packageName means restore mode; fallbackToFirestoreInApp picks the fallback
     * once the cloud has no match. Nothing starts unless AppUtils.isNetworkAvailable returns true.
     * A non-cancelable progress dialog covers the cloud fetch and is dismissed in both callbacks.
     */
    private void startPurchasePackage(SkuDetails skuDetails, String packageName, boolean fallbackToFirestoreInApp)
    {
        System.out.println("InApp: startPurchasePackage package: "+packageName);
        selectedPackage = packageName;
        currentPackage = packageName;
        if(AppUtils.isNetworkAvailable(this, true, "")) {
            ProgressDialog mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.firebase_getting_detail_msg));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            final String appName = getString(R.string.app_name);
            CloudPurchaseHelper.fetchPurchases(appName,new CloudPurchaseListener() {
                @Override
                public void onCloudPurchasesLoaded(ArrayList<String> list) {
                    mProgressDialog.dismiss();
                    System.out.println("Inapp: purchage/restore success using firestore");
                    // Cloud entries carry an app prefix. For an app name X, the ad-free entry must
                    // equal "travel_X_com.seltavik.cg.premium.adfree", ignoring case.
                    String appSKU = "travel_" + appName + "_";
                    ArrayList<Integer> listOfBenefit = new ArrayList<>();
                    for (String sc : list) {
                        //purchage only ad free now
                        if(packageName != null && packageName.trim().length() > 0) {
                            // In buy mode the loop stops at the first match. Either mode counts a
                            // match only while is_premium_ad is still false, so an item already
                            // granted never triggers a second grant.
                            if (packageName.equalsIgnoreCase("com.seltavik.cg.premium.adfree") && (appSKU + packageName).equalsIgnoreCase(sc) && !prefs.getBoolean("is_premium_ad", false)) {
                                listOfBenefit.add(102);
                                break;
                            }
                        } else {
                            // Restore mode keeps scanning and may add 102 more than once; the
                            // grant below still runs only once.
                            if ((appSKU + "com.seltavik.cg.premium.adfree").equalsIgnoreCase(sc) && !prefs.getBoolean("is_premium_ad", false)) {
                                listOfBenefit.add(102);
                            }
                        }
                    }
                    if (listOfBenefit.size() > 0) {
                        Collections.sort(listOfBenefit);
                        // The id is only logged. The loop grants and breaks on its first pass, so
                        // one or many matches give the same result.
                        for (int id : listOfBenefit) {
                            System.out.println("Inapp: purchage/restore setting Benefit of app for id:" + id);
                            grantPremiumBenefits();
                            break;
                        }
                    } else {
                        if(fallbackToFirestoreInApp) {
                            restoreAndGrant();
                        } else {
                            System.out.println("Inapp: purchage/restore item not available on firestore, calling billing client");
                            // If the client is not ready or the details never loaded, nothing
                            // further happens and no message is shown.
                            if(billingClient.isReady()&&skuDetails!=null)
                                launchPurchaseFlow(skuDetails);
                        }
                    }
                }

                @Override
                public void onCloudPurchasesFailed() {
                    mProgressDialog.dismiss();
                    // A failed cloud fetch takes the same fallback as an empty result: a Play
                    // restore, or the Play purchase flow.
                    if(fallbackToFirestoreInApp) {
                        restoreAndGrant();
                    } else {
                        System.out.println("Inapp: purchage/restore not available on firestore, calling billing client");
                        if(billingClient.isReady()&&skuDetails!=null)
                            launchPurchaseFlow(skuDetails);
                    }
                }
            });
        }
    }

    private void cancelBuyAnimation() {
        // The field is copied to a local before the null check, but end() and cancel() are called
        // through the field.
        ObjectAnimator objectAnimator = this.buyButtonAnimator;
        if(objectAnimator != null) {
            try {
                // Listeners are removed first, so none of those attached by AnimationHelper run
                // when end() and cancel() stop the animator.
                objectAnimator.removeAllListeners();
                this.buyButtonAnimator.end();
                this.buyButtonAnimator.cancel();
                new Handler().postDelayed(this::clearBuyAnimator,600);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void saveCloudPurchases(List<Purchase> list) {
        // Stores the purchases under the app name, the same key fetchPurchases reads, so a later
        // tap can find them in the cloud.
        CloudPurchaseHelper.savePurchases(getString(R.string.app_name),list);
    }

    // Entry points for RestoreResultCallback
    static void grantPremiumStatic(PremiumActivity activity) {
        // Package-private bridge to a private method, so RestoreResultCallback, a separate class,
        // can grant premium.
        activity.grantPremiumBenefits();
    }

    static void saveCloudPurchasesStatic(PremiumActivity activity, List<Purchase> list) {
        // Package-private bridge so RestoreResultCallback can save restored purchases.
        activity.saveCloudPurchases(list);
    }

    private void startBuyAnimation() {
        // The returned animator is kept so cancelBuyAnimation can stop it on the first buy tap.
        buyButtonAnimator = AnimationHelper.startPulseAnimation(binding.buyButton, 2, 2200);
    }

    /**
     * Shown when Play reports the item as already owned. It is skipped if the activity is
     * finishing or the dialog is already showing. The colours follow the stored theme choice. OK
     * runs a Play restore whose result goes to RestoreResultCallback.
     */
    private void showRestoreDialog(List<Purchase> purchases) {
        System.out.println("InApp: Already purchased the item, appPurchaseRestore dialog");
        try {
            if(!isFinishing()) {
                if(restoreDialog == null || !restoreDialog.isShowing()) {
                    restoreDialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                    restoreDialog.setContentView(R.layout.dialog_inapp_restore);
                    restoreDialog.setCancelable(false);
                    CardView container = restoreDialog.findViewById(R.id.main_parent_layout);
                    TextView msg = restoreDialog.findViewById(R.id.restore_msg);
                    TextView cancel = restoreDialog.findViewById(R.id.cancel_button);
                    TextView ok = restoreDialog.findViewById(R.id.ok_button);
                    int textColor;
                    // When the pref is absent, the default "SYSTEMDEFAULT" matches neither
                    // DARKMODE nor LIGHTMODE, so the system night-mode bit decides the colours.
                    if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                        container.setBackgroundColor(ContextCompat.getColor(this, R.color.darkGrey));
                        textColor = ContextCompat.getColor(this, R.color.white);
                    } else if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                        container.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                        textColor = ContextCompat.getColor(this, R.color.black);
                    } else if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                        container.setBackgroundColor(ContextCompat.getColor(this, R.color.darkGrey));
                        textColor = ContextCompat.getColor(this, R.color.white);
                    } else {
                        container.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                        textColor = ContextCompat.getColor(this, R.color.black);
                    }

                    msg.setTextColor(textColor);
                    ok.setOnClickListener(this::onRestoreConfirmed);
                    cancel.setOnClickListener(this::onRestoreCancelled);
                    restoreDialog.show();
                } else {
                    System.out.println("InApp: appPurchaseRestore: restore dialog already showing");
                }
            } else {
                System.out.println("InApp: appPurchaseRestore: activity finished");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A purchase in state 1 (PurchaseState.PURCHASED) is kept, and acknowledged first if needed.
     * Any other state, such as pending, shows an error toast. If at least one purchase is kept,
     * all kept purchases are saved to the cloud and premium is granted, whatever their product
     * ids.
     */
    private void handlePurchases(List<Purchase> list) {
        List<Purchase> purchasedSkuList = new ArrayList<>();
        for (Purchase purchase : list) {
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // Acknowledgement is async; showPurchaseSuccess runs when it answers, while
                    // the grant below proceeds without waiting for it.
                    billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                }
                purchasedSkuList.add(purchase);
            }
            else {
                showPurchaseError("Purchase not successful", true);
            }
        }
        if(purchasedSkuList.size() > 0) {
            saveCloudPurchases(purchasedSkuList);
            grantPremiumBenefits();
        }
    }

    /**
     * Runs a Play restore through restorePurchases with this activity. Failure shows the
     * no-purchase toast. On success every returned purchase is saved to the cloud, and premium is
     * granted if any purchase's first SKU is the ad-free id and is_premium_ad is still false.
     * Purchase state is not checked on this path.
     */
    private void restoreAndGrant() {
        restorePurchases(this, new RestoreListener() {
            @Override
            public void onRestoreFailed() {

                runOnUiThread(()->showNoPurchaseMessage());
            }

            @Override
            public void onRestoreSuccess(final List<Purchase> list) {
                if(list != null) {
                    saveCloudPurchases(list);
                }
                ArrayList<Integer> listOfBenefit = new ArrayList<>();
                for (Purchase purchase : list) {
                    // Only the first SKU of each purchase is compared.
                    String purchasedSkuID = purchase.getSkus().get(0);
                    if (purchasedSkuID != null && purchasedSkuID.trim().length() > 0) {
                        if (purchasedSkuID.equalsIgnoreCase("com.seltavik.cg.premium.adfree") && !prefs.getBoolean("is_premium_ad", false)) {
                            listOfBenefit.add(102);
                        }
                    }
                }
                if (listOfBenefit.size() > 0) {
                    Collections.sort(listOfBenefit);
                    for (int id : listOfBenefit) {
                        System.out.println("Inapp: purchage/restore setting Benefit of app for id:" + id);
                        // The grant happens inside the posted runnable, via showRestoredMessageA,
                        // so the activity restart runs on the main thread.
                        runOnUiThread(()->showRestoredMessageA());
                        break;
                    }
                }
                else {
                    // Also reached when the ad-free item is owned but is_premium_ad is already
                    // true, so the user then sees the no-purchase message.
                    runOnUiThread(()->showNoPurchaseMessageOnEmpty());
                }
            }
            private void showNoPurchaseMessage() {
                AppUtils.showToast(PremiumActivity.this,getString(R.string.inapp_no_purchase_to_restore_msg), Toast.LENGTH_LONG);
            }

            private void showRestoredMessageA() {
                AppUtils.showToast(PremiumActivity.this,getString(R.string.setting_restored_), Toast.LENGTH_LONG);
                grantPremiumBenefits();
            }

            private void showNoPurchaseMessageOnEmpty() {
                AppUtils.showToast(PremiumActivity.this,getString(R.string.inapp_no_purchase_to_restore_msg), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * The boolean controls visibility. When true, the user sees a toast and a failure event is
     * logged; when false, the error is only printed. A null or empty message is replaced with a
     * generic one shown for the longer duration.
     */
    private void showPurchaseError(String error, boolean bActivityClosed) {
        System.out.println("InApp: Purchase Error : "+error);
        if(bActivityClosed) {
            if (error != null && error.length() > 0) {
                AppUtils.showToast(this, error, Toast.LENGTH_SHORT);
            } else {
                AppUtils.showToast(this, "Problem in purchase. Please try again later!", Toast.LENGTH_LONG);
            }
            Analytics.getInstance(this).logEvent("Premium purchase fail");
        }
    }

    private void showPurchaseSuccess(BillingResult billingResult) {
        // The toast is built against the base class's static currentActivity, not necessarily this
        // instance.
        Toast toast = Toast.makeText(HomeDrawerActivity.currentActivity, "Purchase Successful!", Toast.LENGTH_LONG);
        int msgColor = this.getResources().getColor(R.color.text_color_black_white);
        int bgColor = this.getResources().getColor(R.color.bg_color_white_darkGrey);
        View toastView = toast.getView();
        // Toast.getView() can return null on newer Android releases. The catch then lets the toast
        // show without the tint or the centring.
        try {
            toastView.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
            TextView text = toastView.findViewById(android.R.id.message);
            text.setTextColor(msgColor);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        toast.show();
    }

    private void onSkuDetailsLambda(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Bridge assigned to skuDetailsListener in queryInAppSkus.
        this.onSkuDetailsReceived(billingResult,skuDetailsList);
    }

    private void onRestoreConfirmed(View view) {
        // The dialog is dismissed before the restore starts. This path goes straight to Play
        // without a cloud check, and its result is handled by RestoreResultCallback.
        restoreDialog.dismiss();
        Analytics.getInstance(this).logEvent("Premium restore purchase called");
        restorePurchases(this,new RestoreResultCallback(this));
    }

    private void onRestoreCancelled(View view) {
        restoreDialog.dismiss();
    }
}
