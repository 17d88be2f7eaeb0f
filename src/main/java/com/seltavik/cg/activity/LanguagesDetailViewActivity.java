/*
 * Lists the words of one category, or the saved favorites, in a single column, with labels and
 * prompts localized for the base language stored in the "myPref" preferences. onCreate reads the
 * intent extras and preferences, picks a font for some base languages on older Android, loads
 * localized strings with English or resource fallbacks, wires the header and audio-pack controls,
 * and then calls setupWordList. setupWordList uses a one-hour video unlock time and premium flags
 * to decide whether to show the rewarded prompt, loads the words into LanguageWordAdapter, and
 * offers the audio-pack dialog on a first visit. onStart and onStop open and close an AppUtils
 * session around the page, and onPause stops audio in the adapter.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;

import app.adapters.LanguageWordAdapter;

import j2.AppUtils;
import j2.DataManager;
import j2.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LanguagesDetailViewActivity extends HomeDrawerActivity {

    private RecyclerView wordList;
    /**
     * baseLanguage2 comes from "base_lang_selected", with "none" when unset, and drives the font,
     * title casing and word queries.
     */
    private String categoryName, baseLanguage2;
    /**
     * Stays null unless one of the font branches in onCreate matches.
     */
    private Typeface typeface;
    private String resolvedCategoryName;
    private TextView imageLabel;
    private TextView wordLabel;
    private TextView renderingLabel;
    private TextView phoneticLabel;
    private TextView audioLabel;
    private ImageView downloadAudioButton;
    // Ad
    private boolean isPremiumAd=false;
    private SharedPreferences prefs6;
    RecyclerView.LayoutManager layoutManager;
    private List items;

    private boolean fromFavorites;
    private ArrayList messageKeys = new ArrayList();
    /**
     * Filled by getMessages from messageKeys; each label below looks up its own key here.
     */
    private HashMap messages = new HashMap();
    private String imageLabelText;
    private String wordLabelText;
    private String renderingLabelText;
    private String phoneticLabelText;
    private String audioLabelText;
    private String audioPackPromptText;
    private String audioAgainText, tableName, audioPackText;
    private String videoOnWayText, videoErrorText, watchVideoText, downloadText, noText, laterText;
    /**
     * Only ever set to true, by setupWordList when the stored unlock time is under an hour old,
     * and then passed to the adapter.
     */
    private boolean videoUnlocked;
    private TextView rewardedText;
    private Button rewardedButton;
    private int unlockCount = 0;
    private boolean hasShownDialog = false;
    private RelativeLayout rewardedLayout;
    private RelativeLayout factLayout;

    private ProgressDialog progressDialog;
    private LanguageWordAdapter adapter;
    private Toolbar toolbar;
    private ImageView factImage;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 750 replays the pulse on the rewarded button; for 990, RESULT_OK calls
        // postLoginEduWork(true, true) and any other result clears loginFailed.
        if (requestCode == 750) {
            playButtonAnimation();

        } else if (requestCode == 990) {
            if (resultCode == RESULT_OK) { // login success
                postLoginEduWork(true, true);
            } else {
                loginFailed = false;
            }
        }
    }

    // Pulse animation on the rewarded button
    private void playButtonAnimation() {

        // Passed the button's current size and that size plus 15 and 5, for example 200, 48, 215,
        // 53; a repeat count of 3 gives four runs of 1600 ms, 6400 ms in all.
        Animation buttonPulse = new SizeAnimation(rewardedButton, rewardedButton.getWidth(), rewardedButton.getHeight(), rewardedButton.getWidth() + 15, rewardedButton.getHeight() + 5);
        buttonPulse.setDuration(1600);
        buttonPulse.setRepeatCount(3);
        rewardedButton.startAnimation(buttonPulse);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.language_detail_activity);
        drawerToggleEnabled = false;
        toolbar = findViewById(R.id.custom_toolbar);

        setupToolbar(true, toolbar);

        // The toolbar's navigation icon behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        setupBannerAd();

        prefs6 = getSharedPreferences("myPref", MODE_PRIVATE);
        // Editor kept in the inherited field for the counter writes made later in this activity.
        prefsEditor = prefs6.edit();
        isPremiumAd=prefs6.getBoolean("is_premium_ad",false);

        // The launching intent must carry extras: getExtras is dereferenced at once for "catName"
        // and "table_name".
        extras = getIntent().getExtras();
        displayEnabled = true;
        flyerEnabled = false;

        categoryName = extras.getString("catName");

        tableName = extras.getString("table_name");
        baseLanguage2 = prefs6.getString("base_lang_selected", "none");
        // Only on API 22 or lower: punjabi gets bulara_5 and gujarati, telugu, malayalam or tamil
        // get shruti; every other case leaves typeface null.
        if (baseLanguage2.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/bulara_5.ttf");
        } else if ((baseLanguage2.equalsIgnoreCase("gujarati") || baseLanguage2.equalsIgnoreCase("telugu") || baseLanguage2.equalsIgnoreCase("malayalam") || baseLanguage2.equalsIgnoreCase("tamil")) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/shruti.ttf");

        }

        resolvedCategoryName = DataManager.getInstance().getLocalizedCategoryName(baseLanguage2, categoryName);
        fromFavorites = extras.getBoolean("fromfavorites", false);
        String toolbarText;
        // From favorites the title is fixed; otherwise the localized name is used as-is for the
        // six listed languages, arabic included, and capitalized for the rest, while a null
        // localized name falls back to the capitalized raw categoryName.
        if (fromFavorites) {
            toolbarText = "Edubank";

        } else {
            toolbarText = resolvedCategoryName != null ? ((baseLanguage2.equalsIgnoreCase("punjabi") ||baseLanguage2.equalsIgnoreCase("gujarati")
                    ||baseLanguage2.equalsIgnoreCase("telugu") ||baseLanguage2.equalsIgnoreCase("malayalam") || baseLanguage2.equalsIgnoreCase("tamil") ||
                    baseLanguage2.equalsIgnoreCase("arabic"))
                    ? resolvedCategoryName : Utils.capitalize(resolvedCategoryName)) :  Utils.capitalize(categoryName);
        }

        setToolbarTitleWithFont(toolbarText);

        wordList = (RecyclerView) findViewById(R.id.lstView_Detail);
        wordList.setHasFixedSize(true);
        imageLabel = (TextView) findViewById(R.id.txtImage);
        wordLabel = (TextView) findViewById(R.id.txtWord);
        renderingLabel = (TextView) findViewById(R.id.txtRendering);
        phoneticLabel = (TextView) findViewById(R.id.txtPhonetic);
        audioLabel = (TextView) findViewById(R.id.txtAudio);

        downloadAudioButton = (ImageView) findViewById(R.id.download_audio);

        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);

        factImage = (ImageView) findViewById(R.id.fact_image);


        rewardedText = (TextView) findViewById(R.id.rewardedTxt);
        rewardedButton = (Button) findViewById(R.id.rewardedButton);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);

        rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);


        // One key per localized string; the fourteen keys match the fourteen lookups below one for
        // one.
        messageKeys.add("msg_download_lang");
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_no_lang");
        messageKeys.add("msg_audiodownload_lang");
        messageKeys.add("msg_audiodownloadagain_lang");
        messageKeys.add("msg_audiopack_lang");
        messageKeys.add("msg_videoonitsway_lang");
        messageKeys.add("msg_videonotloaded_lang");
        messageKeys.add("msg_image_lang");
        messageKeys.add("msg_word_lang");
        messageKeys.add("msg_rendering_lang");
        messageKeys.add("msg_phonetic_lang");
        messageKeys.add("msg_audio_lang");
        messageKeys.add("msg_watchvideounlock_lang");

        DataManager dataManager = new DataManager(true);
        messages = dataManager.getMessages(messageKeys);

        // Taken together, the two checks pass only for a non-null entry under the key, since a
        // present value is always found by containsValue. Later, download and no fall back to
        // string resources, and the other eleven fall back to fixed English text.
        if (messages.containsValue(messages.get("msg_later_lang")) && messages.get("msg_later_lang") != null) {
            laterText = (String) messages.get("msg_later_lang");
        } else {
            laterText = getResources().getString(R.string.later);

        }

        if (messages.containsValue(messages.get("msg_download_lang")) && messages.get("msg_download_lang") != null) {
            downloadText = (String) messages.get("msg_download_lang");
        } else {
            downloadText = getResources().getString(R.string.download);
        }

        if (messages.containsValue(messages.get("msg_no_lang")) && messages.get("msg_no_lang") != null) {
            noText = (String) messages.get("msg_no_lang");
        } else {
            noText = getResources().getString(R.string.no);
        }

        if (messages.containsValue(messages.get("msg_audiodownload_lang")) && messages.get("msg_audiodownload_lang") != null) {
            audioPackPromptText = (String) messages.get("msg_audiodownload_lang");
        } else {
            audioPackPromptText = "Download the audio pack for a refined experience!";
        }

        if (messages.containsValue(messages.get("msg_audiodownloadagain_lang")) && messages.get("msg_audiodownloadagain_lang") != null) {
            audioAgainText = (String) messages.get("msg_audiodownloadagain_lang");
        } else {
            audioAgainText = "You have already downloaded the audio! Would you like to download again?";
        }

        if (messages.containsValue(messages.get("msg_audiopack_lang")) && messages.get("msg_audiopack_lang") != null) {
            audioPackText = (String) messages.get("msg_audiopack_lang");
        } else {
            audioPackText = "Download the audio pack for a refined experience!";
        }

        if (messages.containsValue(messages.get("msg_videoonitsway_lang")) && messages.get("msg_videoonitsway_lang") != null) {
            videoOnWayText = (String) messages.get("msg_videoonitsway_lang");
        } else {
            videoOnWayText = "Video on it's way.";
        }

        if (messages.containsValue(messages.get("msg_videonotloaded_lang")) && messages.get("msg_videonotloaded_lang") != null) {
            videoErrorText = (String) messages.get("msg_videonotloaded_lang");
        } else {
            videoErrorText = "Ow! Video not loaded. Try again later.";
        }

        if (messages.containsValue(messages.get("msg_image_lang")) && messages.get("msg_image_lang") != null) {
            imageLabelText = (String) messages.get("msg_image_lang");
        } else {
            imageLabelText = "Image";
        }

        if (messages.containsValue(messages.get("msg_word_lang")) && messages.get("msg_word_lang") != null) {
            wordLabelText = (String) messages.get("msg_word_lang");
        } else {
            wordLabelText = "Word";
        }

        if (messages.containsValue(messages.get("msg_rendering_lang")) && messages.get("msg_rendering_lang") != null) {
            renderingLabelText = (String) messages.get("msg_rendering_lang");
        } else {
            renderingLabelText = "Rendering";
        }

        if (messages.containsValue(messages.get("msg_phonetic_lang")) && messages.get("msg_phonetic_lang") != null) {
            phoneticLabelText = (String) messages.get("msg_phonetic_lang");
        } else {
            phoneticLabelText = "Phonetic";
        }

        if (messages.containsValue(messages.get("msg_audio_lang")) && messages.get("msg_audio_lang") != null) {
            audioLabelText = (String) messages.get("msg_audio_lang");
        } else {
            audioLabelText = "Audio";
        }

        if (messages.containsValue(messages.get("msg_watchvideounlock_lang")) && messages.get("msg_watchvideounlock_lang") != null) {
            watchVideoText = (String) messages.get("msg_watchvideounlock_lang");
        } else {
            watchVideoText = "Watch video to unlock all words for an hour!";
        }

        // The same typeface goes on the five column headers and the rewarded text.
        imageLabel.setTypeface(typeface);
        wordLabel.setTypeface(typeface);
        renderingLabel.setTypeface(typeface);
        phoneticLabel.setTypeface(typeface);
        audioLabel.setTypeface(typeface);
        rewardedText.setTypeface(typeface);

        imageLabel.setText(imageLabelText);
        wordLabel.setText(wordLabelText);
        renderingLabel.setText(renderingLabelText);
        phoneticLabel.setText(phoneticLabelText);
        audioLabel.setText(audioLabelText);

        rewardedText.setText(watchVideoText);

        // Shrinks the rewarded text to 11 sp in exactly the cases that get a special font above.
        if (baseLanguage2.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                baseLanguage2.equalsIgnoreCase("gujarati") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                baseLanguage2.equalsIgnoreCase("telugu") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                baseLanguage2.equalsIgnoreCase("malayalam") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                baseLanguage2.equalsIgnoreCase("tamil") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            rewardedText.setTextSize(11);
        }

        // Count towards the fact interval
        if (!isPremiumAd && prefs6.getInt("sp_app_fact_counter", 0) < pendingNavCount) {
            System.out.println("Fact interval below");
            prefsEditor.putInt("sp_app_fact_counter", prefs6.getInt("sp_app_fact_counter", 0) + 1).apply();
        }

        downloadAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text;
                String positiveText;
                String negativeText;
                // Before any download, the dialog offers download or later; after one, the "again"
                // text offers download or no. The target language passed is always "russian".
                if (!prefs6.getBoolean("audio_pack_downloaded", false)) {
                    text = audioPackPromptText;
                    positiveText = downloadText;
                    negativeText = laterText;
                } else {
                    text = audioAgainText;
                    positiveText = downloadText;
                    negativeText = noText;
                }
                Utils.showAudioPackDialog(LanguagesDetailViewActivity.this, "russian", text, positiveText, negativeText);

            }

        });

        // Shows the translation direction, such as the capitalized base language followed by the
        // capitalized "russian"; the rendering, phonetic and audio headers forward their taps
        // here, so all four show the same toast.
        wordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = Utils.capitalize(baseLanguage2) + " --> " + Utils.capitalize("russian");
                AppUtils.showToast(LanguagesDetailViewActivity.this, text, Toast.LENGTH_SHORT);
            }
        });

        renderingLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordLabel.performClick();
            }
        });
        phoneticLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordLabel.performClick();
            }
        });

        audioLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordLabel.performClick();
            }
        });

        setupWordList();
    }

    private void setupWordList() {
        long in_app_time_now_video = System.currentTimeMillis();
        DataManager dataManager = new DataManager(true);
        // Check if video is watched and available for 1 hour.
        String videoTime = dataManager.getVideoUnlockTime(tableName);
        System.out.println("Current time video: " + in_app_time_now_video + ":" + videoTime);


        // The stored time must exist and be no more than 3,600,000 ms old: stored 1,000,000 stays
        // unlocked until 4,600,000. A non-numeric stored value makes parseLong throw.
        if (videoTime != null &&
                in_app_time_now_video <= Long.parseLong(videoTime) + 60 * 60 * 1000)
            videoUnlocked = true;

        // The rewarded prompt is hidden for favorites, an active unlock, or either premium flag,
        // and shown otherwise.
        if (fromFavorites || videoUnlocked || prefs6.getBoolean("is_premium_all", false) || prefs6.getBoolean("is_premium_language", false)) {
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
        } else {
            rewardedLayout.setVisibility(View.VISIBLE);
            rewardedButton.setVisibility(View.VISIBLE);
            rewardedText.setVisibility(View.VISIBLE);

        }

        // A tap on the text is forwarded to the rewarded button's own click handling.
        rewardedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardedButton.performClick();
            }
        });

        // Collects the id of every category in the table; each entry must be a
        // models.CategoryItem2 or the cast throws.
        ArrayList tableCategories = new DataManager(true).getCategories(tableName);
        ArrayList categoryIDs = new ArrayList();
        for (int m = 0; m < tableCategories.size(); m++) {
            categoryIDs.add(((models.CategoryItem2) tableCategories.get(m)).getId());
        }

        // Brackets become spaces, so ids [3, 7] give " 3, 7 " and an empty list gives two spaces.
        String categoryIdString = categoryIDs.toString().replace('[', ' ').replace(']', ' ');
        List items  ;
        // displayEnabled is false for favorites, which take the id string, and true for category
        // words, which take the id list.
        if (fromFavorites) {
            displayEnabled = false;
            items = DataManager.getInstance().getFavoriteWords(baseLanguage2, categoryIdString);
        } else {
            displayEnabled = true;
            items = DataManager.getInstance().getCategoryWords(categoryName, baseLanguage2, categoryIDs);
        }
        // The local list is kept in the field as well as being handed to the adapter.
        this.items = items;

        // A span count of 1 lays the words out in a single column.
        layoutManager = new GridLayoutManager(this, 1);
        wordList.setLayoutManager(layoutManager);
        adapter = new LanguageWordAdapter(this, items, categoryName, baseLanguage2, videoUnlocked);
        wordList.setAdapter(adapter);

        int downloadCount = prefs6.getInt("audio_pack_download_count", 0);
        // Runs only while the pack is not downloaded and the count is 0; the count goes up at once
        // rather than inside the delayed task, so later visits skip the dialog even if it never
        // appeared.
        if (!prefs6.getBoolean("audio_pack_downloaded", false) && downloadCount < 1) {
            // The 200 ms delay posts the dialog to the looper of the thread running setupWordList.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showAudioPackDialog(LanguagesDetailViewActivity.this, "russian", audioPackText, downloadText, laterText);
                }
            }, 200);
            prefsEditor.putInt("audio_pack_download_count", downloadCount + 1).apply();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adapter is created in setupWordList, called from onCreate, so it is set by the time
        // onPause runs.
        adapter.setAudioPlaying(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Exceptions are only printed, so a failing session call never blocks the lifecycle.
        try {
            AppUtils.getInstance(this).startSession(getApplicationContext());
            AppUtils.getInstance(this).logPageStart("Language Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {

        try {
            // Ends the page log and then the session, the reverse of onStart, before super.onStop
            // runs.
            AppUtils.getInstance(this).logPageEnd("Language Detail Page");
            AppUtils.getInstance(this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();

    }
}
