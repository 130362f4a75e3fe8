/*
 * Decides, URL by URL, whether the WebView loads a page itself; subclasses use mActivity. http and
 * https URLs load in the view. Any other URL starts an ACTION_VIEW intent, and a failure to find a
 * handler is only logged. SSL errors go to a dialog that gets the handler, so the page waits for
 * the player's choice.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

/**
 * Base client of the SDK's web pages: web pages open in the view, other schemes (market:,
 * mailto:, intent:, ...) go to the app that handles them, and the player decides on SSL errors.
 */
public class EGWebClient extends WebViewClient {

    protected Activity mActivity;

    public EGWebClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            EGUtil.log(mActivity, "EGWebClient", "no app for " + url);
        }
        // This returns true even when no app was found, so the view never tries to load a non-web
        // scheme itself.
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        UiUtil.showSslErroDialog(mActivity, handler);
    }
}
