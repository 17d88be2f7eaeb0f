/*
 * Opens the phrasebook grid and checks the image-pack prompt: it appears once, ignores Back, and
 * lists two packs. The test then picks the first pack, starts the download, runs the
 * DownloadService it produces against the local pack server, and waits for extraction. It finally
 * checks for the extracted image and the pack's downloaded flag.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.seltavik.cg.TestHost;
import com.seltavik.cg.activity.LanguagesGridViewActivity;
import com.seltavik.cg.activity.SplashScreen;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.ufa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import java.io.File;

import config.AppConfig;
import localserver.LocalServer;
import localserver.PackService;
import models.InAppPackage;
import utils.AppState;

@RunWith(RobolectricTestRunner.class)
public class ImagePackDownloadDialogTest {

	@Test
	public void theChosenImagePackIsDownloadedAndTheScreenHearsTheDismissal() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Picasso's provider, which the host creates from the library's (unmerged) manifest entry
		Robolectric.setupContentProvider(PicassoProvider.class, "com.seltavik.cg.ufa.com.squareup.picasso");
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		AppConfig.packBaseUrl = LocalServer.start() + "packs/";
		PackService.install();

		// A shared static flag, reset so the grid shows the prompt whatever ran earlier.
		AppState.inAppDialogPending = true;
		// as the home screen's phrasebook card opens the grid
		Intent start = new Intent(app, LanguagesGridViewActivity.class).putExtra("table_name", "ld_word")
				.putExtra("catName", "Phrasebook").putExtra("detail_view_type", "language_view");
		LanguagesGridViewActivity grid = Robolectric.buildActivity(LanguagesGridViewActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ImagePackDownloadDialog dialog = (ImagePackDownloadDialog) grid.getFragmentManager().findFragmentByTag("showInappDialog");
		// While the prompt is shown, flyerEnabled is off and the pending flag is already cleared.
		assertFalse(grid.flyerEnabled);
		assertFalse(AppState.inAppDialogPending);

		// Back must not dismiss the prompt.
		dialog.getDialog().onBackPressed();
		assertTrue(dialog.getDialog().isShowing());

		ListView packs = dialog.getView().findViewById(R.id.list_view);
		assertEquals(2, packs.getAdapter().getCount());
		packs.performItemClick(null, 0, 0);
		dialog.getView().findViewById(R.id.btn_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(grid.flyerEnabled);

		// Robolectric records the service start without running it, so the test builds and starts
		// the service itself.
		Intent download = shadowOf(app).getNextStartedService();
		assertTrue(download.getBooleanExtra("isImage", false));
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		File image = new File(AppConfig.appFilesPath + "images/monument.png");
		// Polls at most 200 times, with 50 ms sleeps, for about 10 s, idling the main looper each
		// round so posted callbacks run until the extraction flag is set.
		for (int i = 0; i < 200 && !app.getSharedPreferences("myPref", 0).getBoolean("is_extraction_done", false); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(image.exists());
		assertTrue(((InAppPackage) j2.DataManager.getInstance().getImagePacks().get(0)).isDownloaded());
	}
}
