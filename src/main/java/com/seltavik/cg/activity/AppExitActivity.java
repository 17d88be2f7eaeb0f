/*
 * Shows an exit confirmation with Yes and Not Now buttons, colored from a stored theme choice,
 * with a medium-rectangle ad below it unless the user is marked premium. Only Yes sets exitToApp
 * to true. finish reports that flag to the caller as "is_to_app_exit" with RESULT_OK, so the
 * caller can tell which button closed the screen. onCreate must look up the views and load
 * preferences before it calls applyTheme and loadAds, since both read those fields.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seltavik.cg.ufa.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import config.AppConfig;

public class AppExitActivity extends AppCompatActivity {
   private Button yesButton;
   private Button laterButton;
   private TextView titleView;
   private TextView messageView;
   private SharedPreferences preferences;
   private SharedPreferences.Editor preferencesEditor;
   /**
    * Stays false unless Yes is tapped. It gates the back button and becomes the result extra in
    * finish.
    */
   private boolean exitToApp;
   private AdView adView;
   private RelativeLayout mainLayout;
   private LinearLayout adViewLayout;

   /**
    * Reads "SYSTEMDEFAULT" from preferences. DARKMODE and LIGHTMODE, in any letter case, pick the
    * colors directly. Any other value follows the device night mode. mainLayout, titleView and
    * messageView must already be found, or this throws NullPointerException.
    */
   private void applyTheme(SharedPreferences preferences) {
      if(preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
         System.out.println("Theme : dark theme");
         mainLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
         titleView.setTextColor(getResources().getColor(R.color.white));
         messageView.setTextColor(getResources().getColor(R.color.white));
      } else if(preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
         System.out.println("Theme : light theme");
         mainLayout.setBackgroundColor(getResources().getColor(R.color.app_exit_bg_color));
         titleView.setTextColor(getResources().getColor(R.color.black));
         messageView.setTextColor(getResources().getColor(R.color.black));
      } else {
         System.out.println("Theme : system default");
         // Masks uiMode to its night bits. If night mode is undefined, neither branch matches and
         // the layout keeps its own colors.
         if((this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            System.out.println("Theme : system default : dark theme");
            mainLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            titleView.setTextColor(getResources().getColor(R.color.white));
            messageView.setTextColor(getResources().getColor(R.color.white));
         } else if((this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            System.out.println("Theme : system default : light theme");
            mainLayout.setBackgroundColor(getResources().getColor(R.color.app_exit_bg_color));
            titleView.setTextColor(getResources().getColor(R.color.black));
            messageView.setTextColor(getResources().getColor(R.color.black));
         }
      }
   }

   public void loadAds() {
      try {
         adViewLayout = (LinearLayout) findViewById(R.id.adViewLayout);

         // Without preferences the premium flag cannot be read, so no ad is built and adView stays
         // null.
         if(this.preferences == null) {
            return;
         }
         if(this.preferences.getBoolean("is_premium_ad", false)) {
            // Height 0 hides the container for premium users but keeps it in the layout.
            adViewLayout.getLayoutParams().height = 0;
            return;
         }
         adViewLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
         adViewLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
         // Clears any earlier ad, so calling this again does not stack ad views.
         adViewLayout.removeAllViews();
         adView = new AdView(this);
         adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
         AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
         adView.setAdUnitId(getString(R.string.adMobBannerId));
         adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT));
         adViewLayout.addView(adView);
         try {
            // The AdMob "npa" extra set to "1" asks for non-personalized ads when the stored flag
            // is on.
            if(this.preferences.getBoolean("is_ad_non_personalized", false)) {
               Bundle extras = new Bundle();
               extras.putString("npa", "1");
               adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            adView.loadAd(adRequestBuilder.build());
            // The listener collapses the container to height 0 when the load fails and restores
            // wrap_content once an ad arrives.
            adView.setAdListener(new AdListener() {
               public void onAdFailedToLoad(LoadAdError adError) {
                  super.onAdFailedToLoad(adError);
                  AppExitActivity.this.adViewLayout.getLayoutParams().height = 0;
                  AppExitActivity.this.adViewLayout.requestLayout();
               }

               public void onAdLoaded() {
                  super.onAdLoaded();
                  AppExitActivity.this.adViewLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                  AppExitActivity.this.adViewLayout.requestLayout();
                  AppExitActivity.this.adView.requestLayout();
               }

               public void onAdOpened() {
                  super.onAdOpened();
               }
            });
         } catch (Exception e) {
            // A failure while building or starting the request hides the container instead of
            // leaving an empty gap.
            if(adViewLayout != null) {
               adViewLayout.getLayoutParams().height = 0;
            }
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Both buttons and any permitted back press end here, so the caller always receives RESULT_OK
    * along with the current exitToApp value.
    */
   public void finish() {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("is_to_app_exit", this.exitToApp);
      setResult(RESULT_OK, returnIntent);
      super.finish();
   }

   @Override
   public void onBackPressed() {
      // Back does nothing while exitToApp is false, so the dialog closes through its buttons.
      if(exitToApp) {
         super.onBackPressed();
      }
   }

   protected void onCreate(Bundle savedInstanceState) {
      // Window features must be requested before content is set, so this runs before
      // setContentView.
      this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setBackgroundDrawable(null);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.dialog_app_exit);
      // The same private "myPref" file supplies the theme key, the premium and ad flags, and the
      // sync flag that Yes clears.
      preferences = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
      preferencesEditor = preferences.edit();
      titleView = (TextView) findViewById(R.id.exitTitle);
      titleView.setText("Exit");
      messageView = (TextView) findViewById(R.id.exitMsg);
      messageView.setText(this.getResources().getString(R.string.exit_app_msg));
      yesButton = (Button) findViewById(R.id.exitYes);
      yesButton.setText("Yes");
      laterButton = (Button) findViewById(R.id.exitLater);
      laterButton.setText("Not Now");
      mainLayout = (RelativeLayout) findViewById(R.id.main_parent_layout);
      // Runs after mainLayout is found, because applyTheme colors it.
      applyTheme(preferences);

      yesButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // Yes clears the sync preference and both sync flags before finishing, so later
            // checks see them reset.
            AppExitActivity.this.preferencesEditor.putBoolean("firebase_edubank_synced", false).apply();
            AppConfig.firebaseSynced = false;
            AppConfig.edubankSynced = false;
            // Set before finish, so the result reports true for this path.
            AppExitActivity.this.exitToApp = true;
            AppExitActivity.this.finish();
         }
      });
      laterButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // exitToApp stays false, so the result tells the caller the user chose not to exit.
            AppExitActivity.this.finish();
         }
      });
      loadAds();
   }

   @Override
   protected void onDestroy() {
      // adView is null when loadAds returned early or failed before creating the ad, so it is
      // destroyed only when one exists.
      if(adView != null) {
         adView.destroy();
      }
      super.onDestroy();
   }
}
