/*
 * Serves as the bridge object for the SDK's web pages, bound to the page's activity. JavaScript
 * calls arrive off the UI thread, so goBack and reload post to the UI thread before they touch the
 * activity or its WebView. Only the Center activity has history and reload. On other pages goBack
 * closes the page and reload does nothing.
 */
package com.rensara.sdk.mgr;

import android.webkit.JavascriptInterface;

import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.activity.Center;

/**
 * The "eg_user" object of the SDK's web pages. It hands on what the page's activity offers: going
 * back and reloading in the user center, and closing the page.
 */
public class EGCenterPlugin {

    private final BaseActivity mActivity;

    public EGCenterPlugin(BaseActivity activity) {
        this.mActivity = activity;
    }

    // Back in the page history; the page closes when there is none (or it is not the user center).
    @JavascriptInterface
    public void goBack() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof Center && ((Center) mActivity).canGoBack()) {
                    ((Center) mActivity).webViewGoBack();
                } else {
                    mActivity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof Center) {
                    ((Center) mActivity).webViewReload();
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        mActivity.finish();
    }
}
