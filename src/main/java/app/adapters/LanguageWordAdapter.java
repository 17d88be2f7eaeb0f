/*
 * Fills a RecyclerView list of words, each with phonetic text, rendering, image, audio button and
 * favourite button, and locks the details of non-free words unless the user is premium. The
 * constructor reads the premium flags from preferences and resolves every dialog and toast label
 * from DataManager messages, falling back to resources or built-in English. Each bind picks a
 * script typeface from the language, fills the row and attaches one listener for audio and one for
 * favourites. Audio state is shared through the mediaPlayer and audioPlaying fields. Favourites
 * are always saved in the local database and, when a Firebase user exists, mirrored to Firestore,
 * with an optional login dialog for signed-out users.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.HomeDrawerActivity;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.ufa.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import config.AppConfig;
import j2.AppUtils;
import j2.DataManager;
import j2.Utils;
import models.LanguageWord;
import models.UserProfile;
import com.firebase.ui.auth.AuthUI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs an Activity that is a HomeDrawerActivity, because image loading and post-login work cast
 * it to that type and would throw ClassCastException otherwise.
 */
public class LanguageWordAdapter extends RecyclerView.Adapter<LanguageWordAdapter.WordViewHolder> {
    private Activity activity;
    LayoutInflater inflater;
    /**
     * The one player shared by all rows, so starting audio on one row releases the player a
     * previous row left behind.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set while a clip plays and cleared by the completion and error callbacks or by any failed
     * start; while it is set, a tap on any row's audio button shows a toast instead of playing.
     */
    private boolean audioPlaying;
    private String imageName;
    private List<LanguageWord> words;
    private String languageWord = "";
    private String language;
    /**
     * Keys sent to DataManager.getMessages in one call; each key's result fills one of the label
     * fields below.
     */
    private ArrayList messageKeys = new ArrayList();
    /**
     * Result of the message lookup; a key with a null or missing value makes its label use the
     * fallback.
     */
    private HashMap messages = new HashMap();
    private String cancelText;
    private String okText;
    private String lockedText;
    private String unlockMessage;
    private String beProText;
    private String watchAdText;
    private String missingAudioText;
    private String downloadInProgressText;
    private String audioPlayingText;
    /**
     * Private "myPref" store holding the premium flags, the audio pack flag, the once-only login
     * dialog flag and the favourite counter.
     */
    private SharedPreferences prefs;
    /**
     * Only ever set to true, in the constructor, so a row's lock state cannot change for the life
     * of this adapter.
     */
    private boolean premium;
    private String signInText;
    private String loginRequiredText;
    private String laterText;
    private String alertText;
    /**
     * One editor shared by the favourite listeners; writes take effect only when apply() is called
     * on it.
     */
    private final SharedPreferences.Editor prefsEditor;
    /**
     * Chosen in bindWord and reused by the unlock dialog; it stays null, meaning the default font,
     * for languages with no bundled font.
     */
    private Typeface typeface = null;

    /**
     * The languageWord argument is not read; the field is filled from the DataManager category
     * lookup instead.
     */
    public LanguageWordAdapter(Activity activity, List<LanguageWord> words, String languageWord, String language, boolean premium) {
        this.activity = activity;
        this.words = words;
        // The label stored here is the one saveFavourite receives as the favourite's group name.
        this.languageWord = DataManager.getInstance().getCategory("ld_word");
        this.language = language;
        try {
            inflater = activity.getLayoutInflater();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The same preference file is read for premium state here and later for audio and
        // favourite flags.
        prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Premium if the caller says so, or if either the all-content or the language-only premium
        // flag is stored; for example, premium=false with is_premium_language=true still unlocks
        // every row.
        if((premium || prefs.getBoolean("is_premium_all",false)) || prefs.getBoolean("is_premium_language",false))
            this.premium = true;

        messageKeys.add("msg_cancel_lang");
        messageKeys.add("msg_ok_lang");
        messageKeys.add("msg_locked_lang");
        messageKeys.add("msg_watchvideounlockbepro_lang");
        messageKeys.add("msg_bepro_lang");
        messageKeys.add("msg_watchvideoad_lang");
        messageKeys.add("msg_missingaudio_lang");
        messageKeys.add("msg_downloadprogress_lang");
        messageKeys.add("msg_audioplaying_lang");
        messageKeys.add("msg_signin_lang");
        messageKeys.add("msg_loginrequired_lang");
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_alert_lang");

        // Each label below takes the fetched message when it is non-null and otherwise a resource
        // string or a fixed English text, so a missing key never leaves a label null.
        messages = new DataManager(true).getMessages(messageKeys);
        cancelText = ((messages.containsValue(messages.get("msg_cancel_lang")) && messages.get("msg_cancel_lang")!=null)?(String)messages.get("msg_cancel_lang"):activity.getResources().getString(R.string.cancel_title_caps));
        okText = ((messages.containsValue(messages.get("msg_ok_lang")) && messages.get("msg_ok_lang")!=null)?(String)messages.get("msg_ok_lang"):activity.getResources().getString(R.string.ok));
        lockedText = ((messages.containsValue(messages.get("msg_locked_lang")) && messages.get("msg_locked_lang")!=null)?(String)messages.get("msg_locked_lang"):"Locked");
        unlockMessage = ((messages.containsValue(messages.get("msg_watchvideounlockbepro_lang")) && messages.get("msg_watchvideounlockbepro_lang")!=null)?(String)messages.get("msg_watchvideounlockbepro_lang"):"Either Watch Video to unlock all words for an hour or go BePro!");
        beProText = ((messages.containsValue(messages.get("msg_bepro_lang")) && messages.get("msg_bepro_lang")!=null)?(String)messages.get("msg_bepro_lang"):"BePro");
        watchAdText = ((messages.containsValue(messages.get("msg_watchvideoad_lang")) && messages.get("msg_watchvideoad_lang")!=null)?(String)messages.get("msg_watchvideoad_lang"):"Watch video Ad");
        missingAudioText = ((messages.containsValue(messages.get("msg_missingaudio_lang")) && messages.get("msg_missingaudio_lang")!=null)?(String)messages.get("msg_missingaudio_lang"):"Audio file missing. Please download.");
        downloadInProgressText = ((messages.containsValue(messages.get("msg_downloadprogress_lang")) && messages.get("msg_downloadprogress_lang")!=null)?(String)messages.get("msg_downloadprogress_lang"):"Another download/extraction is in progress, kindly wait for it to be completed and try again.");
        audioPlayingText = ((messages.containsValue(messages.get("msg_audioplaying_lang")) && messages.get("msg_audioplaying_lang")!=null)?(String)messages.get("msg_audioplaying_lang"):"Audio is playing, please stop that first.");
        signInText = ((messages.containsValue(messages.get("msg_signin_lang")) && messages.get("msg_signin_lang")!=null)?(String)messages.get("msg_signin_lang"):activity.getResources().getString(R.string.login));
        loginRequiredText = ((messages.containsValue(messages.get("msg_loginrequired_lang")) && messages.get("msg_loginrequired_lang")!=null)?(String)messages.get("msg_loginrequired_lang"):"Login is required so that you don't lose your Reviews & Edubank even after switching to another device!");
        laterText = ((messages.containsValue(messages.get("msg_later_lang")) && messages.get("msg_later_lang")!=null)?(String)messages.get("msg_later_lang"):activity.getResources().getString(R.string.later));
        alertText = ((messages.containsValue(messages.get("msg_alert_lang")) && messages.get("msg_alert_lang")!=null)?(String)messages.get("msg_alert_lang"):activity.getResources().getString(R.string.alert));
    }

    /**
     * Lets the hosting screen set or clear the shared playback flag, for example after stopping
     * audio itself.
     */
    public void setAudioPlaying(boolean audioPlaying) {
        this.audioPlaying = audioPlaying;
    }

    @NonNull
    @Override
    public WordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The inflater comes from the constructor, so every row uses language_row_layout.
        return new WordViewHolder(inflater.inflate(R.layout.language_row_layout, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Row count follows the words list the caller passed in; changes to that list show up only
        // after the adapter is notified.
        return words.size();
    }

    /**
     * Rebinds a recycled holder for position i; each branch sets text, gravity, icon and click
     * listener so nothing from the word the holder showed before is left behind.
     */
    public void bindWord(final WordViewHolder holder, int i) {
        // The font is loaded from assets on every bind; Punjabi gets one font and Gujarati,
        // Telugu, Malayalam and Tamil share another.
        if(language.equalsIgnoreCase("punjabi")){
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/bulara_5.ttf");
        }
        else if(language.equalsIgnoreCase("gujarati") || language.equalsIgnoreCase("telugu") || language.equalsIgnoreCase("malayalam") || language.equalsIgnoreCase("tamil")){
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/shruti.ttf");
        }
        // The word itself shows in every row, locked or not; only the details below depend on the
        // lock.
        holder.wordText.setTypeface(typeface);
        holder.wordText.setText(words.get(i).getWord());
        //If premium fetch details
        if( premium || words.get(i).isFree()){

            holder.phoneticText.setTypeface(typeface);
            holder.phoneticText.setText(words.get(i).getPhonetic());
            holder.phoneticText.setGravity(Gravity.CENTER_VERTICAL);
            holder.audioButton.setImageResource(R.drawable.ic_audio);
            // Each bind creates a new listener holding this row's audio file name, replacing
            // whatever listener the recycled holder had.
            holder.audioButton.setOnClickListener(new AudioClickListener(holder.audioButton, i, words.get(i).getAudioFile()));

            holder.renderingText.setTypeface(typeface);
            holder.renderingText.setText(words.get(i).getRendering());
            holder.renderingText.setGravity(Gravity.CENTER_VERTICAL);
            // The favourite listener keeps the position i, so its reads and writes go to
            // words.get(i) when tapped.
            holder.favouriteButton.setOnClickListener(new FavouriteClickListener(holder.favouriteButton, i));

            try {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {

                        // The icon comes from the word's isFavourite flag, which the favourite
                        // listener toggles in memory.
                        if (words.get(i).isFavourite()) {
                            holder.favouriteButton.setImageResource(R.drawable.edubank_red); //add
                        } else {
                            holder.favouriteButton.setImageResource(R.drawable.edubank_grsy); //remove
                        }
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        } else{
            // Locked rows show "..." placeholders, centred, in place of the phonetic and rendering
            // text.
            holder.phoneticText.setText("...");
            holder.phoneticText.setGravity(Gravity.CENTER);
            holder.renderingText.setText("...");
            holder.renderingText.setGravity(Gravity.CENTER);
            holder.audioButton.setImageResource(R.drawable.entity_locked);

            // On locked rows both the audio and favourite buttons open the unlock dialog and do
            // nothing else.
            holder.audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    showUnlockDialog();
                }
            });

            holder.favouriteButton.setImageResource(R.drawable.edubank_grsy); //remove
            holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    showUnlockDialog();
                }
            });
        }
        // imageName is a field shared by all rows and is overwritten on every bind.
        imageName = "";
        // The row's image name, which also becomes the image file name.
        imageName = words.get(i).getImageName();

        // If the first load throws, it is tried once more with the same arguments, and an
        // exception from that second try is not caught here.
        try {
            loadWordImage(holder.wordImage, imageName);
        }catch(Exception e){
            e.printStackTrace();
            loadWordImage(holder.wordImage, imageName);
        }
    }

    /**
     * Builds the full path of the image file and hands it, with the bare name, to the activity's
     * loader.
     */
    private void loadWordImage(ImageView img_Entity, String imageName) {
        // The file path is appFilesPath + imageSaveLocationPart + image name. With a saved location
        // "images/" and name "cat.png", it ends in "images/cat.png".
        String imagePath = AppConfig.appFilesPath + activity.getString(R.string.imageSaveLocationPart);
        String imagePathNName = imagePath + imageName;
        ((HomeDrawerActivity)activity).loadCategoryImage(activity, img_Entity, imageName,  imagePathNName, true);
    }

    /**
     * Holds the six row views looked up once per inflated row, so binds reuse them without further
     * lookups.
     */
    public class WordViewHolder extends RecyclerView.ViewHolder {


        TextView wordText;
        TextView phoneticText;
        TextView renderingText;
        ImageView audioButton;
        ImageView wordImage;
        ImageView favouriteButton;

        public WordViewHolder(View itemView) {
            super(itemView);



            wordText = (TextView)itemView.findViewById(R.id.tv_Word);
            phoneticText = (TextView) itemView.findViewById(R.id.tv_Phonetic);
            renderingText = (TextView) itemView.findViewById(R.id.tv_Rendering);
            audioButton = (ImageView) itemView.findViewById(R.id.audio);
            wordImage = (ImageView) itemView.findViewById(R.id.wordImage);
            favouriteButton = (ImageView) itemView.findViewById(R.id.iv_fav_btn);
        }
    }

    /**
     * All binding is done in bindWord, so a change to row content belongs there.
     */
    @Override
    public void onBindViewHolder(WordViewHolder holder, int i) {
        bindWord(holder, i);
    }

    /**
     * Plays one row's audio file from app storage and keeps that row's button icon in step with
     * playback.
     */
    private class AudioClickListener implements View.OnClickListener{

        private String fileName;
        private ImageView button;

        /**
         * The position argument is not stored; only the button and the file name are kept.
         */
        private AudioClickListener(ImageView button, int position, String fileName){
            this.button = button;
            this.fileName = fileName;
        }

        /**
         * When nothing is playing it plays the file if it exists, otherwise explains why it can't;
         * when something is playing it only shows a toast.
         */
        @Override
        public void onClick(View v) {

            if(audioPlaying==false){
                try{
                    // Audio lives under appFilesPath + "audios/" + the word's file name.
                    File f = new File(AppConfig.appFilesPath+"audios/"+fileName);
                    if(f.exists()){
                        Uri myUri = Uri.fromFile(f);
                        // Any previous player is released first so only one player holds resources
                        // at a time.
                        if(mediaPlayer!=null){
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // MediaPlayer.create returns null when the file can't be prepared, and the
                        // NullPointerException that then follows lands in the generic catch, which
                        // resets the flag and icon.
                        mediaPlayer = MediaPlayer.create(activity, myUri);

                        // On normal end the flag is cleared and the icon reset, so the next tap on
                        // any row can play again.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                audioPlaying = false;
                                button.setImageResource(R.drawable.ic_audio);
                                mediaPlayer.release();
                            }
                        });
                        // On error the flag and icon are reset too; returning false tells
                        // MediaPlayer the error was not handled.
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                audioPlaying = false;
                                button.setImageResource(R.drawable.ic_audio);
                                mp.release();
                                System.out.println("MediaPlayer -error: "+f.toString());
                                return false;
                            }
                        });

                        // The flag is set only if the player reports playing right after start,
                        // while the icon switches to the playing image either way.
                        mediaPlayer.start();
                        if(mediaPlayer.isPlaying()){
                            audioPlaying = true;
                        }
                        // When the file is missing and no download or extraction is running, the
                        // stored audio pack flag picks the message shown next; while either is
                        // running, a wait toast is shown instead.
                        button.setImageResource(R.drawable.ic_audio_playing);
                    }
                    else if(!AppUtils.isDownloadRunning(activity) && !AppUtils.isExtractionRunning(activity)){
                        // If the audio pack is already recorded as downloaded yet this file is
                        // missing, the toast says the audio is unavailable rather than offering
                        // the same download again.
                        if(prefs.getBoolean("audio_pack_downloaded", false))
                        {
                            AppUtils.showToast(activity, activity.getString(R.string.msg_audio_not_available) ,Toast.LENGTH_LONG);
                        }
                        else{
                            // Offers the audio pack download with the resolved labels and resets
                            // the flag and icon before returning.
                            Utils.showAudioPackDialog(activity, "russian", missingAudioText, okText, cancelText);
                            audioPlaying = false;
                            button.setImageResource(R.drawable.ic_audio);
                            return;
                        }
                    }
                    else{
                        AppUtils.showToast(activity, downloadInProgressText ,Toast.LENGTH_SHORT);
                    }
                }
                catch (IllegalArgumentException e)
                { 	audioPlaying = false;
                    // Each catch below does the same reset, so a failed start never leaves the
                    // button showing playing or the flag stuck on.
                    button.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                }
                catch (SecurityException e)
                { 	audioPlaying = false;
                    button.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                }
                catch (IllegalStateException e)
                { 	audioPlaying = false;
                    button.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                }
                catch (Exception e)
                {	audioPlaying = false;
                    button.setImageResource(R.drawable.ic_audio);

                    e.printStackTrace();
                }
            }//end if(audioPlaying==false)
            else{
                // If the player has already stopped, the stale flag is cleared so the next tap can
                // play, but this tap still only shows the toast.
                try{
                    if(mediaPlayer!=null && !mediaPlayer.isPlaying())
                        audioPlaying = false;
                }catch(Exception e){
                    e.printStackTrace();
                }
                AppUtils.showToast(activity, audioPlayingText, Toast.LENGTH_SHORT);
                return;
            }
        }

    }

    /**
     * Toggles a word's favourite state locally and, for a signed-in Firebase user, in Firestore,
     * and counts favourites added in a preference.
     */
    private class FavouriteClickListener implements View.OnClickListener {

        private ImageView button;
        private int position;
        private String collectionName;
        FirebaseAuth mAuth;
        FirebaseUser firebaseUser;
        FirebaseFirestore db;

        /**
         * Captures the Firebase user at bind time; getUserUid falls back to the current user if
         * this is null when the click comes.
         */
        private FavouriteClickListener(ImageView button, int position) {
            this.mAuth = FirebaseAuth.getInstance();
            this.firebaseUser = mAuth.getCurrentUser();
            this.button = button;
            this.position = position;
            if (firebaseUser == null)
                this.firebaseUser = mAuth.getCurrentUser();
            // Top-level Firestore document under user_contribution that holds this feature's
            // per-user favourites.
            collectionName = "language";
        }

        @Override
        public void onClick(View v) {

            // Removing deletes the local row first and clears the in-memory flag, then deletes the
            // Firestore copy only when a user is signed in.
            if (words.get(position).isFavourite()) {
                new DataManager(true).deleteFavourite(words.get(position).getId(),"ld_word");//in normal database
                words.get(position).setFavourite(false);
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    removeFromFavourites();
                }
                // The icon switches to grey at once; the Firestore success callback sets the same
                // icon again later.
                button.setImageResource(R.drawable.edubank_grsy); //remove
                Snackbar.make(v, R.string.successfully_removed_from_favourites,Snackbar.LENGTH_LONG).show();
            } else {

                // Adding while signed in goes through addToFavourites, which saves locally and to
                // Firestore.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    addToFavourites();
                } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {

                    // Signed-out users see the login dialog only once ever; the flag is stored
                    // right after showing it, whatever they then choose.
                    if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                        showLoginDialog(null, true, null, null, true, true);
                        prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                    }
                    // Signed-out adds are saved only in the local database, with "NoImage" and the
                    // "ld_word" type.
                    new DataManager(true).saveFavourite(words.get(position).getId(), words.get(position).getRendering(),"NoImage","ld_word", languageWord, "language_view",0);


                }
                // The in-memory flag and icon are updated before any Firestore write finishes, so
                // a failed remote write still leaves the row shown as a favourite.
                words.get(position).setFavourite(true);

                button.setImageResource(R.drawable.edubank_red); //add
                Snackbar.make(v, R.string.successfully_added_to_favourites,Snackbar.LENGTH_LONG).show();

                // Counts favourites added; once the count reaches 6 and at least 86,400,000 ms (24
                // × 60 × 60 × 1000, one day) have passed since the stored launch date, it is reset
                // to 0. With count 5 and launch date 0, the sixth add gives 6, the time check
                // passes and 0 is stored.
                int favouriteCount = prefs.getInt("appirater_fav_count", 0);
                favouriteCount++;
                prefsEditor.putInt("appirater_fav_count", favouriteCount);
                long launchDate = prefs.getLong("appirater_launch_date", 0);
                if(favouriteCount>=6){
                    if(System.currentTimeMillis()>=launchDate+(24*60*60*1000)){
                        prefsEditor.putInt("appirater_fav_count", 0);//reset
                    }
                }
                // One apply commits both the incremented count and any reset, since the reset
                // overwrites the same key.
                prefsEditor.apply();
            }
        }

        /**
         * Saves the favourite locally, then writes it to Firestore if a user id can be found; with
         * no id only the local save happens.
         */
        private void addToFavourites() {
            new DataManager(true).saveFavourite(words.get(position).getId(), words.get(position).getRendering(),"NoImage","ld_word", languageWord, "language_view",0);
            String userUid = getUserUid(mAuth, firebaseUser);
            if (userUid != null) {
                if (db == null)
                    db = FirebaseFirestore.getInstance();
                // Document id joins the type and the word id, so word id 42 gives "ld_word_42";
                // adding the same word twice overwrites one document.
                String subCollectionName = "ld_word".toLowerCase() + "_" + words.get(position).getId();

                // The rendering is stored lowercased; the last two arguments are fixed literals.
                UserProfile newRow = new UserProfile(words.get(position).getId(), words.get(position).getRendering().toLowerCase(), "ld_word".toLowerCase(),
                        "NoImage", "425", "Ufa");

                Map favouriteValues = newRow.toMap();

                // Path is
                // user_contribution/language/user_collection/{uid}/favourite_collection/{type_id};
                // listeners are tied to the activity so they stop when it is destroyed.
                db.collection("user_contribution").document(collectionName).collection("user_collection").document(userUid).collection("favourite_collection").document(subCollectionName).set(favouriteValues)
                        .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Only on success is the local row marked as favourite; a failure
                                // is only logged.
                                if (task.isSuccessful()) {
                                    button.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_red));
                                    new DataManager(true).markFavourite(words.get(position).getId(),"ld_word");
                                    Log.d("Firestore", "Added in edubank");
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w("FireStore", "Error adding in eduBank", e);
                            }
                        });
            }
        }

        /**
         * Deletes the same Firestore document addToFavourites writes; the id is built the same way
         * so the two always match.
         */
        private void removeFromFavourites() {
            String userUid = getUserUid(mAuth, firebaseUser);
            if (userUid != null) {
                if (db == null)
                    db = FirebaseFirestore.getInstance();
                String subCollectionName = "ld_word".toLowerCase() + "_" + words.get(position).getId();
                db.collection("user_contribution").document(collectionName).collection("user_collection").document(userUid).collection("favourite_collection").document(subCollectionName).delete()
                        .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                button.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_grsy));
                                Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w("Firestore", "Error deleting document", e);
                            }
                        });
            }
        }
    }

    /**
     * Starts anonymous sign-in and closes the login dialog at once, without waiting for the
     * result.
     */
    private void onGuestLoginClicked(Intent person, boolean startForResult, boolean forceEmailLogin, Dialog dialog, View v) {
        loginAnonymously(person, startForResult, forceEmailLogin);
        dialog.dismiss();
    }

    /**
     * Runs only when the network check passes; on success it calls the activity's post-login work,
     * and failures are ignored.
     */
    private void loginAnonymously(Intent person, boolean startForResult, boolean forceEmailLogin) {
        if(AppUtils.isNetworkAvailable(activity, true, null)) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            mAuth.signInAnonymously().addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                                ((HomeDrawerActivity)activity).postLoginEduWork(true,true);
                            }
                        }
                    });
        }
    }

    /**
     * Handler for the "later" button; it only closes the dialog.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds an email-only sign-in screen and starts it with request code 990, so the result is
     * handled in the activity's onActivityResult.
     */
    private void launchAuthUi(Intent person, boolean startForResult, boolean forceEmailLogin) {
        if(AppUtils.isNetworkAvailable(activity, true, null)) {

            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build());

            // Create and launch sign-in intent
            try {
                // Any exception while building or starting the intent is printed and the sign-in
                // is skipped.
                Intent signInIntent = AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTosAndPrivacyPolicyUrls("http://www.app-publisher.example/terms.php", "http://www.app-publisher.example/privacy.php")
                        .setLogo(R.drawable.logo)
                        .setTheme(R.style.AppTheme)
                        .build();
                activity.startActivityForResult(signInIntent, 990);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if a Firebase user already exists; otherwise it shows a custom three-button
     * dialog, or opens the sign-in screen directly when showDialog is false.
     */
    private void showLoginDialog(Intent person, boolean showDialog, String message, String negativeBtnText, boolean startForResult, boolean forceEmailLogin) {

        if(FirebaseAuth.getInstance().getCurrentUser()==null){
            if (showDialog) {

                // Themed so the dialog takes the parent's width.
                final Dialog dialog = new Dialog(new ContextThemeWrapper(activity, R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);

                TextView title = (TextView) dialog.findViewById(R.id.login_title);
                title.setText(R.string.user_login_text);

                TextView msg = (TextView) dialog.findViewById(R.id.login_msg);
                // A null message or negativeBtnText falls back to the default resource string.
                msg.setText((message == null) ? activity.getResources().getString(R.string.edubank_login_advantage_alert) : message);

                LinearLayout btn_yes_to_login = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
                TextView name = (TextView) dialog.findViewById(R.id.login_email);
                name.setText(R.string.sign_in);

                // This button starts guest (anonymous) login.
                LinearLayout btn_guest_login = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
                TextView  guestBtnText = (TextView) dialog.findViewById(R.id.login_guest);
                guestBtnText.setText(R.string.sign_in_guest_login_text);

                LinearLayout btn_no_thanks = (LinearLayout) dialog.findViewById(R.id.ll_later);
                TextView noBtnText = (TextView) dialog.findViewById(R.id.login_later);
                noBtnText.setText((negativeBtnText == null) ? activity.getResources().getString(R.string.later) : negativeBtnText);

                btn_yes_to_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAuthUiClicked(person, startForResult, forceEmailLogin, dialog, v);

                    }
                });

                btn_guest_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGuestLoginClicked(person, startForResult, forceEmailLogin, dialog, v);
                    }
                });

                btn_no_thanks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(dialog, v);
                    }
                });

                // Not cancelable, so back or outside taps can't close it; only one of the three
                // buttons can.
                dialog.setCancelable(false);
                dialog.show();
            } else {

                // The person argument is dropped here and null is passed on.
                launchAuthUi(null, startForResult, forceEmailLogin);
            }
        }
    }


    /**
     * Opens the sign-in screen and closes the login dialog.
     */
    private void onAuthUiClicked(Intent person, boolean startForResult, boolean forceEmailLogin, Dialog dialog, View v) {
        launchAuthUi(person, startForResult, forceEmailLogin);
        dialog.dismiss();
    }

    /**
     * Prefers the user captured when the listener was made, then the current user, and returns
     * null when neither exists.
     */
    private String getUserUid(FirebaseAuth mAuth, FirebaseUser firebaseUser) {
        if (firebaseUser == null) {
            if (mAuth.getCurrentUser() != null)
                return mAuth.getCurrentUser().getUid();
        } else
            return firebaseUser.getUid();
        return null;
    }

    /**
     * Shown when a locked row's button is tapped: BePro opens PremiumActivity with request code
     * 750, and the other button only closes the dialog.
     */
    private void showUnlockDialog(){
        TextView myMsg = new TextView(activity);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        myMsg.setText(lockedText);
        myMsg.setTextSize(20);
        myMsg.setTypeface(typeface, Typeface.BOLD);
        // The title is a custom TextView so it can be centred, sized 20 and drawn in the language
        // typeface.
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setCustomTitle(myMsg)
                .setMessage(unlockMessage)
                .setPositiveButton(beProText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, PremiumActivity.class);
                        activity.startActivityForResult(intent, 750);

                    }
                })
                .setNegativeButton(watchAdText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        ((Button)alert.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button)alert.findViewById(android.R.id.button2)).setTransformationMethod(null);
        // The button and message views are looked up only after show, because the dialog creates
        // them when it is shown.
        alert.show();
        // The positive and negative buttons and the message take the same typeface as the rows, so
        // the script renders the same way.
        TextView tv1 = (TextView) alert.getWindow().findViewById(android.R.id.button1);//possitive button
        tv1.setTypeface(typeface);
        TextView tv2 = (TextView) alert.getWindow().findViewById(android.R.id.button2);
        tv2.setTypeface(typeface);
        TextView tvMessage = (TextView) alert.getWindow().findViewById(android.R.id.message);
        tvMessage.setTypeface(typeface);
    }
}
