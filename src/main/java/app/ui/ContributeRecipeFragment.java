/*
 * Runs a recipe contribution form: it collects a recipe name, servings, cooking time, a list of
 * ingredients, a list of preparation steps and an optional photo, fills a ContributionModel and
 * hands it to SaveContributionToFirebaseService. onActivityCreated must run before anything else,
 * because it creates the model and the two lists, looks up every view and wires the listeners that
 * the other methods read. The contribute button calls saveContributionRemotely at once when a
 * Firebase user exists. Otherwise it opens a login dialog: email sign-in comes back through
 * onActivityResult with request code 990, and guest sign-in goes through signInAnonymously, and
 * both end in saveContributionRemotely. Photos arrive from the camera (224) or the gallery (532)
 * through onActivityResult, which sets imagePath and imageUri. Once the service reports completion
 * with a network present, uploadMedia stores the image, and pendingReopen lets onResume switch the
 * activity back to the food view.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.adapters.IngredientAdapter;
import app.adapters.PreparationStepAdapter;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import callbacks.ImageBytesCallback;
import callbacks.UploadCallback;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.activity.HomeDrawerActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.seltavik.cg.ufa.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import config.AppConfig;

import helpers.AnimationHelper;
import helpers.BitmapDecoder;
import helpers.UriPathResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import models.AppInfo;
import models.CategoryRepository;
import models.ContributionModel;
import models.Ingredient;
import models.PreparationStep;
import models.UserProfile;

import tracking.ContributionTracker;
import tracking.ContributionTrackerImpl;

import j2.AppUtils;
import j2.EntityDatabase;

import r2.SaveCallback;

public class ContributeRecipeFragment extends Fragment {
    /**
     * Created when the first preparation step is added and only notified after that, so it stays
     * null while preparationSteps is empty.
     */
    public PreparationStepAdapter preparationAdapter;
    /**
     * Raw list of PreparationStep objects, created in onActivityCreated; collectFormData joins
     * their descriptions with "|" when the form is submitted.
     */
    public List preparationSteps;
    /**
     * Built by the add-ingredient click when the list reaches its first item; later additions and
     * removeIngredient only call notifyDataSetChanged on it.
     */
    public IngredientAdapter ingredientAdapter;
    /**
     * Raw list of Ingredient objects, created in onActivityCreated and appended by the
     * add-ingredient button after the blank-field and duplicate-name checks.
     */
    public List ingredients;
    /**
     * Pipe-joined step descriptions, grown by the add-step button as steps are added;
     * collectFormData builds its own string from preparationSteps and does not read this one.
     */
    public String preparationText = "";
    /**
     * Captured once in the constructor; every later check for a signed-in user asks this instance.
     */
    FirebaseAuth firebaseAuth;
    /**
     * Cached user that getCurrentUserId fills in lazily when it is still null and FirebaseAuth has
     * a user by then.
     */
    FirebaseUser currentUser;
    ArrayList categoryNames = new ArrayList();
    SharedPreferences.Editor prefsEditor;
    final ArrayList draftIngredients = new ArrayList();
    final ArrayList draftSteps = new ArrayList();
    /**
     * The model handed to the save service; onActivityCreated sets its fixed fields, the name
     * watcher sets the name, and collectFormData fills the rest just before sending.
     */
    ContributionModel contributionTable;
    /**
     * Formats the timestamp in camera temp file names, for example "IMG_yyyyMMdd_HHmmss_" followed
     * by the random part that createTempFile adds.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Request code for the storage permission asked before opening the gallery;
     * onRequestPermissionsResult matches on it.
     */
    private final int galleryRequestCode = 101;
    /**
     * Nothing here changes it, so every generated file name carries 0 in this position.
     */
    private int fileCounter = 0;
    /**
     * Target width in pixels that saveBitmapToFile resizes gallery images to before writing them
     * back.
     */
    private final int imageSize = 320;
    /**
     * Set once in onActivityCreated; it goes into every file name from buildFileName and is passed
     * to the save service, so the two can be matched.
     */
    private long startTime;
    private String userId;
    /**
     * Local file path of the chosen or captured photo; the save and upload steps only use it when
     * a file exists at that path.
     */
    private String imagePath = "";
    /**
     * Set for gallery picks; when it is non-null, uploadMedia reads the bytes through the content
     * resolver instead of uploading the file at imagePath.
     */
    private Uri imageUri;
    /**
     * Comes from the fragment's "tableName" argument; it is used as the model's table name and
     * category and passed to switchView when returning to the food view.
     */
    private String tableName;
    private EditText recipeNameInput;
    private ImageView imageView;
    private RelativeLayout underlineIngredientView;
    private RelativeLayout underlinePreparationView;
    private LinearLayout ingredientsLayout;
    private LinearLayout methodLayout;
    private EditText cookingTimeInput;
    /**
     * Thumbnail returned by the camera; when it is non-null, saveBitmapToFile writes it as is
     * instead of decoding and resizing the file.
     */
    private Bitmap capturedBitmap = null;
    private ProgressBar progressBar;
    /**
     * Filled on a background thread by IngredientLoadTask and read in its onPostExecute to build
     * the name suggestions.
     */
    private List ingredientNames;
    private String contributionPath;
    private String userDetailPath;

    private SharedPreferences prefs;
    private final int unsetIndex = -1;
    /**
     * Checked after a successful email sign-in to reopen the photo chooser, then cleared.
     */
    private boolean showPhotoPickerOnLogin = false;

    private ListView ingredientsListView;
    private ListView methodListView;
    private ExtendedAutoCompleteTextView servingsInput;
    private ExtendedAutoCompleteTextView ingredientNameInput;
    private ExtendedAutoCompleteTextView ingredientQuantityInput;
    private ExtendedAutoCompleteTextView ingredientUnitInput;
    private TextView descriptionView;
    private Button ingredientButton;
    private Button preparationButton;
    private Button addIngredientButton;
    private Button addPreparationStepButton;
    private Button contributeButton;

    public ContributionTracker contributionTracker = null;

    /**
     * Reads the Firebase user at construction time, so currentUser is null when nobody is signed
     * in yet; getCurrentUserId refreshes it later.
     */
    public ContributeRecipeFragment() {
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }



    /**
     * Set in the service callbacks; onResume clears it and switches the activity back to the food
     * view.
     */
    private boolean pendingReopen = false;

    /**
     * The capture intent carries no output location, so the camera returns a small bitmap in the
     * "data" extra, which onActivityResult reads under request code 224.
     */
    private void launchCamera(int requestCode)
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, requestCode);
    }



    /**
     * Fills the model from the form, names the contributor, attaches the photo if one exists on
     * disk and enqueues the service work. The service's callbacks then drive the progress bar, the
     * toast and whether the activity finishes or returns to the food view.
     */
    private void saveContributionRemotely()
    {
        // Must run before the model is enqueued, so the model holds the current servings, cooking
        // time, ingredients and steps.
        collectFormData();
        System.out.println("Contribute FireStore : contribute to fireStore");
        // A signed-in user, anonymous or by email, is named through AppUtils; with no user the
        // guest label from resources is used.
        if (firebaseAuth.getCurrentUser()!=null) {
            contributionTable.setContributorName(AppUtils.getUserName(getActivity()));
        } else  {
            contributionTable.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));
        }

        File imgFile = null;
        try
        {
            // Only the path is wrapped into a File here; whether the photo is really attached
            // depends on the exists check below.
            if (imagePath != null){
                imgFile = new File(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The image name is stored without an extension, for example "u1_0_123456"; uploadMedia
        // later uploads the same name with ".jpg" added.
        if (imgFile != null) {
            if(imgFile.exists()) {
                contributionTable.setImageName(buildFileName(true, false));
                contributionTable.setImagePath(imagePath);
            }
        }

        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            // The intent and the model go to the service together with startTime and the
            // collection path for "food"; the callback reports start, failure or completion.
            Intent intent = new Intent(getContext(), SaveContributionToFirebaseService.class);
            SaveContributionToFirebaseService.enqueueWork(getActivity(), startTime, AppUtils.getCollectionPath("food"), intent,
                    new SaveCallback() {
                // The service may call back off the main thread, so each callback moves its view
                // work onto the UI thread.
                @Override
                public void onStart() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            System.out.println("Progress check : syncFavouriteCall clicked : Start : Visibility : visible");
                        }
                    });
                }

                // On failure the progress bar hides and, after 200 ms, the toast shows and the
                // activity switches back to the food view for this table.
                @Override
                public void onFailure() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showContributionToast();
                                    ((ContributionActivity) getContext()).switchView(
                                            tableName,
                                            "food_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : Visibility : Gone");
                                }
                            }, 200);
                            // Also asks onResume to switch views, covering the case where the
                            // fragment was paused when this callback ran.
                            pendingReopen = true;
                        }
                    });
                }

                // On completion the photo is uploaded first, while this fragment still holds
                // imagePath and imageUri, and the activity finishes 200 ms later.
                @Override
                public void onComplete() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a network the upload is skipped entirely; the model still
                            // carries the image name and path set earlier.
                            if(AppUtils.isNetworkAvailable(getContext(), false, "")) {
                                uploadMedia();
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showContributionToast();
                                    ((ContributionActivity) getContext()).finish();
                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : Visibility : Gone");
                                }
                            }, 200);
                            // pendingReopen is set here too; if the activity is still around on
                            // resume, it switches back to the food view instead of staying on the
                            // form.
                            pendingReopen = true;
                        }
                    });
                }
            }, contributionTable);
        } catch (Exception e) {
            // Enqueueing threw: the progress bar hides and the user returns to the food view at
            // once, without the 200 ms delay or pendingReopen.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showContributionToast();
            ((ContributionActivity) getContext()).switchView(
                    tableName,
                    "food_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }

    /**
     * Servings that don't parse as an int are left unset on the model. Empty inputs and empty
     * lists leave their model fields untouched.
     */
    private void collectFormData()
    {
        // Built fresh on each call, so resubmitting replaces the model's ingredient list instead
        // of adding to it.
        List ingredientsArrayList = new ArrayList();

        try {
            String servings = String.valueOf(servingsInput.getText());
            String cookingTime = String.valueOf(cookingTimeInput.getText());

            if(!servings.equalsIgnoreCase(""))
            {
                // Servings in words are left out; the rest of the form is still collected.
                try {
                    contributionTable.setServings(Integer.parseInt(servings));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

            if(!cookingTime.equalsIgnoreCase(""))
            {
                // Cooking time is stored as typed text, with no parsing or unit check.
                contributionTable.setCookingTime(String.valueOf(cookingTimeInput.getText()));
            }

            if(ingredients.size() > 0) {
                for (int i = 0; i < ingredients.size(); i++) {
                    // Each ingredient becomes "name|quantity|unit" with each part trimmed, for
                    // example Rice, 2, cups becomes "Rice|2|cups".
                    String singleInfo = ((Ingredient) ingredients.get(i)).getName().toString().trim() + "|" + ((Ingredient) ingredients.get(i)).getQuantity().toString().trim() + "|" +
                            ((Ingredient) ingredients.get(i)).getUnit().toString().trim();
                    ingredientsArrayList.add(singleInfo);
                }
            }

            // An empty list leaves any ingredients already on the model unchanged.
            if(ingredientsArrayList.size() > 0)
            {
                contributionTable.setIngredients(ingredientsArrayList);

            }
            String preparationString ="";

            // Descriptions are joined with "|" and no leading separator, for example steps "Boil"
            // and "Drain" give "Boil|Drain".
            if(preparationSteps.size() > 0) {
                for (int i = 0; i < preparationSteps.size(); i++) {
                    if(preparationString.equalsIgnoreCase(""))
                    {
                        preparationString = ((PreparationStep) preparationSteps.get(i)).getDescription();
                    }
                    else
                    {
                        preparationString = preparationString +"|"+((PreparationStep) preparationSteps.get(i)).getDescription();
                    }
                }
            }
            if(!preparationString.equalsIgnoreCase("")){
                contributionTable.setPreparationSteps(preparationString);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Shown after repeated permission denials. It points the user to the app settings screen, and
     * the message text depends on whether gallery or audio access was asked for.
     */
    private void showPermissionDialog(boolean fromGallery) {
        String msg;
        if(fromGallery) {
            msg = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        } else {
            msg = "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
        }
        // The title is a custom TextView, so its colors and size come from this code rather than
        // the dialog theme.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        TextView title = new TextView(getContext());
        title.setText("Permission required");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(getResources().getColor(R.color.title_bg));
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        alert.setCancelable(false)
                .setCustomTitle(title)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton("Open Settings",
                        (dialog, id) -> openAppSettings(dialog, id))
                .setNegativeButton("Cancel",
                        (dialog, id) -> dismissDialog(dialog, id));

        // The buttons and message view only exist once the dialog is shown, so the lookups happen
        // after show().
        Dialog settingPermissionDialog = alert.show();
        Button btnPositive = settingPermissionDialog.findViewById(android.R.id.button1);
        // Removing the transformation method shows the button labels exactly as written, not
        // transformed to capitals by the theme.
        btnPositive.setTransformationMethod(null);
        Button btnNegative = settingPermissionDialog.findViewById(android.R.id.button2);
        btnNegative.setTransformationMethod(null);
        TextView text = settingPermissionDialog.findViewById(android.R.id.message);
        text.setGravity(Gravity.CENTER);
        settingPermissionDialog.show();
    }

    /**
     * Decodes the whole image, compresses it to JPEG quality 50 and calls the callback
     * synchronously on the calling thread. An image that can't be opened or decoded shows the
     * upload failure toast instead, and the callback is not called.
     */
    private void readImageBytes(Uri uri, ImageBytesCallback cb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Going through the content resolver works for content URIs that have no readable file
            // path.
            parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // The descriptor is closed right after decoding; if opening or decoding throws, bitmap
            // stays null and the failure toast below is shown.
            parcelFileDescriptor.close();
        } catch (IOException io) {
            io.printStackTrace();
        }
        if (bitmap == null) {
            AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
            return;
        }
        baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] data = baos.toByteArray();
        cb.onBytes(data);
    }

    /**
     * Overwrites the file at imagePath with a JPEG at quality 95. A camera thumbnail is written as
     * is. Otherwise the file is decoded and resized to 320 pixels wide with its aspect ratio kept.
     */
    private void saveBitmapToFile(String imagePath) {
        Bitmap bmpResized = null;
        try {
            if(capturedBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel, half of the default ARGB_8888, which keeps
                // large photos cheaper to decode.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bmpOriginal=null;
                // An empty path skips the direct decode and falls through to BitmapDecoder.
                if(!imagePath.equalsIgnoreCase("")) {
                    try {
                        if(imageView!=null)
                        {
                            imageView.destroyDrawingCache();
                        }
                        bmpOriginal = BitmapFactory.decodeFile(imagePath, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Fallback decode fitted into 320 by 320, used when the direct decode failed or
                // the path was empty.
                if (bmpOriginal==null)
                {
                    bmpOriginal = BitmapDecoder.decodeScaled(imagePath, 320, 320,
                            BitmapDecoder.ScaleType.FIT);
                }
                // Height keeps the aspect ratio at 320 wide; multiplying before dividing keeps the
                // integer result accurate, so 1280 by 960 gives 960 * 320 / 1280 = 240.
                int height = (bmpOriginal.getHeight() * imageSize / bmpOriginal.getWidth());
                bmpResized = scaleBitmap(bmpOriginal, height, imageSize);
                // The full-size original is released as soon as the resized copy exists.
                bmpOriginal.recycle();
            } else {
                // The camera thumbnail is written without resizing, and it is recycled below after
                // being written.
                bmpResized = capturedBitmap;
            }
            // Both paths reach here with a bitmap that is recycled after writing, so the same
            // bitmap cannot be written twice.
            if (!bmpResized.isRecycled()) {
                File f = new File(imagePath);
                try {
                    FileOutputStream out = new FileOutputStream(f);
                    bmpResized.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!bmpResized.isRecycled()) {
                    bmpResized.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only with a network present. On success it stores the new user id, saves the
     * contribution and lets HomeDrawerActivity run its post-login work; a failure is only logged.
     */
    private void signInAnonymously() {
        if (AppUtils.isNetworkAvailable(getContext(), true, null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        // getCurrentUserId now picks up the anonymous user because currentUser was
                        // null and FirebaseAuth has a user.
                        userId = getCurrentUserId();
                        System.out.println("AnonymousLogin succeded-- Uid: " + ((AuthResult) task.getResult()).getUser().getUid());
                        saveContributionRemotely();
                        ((HomeDrawerActivity) getActivity()).postLoginEduWork(true,true);
                    } else {
                        System.out.println("--AnonymousLogin failed--: " + task.getException());
                    }
                }
            });
            // The contribute button is re-enabled as soon as sign-in starts, before the result
            // arrives.
            contributeButton.setEnabled(true);
        }
    }

    /**
     * Offers email sign-in, guest sign-in or later, and only when nobody is signed in; each choice
     * re-enables the contribute button or moves on toward saving.
     */
    private void showLoginDialog() {
        String loginTitleMsg = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        // With a signed-in user nothing is shown, and the contribute button stays disabled from
        // its click.
        if (FirebaseAuth.getInstance().getCurrentUser()==null)
        {
            // The theme wrapper gives the dialog the full width of its parent.
            Dialog dialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));
            dialog.setContentView(R.layout.dialog_firebase_login);

            TextView titleTV = (TextView) dialog.findViewById(R.id.login_title);
            titleTV.setText(R.string.user_login_text);

            TextView msgTV = (TextView) dialog.findViewById(R.id.login_msg);
            if (loginTitleMsg != null) {
                msgTV.setText(loginTitleMsg);
            } else {
                msgTV.setText(getString(R.string.edubank_login_advantage_alert));
            }

            LinearLayout signIn = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
            TextView signInLabel = (TextView) dialog.findViewById(R.id.login_email);
            signInLabel.setText(R.string.sign_in);

            LinearLayout signInGuest = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
            TextView signInGuestLabel = (TextView) dialog.findViewById(R.id.login_guest);
            signInGuestLabel.setText(R.string.sign_in_guest_login_text);

            LinearLayout later = (LinearLayout) dialog.findViewById(R.id.ll_later);
            TextView laterLabel = (TextView) dialog.findViewById(R.id.login_later);
            laterLabel.setText(getString(R.string.later));

            signIn.setOnClickListener(v -> onLoginEmailClicked(dialog, v));
            signInGuest.setOnClickListener(v -> onLoginGuestClicked(dialog, v));
            later.setOnClickListener(v -> onLaterClicked(dialog, v));

            // Not cancelable, so the only ways out are the three options, each of which dismisses
            // the dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Asks the media scanner to index the file at imagePath, so the captured photo appears in the
     * device gallery.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Prefers the external cache when external storage is mounted, otherwise uses internal cache,
     * and creates the directory if it is missing.
     */
    private File getImageCacheDir() {
        // Only try to use external cache if external storage is available
        File cacheDir = null;
        // The mounted state is checked before getExternalCacheDir is used, because that call can
        // fail when storage is unavailable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            cacheDir = getContext().getCacheDir();
            Log.v(getString(R.string.app_name),
                    "External storage is not mounted READ/WRITE.");
        }
        // Creating the directory here lets File.createTempFile write into it straight away.
        if (cacheDir != null) {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir;
    }

    /**
     * Looks up the DATA column of the first row for the uri. A missing column throws, and the
     * callers in onActivityResult catch it.
     */
    private String getPathFromUri(Uri uri, Activity context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query runs through the fragment's activity.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Folder path under "user_contribution/" for uploads, for example
     * "user_contribution/user_photo/" for images and "user_contribution/user_video/" otherwise,
     * always ending in "/".
     */
    public static String buildStoragePath(boolean isImage) {
        String storagePath = "user_contribution/";
        if(isImage) {
            storagePath += "user_photo";
        } else {
            storagePath += "user_video";
        }
        storagePath += "/";
        return storagePath;
    }

    /**
     * The name is userId, fileCounter and startTime joined by "_", for example "u1_0_123456",
     * plus ".jpg" (".mp4" for a video) when includeExtension is set.
     * fileCounter and startTime stay fixed for this fragment, so every call returns the same name.
     * With no signed-in user, the id part is the text "null".
     */
    private String buildFileName(boolean isImage, boolean includeExtension) {
        String fileName;
        userId = getCurrentUserId();
        fileName = userId +"_"+ fileCounter +"_"+ startTime;
        if (includeExtension) {
            fileName = fileName.concat(isImage ? ".jpg" : ".mp4");
        }
        return fileName;
    }

    /**
     * Closes the permission dialog and opens this app's details page in system settings, where the
     * user can grant the denied permissions.
     */
    private void openAppSettings(DialogInterface dialog, int id) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen is launched in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Negative button handler of the permission dialog; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Email sign-in needs a network. Offline, the contribute button that the click disabled is
     * re-enabled so the user can try again.
     */
    private void onLoginEmailClicked(Dialog dialog, View v) {
        if (AppUtils.isNetworkAvailable(getContext(), true, null)) {
            startAuthFlow();
        } else {
            // The network check itself reports being offline, since it is called with true.
            contributeButton.setEnabled(true);
        }
        dialog.dismiss();
    }

    /**
     * Same network rule as email sign-in, but it signs in anonymously.
     */
    private void onLoginGuestClicked(Dialog dialog, View v) {
        if (AppUtils.isNetworkAvailable(getContext(),true, null)) {
            signInAnonymously();
        } else {
            contributeButton.setEnabled(true);
        }
        dialog.dismiss();
    }

    /**
     * Postpones sign-in: only the contribute button comes back and the dialog closes.
     */
    private void onLaterClicked(Dialog dialog, View v) {
        contributeButton.setEnabled(true);
        dialog.dismiss();
    }

    /**
     * Matches the chosen label against the same resource strings the chooser was built from.
     * Camera uses request code 224; the library uses 532 for photos and 533 for videos; a missing
     * permission is requested first.
     */
    private void onMediaOptionSelected(CharSequence[] options,boolean isPhoto, DialogInterface dialog, int item) {
        // Labels are compared as text, so they must match the strings built in showMediaChooser
        // exactly.
        if (options[item].equals(getString(isPhoto?R.string.take_photo:R.string.capture_video))) {
            if (AnimationHelper.hasCameraPermission(getContext())) {
                launchCamera(224);
            } else {
                ((ContributionActivity)getActivity()).setPendingRequestType(4);
                AnimationHelper.requestCameraPermission(getActivity(),224);
            }
        } else if (options[item].equals(getString(R.string.choose_from_library))) {
            if (AnimationHelper.hasStoragePermission(getContext())) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The MIME type restricts the picker to images or to videos.
                galleryIntent.setType(isPhoto?"image/*":"video/*");
                startActivityForResult(Intent
                                .createChooser(galleryIntent,
                                        getString(R.string.select_file_msg)),
                        isPhoto?532:533);
            } else {
                ((ContributionActivity)getActivity()).setPendingRequestType(4);
                AnimationHelper.requestStoragePermission(getActivity(),galleryRequestCode);
            }
        } else if (options[item].equals(getString(R.string.cancel_title_case))) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a three-item list: camera or video capture, choose from library, and cancel. It is
     * opened by tapping the image and after an email sign-in when requested.
     */
    private void showMediaChooser(boolean isPhoto) {
        final CharSequence[] options = {getString(isPhoto?R.string.take_photo:R.string.capture_video),
                getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(isPhoto?R.string.add_photo_msg:R.string.add_video_msg));
        builder.setItems(options, (dialog, item) -> onMediaOptionSelected(options,isPhoto,dialog,item));
        builder.show();
    }

    /**
     * Decodes the photo at imagePath subsampled to roughly the view size, then shows it scaled to
     * 100 by 100 in imageView.
     */
    private void loadPreviewImage() {
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the width and height, with no pixel memory allocated.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);


        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        // A view that has not been laid out yet has zero size, so the factor stays 1. A 3000 by
        // 2000 photo in a 300 by 200 view gives min(10, 10) = 10.
        if ((targetW > 0) && (targetH > 0)) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }
        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // Values of 1 or less mean full size, and the decoder rounds other values down to a power
        // of two, so 10 samples every 8th pixel.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        File imgFile = new  File(imagePath);
        // The preview is only set when the file exists; decode and memory errors are caught and
        // leave the old image in place.
        if(imgFile.exists()){

            try {
                imageView.destroyDrawingCache();
                imageView.setImageResource(0);
                // Both sides are forced to 100, so a non-square photo is stretched, not cropped.
                imageView.setImageBitmap(scaleBitmap(bitmap, 100, 100));
            } catch (OutOfMemoryError ee)
            {
                ee.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared confirmation toast used by every outcome of saveContributionRemotely.
     */
    private void showContributionToast() {
        AppUtils.showToast(getContext(),getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Uploads the photo at imagePath to storage as "user_contribution/user_photo/" plus the
     * generated name. Gallery picks are re-encoded from imageUri; a camera photo is uploaded from
     * its file.
     */
    private void uploadMedia() {
        File imgFile = null;
        try{
            if (imagePath != null){
               imgFile = new File(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no file on disk there is nothing to upload.
        if (imgFile != null) {
            if(imgFile.exists()) {
                // Same base name that saveContributionRemotely stored on the model, with ".jpg"
                // added, for example "u1_0_123456.jpg".
                String imageFileName = buildFileName(true, true);
                String storagePath = buildStoragePath(true) + imageFileName;
                // Gallery picks go through readImageBytes, which sends a quality-50 JPEG of the
                // full image; camera files are uploaded as already written by saveBitmapToFile.
                if (imageUri != null) {
                    readImageBytes(imageUri, new ImageBytesCallback() {
                        @Override
                        public void onBytes(byte[] imgBytes) {
                            AppUtils.uploadBytes(GlobalApplication.getInstance(),
                                    storagePath,
                                    imgBytes,
                                    new UploadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Raises the activity-wide flag that the media reached
                                            // storage and stores the image name on the model
                                            // again.
                                            ContributionActivity.isMediaUploaded = true;
                                            contributionTable.setImageName(buildFileName(true, false));
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                                        }

                                        @Override
                                        public void onProgress(int progress) {

                                        }
                                    });
                        }
                    });
                } else {
                    // File upload used when imageUri is null, passing true for the image flag.
                    AppUtils.uploadFile(GlobalApplication.getInstance(),
                            true,
                            storagePath,
                            imgFile,
                            new UploadCallback() {
                                @Override
                                public void onSuccess() {
                                    ContributionActivity.isMediaUploaded = true;
                                    contributionTable.setImageName(buildFileName(true, false));
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text), Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });
                }
            }
        }
    }

    /**
     * The empty-list guard avoids a call on an empty list, but a position outside the list still
     * throws from remove.
     */
    public void removeIngredient(int position)
    {
        // The adapter exists whenever the list is non-empty, since the first addition creates it.
        if(ingredients.size() > 0) {
            ingredients.remove(position);
            ingredientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same guard and adapter refresh as removeIngredient, applied to the steps list.
     */
    public void removePreparationStep(int position)
    {
        if(preparationSteps.size() > 0) {
            preparationSteps.remove(position);
            preparationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the FirebaseUI email sign-in screen with the app's logo and theme; its result returns
     * to onActivityResult under request code 990.
     */
    public void startAuthFlow() {
        List<AuthUI.IdpConfig> authProviderList = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build());
        try {
            startActivityForResult(
                    AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(authProviderList)
                            .setTosAndPrivacyPolicyUrls("http://www.studio.example/terms.php",
                                    "http://www.studio.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached user's uid, filling the cache from FirebaseAuth when it is empty. It
     * returns null with no user, which buildFileName turns into the text "null".
     */
    public String getCurrentUserId() {
        // Once set, currentUser is kept and not re-read, so a later change of user in FirebaseAuth
        // is not picked up here.
        if (currentUser == null){
            if (firebaseAuth.getCurrentUser()!=null) {
                currentUser = firebaseAuth.getCurrentUser();
                return currentUser.getUid();
            } else {
                return null;
            }
        } else {
            return currentUser.getUid();
        }
    }

    /**
     * Scales width and height by separate factors, so the aspect ratio is only kept if the caller
     * passes matching sizes. Note the order: height comes before width.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedHeight, int wantedWidth) {
        Matrix m = new Matrix();
        // For example, 200 by 100 to (100, 100) gives factors 0.5 across and 1.0 down.
        m.postScale((float) wantedWidth / bitmap.getWidth(),
                (float) wantedHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * Main setup. It fixes startTime and the model's constant fields, finds every view and wires
     * the name watcher, the contribute button, the ingredient and step editors, the tabs, the
     * photo picker and the suggestion dropdowns. It also starts the background load of ingredient
     * names.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // A fresh tracker and a cleared reopen flag for each time the activity is created.
        contributionTracker = new ContributionTrackerImpl();
        pendingReopen = false;
        categoryNames.add("places");
        categoryNames.add("food");
        categoryNames.add("movie");
        categoryNames.add("animal");
        categoryNames.add("flora");
        categoryNames.add("language");
        categoryNames.add("people");
        categoryNames.add("route");
        contributionPath = "user_contribution";
        userDetailPath = "user_detail";
        // prefs and its editor hold the permission deny count, the signed-in email and uid, and
        // the login flag written after sign-in.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Taken once here, so every name buildFileName makes for this fragment shares this
        // timestamp.
        startTime = System.currentTimeMillis();

        // May be null here when nobody is signed in; it is refreshed at sign-in and by each
        // buildFileName call.
        userId = getCurrentUserId();
        contributionTable = new ContributionModel();

        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        imageView = (ImageView) getView().findViewById(R.id.contribute_image);
        ingredientsLayout = (LinearLayout) getView().findViewById(R.id.ingredients_layout);
        methodLayout = (LinearLayout) getView().findViewById(R.id.method_layout);
        recipeNameInput = (EditText) getView().findViewById(R.id.recipe_name);
        servingsInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.servings);
        cookingTimeInput = (EditText) getView().findViewById(R.id.cooking_time);
        descriptionView = (TextView) getView().findViewById(R.id.description);
        ingredientButton = (Button) getView().findViewById(R.id.ingredient);
        preparationButton = (Button) getView().findViewById(R.id.preparation);
        addIngredientButton = (Button) getView().findViewById(R.id.add_ingredient_button);
        addPreparationStepButton = (Button) getView().findViewById(R.id.add_preparation_step_button);
        contributeButton = (Button) getView().findViewById(R.id.contribute);

        // The fragment needs a "tableName" argument; without arguments getArguments returns null
        // and this line throws.
        tableName = getArguments().getString("tableName");
        // The created date is the local time at setup in "yyyy-MM-dd HH:mm:ss" form, not the time
        // of submission.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        contributionTable.setTableName(tableName);
        contributionTable.setCreatedDate(date);
        contributionTable.setAppName("Ufa");
        contributionTable.setAppId("425");
        contributionTable.setCategory(tableName);
        // The app name goes into either the primary or the secondary field, depending on
        // AppConfig.
        if(AppConfig.isPrimaryApp)
        {
            contributionTable.setPrimaryAppName("Ufa");
        }
        else
        {
            contributionTable.setSecondaryAppName("Ufa");
        }

        // The button starts disabled and greyed out; the name watcher below enables it once a
        // non-blank name is typed.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
        recipeNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only names count as empty. The model's name is only updated while the
                // name is non-blank, so clearing the field keeps the last name on the model.
                if(recipeNameInput.getText().toString().trim().length() >0)
                {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    // The activity reads this flag to know the form has unsaved input.
                    ContributionActivity.hasUnsavedInput = true ;
                    contributionTable.setName(recipeNameInput.getText().toString().trim());
                }
                else
                {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.hasUnsavedInput = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Disabled first to block double submission. A signed-in user saves at once; otherwise,
        // with a network, the login dialog appears; offline, the button is simply re-enabled.
        contributeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contributeButton.setEnabled(false);
                prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                // Any Firebase user, anonymous or by email, goes straight to saving without the
                // dialog.
                if (firebaseAuth.getCurrentUser() != null) {
                    saveContributionRemotely();
                } else if (AppUtils.isNetworkAvailable(getContext(), true, null)) {
                    showLoginDialog();
                } else {
                    contributeButton.setEnabled(true);
                }
            }
        });

        ingredientNameInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_name);
        // Runs on the thread pool so the ingredient name query does not block the UI; the adapter
        // is attached in the task's onPostExecute.
        new IngredientLoadTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        ingredientQuantityInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_quantity);
        ingredientUnitInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_unit);

        // Fixed servings suggestions; any typed text is still accepted and parsed later.
        List servingStringList = new ArrayList();
        servingStringList.add("2");
        servingStringList.add("4");
        servingStringList.add("6");
        servingStringList.add("8");

        ArrayAdapter servingAdapter = new ArrayAdapter(getActivity(), R.layout.one_item_unit, servingStringList.toArray());
        servingsInput.setAdapter(servingAdapter);
        // The 50 ms delay lets focus settle before the dropdown opens or closes.
        servingsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(hasFocus) {
                            servingsInput.showDropDown();
                        }
                        else {
                            servingsInput.dismissDropDown();
                        }
                    }
                },50);
            }
        });


        List unitStringList = new ArrayList();

        // Unit suggestions are the names of every CategoryRepository entry.
        for(CategoryRepository typeRepository : CategoryRepository.getInstance(getActivity()).getAll()) {
            unitStringList.add(typeRepository.getName());
        }

        ArrayAdapter unitAdapter = new ArrayAdapter(getActivity(), R.layout.one_item_unit, unitStringList.toArray());
        ingredientUnitInput.setAdapter(unitAdapter);

        addIngredientButton.setOnClickListener(new OnClickListener() {
            // Case-insensitive match on trimmed names, so " salt" matches "Salt"; the name passed
            // in is already trimmed by onClick.
            private boolean containsIngredient(List ingredientsList, String ingredientName) {
                Iterator ingredientIterator = ingredientsList.iterator();
                Boolean found = Boolean.valueOf(false);

                while(ingredientIterator.hasNext()) {
                    if(((Ingredient)ingredientIterator.next()).getName().trim().equalsIgnoreCase(ingredientName)) {
                        found = Boolean.valueOf(true);
                        break;
                    }
                }

                return found.booleanValue();
            }

            @Override
            public void onClick(View view) {

                // All three fields must be non-blank after trimming, or a toast asks for every
                // value and nothing is added.
                if(ingredientNameInput.getText().toString().trim().equalsIgnoreCase("") || ingredientQuantityInput.getText().toString().trim().equalsIgnoreCase("") ||
                        ingredientUnitInput.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.enter_all_ingredient_values), Toast.LENGTH_LONG);
                } else if (containsIngredient(ingredients, ingredientNameInput.getText().toString().trim())) {
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.can_t_add_duplicate_ingredients), Toast.LENGTH_LONG);
                } else {
                    // Only name, quantity and unit come from the form; the other constructor
                    // values are fixed defaults.
                    Ingredient ingredient = new Ingredient(0, ingredientNameInput.getText().toString().trim(), "", ingredientQuantityInput.getText().toString().trim(), ingredientUnitInput.getText().toString().trim(), null, 0, 0.0F);
                    ingredients.add(ingredient);
                    // The first item creates the adapter and binds it to the list view; the list
                    // view is looked up later in this method, which is still before any click can
                    // run.
                    if(ingredients.size() == 1) {
                        ingredientAdapter = new IngredientAdapter(getActivity(), ingredients);
                        ingredientsListView.setAdapter(ingredientAdapter);
                    } else {
                        ingredientAdapter.notifyDataSetChanged();
                    }

                    // The fields are cleared and focus returns to the name field, ready for the
                    // next ingredient.
                    ingredientNameInput.setText("");
                    ingredientQuantityInput.setText("");
                    ingredientUnitInput.setText("");
                    ingredientNameInput.requestFocus();
                }
            }
        });

        addPreparationStepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank descriptions are rejected with a toast; otherwise the step is appended and
                // the field is cleared.
                if(!descriptionView.getText().toString().trim().equalsIgnoreCase("")) {

                    PreparationStep preparationStep = new PreparationStep(descriptionView.getText().toString().trim(), "");
                    // Keeps preparationText in step with the list as steps are added, joined with
                    // "|".
                    if(preparationText.equalsIgnoreCase(""))
                    {
                        preparationText = preparationStep.getDescription();
                    }
                    else
                    {
                        preparationText = preparationText + "|"+ preparationStep.getDescription();
                    }
                    preparationSteps.add(preparationStep);
                    // As with ingredients, the first step creates and binds the adapter and later
                    // steps only notify it.
                    if(preparationSteps.size() == 1) {
                        preparationAdapter = new PreparationStepAdapter(getActivity(), preparationSteps);
                        methodListView.setAdapter(preparationAdapter);
                    } else{
                        preparationAdapter.notifyDataSetChanged();
                    }

                    descriptionView.setText("");
                } else {
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.enter_all_preparation_step_values), Toast.LENGTH_LONG);
                }

            }
        });

        underlineIngredientView = (RelativeLayout) getView().findViewById(R.id.underline_ingredient);
        underlinePreparationView = (RelativeLayout) getView().findViewById(R.id.underline_preparation);
        ingredientsListView = (ListView) getView().findViewById(R.id.list_ingredients);
        methodListView = (ListView) getView().findViewById(R.id.list_method);
        // The header is added before any adapter is set on the method list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_preparation_steps_contribution_listview, null);
        methodListView.addHeaderView(headerView);

        // Ingredient tab: shows the ingredient editor, hides the method editor and moves the
        // underline.
        ingredientButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ingredientNameInput.requestFocus();
                ingredientsLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                underlineIngredientView.setVisibility(View.VISIBLE);
                underlinePreparationView.setVisibility(View.INVISIBLE);
            }
        });

        // Preparation tab: the reverse of the ingredient tab, with focus on the step description.
        preparationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                descriptionView.requestFocus();
                ingredientsLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.VISIBLE);
                underlineIngredientView.setVisibility(View.INVISIBLE);
                underlinePreparationView.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the image always opens the photo chooser, not the video one.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaChooser(true);
            }
        });

        // Created here, after the listeners are registered; the listeners read them only on
        // clicks, which happen after this method returns.
        ingredients = new ArrayList();
        preparationSteps = new ArrayList();


        // Same delayed dropdown toggle as servings, for the unit field.
        ingredientUnitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(hasFocus) {
                            ingredientUnitInput.showDropDown();
                        }
                        else {
                            ingredientUnitInput.dismissDropDown();
                        }
                    }
                },50);
            }
        });
        // The name field waits 200 ms instead of 50 ms before toggling its dropdown.
        ingredientNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(hasFocus) {
                            ingredientNameInput.showDropDown();
                        } else {
                            ingredientNameInput.dismissDropDown();
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Routes results by request code: 224 is the camera, 532 is a photo picked from the gallery
     * and 990 is the sign-in screen. Any other code returns without doing anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The nested checks handle 990 first, then 532, and the camera code 224 runs last.
        if (requestCode != 224) {
            if(requestCode != 532) {
                if(requestCode != 990) {
                    return;
                }

                // A sign-in that is not RESULT_OK is handled in the else branch below, which only
                // re-enables the button.
                if(resultCode == Activity.RESULT_OK) {
                    // The provider type is read but not used.
                    IdpResponse idpResponse = IdpResponse.fromResultIntent(intent);
                    if(idpResponse != null) {
                        idpResponse.getProviderType();
                    }

                    if(firebaseAuth != null) {
                        // Fills the cache only if it is empty, so a user already cached is kept.
                        if(currentUser == null) {
                            currentUser = firebaseAuth.getCurrentUser();
                        }

                        if(currentUser != null) {
                            userId = getCurrentUserId();
                            ((HomeDrawerActivity)getActivity()).postLoginEduWork(true,true);
                            // Reopens the photo chooser once if that was requested before sign-in.
                            if(showPhotoPickerOnLogin)
                            {
                                showMediaChooser(true);
                                showPhotoPickerOnLogin = false;
                            }
                            // Email and uid are stored in prefs before the remote write starts.
                            prefsEditor.putString("userEmailId", currentUser.getEmail());
                            prefsEditor.apply();
                            prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();
                            AppInfo appInfo = new AppInfo("80","Ufa","com.seltavik.cg.ufa",null);

                            FirebaseFirestore db = FirebaseFirestore.getInstance();

                            // Both documents are written in one batch, so they are committed
                            // together or not at all.
                            WriteBatch batch = db.batch();

                            Map<String, Object> appinfo = appInfo.toMap();

                            // The app info goes to user_detail/<uid>/app_collection/<fixed app
                            // id>.
                            batch.set(db.collection(userDetailPath).document(currentUser.getUid())
                                    .collection("app_collection").document("425"), appinfo);


                            // The profile uses uid, display name, email and the photo URL as text;
                            // a missing photo URL becomes "null" through String.valueOf.
                            UserProfile userProfile = new UserProfile(currentUser.getUid(),
                                    currentUser.getDisplayName(),currentUser.getEmail(),
                                    String.valueOf(currentUser.getPhotoUrl()));
                            Map<String, Object> userDetail = userProfile.toMap();

                            batch.set(db.collection(userDetailPath).document(currentUser.getUid())
                                    .collection("profile").document("login_info"), userDetail);


                            try {
                                // The listener records the outcome as is_firebase_login in prefs
                                // and is tied to the activity's lifecycle.
                                batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        if (task.isSuccessful()) {
                                            prefsEditor.putBoolean("is_firebase_login", true).apply();
                                            System.out.println("onActivityResult User Detail saved Data saved ");
                                        } else {
                                            prefsEditor.putBoolean("is_firebase_login", false).apply();
                                            System.out.println("onActivityResult Data not saved :" + task.getException());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The contribution is saved without waiting for the profile batch to
                            // finish.
                            saveContributionRemotely();
                        }
                    }
                }
                else {
                    // On cancel, the button comes back only if a name is present, matching the
                    // rule of the name watcher.
                    if (recipeNameInput.getText().toString().trim().length() >0)
                    {
                        contributeButton.setEnabled(true);
                    }
                }
                return;
            }

            try {
                // Clears any earlier camera thumbnail, so a gallery pick is never replaced by it.
                capturedBitmap = null;
                if (intent != null) {
                    // A single pick comes in getData; a multi-select result carries ClipData, and
                    // only its first item is used.
                    if(intent.getClipData() == null) {
                        Uri selectedUri = intent.getData();
                        String selectedImagePath = getPathFromUri(selectedUri, getActivity());
                        if(AnimationHelper.isUnsupportedFormat(getContext(),selectedUri)) {
                            AppUtils.showToast(getContext(),
                                    getResources().getString(R.string.msg_unsupported_media_format),
                                    Toast.LENGTH_SHORT);
                        } else {
                            imagePath = selectedImagePath;
                            imageUri = selectedUri;
                            loadPreviewImage();
                        }
                    } else {
                        // Path resolution tries UriPathResolver on the clip item first and falls
                        // back to a DATA column query on the intent's data.
                        Uri selectedImage = intent.getClipData().getItemAt(0).getUri();
                        Uri selecteduri = Uri.parse(intent.getDataString());
                        String selectedImagePath = UriPathResolver.getPath(getContext(),selectedImage);
                        // A null or empty resolved path triggers the fallback query.
                        if(selectedImagePath == null ||
                                selectedImagePath.equalsIgnoreCase("")) {
                            selectedImagePath = getPathFromUri(selecteduri, getActivity());
                        }
                        // Unsupported formats only show a toast, and imagePath and imageUri keep
                        // their previous values.
                        if(AnimationHelper.isUnsupportedFormat(getContext(),selectedImage)) {
                            AppUtils.showToast(getContext(),
                                    getResources().getString(R.string.msg_unsupported_media_format),
                                    Toast.LENGTH_SHORT);
                        } else {
                            imagePath = selectedImagePath;
                            imageUri = intent.getData();
                            loadPreviewImage();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        try {
            // The camera result is only used when it is RESULT_OK with extras; a cancelled capture
            // changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                if(intent != null) {
                    if(intent.getExtras() != null) {
                        // Builds a prefix such as "IMG_yyyyMMdd_HHmmss_"; createTempFile adds a
                        // unique part and ".jpg".
                        String timeStamp = dateFormat.format(new Date());
                        String imageFileName = "IMG_" + timeStamp + "_";
                        File storageDir = getImageCacheDir();
                        File image = null;
                        try {
                            // If the temp file can't be created, imagePath keeps its earlier value
                            // and the thumbnail is written there.
                            image = File.createTempFile(
                                    imageFileName,  /* prefix */
                                    ".jpg",         /* suffix */
                                    storageDir      /* directory */
                            );
                            imagePath =image.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The thumbnail comes from the "data" extra, the small bitmap that the
                        // capture intent returns.
                        capturedBitmap = (Bitmap) intent.getExtras().get("data");
                        // Order matters: the thumbnail is written to disk first, then previewed
                        // from that file, then announced to the media scanner.
                        saveBitmapToFile(imagePath);
                        loadPreviewImage();
                        scanMediaFile();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the form layout without attaching it; onActivityCreated finds every view inside it
     * through getView.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_contribute_recipe, viewGroup, false);
    }

    /**
     * Request code 101 is the storage permission for the gallery and 224 is the camera. A grant
     * reopens the matching action. Storage needs both of the first two results granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes other than 101 and 224 are ignored.
        if (requestCode != galleryRequestCode) {
            if (requestCode != 224) {
                return;
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(224);
                return;
            } else if(AnimationHelper.isRuntimePermissionSupported()) {
                // Denials of both permissions share one counter in prefs: the first denial only
                // counts, and from the second on the settings dialog appears. For example, a count
                // of 0 becomes 1 and returns; the next denial makes 2 and shows the dialog.
                int denyCount = prefs.getInt("permission_deny_count", 0) + 1;
                prefsEditor.putInt("permission_deny_count", denyCount).apply();
                System.out.println("Contribute update : fragment : place : denied");
                if(denyCount < 2) {
                    return;
                }
            } else {
                return;
            }

        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Both storage results granted opens the image picker directly with code 532.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent
                            .createChooser(galleryIntent,
                                    getString(R.string.select_file_msg)),
                    532);
            return;
        } else if(AnimationHelper.isRuntimePermissionSupported()) {
            // Same shared deny counter as the camera branch.
            int denyCount = prefs.getInt("permission_deny_count", 0) + 1;
            prefsEditor.putInt("permission_deny_count", denyCount).apply();
            System.out.println("Contribute update : fragment : place : denied");
            if(denyCount < 2) {
                return;
            }
        } else {
            return;
        }

        // Repeatedly denied: point the user to the app settings
        showPermissionDialog(true);
    }

    /**
     * Finishes a reopen that the save callbacks asked for by switching the activity back to the
     * food view for this table.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before switching, so the switch happens once per request.
        if(pendingReopen) {
            pendingReopen = false;
            ((ContributionActivity)
                    getContext())
                    .switchView(tableName,"food_view");
        }
    }

    /**
     * Raw AsyncTask that loads ingredient names on a background thread and builds the name input's
     * suggestion adapter on the UI thread.
     */
    class IngredientLoadTask extends AsyncTask {
        private Context context;

        public IngredientLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Writes the outer fragment's ingredientNames from the background thread; onPostExecute
         * reads it only after this returns.
         */
        protected String loadIngredientNames(Void... params) {
            new EntityDatabase();
            // The separately created EntityDatabase object is discarded; the names come from
            // getInstance.
            ContributeRecipeFragment.this.ingredientNames = EntityDatabase.getInstance(this.context).getIngredientNames();
            return null;
        }

        /**
         * Copies the loaded names into a new list and attaches them to the name input, with each
         * row's text shown in the text1 view.
         */
        protected void populateIngredientAdapter(String s) {
            super.onPostExecute(s);
            List arrayList =  new ArrayList();
            for (String name : (List<String>) ingredientNames) {
                arrayList.add(name);
            }

            ArrayAdapter nameAdapter = new ArrayAdapter(getActivity(), R.layout.one_item_ingredient_add, R.id.text1, arrayList.toArray());
            ingredientNameInput.setAdapter(nameAdapter);
        }

        /**
         * Forwards to loadIngredientNames, which always returns null.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadIngredientNames((Void[]) objects);
        }

        /**
         * Runs on the UI thread after the background work, so setting the adapter here touches
         * views from the main thread.
         */
        @Override
        protected void onPostExecute(Object o) {
            populateIngredientAdapter((String) o);
        }
    }
}
