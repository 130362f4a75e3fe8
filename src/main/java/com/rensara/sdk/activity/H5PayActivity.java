/*
 * Runs a web payment and reports the outcome through EGPayMgr's pay callback. With a pay_type
 * extra it loads the supplied pay_url and lets the page open new windows, sending any popup
 * navigation into the main WebView. Without that extra it loads the SDK recharge page from
 * h5WebUrl. H5WebClient watches finished loads for the partner's https success page, maps its
 * status parameter to a result and closes. The back key and the close button report
 * EG_CODE_CANCEL, and the header back button does the same once web history runs out.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

public class H5PayActivity extends BaseWebActivity {
	
	private static final String TAG = "H5PayActivity";
	private  H5PayActivity mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		Intent intent = getIntent();
		// Only whether pay_type is present matters; its value is never read.
		String payType = intent.getStringExtra("pay_type");
		if(payType != null) {
			String url = intent.getStringExtra("pay_url");
			// A fixed English title rather than a string resource, unlike the recharge branch.
			titleTv.setText("Paypal or stripe pay");
			
			EGSDKMgr.getInstance().setPaymentType("h5");
			EGUtil.log(H5PayActivity.this, TAG,"webUrl = "+url);
			mWebView.setWebViewClient(new H5WebClient(pb, mInstance));
			// Both settings are needed for window.open on the page to reach onCreateWindow below.
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebView.getSettings().setSupportMultipleWindows(true);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
					EGUtil.log(H5PayActivity.this, TAG, "windows open");
					// The popup WebView is never shown. Its client loads every URL the popup tries
					// to open in mWebView instead, so the payment continues in the one visible
					// page.
					WebView newView = new WebView(view.getContext());
					newView.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							//在此获取返回的URL
							mWebView.loadUrl(url);
							return true;   //返回true
						}
					});
					// Returning the new view through the transport message and sending it
					// completes the window creation; returning true tells WebView that a window
					// was made.
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(newView);
					resultMsg.sendToTarget();
					return true;
				}
			});
			mWebView.loadUrl(url);
		} else {
			titleTv.setText(RUtils.getString(mInstance, "eg_new_h5pay_header_title"));
			String webUrl = h5WebUrl();
			EGSDKMgr.getInstance().setPaymentType("h5");
			EGUtil.log(H5PayActivity.this, TAG,"webUrl = "+webUrl);
			mWebView.setWebViewClient(new H5WebClient(pb, mInstance));
			mWebView.loadUrl(webUrl);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back always reports a cancel and closes, without stepping back in web history as the header
		 // back button does.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(EGPayMgr.getInstance().mPayCallback != null) {
	    		   EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_CANCEL);	
	    	   }
		       mInstance.finish();
		       return true;
		 }
		 return super.onKeyDown(keyCode, event);
	}
	private class H5WebClient extends EGWebClient{
	    private ProgressBar mProgressBar = null;
	    
		public H5WebClient(ProgressBar mProgressBar,Activity mInstance) {
			super(mInstance);
			this.mProgressBar = mProgressBar;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(!(mProgressBar.getVisibility()==View.GONE)){
				mProgressBar.setVisibility(View.GONE);
			}
			// A null url yields no Uri, and the success check below is then skipped.
			Uri uri = url == null ? null : Uri.parse(url);
			if(uri != null && "https".equalsIgnoreCase(uri.getScheme())
					&& "pay.partner.example".equalsIgnoreCase(uri.getHost())
					&& "/success.php".equals(uri.getPath())){
				if("100".equals(uri.getQueryParameter("status"))){
					if(EGPayMgr.getInstance().mPayCallback != null) {
			    	   EGPayMgr.getInstance().mPayCallback.onPayResult(0);
			    	   H5PayActivity.this.finish();
		       		}
				}else{
					if(EGPayMgr.getInstance().mPayCallback != null) {
			    	   EGPayMgr.getInstance().mPayCallback.onPayResult(2);
			    	   H5PayActivity.this.finish(); 
		       		}
				}
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			EGUtil.log(H5PayActivity.this, TAG, "-------url-----"+url);
			mProgressBar.setVisibility(View.VISIBLE);
			// Uses the same header rule as Center: centre pages hide the native header, and other
			// pages, such as partner checkout pages, show it.
			if (url.contains(EGUtil.getsubString("https://center.gamestudio.example/index.php"))) {
				header.setVisibility(View.GONE);
			}else{
				header.setVisibility(View.VISIBLE);
			}
		}
	}
}
