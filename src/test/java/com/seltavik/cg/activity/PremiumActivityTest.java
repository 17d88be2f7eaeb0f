/*
 * Drives the premium purchase screen through BillingClient, FirebaseAuth and Firestore set up for
 * tests, which setUp resets and whose test purchase it clears. Each test signs in or stays a
 * guest, optionally sets up a purchase, taps buy or restore, and then checks the myPref flags, the
 * cloud purchase document and whether the app restarts at the splash screen or the screen
 * finishes. run() advances the main looper far enough for chained callbacks to complete before any
 * assertion.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.ufa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import cloud.CloudPurchaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

	/**
	 * The product id is used both in the purchase JSON and in the cloud document id, which is
	 * "travel_Ufa_" followed by this id.
	 */
	private static final String SKU = "com.seltavik.cg.premium.adfree";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		// The test purchase is static, so it is cleared both before and after each test to keep
		// one test's purchase out of the next.
		BillingClient.setTestPurchase(null);
	}

	@After
	public void tearDown() {
		BillingClient.setTestPurchase(null);
	}

	private void run() {
		// 20 steps of 500 ms advance the main looper by 10 seconds in total, running posted and
		// delayed tasks due in that time.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	private String signIn() throws Exception {
		// Creating the account also signs the user in, so getUserId returns the new user's id.
		FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.invalid", "secret1");
		run();
		return CloudPurchaseHelper.getUserId();
	}

	private PremiumActivity start() {
		PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, new Intent(app, PremiumActivity.class)).setup().get();
		run();
		return activity;
	}

	private static Purchase purchase(boolean acknowledged) throws Exception {
		// The acknowledged flag chooses the path. An acknowledged purchase is treated as already
		// owned and goes through the restore dialog, while an unacknowledged one is treated as a
		// new purchase that the screen acknowledges and grants.
		return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"tok1\",\"acknowledged\":" + acknowledged + "}", "sig");
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("myPref", 0);
	}

	private boolean cloudHolds(String uid) throws Exception {
		// A one-element array lets the completion lambda store its result. run() must fire the
		// listener before the value is read.
		final boolean[] found = {false};
		FirebaseFirestore.getInstance().collection(CloudPurchaseHelper.purchasePath(uid)).document("travel_Ufa_" + SKU).get()
				.addOnCompleteListener(t -> found[0] = t.getResult().exists());
		run();
		return found[0];
	}

	@Test
	public void buyShowsPriceAndLaunchesFlowWithoutGranting() throws Exception {
		signIn();
		PremiumActivity activity = start();
		// The price comes from the billing client's product details.
		assertEquals("$2.99", ((TextView) activity.findViewById(R.id.priceText)).getText().toString());
		activity.findViewById(R.id.buyButton).performClick();
		run();
		// The stand-in's sheet ends unpaid: no premium, no restart.
		assertFalse(prefs().getBoolean("is_premium_ad", false));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void guestIsAskedToSignInFirstAndSignedInMayRestore() throws Exception {
		FirebaseAuth.getInstance().signInAnonymously();
		run();
		PremiumActivity activity = start();
		// An anonymous user gets no restore button.
		assertEquals(View.GONE, activity.findViewById(R.id.restoreButton).getVisibility());
		activity.findViewById(R.id.buyButton).performClick();
		run();
		assertFalse(prefs().getBoolean("is_premium_ad", false));
		// Buying as a guest shows a dialog and grants nothing. Its positive button asks for
		// sign-in, which is started for result with request code 990.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run();
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(990, signIn.requestCode);
		String uid = signIn();
		// Returning RESULT_OK after a real sign-in makes the screen set is_firebase_login, write
		// the profile login_info document and show the restore button.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		run();
		assertTrue(prefs().getBoolean("is_firebase_login", false));
		assertTrue(FirebaseFirestore.getInstance().document("user_detail/" + uid + "/profile/login_info").get().getResult().exists());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.restoreButton).getVisibility());
	}

	@Test
	public void ownedItemOnBuyIsRestoredThroughDialog() throws Exception {
		String uid = signIn();
		BillingClient.setTestPurchase(purchase(true));
		PremiumActivity activity = start();
		activity.findViewById(R.id.buyButton).performClick();
		run();
		// The owned-item dialog's OK button grants both the ad and the language flags, stores the
		// purchase in the cloud and restarts at the splash screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		run();
		assertTrue(prefs().getBoolean("is_premium_ad", false));
		assertTrue(prefs().getBoolean("is_premium_language", false));
		assertTrue(cloudHolds(uid));
		assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boughtItemIsAcknowledgedSavedAndGranted() throws Exception {
		String uid = signIn();
		BillingClient.armTestPurchase(purchase(false));
		PremiumActivity activity = start();
		activity.findViewById(R.id.buyButton).performClick();
		run();
		// A new purchase shows a toast, sets is_premium_all, saves the purchase to the cloud and
		// finishes the screen.
		assertEquals("Purchase Successful!", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getBoolean("is_premium_all", false));
		assertTrue(cloudHolds(uid));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restoreFindsCloudPurchaseElseSaysNone() throws Exception {
		String uid = signIn();
		PremiumActivity activity = start();
		activity.findViewById(R.id.restoreButton).performClick();
		run();
		// With no cloud document, restore shows the no-purchase message and grants nothing.
		assertEquals(app.getString(R.string.inapp_no_purchase_to_restore_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("is_premium_ad", false));

		HashMap<String, Object> data = new HashMap<>();
		data.put("sku", SKU);
		// The document is written at the same path that cloudHolds reads, so the second restore
		// finds it, grants the ad flag and restarts at the splash screen.
		FirebaseFirestore.getInstance().collection(CloudPurchaseHelper.purchasePath(uid)).document("travel_Ufa_" + SKU).set(data);
		run();
		activity.findViewById(R.id.restoreButton).performClick();
		run();
		assertTrue(prefs().getBoolean("is_premium_ad", false));
		assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
