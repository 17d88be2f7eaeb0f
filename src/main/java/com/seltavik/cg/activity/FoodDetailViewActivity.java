/*
 * Shows the detail screen for one recipe. It reads the recipe id, name and table from the intent
 * extras, loads the recipe rows from the local EntityDatabase, fills the header views, and shows a
 * two-page pager with ingredient and preparation fragments. The favourite button toggles a local
 * record and, when a user is signed in, mirrors the change into a per-user Firestore document. The
 * share button saves a screenshot as a JPEG and opens a chooser. The contribute button, the login
 * result and the feedback result chain background tasks, and the flags skipResume, loginFailed,
 * facebookLoginPending and permissionPending carry state between lifecycle callbacks.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.ufa.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import config.AppConfig;
import j2.AppUtils;
import j2.DataManager;
import j2.EntityDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import m2.RecipeEntity;
import m2.Review;
import models.UserProfile;

import app.ui.IngredientsFragment;
import app.ui.RecipePreparationFragment;

import cloud.CloudPurchaseHelper;

/**
 * Fields and helpers used here but not declared here, such as loginFailed, requireLogin,
 * setupToolbar and drawerToggleEnabled, come from the superclass chain.
 */
public class FoodDetailViewActivity extends HomeDrawerActivity {
	private TextView entityNameText;
	private ImageView categoryImage,favButton,shareButton,nutritionButton,editContributeButton;
	private TextView countryText, servingText, tasteText, cookingTimeText,nutritionText;
	/**
	 * Raw list returned by getRecipesById for ENTITY_ID. Only element 0 is ever read, cast to
	 * RecipeEntity, so an empty result makes onCreate throw IndexOutOfBoundsException at the first
	 * get(0).
	 */
	private ArrayList recipeList;

	/**
	 * Fixed Firestore path segment, shared by the add and remove paths so both reach the same
	 * document.
	 */
	private String entityType = "food";
	private int ENTITY_ID;
	private String ENTITY_NAME, tableName, entityImage;
	private RatingBar ratingBar;
	private RecipeTabsAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Holds the intent extras until onCreate has read them. The nutrition click later replaces it
	 * with a new bundle for NutrientValues.
	 */
	private Bundle argsBundle = null;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private boolean pendingFlag = false;
	private ProgressBar progressBar;
	private LinearLayout imageLayout;
	/**
	 * Static and public, so every instance shares it. FavouriteLoadTask assigns it from a
	 * background thread with the review list for this recipe.
	 */
	public  static ArrayList favouriteList;
	/**
	 * Set only once in onCreate. The click handler queries DataManager again instead of reading
	 * this field.
	 */
	private boolean isFavourite;
	FirebaseFirestore firestore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail_view);
		drawerToggleEnabled = false;
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// One preference file holds the login-dialog flag, the rating-prompt counters and dates,
		// the contribution flag and the feedback-sync flags used below.
		prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		setupBannerAd();
		flyerEnabled = false;
		// The screen expects extras: argsBundle is dereferenced right away, so starting this
		// activity without any extras fails here.
		argsBundle = getIntent().getExtras();
		String title = "";
		// The feedback flag wins. Otherwise the translated subcategory is used, and with neither
		// the title stays empty.
		if(argsBundle.getBoolean("intentFromUserFeedback")) {
			title = "From Feedback";
		}
		else {
			String subCategoryId = argsBundle.getString("selected_subcat");
			if (subCategoryId != null)
			{
				subCategoryId = AppUtils.translateSubcategory(subCategoryId);
				title = subCategoryId;
			}
		}

		setToolbarTitle(title);

		// A missing term_id falls back to 0, which is then used for both the recipe lookup and the
		// favourite key.
		ENTITY_ID = argsBundle.getInt("term_id", 0);
		ENTITY_NAME = argsBundle.getString("term_name");
		tableName = argsBundle.getString("table_name");

		recipeList = EntityDatabase.getInstance(this).getRecipesById(ENTITY_ID);
		entityImage = ((RecipeEntity) recipeList.get(0)).getImage();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		countryText = (TextView) findViewById(R.id.tv_country);
		servingText = (TextView) findViewById(R.id.tv_serving);
		tasteText = (TextView) findViewById(R.id.tv_taste);
		categoryImage = (ImageView) findViewById(R.id.iv_recipe);
		entityNameText = (TextView) findViewById(R.id.txt_entityName);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		cookingTimeText = (TextView) findViewById(R.id.tv_cookinTime);
		nutritionText = (TextView) findViewById(R.id.tv_nutrition);
		nutritionButton = (ImageView) findViewById(R.id.iv_nutritions);
		favButton = (ImageView) findViewById(R.id.iv_fav_btn);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		shareButton.setVisibility(View.VISIBLE);
		editContributeButton = (ImageView) findViewById(R.id.edit_contribute);
		progressBar = (ProgressBar) findViewById(R.id.userProgress);
		imageLayout = (LinearLayout) findViewById(R.id.image_layout);
		imageLayout.setBackgroundResource(R.drawable.bg_food_detail_view);

				// Builds a fresh bundle with the recipe id, name and image so NutrientValues gets
				// only these values.
				nutritionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(FoodDetailViewActivity.this, NutrientValues.class);
						argsBundle = new Bundle();
						argsBundle.putInt("recipeId", ENTITY_ID);
						argsBundle.putString("recipeName", ENTITY_NAME);
						argsBundle.putString("recipeImage", ((RecipeEntity) recipeList.get(0)).getImage());
						argsBundle.putBoolean("isRecipeImageClick", true);
						intent.putExtras(argsBundle);
						startActivity(intent);
					}
				});

				nutritionButton.setBackgroundResource(R.drawable.nutritient_food);

		// Getting from the id from bundle
		// and changing favourite icon

		if (new DataManager(true).isFavourite(ENTITY_ID, tableName)) {
			isFavourite = true;
		} else {
			isFavourite = false;
		}

		if (isFavourite) {
			favButton.setImageResource(R.drawable.edubank_red);
		} else {
			favButton.setImageResource(R.drawable.edubank_grsy);
		}

		// Open user feedback screen, asking for login first if needed

		editContributeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Signed out: login is requested only if checkLoginAndNetwork returns true.
				// Setting loginFailed with skipResume cleared makes the next onResume open the
				// feedback screen.
				if (FirebaseAuth.getInstance().getCurrentUser() == null) {
					if (AppUtils.checkLoginAndNetwork(FoodDetailViewActivity.this, true, getResources().getString(R.string.internet_connection_to_login))) {
						skipResume = false;
						loginFailed = true;
						requireLogin(null, true, null, null, true, true);


					}
				} else {
					if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						openUserFeedback();
					}
				}
			}
		});

		// Save to favourites and remove from favourites

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removing deletes the local record first and then, if signed in, the remote
				// document. The grey icon is set here and again when the remote delete succeeds.
				if (new DataManager(true).isFavourite(ENTITY_ID, tableName)) {
					skipResume = false;
					new DataManager(true).deleteFavourite(ENTITY_ID, tableName);
					if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						removeFavouriteFromFirestore();
					}
					favButton.setImageResource(R.drawable.edubank_grsy);
				} else {
					// When signed in, addFavouriteToFirestore does the local save itself and marks
					// the record after the remote write succeeds.
					if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						addFavouriteToFirestore();
					}
				else	if (FirebaseAuth.getInstance().getCurrentUser() == null) {
						// Signed out: the login prompt appears at most once per preference file.
						// skipResume=true makes the onResume after that prompt return early, so it
						// does not open feedback, and the favourite is still saved locally.
						boolean isLoginDialogShown = prefs.getBoolean("edubank_firebase_login_dialog_shown", false);
						if (!isLoginDialogShown) {
							skipResume = true;
							requireLogin(null, true, null, null, true, true);
							prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
						}

						new DataManager(true).saveFavourite(ENTITY_ID, ENTITY_NAME, entityImage, tableName, DataManager.getInstance().getCategory(tableName), "food_view", 0);
					}
					favButton.setImageResource(R.drawable.edubank_red);

					// Rating-prompt counter, bumped on each add. Example: count 5 becomes 6 and
					// the launch date is two days back, so the stored value resets to 0. If the
					// launch was one hour ago, 6 is kept and counting goes on. A missing launch
					// date reads as 0, so the time test passes.
					int counter = prefs.getInt("appirater_fav_count", 0);
					counter++;
					prefsEditor.putInt("appirater_fav_count", counter);
					long date_firstLaunch = prefs.getLong("appirater_launch_date", 0);

					if(counter >= 6) {
						if (System.currentTimeMillis() >= date_firstLaunch + 86400000L) {
							prefsEditor.putInt("appirater_fav_count", 0);
						}
					}
					// One apply commits the increment and any reset together.
					prefsEditor.apply();
				}

			}
		});

				// Share Image of the recipe

				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Offline, only the network check runs. On API 23 and up, missing storage
						// permission triggers one request (code 7) while the global
						// permissionPromptAllowed flag allows it, and the share then waits for
						// onRequestPermissionsResult. Once that flag is false, the share runs at
						// once.
						if (AppUtils.isNetworkAvailable(getApplicationContext())) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								int permissionCheckRead = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
								int permissionCheckWrite = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

								if (permissionCheckRead != PackageManager.PERMISSION_GRANTED || permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
									if (AppConfig.permissionPromptAllowed) {
										AppConfig.permissionPromptAllowed = false;
										ActivityCompat.requestPermissions(FoodDetailViewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
														Manifest.permission.WRITE_EXTERNAL_STORAGE},
												7);
										permissionPending = true;
										return;
									}
								}
							}
							shareRecipeImage();
						} else {
							AppUtils.checkLoginAndNetwork(FoodDetailViewActivity.this, true, null);
						}
					}

				});

		// The bar only displays a value, so touches are disabled.
		ratingBar.setEnabled(false);
		entityNameText.setText(ENTITY_NAME);
		entityNameText.setSelected(true);
		// Every header field comes from the first recipe row.
		servingText.setText(String.valueOf(((RecipeEntity) recipeList.get(0)).getServings()));
		tasteText.setText(getResources().getString(R.string.taste) + " " + ((RecipeEntity) recipeList.get(0)).getTaste());
		countryText.setText(getResources().getString(R.string.cooking_type) + " " + ((RecipeEntity) recipeList.get(0)).getCookingType());
		cookingTimeText.setText(((RecipeEntity) recipeList.get(0)).getCookingTime());

		pagerAdapter = new RecipeTabsAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 exceeds the page count of 2, so both fragments stay alive while swiping.
		viewPager.setOffscreenPageLimit(3);
		// The image URL is the configured base path plus a string-resource segment plus the image
		// file name.
		String imageUrl = AppConfig.basePath + getString(R.string.imageSaveLocationPart) + entityImage;
		loadCategoryImage(this, categoryImage, entityImage, imageUrl, true);
	}

	/**
	 * The local save happens before the remote write and does not depend on it. The remote path is
	 * user_contribution/food/user_collection/{uid}/favourite_collection/{table}_{id}, with the
	 * table lowercased: table "Recipes" and id 42 give document "recipes_42". With a null uid only
	 * the local save happens.
	 */
	private void addFavouriteToFirestore() {
		new DataManager(true).saveFavourite(ENTITY_ID, ENTITY_NAME, entityImage, tableName, DataManager.getInstance().getCategory(tableName), "food_view", 0);
		// The user's document is keyed by the uid, the same key removal uses.
		String user_mail = CloudPurchaseHelper.getUserId();
		if (user_mail != null) {
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}
			String application_id = getResources().getString(R.string.app_id);
			String documentID = tableName.toLowerCase() + "_" + ENTITY_ID;
			// The name and table are lowercased for the stored profile. The last two arguments are
			// passed through as given.
			UserProfile userProfile = new UserProfile(ENTITY_ID, ENTITY_NAME.toLowerCase(), tableName.toLowerCase(), entityImage, "425", "Ufa");
			Map user_info_data = userProfile.toMap();
			firestore.collection("user_contribution").document(entityType).collection("user_collection").document(user_mail).collection("favourite_collection")
					.document(documentID)
					.set(user_info_data).addOnCompleteListener(FoodDetailViewActivity.this, new OnCompleteListener() {
				@Override
				public void onComplete(Task task) {
					if (task.isSuccessful()) {
						favButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.edubank_red));
						new DataManager(true).markFavourite(ENTITY_ID, tableName);
						Log.d("Firestore", "Added in edubank");
					}
				}
			}).addOnFailureListener(FoodDetailViewActivity.this, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.w("Firestore", "Error adding in edubank", e);
				}
			});
		}
	}

	/**
	 * The local delete has already happened in the click handler. Here a failure is only logged
	 * and the local record stays deleted.
	 */
	private void removeFavouriteFromFirestore() {
		// The same key (uid) as when adding, so the delete targets the added document.
		String user_mail = CloudPurchaseHelper.getUserId();
		if (user_mail != null) {
			String application_id = getResources().getString(R.string.app_id);
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}
			String documentID = tableName.toLowerCase() + "_" + ENTITY_ID;
			firestore.collection("user_contribution").document(entityType).collection("user_collection").document(user_mail).collection("favourite_collection")
					.document(documentID).delete()
					.addOnSuccessListener(FoodDetailViewActivity.this, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							favButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.edubank_grsy));
							Log.d("Firestore", "DocumentSnapshot successfully deleted!");
						}
					})
					.addOnFailureListener(FoodDetailViewActivity.this, new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.w("Firestore", "Error deleting document", e);
						}
					});
		}
	}

	// Shares a screenshot of the current screen as a JPEG

	private void shareRecipeImage() {

		// onPreExecute runs on the UI thread and captures the window's drawing cache into bitmap.
		// doInBackground writes the JPEG, and onPostExecute turns the cache off and launches the
		// chooser.
		AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
			private View view;
			private Bitmap bitmap;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					// Falls back to the content view if the root view is null.
					view = getWindow().getDecorView().getRootView();
					if (view == null) {
						view = getWindow().getDecorView().findViewById(android.R.id.content);
					}
					if (view != null) {
						view.setDrawingCacheEnabled(true);
					}
					// Any failure during capture is caught and printed, which leaves bitmap null.
					bitmap = Bitmap.createBitmap(view.getDrawingCache());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			protected File doInBackground(Void... params) {
				File pictureFile = null;
				try {
					// The folder sits under the app's own external files directory, in the
					// Podcasts type subfolder, and is created on first use.
					File cacheDir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "sharing/recipe_sharing_files/");
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}

					//clear previous share images
					try {
						// Only files matching rcpd_*.jpg are removed, so other files in the folder
						// survive. A failure here, such as a null listing, is caught and the new
						// image is still written.
						if (cacheDir.isDirectory()) {
							for (File f : cacheDir.listFiles()) {
								if (f.getName().startsWith("rcpd_") && f.getName().endsWith(".jpg")) {
									f.delete();
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// The millisecond timestamp makes each name differ from the one just deleted.
					pictureFile = new File(cacheDir.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(pictureFile);
						// JPEG at quality 90.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The File is returned even if writing failed. It is null only when an exception
				// occurs before it is created.
				return pictureFile;
			}

			@Override
			protected void onPostExecute(File file) {
				super.onPostExecute(file);
				try {
					view.setDrawingCacheEnabled(false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.putExtra(android.content.Intent.EXTRA_SUBJECT, ENTITY_NAME);
				share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.ufa");
				share.setType("image/*");
				// Without a file, only the subject and text are shared. On API 26 and up a
				// FileProvider content URI with this authority is used, and below that a file URI.
				// setFlags sets read access and addFlags adds write.
				if (file != null) {
					Uri uri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						uri = FileProvider.getUriForFile(FoodDetailViewActivity.this,
								"com.seltavik.cg.ufa.provider", file);
					} else {
						uri = Uri.fromFile(file);
					}
					share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_STREAM, uri);
				}
				startActivity(Intent.createChooser(share, "Share"));
			}
		};
		task.execute();
	}

	/**
	 * Request code 720 links this launch to the contribution branch of onActivityResult.
	 */
	public void openUserFeedback() {
		Intent intent = new Intent(this, UserFeedbackActivity.class);
		intent.putExtra("term_id", ENTITY_ID).putExtra("term_name", ENTITY_NAME).putExtra("imageName", entityImage).putExtra("table_name", tableName).putExtra("detail_view_type", "food_view");
		startActivityForResult(intent, 720);

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// 711 is the login result. After a Facebook login, the feedback data is synced first, and
		// facebookLoginPending makes the chained FavouriteLoadTask open the feedback screen when
		// it finishes.
		if (requestCode == 711) {
			boolean isFacebookLogin = prefs.getBoolean("is_facebook_login", false);
			if (isFacebookLogin) {
				new FeedbackSyncTask().execute();
				facebookLoginPending = true;
			}
		} else if (requestCode == 720) {
			// Runs only if the silent check passes and the feedback screen set
			// is_contribution_happened.
			if (AppUtils.checkLoginAndNetwork(this, false, null)) {
				if (prefs.getBoolean("is_contribution_happened", false)) {
					long contributeEntityCount = prefs.getLong("appirater_contribute_entity_count", 0);
					contributeEntityCount++;
					prefsEditor.putLong("appirater_contribute_entity_count", contributeEntityCount).apply();

					long date_firstLaunch = prefs.getLong("appirater_launch_date", 0);

					if (!prefs.getBoolean("appirater_show_after_already_rated", false)) {
						// At two contributions the count resets to 0. The dialog then shows if the
						// rated-later flag is set and 15 days (1296000000 ms) have passed since
						// launch, or if the remind-later flag is set and one day (86400000 ms) has
						// passed, or if neither flag is set. The whole check is skipped when
						// appirater_show_after_already_rated is true.
						if (contributeEntityCount >= 2) {
							prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
							if ((prefs.getBoolean("appirate_show_after_on_rate", false) && System.currentTimeMillis() >= date_firstLaunch + 1296000000L) ||
									(prefs.getBoolean("appirater_show_after_remind_later", false) && System.currentTimeMillis() >= date_firstLaunch + 86400000L)
											|| (!prefs.getBoolean("appirate_show_after_on_rate", false) && !prefs.getBoolean("appirater_show_after_remind_later", false))) {
								AppUtils.showRateDialog(this);
							}
						}
					}
					// Clearing the flag keeps the same contribution from being counted again on a
					// later result. The reviews are then reloaded.
					prefsEditor.putBoolean("is_contribution_happened", false).apply();
					new FavouriteLoadTask().execute();
				}
			}

		}

	}

	/**
	 * One-shot switch: when true, the next onResume only clears it and returns.
	 */
	private boolean skipResume = false;
	private boolean facebookLoginPending = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (skipResume) {
			skipResume = false;
			return;
		}
		// Set by the contribute button before requesting login, so returning from the login flow
		// opens the feedback screen once.
		if (loginFailed) {
			loginFailed = false;
			openUserFeedback();
		}

	}

	// Page tracking for this screen

	@Override
	public void onStart() {
		// The analytics session starts before super.onStart. Any failure is printed and does not
		// block the lifecycle.
		try {
			AppUtils.getInstance(this).startSession(getApplicationContext());
			AppUtils.getInstance(this).logPageStart("Recipe Detail Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		try {
			// Mirrors onStart in reverse order: the page ends, then the session.
			AppUtils.getInstance(this).logPageEnd("Recipe Detail Page");
			AppUtils.getInstance(this).endSession(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}


	// Loads the user reviews of this recipe

	private class FavouriteLoadTask extends AsyncTask<Void, Void, Void> {
		boolean hasFavourites = false;
		String name = null;

		@Override
		protected Void doInBackground(Void... voids) {
			if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					favouriteList = new DataManager(true).getUserReviews(CloudPurchaseHelper.getUserId(), ENTITY_ID);
				if (favouriteList != null && favouriteList.size() > 0) {
					hasFavourites = true;

					// Sorts by the string form of each rating in descending order, so ratings
					// "4.0" and "3.5" end up with "4.0" first, and the top entry supplies name.
					Collections.sort(favouriteList, new FavouriteComparator());
					name = ((Review)favouriteList.get(0)).getUserName();

					// Together with the inner check, the update runs only when name is the empty
					// string, never when it is null.
					if (name == null || name.equalsIgnoreCase("")) {
						if (name != null) {
							//update name of user
							new DataManager(true).updateFavouriteName(((Review)favouriteList.get(0)).getTermId() + "", name);
						}
					}
				}

			}
			return null;
		}

		@Override

		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);

			// Set after a Facebook login result, so the feedback screen opens only after the
			// reviews have loaded.
			if (facebookLoginPending) {
				facebookLoginPending = false;
				openUserFeedback();
			}

		}
	}

	public class FavouriteComparator implements Comparator {
		/**
		 * Raw Comparator: every element must be a Review, or the cast throws.
		 */
		public int compare(Object o1, Object o2) {
			return compareByValue((Review) o1, (Review) o2);
		}

		public int compareByValue(Review node1, Review node2) {
			// The arguments are swapped, node2 before node1, which gives descending order of the
			// string values.
			return String.valueOf(node2.getRating()).compareTo(String.valueOf(node1.getRating()));
		}
	}

	private boolean permissionPending = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only a request started by the share button is handled. The share runs whether or not
		// permission was granted; the toast alone reflects the first grant result.
		if (permissionPending) {
			permissionPending = false;

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				shareRecipeImage();
				Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
			} else {
				shareRecipeImage();
				Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// Tabs with ingredients and directions of the recipe

	private class RecipeTabsAdapter extends FragmentStatePagerAdapter {

		/**
		 * Pages are built on demand and get their arguments from the first recipe row.
		 */
		public RecipeTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Index 0 and any index other than 1 give the ingredients page, and 1 gives the
			// preparation page.
			Fragment fragment;
			switch (index) {
				case 0:
					fragment = new IngredientsFragment();
					break;

				case 1:
				fragment = new RecipePreparationFragment();
				break;

				default:
					fragment = new IngredientsFragment();
					break;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("recipeId", ENTITY_ID);
			bundle.putString("recipeName", ENTITY_NAME);
			bundle.putString("recipeMethod", ((RecipeEntity) recipeList.get(0)).getMethod());
			bundle.putString("recipeCookingType", ((RecipeEntity) recipeList.get(0)).getCookingType());
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages, which matches the cases getItem handles.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions without a matching case get an empty title.
			switch (position) {

				case 0:
					return getResources().getString(R.string.ingredients);

				case 1:
					return getResources().getString(R.string.direction);

				case 2:
					return getResources().getString(R.string.similar_recipe);
			}
			return "";
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild its pages whenever the adapter reports a
			// change.
			return POSITION_NONE;
		}

	}

	private class FeedbackSyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The dialog is not cancelable, so it blocks the screen until onPostExecute dismisses it.
		 */
		ProgressDialog progressDialog = new ProgressDialog(FoodDetailViewActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.fetch_user_data));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// The fetch runs only when online and not yet stored. Once
			// is_user_feedback_data_stored is set, later runs skip straight to onPostExecute.
			if (AppUtils.isNetworkAvailable(FoodDetailViewActivity.this) && !(prefs.getBoolean("is_user_feedback_data_stored", false))) {
				ArrayList userFeedbackList = AppUtils.getUserFeedbackList();
				// The local feedback is cleared before saving, so an empty or null fetch leaves
				// the local feedback empty.
				new DataManager(true).clearUserFeedback();
				if (userFeedbackList != null && userFeedbackList.size() > 0) {
					new DataManager(true).saveUserFeedback(userFeedbackList);
				}
				// Records the fetch time and marks the data as stored, even if nothing was
				// fetched.
				prefsEditor.putLong("sp_get_user_feedback_data_time", System.currentTimeMillis()).putBoolean("is_user_feedback_data_stored", true).apply();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
			// Reloads the reviews after the sync, and that task may then open the feedback screen.
			new FavouriteLoadTask().execute();
		}
	}
}
