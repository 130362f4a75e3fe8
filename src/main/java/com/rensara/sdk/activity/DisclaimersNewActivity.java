/*
 * Loads the disclaimer page in the shared web layout, requesting it in the language that
 * EGUtil.getLanguage reports through the lang query parameter. The base class has already applied
 * webViewSettings, and it is applied again here before DismerWebClient is attached. That client
 * keeps the native header hidden on every page and shows the progress bar only while a page is
 * loading.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;

/**
 * 免责声明页面
 */
public class DisclaimersNewActivity extends BaseWebActivity   {

	private DisclaimersNewActivity mInstance;
	private static String TAG = "DisclaimersNewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		
		EGSDKMgr.getInstance().webViewSettings(mWebView, mInstance);
		mWebView.setWebViewClient(new DismerWebClient(pb, mInstance));
		// If getLanguage returned "en", the address would end in "/index.php/html?lang=en".
		String url = "https://center.gamestudio.example/index.php/html"+"?lang="+EGUtil.getLanguage(mInstance);
		EGUtil.log(this, TAG, TAG+"-------->"+url);
		mWebView.loadUrl(url);
	}
	
	private class DismerWebClient extends EGWebClient{
	    private ProgressBar mProgressBar = null;
	    
		public DismerWebClient(ProgressBar mProgressBar,Activity mInstance) {
			super(mInstance);
			this.mProgressBar = mProgressBar;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(!(mProgressBar.getVisibility()==View.GONE)){
				mProgressBar.setVisibility(View.GONE);
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The header is hidden at the start of every load, so the back and close buttons
			// inside it stay out of sight on this page.
			header.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
}
