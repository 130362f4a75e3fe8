/*
 * Shows the signed-in user's account centre in the shared web layout, and closes at once when
 * EGLoginMgr has no user info. CenterWebClient hides the header on the centre's own pages. When
 * each load finishes, it matches the URL path against indexArray to set isFirst. The hardware back
 * key reads that flag: on a home page it closes the activity, and elsewhere it steps back in
 * history. File choosing goes through EGWebChromeClient with two request codes, and
 * onActivityResult answers the pending callback that matches the returned code.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;
import com.rensara.utils.EGWebChromeClient;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class Center extends BaseWebActivity {
	
	private static final String TAG = "Center";
	private Center mInstance;
	private String[] indexArray = {"/user","/user/visitor","/index.php/user","/user/index","/index.php/user/index"};
	/**
	 * Whether this Center shows its home page, as the last page load set it. A new Center starts on
	 * it.
	 */
	private Boolean isFirst = true;

    /**
     * Request codes handed to EGWebChromeClient. onActivityResult routes code 100 to uploadMessage
     * and code 1 to mUploadMessage.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int REQUEST_SELECT_FILE = 100;
    /**
     * Pending single-file callback. It is answered once in onActivityResult and then cleared.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		titleTv.setText(RUtils.getString(mInstance, "eg_new_center_title"));
		// Without user info nothing is loaded and the activity finishes straight away.
		if(EGLoginMgr.getInstance().mUserInfo != null){
			String webUrl = centerUrl();
			EGUtil.log(this, TAG, TAG+"-------->"+webUrl);
			// Records "center" as the payment type with EGSDKMgr; H5PayActivity records "h5"
			// instead.
			EGSDKMgr.getInstance().setPaymentType("center");
	    	mWebView.setWebChromeClient(new EGWebChromeClient(mInstance, FILECHOOSER_RESULTCODE,
					REQUEST_SELECT_FILE));
	    	mWebView.setWebViewClient(new CenterWebClient(pb, mInstance));
	    	mWebView.loadUrl(webUrl);
    	}else{
    		finish();
    	}
	}
	private class CenterWebClient extends EGWebClient{
	    private ProgressBar mProgressBar = null;
		
	    private CenterWebClient(ProgressBar mProgressBar,Activity mInstance) {
			super(mInstance);
			this.mProgressBar = mProgressBar;
		}
	    
		@Override
		public void onPageFinished(WebView view, String url) {
			if(!(mProgressBar.getVisibility()==View.GONE)){
				mProgressBar.setVisibility(View.GONE);
			}
			EGUtil.log(Center.this, TAG, "url = "+url);
			if(isIndexPage(url)){
				isCenterIndex();
			}else{
				isCenterOtherPage();
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			EGUtil.log(Center.this, TAG, "center url=="+url);
			// A URL containing the string that EGUtil.getsubString derives from the centre's
			// index.php address shows without the native header; any other page shows the header.
			if (url.contains(EGUtil.getsubString("https://center.gamestudio.example/index.php"))) {
				header.setVisibility(View.GONE);
			}else{
				header.setVisibility(View.VISIBLE);
			}
		}
	}
	private void isCenterIndex(){
		isFirst = true;
		Log.i(TAG, "isCenterIndex");
	}
	private void isCenterOtherPage(){
		isFirst = false;
		Log.i(TAG, "isCenterOtherPage");
	}
	/**
	 * Returns false for a URL that java.net.URL cannot parse, such as one with an unknown scheme.
	 * Such a page counts as a non-home page, so back steps through history there.
	 */
	private boolean isIndexPage(String url){
		try {
			URL url1 = new URL(url);
			String path = url1.getPath();
			for (String str : indexArray) {
				if(str.equals(path)){
					return true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean canGoBack(){
		return mWebView.canGoBack();
	}
	public void webViewGoBack() {
		mWebView.goBack();
	}
	public void webViewReload() {
        mWebView.reload();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a home page, back closes the activity even if WebView history remains. Elsewhere it
		// calls goBack without checking canGoBack, so this key press is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isFirst){
				mWebView.goBack();
				return true;
			}else{
				if(isFirst){
			    	   mInstance.finish();
			    	   return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Below Lollipop the result is dropped and neither upload callback is answered.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;
		// 上传文件相关方法
		if (requestCode == REQUEST_SELECT_FILE) {
			if (uploadMessage == null)
				return;
			// Each callback is answered exactly once and then set to null, so the next chooser
			// request starts with no stale callback.
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			uploadMessage = null;
		}else if (requestCode == FILECHOOSER_RESULTCODE) {
				if (mUploadMessage == null)
					return;
				Uri result = null;
				// A cancelled pick or a missing intent passes null, which tells the page that no
				// file was chosen.
				if (intent != null && resultCode == RESULT_OK) {
					result = intent.getData();
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
		}else {
			// Any other request code shows the upload-failed toast.
			UiUtil.showToast(mInstance, RUtils.getString(mInstance, "eg_string_file_upload_falie"));
		}
	}
}
