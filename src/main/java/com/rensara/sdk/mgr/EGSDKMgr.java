/*
 * Central point for SDK screen routing and shared UI state. Most pages open by starting
 * NewMainDialogActivity with an "Action" extra that names the page. Activities registered through
 * addActivity can all be finished at once by killProgress. checkIsBind stores the bind callback
 * and then opens the account-bind flow or checks email binding through NetWorkMgr, and results go
 * out through notifyBindFinalResult. The instance also configures user-center WebViews, shows the
 * welcome toast, and handles runtime permission results by rerunning SDK init once all are
 * granted.
 */
package com.rensara.sdk.mgr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class EGSDKMgr {
    private static String TAG = "EGSDKMgr";
    /**
     * Set when the user has permanently denied permissions. showPerDialog starts at -1 and becomes
     * 1 once that resume dialog has been shown.
     */
    public static AlertDialog cpResumeDialog;
    public static int showPerDialog=-1;

    public EGSDK.PermissionResultCallback permissionResultCallback;
    /**
     * Read through getIsOldGame by EGLoginMgr.login, where true adds the storage-permission
     * requirement before auto-login.
     */
    public boolean isOldGame=false;//界定新老用户

    private static EGSDKMgr mInstance;

    public static EGSDKMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKMgr();
        }
        return mInstance;
    }

    EGUserInfo mUserInfo;
    List<String> mSaveAdvList;
    private EGSDK.BindindCallback mBindCallback;


    /**
     * Keeps each registered Activity until killProgress; adding the same Activity twice is
     * ignored.
     */
    private List<Activity> activityList = new ArrayList<>();

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void killProgress() {
        // Every tracked Activity is finished first, then the list is emptied, so a second call
        // does nothing.
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    //通过action判断加载页面
    public void showUIByAction (final String action){
        Activity context = EGSDKImpl.getInstance().getContext();
        // Without a current Activity, no page opens and the caller is not told.
        if (context == null){
            return;
        }
        Intent intent = new Intent(context, NewMainDialogActivity.class);
        intent.putExtra("Action",action);
        context.startActivity(intent);
    }

    public void showLoginEntryView() {
        showUIByAction("Loginentry");
    }

    void showChoosePayway() {
        showUIByAction("GooglePay");
    }

    public void showEGPointEnoughPayway() {
        showUIByAction("EGPointEnoughPay");
    }

    public void showBandingPayway() {
        showUIByAction("PayBanding");
    }

    public void showRechargePayway(){
        showUIByAction("Recharge");
    }

    private void showBindEGAccount() {
        showUIByAction("BindAll");
    }

    private void showBindEGAccFormEmail() {
        showUIByAction("BindAccount");
    }

    private void showBindEmail() {
        showUIByAction("BindEmail");
    }

    void showBindTips() {
        showUIByAction("BindTips");
    }

    public void showPayviewByBack(Activity activity) {
        // Handles Back from the pay view. In "yes" mode the chooser fragment is rebuilt in the
        // existing dialog activity. Otherwise the payment is reported as EG_CODE_CANCEL and the
        // activity finishes.
        if (EGPayMgr.THIRDPAY_ALL_YES.equals(EGPreference.getCfgThirdPay(activity))) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
        } else {
            if (EGPayMgr.getInstance().mPayCallback != null) {
                EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_CANCEL);
            }
            activity.finish();
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void webViewSettings(WebView webView, BaseActivity ac) {

        /*
         * 允许javascript运行
         */
        WebSettings webSettings = webView.getSettings();
        // Turns on JavaScript, DOM storage, file access and an app cache in the Facebook SDK's
        // application cache directory, and exposes an EGCenterPlugin to page scripts under the
        // name "eg_user".
        webSettings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        String cacheDirPath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        // 设置应用缓存路径
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.addJavascriptInterface(new EGCenterPlugin(ac), "eg_user");
    }

    public void destroy() {
        mUserInfo = null;
    }

    public void showWelcome(int stateCode, EGUserInfo egUser) {
        // Only a successful login shows a toast. The name is chosen as account, then third-party
        // nickname, then the guest string, followed by a comma and the welcome-back text; for
        // example, account "abc" gives "abc," plus that text.
        if (stateCode == 0) {
            Activity context = EGSDKImpl.getInstance().getContext();
            String name;
            if (egUser.account != null) {
                name = egUser.account;
            } else if (egUser.thirdNickName != null) {
                name = egUser.thirdNickName;
            } else {
                name = RUtils.getString(context, "eg_string_user_guest");
            }
            name += "," + RUtils.getString(context, "eg_string_welcome_back");
            UiUtil.showToast(context, name);
        }
    }

    // 支付方式
    private String paymentType = "";

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    String getPaymentType() {
        return paymentType;
    }

    public void checkIsBind(String bindType, EGSDK.BindindCallback bindindCallback) {
        mBindCallback = bindindCallback;
        EGUserInfo egUserInfo = EGSDKImpl.getInstance().getUserInfo();
        Activity mContext = EGSDKImpl.getInstance().getContext();
        // endsWith is called on the literal, so any suffix of "bindAccount", such as "Account",
        // also selects the account path. Everything else goes to the email check.
        if ("bindAccount".endsWith(bindType)) {
            isBindAccount();
        } else {
            checIsBandEmail(egUserInfo, mContext);
        }
    }

    private void checIsBandEmail(EGUserInfo egUserInfo, Activity mContext) {
        // With no user nothing happens and the bind callback is not called. An account must be
        // bound before email: without one, both game-bind flags are set and the BindAccount page
        // opens.
        if (egUserInfo != null) {
            if (egUserInfo.isBindAcc()) {
                isBindEmail(egUserInfo, mContext);
            } else {
                UiUtil.showToast(mContext, RUtils.getString(mContext, "eg_new_account_binding_email_no_acc"));
                EGLoginMgr.getInstance().isGameBindEG = true;
                EGLoginMgr.getInstance().isGameBind = true;
                showBindEGAccFormEmail();
            }
        }
    }

    private void isBindEmail(final EGUserInfo mInfo, final Activity context) {
        NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int stateCode, NetWorkMgr.NetworkResult data) {
                // 0 marks emailBound and reports success. NOT_BIND_EMAIL opens the BindEmail page.
                // Any other code shows a toast only, without calling the bind callback.
                if (stateCode == 0) {
                    mInfo.emailBound = true;
                    notifyBindFinalResult(EGSDK.EG_BIND_EMAIL_SUCESS, mInfo);
                } else if (stateCode == StateCodeUtil.NOT_BIND_EMAIL) {
                    showBindEmail();
                } else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
                }
            }
        });
    }

    private void isBindAccount() {
        // Only isGameBind is set here; isGameBindEG is left unchanged.
        EGLoginMgr.getInstance().isGameBind = true;
        showBindEGAccount();
    }

    public void notifyBindFinalResult(int state, EGUserInfo egUser) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(),TAG, "notifyBindFinalResult:" + state);
        // The user is converted together with EGLoginBindMgr's current bind info. A null user
        // sends a null UserInfo to the callback.
        BindInfo bindInfo = EGLoginBindMgr.getInstance().mBindInfo;
        EGSDK.UserInfo userInfo = null;
        if (egUser != null) {
            userInfo = EGSDKImpl.getInstance().getCPUserInfo(egUser, bindInfo);
        }
        if (mBindCallback != null) {
            mBindCallback.onBindResult(state, userInfo);
        }
    }

    /**
     * 6的权限
     */
    public void requestPermission(Activity context, String[] permissions) {
        PermissionUtils.showCpFirstReqPerDilog(context,permissions);
    }

    /**
     * 6的权限
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults, EGSDK.PermissionResultCallback permissionCallBack) {
        // Only PERMISSION_MULTIPLE is handled. When all permissions are granted, init reruns with
        // the saved app id and channel and success is reported. With rationale disabled (permanent
        // denial), a resume dialog guides the user to settings. Otherwise the request is shown
        // again, and a denial never reaches the callback.
        this.permissionResultCallback=permissionCallBack;
        EGSDKImpl instance = EGSDKImpl.getInstance();
        if (requestCode == PermissionUtils.PERMISSION_MULTIPLE) {
            if(PermissionUtils.isGrantResult(grantResults)){//6的权限
                EGSDKImpl.getInstance().init(context,instance.getAppId(),instance.CHANNEL_ID);
                if (permissionCallBack != null) {
                	//权限状态码
                    permissionCallBack.onPermissionResult(EGSDK.EG_CODE_SUCCESS);
                }
            }else if(!PermissionUtils.shouldShowReqRationale(context,permissions)){//引导用户自行设置权限
             	cpResumeDialog=PermissionUtils.showResumeDialog(context);
             	if(cpResumeDialog!=null){
             		cpResumeDialog.show();	
             	}
                showPerDialog=1;
            }
            else {
            	//申请权限
                requestPermission(context, permissions);
            }
        }
    }
    
    public boolean getIsOldGame(){
    	return this.isOldGame;
    }
}
