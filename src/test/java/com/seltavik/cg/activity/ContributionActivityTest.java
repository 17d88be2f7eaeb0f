/*
 * Robolectric tests of the contribution form. Recipes and phrasebook words are typed in,
 * validated, given a photo from the camera or a gallery and saved, either online or kept on the
 * device while offline. Before each test, FoodTestData prepares the data and setUp signs in
 * anonymously, keeping that user's uid. run, from FoodTestData, is called after opening the screen
 * and after each submit, before the saved contributions are read back by uid. UnreadableGallery is
 * a content provider that lists a photo's file path for any query but supports no file opening.
 */
package com.seltavik.cg.activity;

import static com.seltavik.cg.activity.FoodTestData.contributions;
import static com.seltavik.cg.activity.FoodTestData.run;
import static com.seltavik.cg.activity.FoodTestData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.seltavik.cg.TestHost;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import j2.AppUtils;
import models.ContributionModel;
import r2.SaveCallback;

@RunWith(RobolectricTestRunner.class)
public class ContributionActivityTest {

	private Application app;
	/**
	 * Saved contributions are looked up by this uid. The guest test instead reads the uid of the
	 * user signed in by the dialog.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FoodTestData.prepare();
		uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
	}

	/** Opened as EntityGridViewActivity and LanguagesGridViewActivity open it. */
	private ContributionActivity open(String table, String viewType) throws Exception {
		// The same two extras decide which form the screen shows: food_view gives the recipe
		// fields, ld_word the phrasebook word.
		Intent intent = new Intent(app, ContributionActivity.class).putExtra("table_name", table).putExtra("detail_view_type", viewType);
		ContributionActivity activity = Robolectric.buildActivity(ContributionActivity.class, intent).setup().get();
		// Lets the work the screen starts when it opens finish before the test types.
		run();
		return activity;
	}

	@Test
	public void recipeWithPhotoIsSavedAndItsPhotoKeepsTheJpgName() throws Exception {
		ContributionActivity activity = open("Food", "food_view");
		View form = activity.findViewById(R.id.contribution_container);
		// With every ingredient field empty, the click only shows a toast and adds nothing.
		form.findViewById(R.id.add_ingredient_button).performClick();
		assertEquals(activity.getString(R.string.enter_all_ingredient_values), ShadowToast.getTextOfLatestToast());

		type(form, R.id.recipe_name, "Kystybyi");
		type(form, R.id.servings, "4");
		type(form, R.id.ingredient_name, "flour");
		type(form, R.id.ingredient_quantity, "200");
		type(form, R.id.ingredient_unit, "g");
		form.findViewById(R.id.add_ingredient_button).performClick();
		// " Flour" differs from "flour" only by case and a leading space, yet it is rejected as a
		// duplicate. So the list still holds one row after the second add.
		type(form, R.id.ingredient_name, " Flour");
		type(form, R.id.ingredient_quantity, "1");
		type(form, R.id.ingredient_unit, "kg");
		form.findViewById(R.id.add_ingredient_button).performClick();
		assertEquals(activity.getString(R.string.can_t_add_duplicate_ingredients), ShadowToast.getTextOfLatestToast());
		type(form, R.id.description, "Bake the flatbread");
		form.findViewById(R.id.add_preparation_step_button).performClick();
		assertEquals(1, ((ListView) form.findViewById(R.id.list_ingredients)).getAdapter().getCount());

		// The permission is granted first. Item 0 of the chooser dialog is the camera, which
		// starts ACTION_IMAGE_CAPTURE.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		form.findViewById(R.id.contribute_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result carries a 64 by 48 bitmap under "data", the way image capture returns a
		// thumbnail.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		// The preview shows the photo decoded from its file.
		assertEquals(100, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.contribute_image)).getDrawable()).getBitmap().getWidth());

		form.findViewById(R.id.contribute).performClick();
		// Submitting queues the save, and run lets it finish before the stored documents are read.
		run();

		List<DocumentSnapshot> saved = contributions(uid);
		assertEquals(1, saved.size());
		DocumentSnapshot recipe = saved.get(0);
		assertEquals("Kystybyi", recipe.getString("name"));
		// Each ingredient is stored as name, quantity and unit joined by "|". The rejected "
		// Flour" row does not appear.
		assertEquals(Arrays.asList("flour|200|g"), recipe.get("ingredients"));
		assertEquals("Bake the flatbread", recipe.getString("preparation_steps"));
		assertEquals("Food", recipe.getString("table_name"));
		// The photo is written under user_contribution/user_photo, with the stored image_name plus
		// ".jpg" as its file name.
		assertTrue(new File(FoodTestData.storageRoot, "user_contribution/user_photo/" + recipe.getString("image_name") + ".jpg").isFile());
		assertTrue(ContributionActivity.isMediaUploaded);
		assertEquals(activity.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wordFromThePhrasebookIsSavedForItsTableAfterAGuestSignIn() throws Exception {
		// With no user signed in, submitting has to go through the sign-in dialog.
		FirebaseAuth.getInstance().signOut();
		ContributionActivity activity = open("ld_word", "ld_word");
		View form = activity.findViewById(R.id.contribution_container);
		// Submit stays disabled until a name is typed.
		assertTrue(!form.findViewById(R.id.contribute).isEnabled());
		type(form, R.id.recipe_name, "Rakhmat");
		form.findViewById(R.id.contribute).performClick();
		// Choosing to go on as a guest signs in a new user, so the word is saved under that user's
		// uid and not the uid from setUp.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
		run();

		DocumentSnapshot word = contributions(FirebaseAuth.getInstance().getCurrentUser().getUid()).get(0);
		assertEquals("Rakhmat", word.getString("name"));
		assertEquals("ld_word", word.getString("table_name"));
		// For a phrasebook word, the category is the table name.
		assertEquals("ld_word", word.getString("category"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineContributionsWaitOnTheDeviceToBeSentOrDeleted() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored later in this test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, each submit keeps the contribution on the device instead of
		// saving it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ContributionActivity activity = open("Food", "food_view");
		for (String name : new String[]{"Kumis", "Talkan"}) {
			View form = activity.findViewById(R.id.contribution_container);
			type(form, R.id.recipe_name, name);
			form.findViewById(R.id.contribute).performClick();
			run();
		}
		// Neither name has reached the store yet; both wait in the pending list.
		assertEquals(0, contributions(uid).size());
		ListView pending = (ListView) activity.findViewById(R.id.pending_list);
		assertEquals(2, pending.getAdapter().getCount());

		// Row 1 holds "Talkan", the second one entered. Its delete button removes it from the
		// device list.
		pending.getAdapter().getView(1, null, pending).findViewById(R.id.rowdelete).performClick();
		assertEquals(1, pending.getAdapter().getCount());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The guest meanwhile links an e-mail account (the sign-in dialog); the contribution sent carries that e-mail.
		FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential("ann@example.com", "secret1"));
		// Called directly, as the sign-in dialog would call it once linking is done.
		activity.finishFirebaseLogin();
		// Sending row 0, "Kumis", saves it under the same uid and removes it from the pending
		// list.
		pending.getAdapter().getView(0, null, pending).findViewById(R.id.rowsend).performClick();
		run();
		assertEquals("Kumis", contributions(uid).get(0).getString("name"));
		assertEquals("ann@example.com", contributions(uid).get(0).getString("contributor_email"));
		assertEquals(0, ((ListView) activity.findViewById(R.id.pending_list)).getAdapter().getCount());
	}

	/** A gallery that lists its photo's file but can't open the photo itself. */
	public static class UnreadableGallery extends ContentProvider {
		/**
		 * The test sets this before the provider is registered. Every query answers with this
		 * path.
		 */
		static File photo;
		@Override public boolean onCreate() { return true; }
		/**
		 * Any URI gets a one-row cursor holding only the DATA column, the file path a gallery
		 * reports.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[]{photo.getPath()});
			return cursor;
		}
		/**
		 * Only the MIME type is answered. Opening the file itself falls back to ContentProvider's
		 * default, which supports no files.
		 */
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void recipeWithServingsInWordsAndAnUnreadableGalleryPhotoIsSavedWhole() throws Exception {
		// A real JPEG, 64 by 48 at quality 90, so the path the cursor reports points at a readable
		// file.
		UnreadableGallery.photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(UnreadableGallery.photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Robolectric.setupContentProvider(UnreadableGallery.class, "gallery");
		ContributionActivity activity = open("Food", "food_view");
		View form = activity.findViewById(R.id.contribution_container);
		type(form, R.id.recipe_name, "Chak-chak");
		// Servings written in words instead of a number do not block the save.
		type(form, R.id.servings, "four");
		type(form, R.id.ingredient_name, "honey");
		type(form, R.id.ingredient_quantity, "300");
		type(form, R.id.ingredient_unit, "g");
		form.findViewById(R.id.add_ingredient_button).performClick();
		type(form, R.id.description, "Fry the dough");
		form.findViewById(R.id.add_preparation_step_button).performClick();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		form.findViewById(R.id.contribute_image).performClick();
		// Item 1 of the chooser is the gallery. Its result is answered with a URI served by
		// UnreadableGallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/photo/1")));

		form.findViewById(R.id.contribute).performClick();
		run();
		DocumentSnapshot recipe = contributions(uid).get(0);
		// The ingredients and steps are saved in full even though the photo upload failed.
		assertEquals(Arrays.asList("honey|300|g"), recipe.get("ingredients"));
		assertEquals("Fry the dough", recipe.getString("preparation_steps"));
		// The photo that can't be read is reported as a failed upload; the screen still closes.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.upload_photo_video_failed_text)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void twoContributionsEnqueuedBeforeTheFirstSaveAreEachSavedOnce() throws Exception {
		ContributionActivity activity = open("Food", "food_view");
		// One completion counter for each model, so a save delivered twice or not at all shows up
		// as a count other than 1.
		int[] completed = new int[2];
		for (int i = 0; i < 2; i++) {
			ContributionModel model = new ContributionModel();
			model.setName(i == 0 ? "Kumis" : "Talkan");
			// A final copy of i, which the anonymous callback can capture.
			int n = i;
			// Job ids 1000 and 1001 differ, so the second enqueue does not take the place of the
			// first.
			SaveContributionToFirebaseService.enqueueWork(activity, 1000 + i, AppUtils.getCollectionPath("food"),
					new Intent(app, SaveContributionToFirebaseService.class), new SaveCallback() {
						@Override public void onStart() { }
						@Override public void onComplete() { completed[n]++; }
						@Override public void onFailure() { }
					}, model);
			// The job runs and posts its save, due 300 ms later on the main thread.
			TestHost.runJobs(app);
			// 200 ms is shorter than the 300 ms delay, so the second job is enqueued and run
			// before the first save is due.
			Thread.sleep(200);
		}
		// Both saves land in order, and each callback completes exactly once.
		run();
		List<DocumentSnapshot> saved = contributions(uid);
		assertEquals(2, saved.size());
		assertEquals("Kumis", saved.get(0).getString("name"));
		assertEquals("Talkan", saved.get(1).getString("name"));
		assertEquals(1, completed[0]);
		assertEquals(1, completed[1]);
	}
}
