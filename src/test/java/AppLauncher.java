import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.libraries.places.api.Places;
import com.seltavik.cg.TestHost;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import config.AppConfig;
import helpers.UrlConstants;
import localserver.CategoryImageService;
import localserver.DirectionsService;
import localserver.LocalServer;
import localserver.NewsFeedService;
import localserver.PackService;
import localserver.PlacesService;

/**
 * Starts the app in Robolectric as its host: launches the manifest's launcher activity on a fresh
 * install, runs the main looper and the background tasks, follows each activity that is started,
 * prints which screen shows and saves a screenshot of each under target/screens. The web services
 * run on the local server from stubs/localserver.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The web services the app calls run on this machine; the app's URL settings point there.
		String server = LocalServer.start();
		DirectionsService.install();
		NewsFeedService.install();
		PackService.install();
		CategoryImageService.install();
		PlacesService.install();
		AppConfig.directionsBaseUrl = server + "maps/api/directions/";
		AppConfig.newsFeedUrl = server + "news/rss.xml";
		AppConfig.packBaseUrl = server + "packs/";
		UrlConstants.BASE_URL = server;
		Places.serverUrl = server + "maps/api/place/";
		Robolectric.setupContentProvider(PicassoProvider.class, "com.seltavik.cg.ufa.com.squareup.picasso");
		File screens = new File("target/screens");
		screens.mkdirs();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int n = 1; next != null && n <= 10; n++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
			next = TestHost.settle(app, 100);
			View root = controller.get().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File shot = new File(screens, n + "-" + type.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(shot)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen " + n + ": " + type.getSimpleName() + " (" + shot + ")");
		}
	}
}
