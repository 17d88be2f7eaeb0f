/*
 * Checks that the cross-app sync, enqueued for a newly created user with the name "Ufa", reports
 * completion to its listener. It also checks that the sync leaves an app_collection document 425
 * under that user, holding the name and this app's package name. The work runs only when
 * TestHost.runJobs is called, and the main looper is idled afterwards so callbacks posted to it
 * run before the assertions.
 */
package com.seltavik.cg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.TestHost;

import r2.CrossAppSyncListener;

@RunWith(RobolectricTestRunner.class)
public class SyncCrossAppFirebaseServiceTest {

	@Test
	public void entersThisAppInTheUsersAppListAndReportsCompletion() throws Exception {
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		Application app = RuntimeEnvironment.getApplication();
		FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		// A one-element array lets the anonymous listener set the flag, since it may only capture
		// effectively final locals.
		final boolean[] completed = {false};
		SyncCrossAppFirebaseService.enqueueWork(app, new Intent(), "Ufa", new CrossAppSyncListener() {
			public void onSyncCompleted() {
				completed[0] = true;
			}

			public void onSyncFailed() {
			}
		});
		TestHost.runJobs(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(completed[0]);
		Task<DocumentSnapshot> app425 = FirebaseFirestore.getInstance().document("user_detail/" + uid + "/app_collection/425").get();
		assertEquals("Ufa", app425.getResult().get("app_name"));
		assertEquals(app.getPackageName(), app425.getResult().get("package_name"));
	}
}
