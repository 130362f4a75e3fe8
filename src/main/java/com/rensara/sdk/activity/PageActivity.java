/*
 * Shows a web page whose address comes from the "url" intent extra, in the web view inherited from
 * BaseWebActivity, with EGPageWebClient toggling the progress bar while pages load.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.UiUtil;

public class PageActivity extends BaseWebActivity {

    private static final String Tag = "PageActivity" ;
    private PageActivity mInstance;
    /**
     * Shows pb when a load starts and hides it when the load finishes; as an inner class, each
     * instance is tied to one PageActivity.
     */
    public class EGPageWebClient extends EGWebClient {

        private ProgressBar pb = null;
        public EGPageWebClient(ProgressBar pb, Activity activity) {
            super(activity);
            this.pb = pb;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pb.getVisibility() != View.GONE) {
                pb.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            pb.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        UiUtil.hideBottomUiMenu(this);
        Intent intent = getIntent();
        String mUrl = intent.getStringExtra("url");
        // mWebView and pb are used only after super.onCreate has run.
        mWebView.setWebViewClient(new EGPageWebClient(pb, mInstance));
        mWebView.loadUrl(mUrl);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
