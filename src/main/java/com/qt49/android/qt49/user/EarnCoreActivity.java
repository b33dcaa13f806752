/*
 * Loads a server-hosted HTML page into a WebView. The cache mode is chosen from network state, so
 * a copy cached earlier can still be shown offline.
 */
package com.qt49.android.qt49.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.config.AppConfig;

public class EarnCoreActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_earn_core_layout);
        initialization();
        initTopReturn(this, null);
        initTopMenu(this, "user");
    }

    private void initialization() {
        webView = (WebView) findViewById(R.id.webView);
        // When online, the cache is bypassed and a fresh copy is fetched. When offline, only
        // cached content is used, so a page never loaded before cannot appear.
        if (isNetworkConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webView.loadUrl(AppConfig.getServerUrl() + "/scoreregime.html");
    }


    @Override
    public void onClick(View v) {
    }
}
