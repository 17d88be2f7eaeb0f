/*
 * Points the news screen at a feed served by a local server, opens it and waits for its list to
 * fill, then checks the rows, the tap through to the article screen and the URL its web view
 * loads. It also checks the empty-list case for a feed path that does not exist. setUp overwrites
 * the static AppConfig.newsFeedUrl and tearDown puts the captured value back, so no test leaves
 * the local URL set for the next one.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

import config.AppConfig;
import localserver.LocalServer;
import localserver.NewsFeedService;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityNewTest {

	/**
	 * Captured when the instance is created, which happens before setUp overwrites the static
	 * field, so tearDown can restore whatever value was there before this test.
	 */
	private final String defaultUrl = AppConfig.newsFeedUrl;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The feed URL is built from the address that LocalServer.start returns plus the feed's
		// path, so the screen reads the served feed instead of the default one.
		AppConfig.newsFeedUrl = LocalServer.start() + "news/rss.xml";
		NewsFeedService.install();
	}

	@After
	public void tearDown() {
		AppConfig.newsFeedUrl = defaultUrl;
	}

	private RecyclerView openNews() throws Exception {
		Intent intent = new Intent(app, NewsActivityNew.class).putExtra("catName", "News");
		NewsActivityNew activity = Robolectric.buildActivity(NewsActivityNew.class, intent).setup().get();
		RecyclerView list = activity.findViewById(R.id.event_cardList);
		// Polls at most 100 times, idling the main looper and sleeping 50 ms each time, so it
		// waits about 5 seconds for the background load to set an adapter. If none is set by then,
		// the callers' getAdapter() calls throw a NullPointerException.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Measuring and laying the list out creates its row views.
		// findViewHolderForAdapterPosition returns null for rows that have not been laid out, and
		// the 2000 px height leaves room for every row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void feedItemsReachTheListAndATapOpensTheArticle() throws Exception {
		// This holds only if every earlier test restored the static URL through tearDown.
		assertEquals("https://feeds.bbci.co.uk/news/world/europe/rss.xml", defaultUrl);
		RecyclerView list = openNews();
		assertEquals(3, list.getAdapter().getItemCount());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
		assertEquals("New tram line opens in the city centre", ((TextView) row.itemView.findViewById(R.id.event_title)).getText().toString());
		assertEquals("Tue, 15 Dec 2026 07:30:00 GMT", ((TextView) row.itemView.findViewById(R.id.event_date)).getText().toString());

		// The tap must carry the category name forward and put the item's link under bk_news_url,
		// resolved against the local server.
		row.itemView.performClick();
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailWebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("News", article.getStringExtra("catName"));
		assertEquals(LocalServer.baseUrl() + "news/tram.html", article.getStringExtra("bk_news_url"));

		// The detail screen is built from the very intent the tap produced, so the web view's last
		// loaded URL must be that same extra.
		NewsDetailWebViewActivity detail = Robolectric.buildActivity(NewsDetailWebViewActivity.class, article).setup().get();
		WebView web = detail.findViewById(R.id.webviewhelp);
		assertEquals(article.getStringExtra("bk_news_url"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void unreachableFeedLeavesAnEmptyListAndClosesTheDialog() throws Exception {
		// A path the server does not serve makes the load fail, yet the screen must still set an
		// empty adapter, which also ends the polling loop in openNews, and it must close its
		// progress dialog.
		AppConfig.newsFeedUrl = LocalServer.baseUrl() + "news/missing.xml";
		RecyclerView list = openNews();
		assertEquals(0, list.getAdapter().getItemCount());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}
}
