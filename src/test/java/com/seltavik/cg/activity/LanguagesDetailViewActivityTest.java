/*
 * Covers the phrasebook word list: the text on each row, audio playback, the audio-pack download
 * prompt, favourites with their sign-in offer and cloud copy, and locked words. Before each test
 * the base language is set to Bashkir and the splash prepares the data. ShadowMediaPlayer is then
 * set to give every source a 300 ms duration and to add each player it creates to players, so
 * tests can check what played. open() builds the screen for a category, as the favourites list if
 * asked, and row() lays out the list so rows can be read and clicked.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.TestHost;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import j2.DataManager;
import localserver.LocalServer;
import localserver.PackService;

@RunWith(RobolectricTestRunner.class)
public class LanguagesDetailViewActivityTest {
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Filled in creation order by the create listener set in install(); JUnit makes a new test
	 * instance per test, so players.get(0) is the first player the current test made.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	/** The app as installed: the splash prepared the data; the base language is Bashkir. */
	@Before
	public void install() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("myPref", 0);
		// The base language is stored before the splash and the screens start, and the titles and
		// words checked below are in that language.
		prefs.edit().putString("base_lang_selected", "Bashkir").apply();
		FirebaseAuth.resetForTests();
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		// Each source gets a duration of 300 ms and no preparation delay, so a player can report
		// playing right after the click.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private LanguagesDetailViewActivity open(String category, boolean favourites) {
		Intent intent = new Intent(app, LanguagesDetailViewActivity.class)
				.putExtra("catName", category).putExtra("table_name", "ld_word");
		if (favourites) {
			// Added only when asked for, so the normal list carries no fromfavorites extra at all.
			intent.putExtra("fromfavorites", true);
		}
		LanguagesDetailViewActivity activity = Robolectric.buildActivity(LanguagesDetailViewActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private View row(LanguagesDetailViewActivity activity, int position) {
		RecyclerView list = activity.findViewById(R.id.lstView_Detail);
		// A 480x2000 layout makes the first rows bind; findViewByPosition returns null for a
		// position that is not laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getLayoutManager().findViewByPosition(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View row, int id) {
		// Returns the resource id the drawable was made from, so icons are compared by their
		// R.drawable id.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void wordsShowRenderingPhoneticAndPlayTheirAudio() throws Exception {
		File audios = new File(AppConfig.appFilesPath + "audios");
		audios.mkdirs();
		// Copies one wav from the served pack's source into the app's audios folder, giving the
		// first word a local file without downloading the pack.
		Files.copy(new File("src/main/packs-served/russian_audio/audios/hello.wav").toPath(), new File(audios, "hello.wav").toPath());
		LanguagesDetailViewActivity activity = open("greetings", false);

		assertEquals("Сәләмләшеү", activity.getSupportActionBar().getTitle().toString());
		View hello = row(activity, 0);
		assertEquals("Сәләм", text(hello, R.id.tv_Word));
		assertEquals("Здравствуйте", text(hello, R.id.tv_Rendering));
		assertEquals("zdrastvuyte", text(hello, R.id.tv_Phonetic));
		hello.findViewById(R.id.audio).performClick();
		// The click must create and start a player and swap the icon to the playing drawable.
		assertTrue(players.get(0).isPlaying());
		assertEquals(R.drawable.ic_audio_playing, image(hello, R.id.audio));
	}

	@Test
	public void audioPackIsOfferedDownloadedAndUnpackedThenWordsPlay() throws Exception {
		// Pack downloads are pointed at a local server started for this test, and
		// PackService.install() runs before the screen opens.
		AppConfig.packBaseUrl = LocalServer.start() + "packs/";
		PackService.install();
		LanguagesDetailViewActivity activity = open("greetings", false);
		// 300 ms of looper time lets the download prompt appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The first prompt comes while no pack is there: it must not say the audio was downloaded.
		assertEquals("Download the audio pack for a refined experience!", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedService();
		// The download is started with the pack's name; Robolectric only records started services,
		// so the service is built and started by hand on the next line.
		assertEquals("russian_audio", download.getStringExtra("downloadingItemDbName"));
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// Polls up to 200 times at 50 ms, about 10 s in all, until audio_pack_downloaded is set in
		// myPref; the unpacked thanks.wav is checked afterwards.
		for (int i = 0; i < 200 && !prefs.getBoolean("audio_pack_downloaded", false); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(new File(AppConfig.appFilesPath + "audios/thanks.wav").exists());

		// Row 1 plays only once the pack has been unpacked; it is the first player this test
		// creates.
		View thanks = row(activity, 1);
		thanks.findViewById(R.id.audio).performClick();
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void aMissingFileOfADownloadedPackIsReportedNotOfferedAgain() {
		// With the flag set and no files present, the click must show the not-available toast and
		// create no player, instead of offering the pack again.
		prefs.edit().putBoolean("audio_pack_downloaded", true).apply();
		LanguagesDetailViewActivity activity = open("numbers", false);
		// Cleared so that only a toast from the click below is compared.
		ShadowToast.reset();
		row(activity, 0).findViewById(R.id.audio).performClick();
		assertEquals(app.getString(R.string.msg_audio_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(players.isEmpty());
	}

	@Test
	public void favouritesAreKeptLocallySyncedWhenSignedInAndListedInEdubank() throws Exception {
		LanguagesDetailViewActivity activity = open("greetings", false);
		View hello = row(activity, 0);
		hello.findViewById(R.id.iv_fav_btn).performClick();
		// A favourite is kept locally before any sign-in: word 501 is stored under ld_word and the
		// icon switches to edubank_red.
		assertTrue(new DataManager(true).isFavourite(501, "ld_word"));
		assertEquals(R.drawable.edubank_red, image(hello, R.id.iv_fav_btn));

		// Signed out, the first favourite offers the sign-in once: e-mail or guest.
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		// edubank_firebase_login_dialog_shown records that the offer was made.
		assertTrue(prefs.getBoolean("edubank_firebase_login_dialog_shown", false));
		login.findViewById(R.id.ll_login_guest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

		// Once signed in, a favourite also goes to Firestore under user_contribution/language, as
		// ld_word_502 with the word in its name field.
		row(activity, 1).findViewById(R.id.iv_fav_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DocumentSnapshot cloud = FirebaseFirestore.getInstance().collection("user_contribution").document("language")
				.collection("user_collection").document(uid).collection("favourite_collection").document("ld_word_502").get().getResult();
		assertTrue(cloud.exists());
		assertEquals("спасибо", cloud.getString("name"));

		// Opened with fromfavorites, the list is titled Edubank and holds just the two favourites;
		// removing one there removes 501 locally.
		LanguagesDetailViewActivity edubank = open("greetings", true);
		assertEquals("Edubank", edubank.getSupportActionBar().getTitle().toString());
		assertEquals(2, ((RecyclerView) edubank.findViewById(R.id.lstView_Detail)).getAdapter().getItemCount());

		row(edubank, 0).findViewById(R.id.iv_fav_btn).performClick();
		assertFalse(new DataManager(true).isFavourite(501, "ld_word"));
	}

	@Test
	public void aLockedWordOffersBeProAndThePremiumFlagUnlocksIt() {
		LanguagesDetailViewActivity activity = open("greetings", false);
		View goodbye = row(activity, 2);
		// A locked word shows three dots in place of its rendering.
		assertEquals("...", text(goodbye, R.id.tv_Rendering));
		goodbye.findViewById(R.id.audio).performClick();
		AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
		// Drains the earlier starts-for-result, so the next one read is the premium screen with
		// request code 750.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// the screens started before this one
		}
		unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
		assertEquals(750, premium.requestCode);

		// With is_premium_language set, a newly opened list shows the locked word's rendering.
		prefs.edit().putBoolean("is_premium_language", true).apply();
		assertEquals("До свидания", text(row(open("greetings", false), 2), R.id.tv_Rendering));
	}
}
