/*
 * Shows a vertical list of news items fetched from the feed at AppConfig.newsFeedUrl, titled with
 * the category passed in the "catName" extra. onCreate sets up the toolbar and RecyclerView and
 * then starts NewsFetchTask. The task's onPreExecute shows a blocking dialog and creates a fresh
 * newsList, doInBackground reads the feed line by line and appends one NewsItem per item element,
 * and onPostExecute binds the adapter and dismisses the dialog. newsList is shared between the
 * background read and the adapter bound afterwards, and onStart and onStop bracket an analytics
 * session named "News List Page".
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.adapters.NewsAdapter;

import config.AppConfig;

import j2.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import models.NewsItem;

public class NewsActivityNew extends HomeDrawerActivity {

    /**
     * Replaced by onPreExecute on each fetch, filled on the background thread, then handed to the
     * adapter by bindAdapter once the task ends.
     */
    private ArrayList newsList;
    private RecyclerView newsRecyclerView;
    private Toolbar newsToolbar;
    private String categoryName, searchTitle;
    private ProgressDialog progressDialog;

    /**
     * Builds a new adapter over whatever newsList holds at that moment, so after a failed read it
     * shows the items parsed before the failure, or an empty list.
     */
    private void bindAdapter() {
        NewsAdapter newsAdapter = new NewsAdapter(newsList, categoryName);
        newsRecyclerView.setAdapter(newsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsfeed_recycler_view);
        drawerToggleEnabled = false;
        newsToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, newsToolbar);
        newsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupBannerAd();
        // Null if the launching intent carries no "catName"; the same value becomes the toolbar
        // title and is later given to the adapter.
        categoryName = getIntent().getStringExtra("catName");
        setToolbarTitle(categoryName);
        flyerEnabled = false;
        searchTitle = "";
        newsRecyclerView = (RecyclerView) findViewById(R.id.event_cardList);
        // The RecyclerView's own size doesn't depend on its contents, which lets it skip
        // re-measuring itself when the data changes.
        newsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(androidx.recyclerview.widget.RecyclerView.VERTICAL);
        newsRecyclerView.setLayoutManager(llm);
        // Runs after the RecyclerView and its layout manager are in place, since bindAdapter sets
        // the adapter on newsRecyclerView when the task finishes.
        new NewsFetchTask().execute();
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startSession(this.getApplicationContext());
            AppUtils.getInstance(this).logPageStart("News List Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logPageEnd("News List Page");
            AppUtils.getInstance(this).endSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * A single fetch; an AsyncTask instance may execute only once, so onCreate creates a new one
     * each time.
     */
    class NewsFetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... urls) {
            HttpURLConnection urlConnection = null;
            try {

                URL url = new URL(AppConfig.newsFeedUrl);
                // The connection is wrapped by Firebase Performance instrumentation so the request
                // is timed, and is then used like a plain HttpURLConnection.
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.connect();

                // Any other status skips reading entirely and is reported as a failure. The task
                // still finishes and the dialog is still dismissed.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Read the response from the server
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    boolean inItem = false;
                    // Values of the item being read; they carry across lines until that item
                    // closes.
                    String title = null, date = null, detail = null, link = null;
                    while ((line = bufferedReader.readLine()) != null) {


                        // An item's tags may share the "<item>" line or come on lines of their
                        // own. The item goes into newsList at its "</item>".
                        if (line.contains("<item>")) {
                            inItem = true;
                            // Cleared at each new item so a tag that an item lacks doesn't inherit
                            // the previous item's value.
                            title = date = detail = link = null;
                        }
                        // Lines before the first "<item>", such as the feed's own title and link,
                        // are skipped because inItem is still false.
                        if (inItem) {
                            // Each call keeps the old value unless this line holds a full open and
                            // close tag pair, so a tag whose closing tag lies on a later line is
                            // not picked up.
                            title = tagText(line, "title", title);
                            date = tagText(line, "pubDate", date);
                            detail = tagText(line, "description", detail);
                            link = tagText(line, "link", link);
                            if (line.contains("</item>")) {
                                System.out.println("News Parsing : title : " + title);
                                // Fields never found stay null in the NewsItem.
                                newsList.add(new NewsItem(title, date, detail, link));
                                inItem = false;
                            }
                        }
                    }

                    // Close the input stream
                    bufferedReader.close();
                } else {
                    // For example, a 404 answer yields "HTTP 404", a non-null result that makes
                    // hideLoadingDialog show the toast.
                    return "HTTP " + urlConnection.getResponseCode();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The exception text becomes the result; items added before the failure stay in
                // newsList and are still shown.
                return e.toString();
            } finally {
                // Releases the connection and its stream, also when the read failed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Null when the feed was read; otherwise the failure, which hideLoadingDialog reports.
            return null;
        }
        // The text between <tag> and </tag> on this line (CDATA unwrapped), else the value kept so far.
        private String tagText(String line, String tag, String kept) {
            int start = line.indexOf("<" + tag + ">");
            int end = line.indexOf("</" + tag + ">");
            // The end < start test also covers a missing closing tag, where indexOf returns -1.
            if (start < 0 || end < start) {
                return kept;
            }
            // tag.length() + 2 skips the opening tag: for "title" that is 7 characters, the length
            // of "<title>".
            String text = line.substring(start + tag.length() + 2, end).trim();
            if (text.startsWith("<![CDATA[") && text.endsWith("]]>")) {
                // 9 and 3 are the lengths of "<![CDATA[" and "]]>"; for example "<![CDATA[Rain]]>"
                // becomes "Rain".
                text = text.substring(9, text.length() - 3);
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            // This method is called on the UI thread after the doInBackground method is complete
            hideLoadingDialog(result);
        }

        @Override
        protected void onPreExecute() {
            // Show the progress dialog
            progressDialog = ProgressDialog.show(NewsActivityNew.this, null, "Fetching data", true);
            // Neither back nor an outside tap closes the dialog, so it stays until
            // hideLoadingDialog dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Initialize the ArrayList of news titles
            newsList = new ArrayList<>();
            super.onPreExecute();
        }

        protected void hideLoadingDialog(String result) {
            // The adapter is bound in both outcomes, so the list appears even when the toast
            // reports a failure.
            bindAdapter();
            if (result != null) {
                AppUtils.showToast(NewsActivityNew.this, "Could not fetch the news", Toast.LENGTH_SHORT);
            }
            // Dismiss the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
