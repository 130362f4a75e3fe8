/*
 * A WebView activity that loads the URL extra with JavaScript and DOM storage on; back first walks
 * the page history and, once there is none, starts Hero and finishes itself.
 */
package com.obdero.wiki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdero.gameimpl.hero.Hero;

/**
 * Shows the game guide page given in the "URL" extra. openWiki finished the game, so leaving
 * this page starts the game again.
 */
public class PlatformGameGuides extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        startActivity(new Intent(this, Hero.class));
        finish();
    }
}
