/*
 * Base activity for the SDK's web pages. onCreate inflates the eg_new_center layout, finds the
 * header, title, back and close buttons, WebView and progress bar by resource name, wires the two
 * buttons, then passes the WebView to EGSDKMgr.webViewSettings. Subclasses call super.onCreate
 * first, so these protected fields are set before they attach their own web clients and load a
 * URL. Back steps through web history and closes the page only when no history is left, while
 * close always finishes. Both report a cancel to EGPayMgr's pay callback when the running class is
 * H5PayActivity.
 */
package com.rensara.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.HashMap;
import java.util.TimeZone;

public class BaseWebActivity extends BaseActivity {
	
	/**
	 * Set to this in onCreate; each subclass declares its own private mInstance that hides this
	 * field, so the two copies are assigned separately.
	 */
	protected BaseWebActivity mInstance;
	protected ImageButton backBtn;
	protected TextView titleTv;
	protected ImageButton closeBtn;
	protected RelativeLayout header;
	protected WebView mWebView;
	protected ProgressBar pb;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout and view ids are resolved from strings through RUtils, so a renamed resource
		// is not caught at compile time.
		setContentView(RUtils.getLayoutId(this, "eg_new_center"));
		mInstance = this;
		
		// Views are found before listeners are set, and webViewSettings runs last, because both of
		// those steps use the fields that initViews fills.
		initViews();
		initLinstener();
		EGSDKMgr.getInstance().webViewSettings(mWebView,mInstance);
	}
	private View getView(String name) {
		return mInstance.findViewById(RUtils.getViewId(mInstance, name));
	}
	private void initViews() {
		backBtn = (ImageButton) getView("eg_new_center_back_img");
		header = (RelativeLayout) getView("eg_new_center_header");//头布局
		titleTv = (TextView) getView("eg_new_web_title_tv");//标题
		closeBtn = (ImageButton) getView("eg_new_center_close_img");//关闭按钮
		mWebView = (WebView) getView("eg_new_center_webview");
		pb = (ProgressBar) getView("eg_new_center_progress");
	}
	private void initLinstener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back only leaves the activity once the WebView has no page to return to.
				if(mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					// The pay result is chosen by class name, so renaming H5PayActivity stops
					// a cancel from being reported when the page is left.
					if(BaseWebActivity.this.getClass().getSimpleName().equals("H5PayActivity")) {
						if(EGPayMgr.getInstance().mPayCallback != null) {
							EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_CANCEL);	
						}
					}
					finish();
				}
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * 关闭按钮单击点击事件
			 */
			@Override
			public void onClick(View v) {
				// Close ignores web history and ends the activity in one tap.
				if(mInstance != null) {
					if(BaseWebActivity.this.getClass().getSimpleName().equals("H5PayActivity")) {
						if(EGPayMgr.getInstance().mPayCallback != null) {
							EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_CANCEL);
						}
					}
					mInstance.finish();
				}
			}
		});	
	}
	
	/**
	 * Joins the EGUtil.getWebUrl parameters onto the user centre address. getWebUrl gets "yes"
	 * here and "no" in h5WebUrl. The extra displayName is the default zone's short standard-time
	 * name, such as "GMT+08:00" for a zone with no abbreviation.
	 */
	protected String centerUrl() {
		HashMap<String,String> params = EGUtil.getWebUrl("yes",mInstance);
		TimeZone tz = TimeZone.getDefault();
		params.put("displayName", tz.getDisplayName(false, TimeZone.SHORT));
		String centerUrl = "https://center.gamestudio.example/index.php/user";
		return EGHttpUtil.pingGetUrl(centerUrl, params);
	}
	/**
	 * Used by H5PayActivity when it is started without a pay_type extra.
	 */
	protected String h5WebUrl(){
		HashMap<String,String> params = EGUtil.getWebUrl("no",mInstance);
		String rechargeUrl = "https://center.gamestudio.example/index.php/recharge/index"; 
		return EGHttpUtil.pingGetUrl(rechargeUrl, params);
	}
	
}
