/*
 * Opens one news article in a WebView, loading the address passed in the "bk_news_url" extra with
 * JavaScript on and caching off. A progress dialog shown before the load reports the
 * WebChromeClient's progress and is dismissed by it, and web permission requests are answered by
 * comparing their origin with that same address. onStart and onStop bracket an analytics session
 * named "News Detail Page".
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.ufa.R;

import j2.AppUtils;

public class NewsDetailWebViewActivity extends HomeDrawerActivity {

    private ProgressDialog progressDialog;
    private String newsUrl;
    private Toolbar toolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getIntent().getStringExtra("catName"));
        setupBannerAd();
        flyerEnabled = false;
        newsUrl = getIntent().getStringExtra("bk_news_url");
        System.out.println(newsUrl);
        webView = (WebView) findViewById(R.id.webviewhelp);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE makes each load fetch from the network rather than reuse stored copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Left cancelable, so back can close the dialog before the page finishes.
        progressDialog = new ProgressDialog(NewsDetailWebViewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Loading Data..");
        progressDialog.show();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                super.onPermissionRequest(request);
                // The grant or deny is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All requested resources are granted only when the origin's text equals
                        // newsUrl exactly; any difference leads to a deny.
                        if (request.getOrigin().toString().equals(newsUrl)) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress up to 30 leaves the message unchanged; for example 55 shows "Loading
                // Data.. 55%", and 90 or more dismisses the dialog.
                if (progressDialog != null && newProgress > 30) {
                    if (newProgress < 90) {
                        progressDialog.setMessage("Loading Data.. " + newProgress + "%");
                    } else {
                        progressDialog.dismiss();
                    }
                }
            }
        });
        // Runs last, after the client is attached, so progress from the start of the load reaches
        // onProgressChanged.
        webView.loadUrl(newsUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startSession(this.getApplicationContext());
            AppUtils.getInstance(this).logPageStart("News Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logPageEnd("News Detail Page");
            AppUtils.getInstance(this).endSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

}
