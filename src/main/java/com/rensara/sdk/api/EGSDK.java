/*
 * Public entry point that games call into. A single EGSDK instance forwards login, account,
 * payment, permission, network-check and lifecycle calls to EGSDKImpl and the manager singletons.
 * It also sends analytics events to AppsFlyer and Fb, and it declares the result codes, callback
 * interfaces and UserInfo that those calls report through. init must come first: it sets up the
 * database, schedules the daily purchase-order upload, initialises EGSDKImpl and passes the saved
 * state on through onCreate, and login relies on the impl field that only init assigns.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.AppidGameUrl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.PurchaseOrder;
import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKLifeCycle;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EgAdMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.utils.DbUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EGSDK implements EGSDKLifeCycle{
    /**
     * Assigned only in init; login is the only method that uses this field, and the others call
     * EGSDKImpl.getInstance directly.
     */
    private EGSDKImpl impl;

    //接口返回值code
    public static final int EG_CODE_SUCCESS = 0;
    /**
     * Shared by the callbacks below; PayActivity, for example, reports SUCCESS, CANCEL and FAIL to
     * EGPayMgr with these values.
     */
    public static final int EG_CODE_CANCEL = 1;
    public static final int EG_CODE_FAIL = 2;
    public static final int EG_CODE_USER_LOGOUT = 3;
    public static final int EG_BIND_EMAIL_SUCESS = 4;
    private static EGSDK mEGSDK;

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static EGSDK getInstance() {
        if (mEGSDK == null) {
            synchronized (EGSDK.class) {
                mEGSDK = new EGSDK();
            }
        }
        return mEGSDK;
    }

    /**
     * Do Something When sdk call init
     *
     * @param activity Activity
     * @param appId    appId
     * @param appKey   App_key
     */

    public void init(final Activity activity, final String appId, String appKey, Bundle savedInstanceState) {
        // With a null activity nothing is set up, no upload is scheduled and impl stays null.
        if (activity == null){
            Log.d("initError","初始化失败-------------activity是空值");
            return;
        }
        Log.d("initError","activity不是空值");
        // Errors from database setup are swallowed so the rest of init still runs.
        try {
            FlowManager.init(activity.getApplicationContext());
            FlowLog.setMinimumLoggingLevel(FlowLog.Level.V);
        }catch (Exception e){

        }
        // Purchase orders are uploaded at most once a day, 10 seconds after init
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is bound to the calling thread's Looper, so init must be called on a
                // thread that has one, normally the main thread, and this runnable then runs
                // there.
                long time= EGPreference.getUploadTime(activity,"Purchase_order_mobile");
                long CurrentTime = (System.currentTimeMillis()/1000);
                // A stored time of 0 means no upload time has been saved yet: the time is saved
                // and an order row carrying the app id is inserted, and nothing is uploaded on
                // this run.
                if (time == 0){
                    EGPreference.saveUploadTimes(activity,"Purchase_order_mobile");
                    PurchaseOrder order = new PurchaseOrder("100","0",0,Integer.parseInt(appId),System.currentTimeMillis()/1000,0L);
                    try {
                        order.insert();
                    }catch (Exception e){
                    }

                }else {
                    // Times are in seconds, and an upload needs strictly more than 86400 s: with a
                    // stored time of 1000, an upload happens at 87401 (difference 86401) but not
                    // at 87400.
                    if (CurrentTime-time>24*60*60){
                        EGPreference.saveUploadTimes(activity,"Purchase_order_mobile");
                        try {
                            // Upload errors are swallowed, and the new time was already saved, so
                            // a failed upload is not attempted again until another day has passed.
                            DbUtils.UploadAll(activity);
                        }catch (Exception e){
                        }

                    }
                }
            }
        },10*1000);

        // EGSDKImpl is initialised after the upload is scheduled; the runnable reads nothing from
        // it.
        impl = EGSDKImpl.getInstance();
        impl.init(activity, appId, appKey);
        // The saved state reaches EGSDKImpl only after its init call.
        getInstance().onCreate(savedInstanceState);
    }


    public void requestPermission(Activity activity, String[] premission) {
        EGSDKImpl.getInstance().requestPermission( activity,premission);
    }

    public void onRequestPermissionsResult(Activity activity, int receiveCode, String[] permissions, int[] results, PermissionResultCallback callback){
        EGSDKImpl.getInstance().onRequestPermissionsResult( activity, receiveCode, permissions, results, callback);
    }

    public void onPermissionResume(String[] permission){
        EGSDKImpl.getInstance().onPermissionResume(permission);
    }



    /**
     * Do something When sdk call
     */
    public void login() {
        // Uses impl, so calling login before a successful init throws NullPointerException.
        impl.login();
    }

    /**
     * log event
     * @param eventName
     */
    public void logEvent(String eventName) {
        // Events are dropped silently until EGSDKImpl has a context.
        if (EGSDKImpl.getInstance().getContext() == null) {
            return;
        }
        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**", "logEvent------" + eventName);
        // AppsFlyer receives an empty parameter map, and Fb gets only the name.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().logEvent(EGSDKImpl.getInstance().getContext(), eventName, eventValue);
        Fb.getInstance().logEvent(eventName);
    }


    /**
     * log event
     * @param eventName
     * @param eventValue
     */
    public void logEvent(String eventName, String eventValue) {
        if (EGSDKImpl.getInstance().getContext() == null) {
            return;
        }
        Map<String, Object> afEventMap = new HashMap<String, Object>();
        Bundle fbEventData = new Bundle();
        // A null or empty value sends both events without the "params" entry.
        if (!TextUtils.isEmpty(eventValue)) {
            afEventMap.put("params", eventValue);
            fbEventData.putString("params", eventValue);
        }
        AppsFlyerLib.getInstance().logEvent(EGSDKImpl.getInstance().getContext(), eventName, afEventMap);
        Fb.getInstance().logEvent(eventName, fbEventData);
    }

    /**
     * Do something When sdk call
     * @param revenue
     * @param currency
     */
    public void logPurchase(double revenue, String currency) {
        if (EGSDKImpl.getInstance().getContext() == null) {
            return;
        }
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("af_revenue", revenue);  // 收入金额
        eventData.put("af_currency", currency);   // 货币单位
        // 这段代码的作用是进行支付事件的日志记录，它使用AppsFlyerLib SDK记录了一个“purchase”事件，并Facebook的SDK也记了一下这个事件。
        AppsFlyerLib.getInstance().logEvent(EGSDKImpl.getInstance().getContext(), "af_purchase", eventData);
        Fb.getInstance().logPurchase(revenue, currency);
    }

    /**
     * Do Something When Login callback
     *
     * @param loginCallback LoginCallback
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        EGSDKImpl.getInstance().setLoginCallback(loginCallback);
    }
    public void switchAccount() {
        EGSDKImpl.getInstance().switchAccount();
    }

    /**
     * Do something When get game server url
     *
     */
    public void getGameUrl(GameUrlCallback gameUrlCallback) {
        EGSDKImpl.getInstance().getGameUrl(gameUrlCallback);
    }


    /**
     * Do something When check cdn request callback
     *
     * @param UploadCdnCallback UploadCdnCallback
     * @param body                    Catch_log
     */
    public void cdnCheck(HashMap<String, Object> body, UploadCdnCallback UploadCdnCallback) {
        // cdnCheck and the three check*Request methods pass body and callback straight to
        // EGSDKImpl, which decides what is sent and reported.
        EGSDKImpl.getInstance().cdnCheck(body, UploadCdnCallback);
    }

    /**
     * Do something When check login request callback
     *
     * @param UploadCdnCallback UploadCdnCallback
     * @param body              Catch_log
     */
    public void checkLoginRequest(HashMap<String, Object> body, UploadCdnCallback UploadCdnCallback) {
        EGSDKImpl.getInstance().checkLoginRequest(body, UploadCdnCallback);
    }

    /**
     * Do something When game request callback
     *
     * @param UploadCdnCallback UploadCdnCallback
     * @param body              Catch_log
     */
    public void checkGameRequest(HashMap<String, Object> body, UploadCdnCallback UploadCdnCallback) {
        EGSDKImpl.getInstance().checkGameRequest(body, UploadCdnCallback);
    }

    /**
     * Do something When heart request callback
     *
     * @param UploadCdnCallback UploadCdnCallback
     * @param body              Catch_log
     */
    public void checkHeartRequest(HashMap<String, Object> body, UploadCdnCallback UploadCdnCallback) {
        EGSDKImpl.getInstance().checkHeartRequest(body, UploadCdnCallback);
    }

    /**
     * Do something When delete callback
     *
     * @param deleteCallback DeleteCallback
     */
    public void deleteUser(DeleteCallback deleteCallback) {
        EGSDKImpl.getInstance().deleteUser(deleteCallback);
    }

    /**
     * Do something When logout callback
     */
    public void egLogout() {
        EGSDKImpl.getInstance().logOut();
    }



    /**
     * Do something When Binding callback
     *
     * @param UserCenterCallback UserCenterCallback
     */
    public void bindingUser(String account, BindindCallback UserCenterCallback) {
        EGSDKImpl.getInstance().bindingUser(account, UserCenterCallback);
    }

    /**
     * Do something When sdk call
     */
    public void openUCenter() {
        EGLoginMgr.getInstance().floatOpenItemUCenter();
    }

    /**
     * Do something When sdk call
     */
    public void openURL() {
        EGLoginMgr.getInstance().openURL();
    }

    public void openCSForm(Map<String, String> params) {
        EGLoginMgr.getInstance().floatOpenCSForm(params);
    }

    /**
     * Do something When sdk call
     */
    public void pay(Map<String, String> params, PayCallback payCallback) {
        // With no logged-in user this returns at once, and payCallback is not called here, so the
        // caller gets no result.
        if (!EGLoginMgr.getInstance().isLogined()) {return;}
        EGSDKImpl.getInstance().pay(params, payCallback);
    }

    public void checkUser(RealNameCallback realNameCallback) {
        // The callback is stored before the dialog opens so the "checkuser" screen can report
        // through it.
        EGSDKImpl.getInstance().realNameCallback = realNameCallback;
        Context contex = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(contex,NewMainDialogActivity.class);
        // NewMainDialogActivity maps "checkuser" to a screen shown with order 0, so it is not
        // recorded on its stack.
        intent.putExtra("Action","checkuser");
        // Needs EGSDKImpl's context to be set, since it is used to start the activity.
        contex.startActivity(intent);
    }

    /**
     * Do something When sdk call
     */
    public void cpOfficialpay(Map<String, String> params, PayCallback payCallback) {
        // Same login check as pay: no callback is called when nobody is logged in.
        if (!EGLoginMgr.getInstance().isLogined()) {return;}
        EGSDKImpl.getInstance().cpOfficialpay(params, payCallback);
    }

    /**
     * Do something When sdk call
     */
    public void cpGooglepay(Map<String, String> params, PayCallback payCallback) {
        // Same login check as pay: no callback is called when nobody is logged in.
        if (!EGLoginMgr.getInstance().isLogined()) {return;}
        EGSDKImpl.getInstance().cpGooglepay(params, payCallback);
    }

   public void setRoleMessage(Map<String, String> params){
       EGSDKImpl.getInstance().setRoleMessage(params);
   }



    public void getGoogleSubs(GoogleSubsCallback googleSubsCallback) {
        EGSDKImpl.getInstance().getGoogleSubs(googleSubsCallback);
    }

    public void setActivity(final Activity activity) {
        EGSDKImpl.getInstance().setActivity(activity);
    }

    public void addActivity(Activity activity){
        // NewMainDialogActivity registers itself in this same EGSDKMgr list.
        EGSDKMgr.getInstance().addActivity(activity);
    }

    public void openActivityPage(final Map<String, Object> extras)  {
        AdvMgr.getInstance().openActivityPage(extras);
    }

    public void openAdvertise(final Activity activity, final LoadWebCallback loadWebCallback)  {
        AdvMgr.getInstance().openAdvertise(activity, loadWebCallback);
    }

    public void initAd(Activity act, EgAdMgr.AdListener listener) {
        EgAdMgr.getInstance().init(act, listener);
    }

    public void loadAd() {
        EgAdMgr.getInstance().loadAd();
    }
    public void getAnyRequest(final String url, final HashMap<String, String> body) {
        NetWorkMgr.getInstance().getAnyRequest(url, body);
    }
    public boolean showAd() {
        return EgAdMgr.getInstance().showAd();
    }

    /**
     * real-name verification callback
     */
    public interface RealNameCallback {
        void onRealNameResult(int code, EGUserInfo egUserInfo);
    }

    public interface LoadWebCallback {
        void onLoadWebResult(int code);
    }
    /**
     * permission verification callback
     */
    public interface PermissionResultCallback {
        void onPermissionResult(int code);
    }
    /**
     * Login callback interface
     */
    public interface LoginCallback {
        void onLoginResult(int code, UserInfo userInfo);
    }
    /**
     * Binding callback interface
     */
    public interface BindindCallback {
        void onBindResult(int code, UserInfo userInfo);
    }

    public interface DeleteCallback {
        void onResult(int code);
    }

    public interface UploadCdnCallback {
        void onResult(int code);
    }

    public interface GameUrlCallback {
        void onResult(int code, AppidGameUrl appidGameUrl);
    }

    /**
     * Pay callback interface
     */
    public interface PayCallback {
        void onPayResult(int code);
    }
    public interface GoogleSubsCallback {
        void onGoogleSubsCallback(int code);
    }

    /**
     * Filled for login and binding results; both bound flags default to false and bound_type_list
     * starts as an empty list.
     */
    public static class UserInfo {
        public String cp_uid;
        public String cp_token;
        public boolean is_email_bound = false;
        public boolean is_account_bound = false;
        public List<String> bound_type_list = new ArrayList<>();
    }

    public interface SkuType {
        /**
         * These match the Google Play Billing product type strings.
         */
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    //-----------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init calls this itself with the state it was given; here the state goes only to
        // EGSDKImpl.
        EGSDKImpl.getInstance().onCreate(savedInstanceState);
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        EGSDKImpl.getInstance().onSaveInstanceState(outState);
    }

    public void destroy() {
            // Only EGSDKImpl is told; the ad manager is not.
            EGSDKImpl.getInstance().destroy();
    }

    @Override
    public void onPause() {
        // Pause reaches only the ad manager, while resume reaches the ad manager and then
        // EGSDKImpl.
        EgAdMgr.getInstance().onPause();
    }

    @Override
    public void onResume() {
        EgAdMgr.getInstance().onResume();
        EGSDKImpl.getInstance().onResume();
    }
    @Override
    public void onStop() {
        // Stop and start go only to EGSDKImpl.
        EGSDKImpl.getInstance().onStop();
    }
    @Override
    public void onStart() {
        EGSDKImpl.getInstance().onStart();
    }
}
