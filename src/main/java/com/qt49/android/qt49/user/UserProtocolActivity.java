/*
 * Shows the protocol page, the server URL from AppConfig plus "/protocol.html", in a WebView,
 * choosing the cache mode by connectivity.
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

public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol_layout);
        initialization();
        initTopReturn(this, null);
        initTopMenu(this, "user");
    }

    private void initialization(){
        webView = (WebView) findViewById(R.id.webView);
        // Online, LOAD_NO_CACHE always loads from the network. Offline, LOAD_CACHE_ONLY shows only
        // a copy the WebView cached earlier, and the load fails if there is none.
        if(isNetworkConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //设置缓存
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY); //设置缓存
        }
        webView.loadUrl(AppConfig.getServerUrl() + "/protocol.html");
    }

    @Override
    public void onClick(View v) {
    }
}
