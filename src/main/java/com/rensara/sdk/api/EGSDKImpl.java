/*
 * Acts as the SDK's central facade: it keeps the host Activity, app id and channel id, sets up
 * third-party helpers and managers in init, and routes login, payment, permission, lifecycle and
 * check requests to manager singletons. Every login path is given the same internal hook that init
 * builds. On success that hook fetches bind info, posts the uid to a real-name check service on a
 * background task, and reports to the game's callback through notifyCpLoginCallback. init must run
 * before login, because login returns early when no Activity is stored and the hook only exists
 * after init.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EgAdMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.Firebase;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.InstallReferrerUtils;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.ScreenShotListenManager;
import com.rensara.utils.ScreenshotsListener;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.ads.AudienceNetworkAds;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EGSDKImpl {
    private static final String TAG = "EGSDKImpl";

    /**
     * Shared instance created by getInstance and set back to null by destroy, so a later
     * getInstance builds a fresh object with no Activity, channel id or callbacks.
     */
    private static EGSDKImpl mInstance;

    /**
     * Activity stored by init and used for UI-thread posting, toasts and manager calls; most
     * methods here dereference it without a null check.
     */
    private Activity mActivity;

    /**
     * Static, so the app id outlives destroy and is reused when onPermissionResume runs init
     * again.
     */
    private static String APPID;

    public EGSDK.RealNameCallback realNameCallback;


    /**
     * Creates the instance on the first call and returns that same object afterwards, until
     * destroy clears it.
     */
    public static EGSDKImpl getInstance() {
        if (mInstance == null) {
            synchronized (EGSDKImpl.class) {
                mInstance = new EGSDKImpl();
            }
        }
        return mInstance;
    }



    /**
     * Delegates to EGLoginMgr, so the result is whatever user that manager currently holds.
     */
    public EGUserInfo getUserInfo() {
        return EGLoginMgr.getInstance().getUserInfo();
    }


    /**
     * Records the ids and the Activity, raises a stored counter, builds the login hook, and then
     * starts the startup requests and third-party setup. APPID and CHANNEL_ID are assigned before
     * the requests that pass them, and mActivity is assigned before any helper receives it.
     * onPermissionResume calls this again, and each run replaces the hook and repeats every
     * request except the one-time install event.
     */
    public void init(Activity activity, String appId, String channelId) {
        EGUtil.log(activity, TAG, "init  sdk channelId = " + channelId);

        // Writes back the stored ad count plus one, so each init raises it by one; for example, a
        // stored 3 becomes 4.
        EGPreference.setAdCount(activity, EGPreference.getAdCount(activity) + 1);
        APPID = appId;
        mActivity = activity;
        CHANNEL_ID = channelId;
        EGUtil.getDeviceAdidByInit( activity );
        Fb.getInstance().init(mActivity); //初始化 三方api
        // Receives results from every login path. Code 0 enables auto-login and runs the bind-info
        // load and the real-name check. EG_CODE_USER_LOGOUT disables auto-login and forwards the
        // code. Any other code disables auto-login, starts login again and forwards the code, so
        // the game sees the failure while the login flow reopens.
        mLoginCallbackHook = new EGCallback.LoginCallback() { // mLoginCallbacHook 入口
            @Override
            public void onLoginResult(int resultCode, EGUserInfo userInfo) {
                // Closes any loading indicator before branching; the success path opens a new one
                // for the bind-info and real-name requests.
                UiUtil.dissmissLoading(mActivity);
                if (resultCode == 0) {

                    EGLoginMgr.getInstance().setAutoLogin(true);

                    // The register event is logged only for a non-null user flagged isRegistEvent.
                    if (userInfo != null && userInfo.isRegistEvent) {
                        FbAppEvent.logRegEventByType(userInfo);
                    }
                    // 老设备id升级到新设备id
                    EGLoginBindMgr.getInstance().chOldDeviceId2AdId(userInfo, mActivity);
                    EGLoginBindMgr.getInstance().countGuestLogin(userInfo, mActivity);
                    // Stays visible until the real-name response arrives, when it is dismissed on
                    // the UI thread.
                    UiUtil.showLoading( mActivity );
                    // Bind info is loaded first, so notifyCpLoginCallback can build the game's
                    // bound_type_list from EGLoginBindMgr.mBindInfo.
                    NetWorkMgr.getInstance().doGetBindInfo(new EGCallback.BindInfoCallback() {
                        @Override
                        public void onBindInfoResult(int resultCode, BindInfo mBindInfo) {
                            EGUtil.log( mActivity, TAG, "bind info ..." + resultCode );

                            // On failure, the previous mBindInfo is kept and a toast shows the
                            // text mapped from the code, but the real-name check still runs.
                            if (resultCode == 0) {
                                EGLoginBindMgr.getInstance().mBindInfo = mBindInfo;
                            } else {
                                UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, resultCode));
                            }

                            // With no Activity, nothing further runs on this path and the game's
                            // callback is not called.
                            if ( mActivity != null )
                            {

                                // Goes to the UI thread only to start the background task; the
                                // request itself never runs there.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The blocking doPost runs on a parallel background task.
                                        // Everything in this runnable, including each
                                        // notifyCpLoginCallback call, runs on that background
                                        // thread unless it is posted back explicitly.
                                        EGTurAsyncTask.runAsyncParallel(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The sign comes from EGUtil.getMd5Sign over the map
                                                // as it stands at that point, which holds only uid.
                                                Map<String, String> map = new HashMap<>();
                                                map.put("uid", userInfo.longUid);
                                                map.put("sign", EGUtil.getMd5Sign(map));
                                                String text = EGHttpUtil.doPost( "https://api.gamesdk.example/gameusersdk/user/uid_is_true_china", map);
                                                EGUtil.log(mActivity, TAG, "uid_is_true_china--------" + text);
                                                // Dismissed as soon as the response arrives and
                                                // before parsing, so the indicator closes whatever
                                                // the outcome.
                                                mActivity.runOnUiThread( new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        UiUtil.dissmissLoading( mActivity );
                                                    }
                                                });
                                                int codeValue;
                                                // If the body is not JSON or a field is missing, the
                                                // CP is told SERVER_ERROR.
                                                try {
                                                    JSONObject jsonObject = new JSONObject(text);
                                                    codeValue = jsonObject.getInt("code");
                                                    // For this code the result comes from
                                                    // EGSDK.checkUser: the game is told whatever code
                                                    // and user that real-name callback reports, not
                                                    // anything from this response.
                                                    if (codeValue == 21001) {

                                                        EGSDK.getInstance().checkUser(new EGSDK.RealNameCallback() {

                                                            @Override
                                                            public void onRealNameResult(int resultCode, EGUserInfo userInfo) {

                                                                notifyCpLoginCallback(resultCode, userInfo);
                                                            }

                                                        });

                                                    } else if (codeValue == 0) {

                                                        // Code 0 must carry a result object with birthday
                                                        // and pi. If either is missing, getJSONObject or
                                                        // getString throws and the JSONException path
                                                        // reports SERVER_ERROR.
                                                        JSONObject result = jsonObject.getJSONObject("result");
                                                        userInfo.birthday = result.getString("birthday");
                                                        userInfo.pi = result.getString("pi");
                                                        // The test is strictly greater than 18. An age of 19
                                                        // passes with code 0. An age of exactly 18, or the
                                                        // -1 that getAge returns for a parse failure or a
                                                        // future date, turns auto-login off, shows a toast
                                                        // and reports EG_CODE_FAIL.
                                                        if (getAge(userInfo.birthday) > 18) {
                                                            notifyCpLoginCallback(codeValue, userInfo);
                                                        } else {
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // This toast is posted to the UI thread, while the
                                                                    // reason toast for other codes below is shown
                                                                    // directly from the background thread.
                                                                    UiUtil.showToast(getInstance().getContext(), "玩家需大于18岁");
                                                                }
                                                            });

                                                            EGLoginMgr.getInstance().setAutoLogin(false);

                                                            notifyCpLoginCallback(EGSDK.EG_CODE_FAIL, userInfo);
                                                        }
                                                    } else {
                                                        // Any other code shows the server's reason and does
                                                        // not call the game's callback. A missing reason
                                                        // field throws instead, and the JSONException path
                                                        // then reports SERVER_ERROR.
                                                        String reason = jsonObject.getString("reason");
                                                        UiUtil.showToast(getInstance().getContext(), reason);
                                                    }


                                                } catch (JSONException e) {
                                                    // Reached for bodies that are not JSON, a missing
                                                    // code, or missing result fields; the game then gets
                                                    // SERVER_ERROR with the unchanged user.
                                                    e.printStackTrace();
                                                    notifyCpLoginCallback(StateCodeUtil.SERVER_ERROR, userInfo);
                                                } catch (Exception e) {
                                                }
                                                EGUtil.log(mActivity, TAG, "check_url------ https://api.gamesdk.example/gameusersdk/user/uid_is_true_china " + text);

                                            }
                                        });
                                    }
                                });
                            }
                        
                        }
                    });
                } else if (resultCode == EGSDK.EG_CODE_USER_LOGOUT) {
                    EGLoginMgr.getInstance().setAutoLogin(false);

                    notifyCpLoginCallback(resultCode, userInfo);
                } else {
                    // Auto-login is cleared before login restarts the flow, and the failure code
                    // is still forwarded after that restart.
                    EGLoginMgr.getInstance().setAutoLogin(false);
                    EGSDKImpl.getInstance().login();
                    notifyCpLoginCallback(resultCode, userInfo);
                }
            }

        };
        // Sent on every init, unlike the install event below.
        NetWorkMgr.getInstance().postOnCreate("app_oncreate", "", APPID);

        // Fires only while no app_install marker is stored; fireEvent stores one right after, so
        // later inits skip this block.
        if (TextUtils.isEmpty(EGPreference.isFireEvent( activity, "app_install"))){ //这种写法统计只能统计一次
            NetWorkMgr.getInstance().postEvent("app_install", "", APPID);
            EGPreference.fireEvent(activity, "app_install", "app_install");
        }

        // Both configuration requests use the CHANNEL_ID and APPID assigned earlier in this
        // method.
        NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID, APPID, activity);

        NetWorkMgr.getInstance().doGetSyncCfg( CHANNEL_ID, APPID, activity );

        Gp.getInstance().init(mActivity);

        Firebase.getInstance().initFirebase(mActivity);

        // Copies the isOldGame value from EGUtil.getMetaDataBool into EGSDKMgr on every init.
        EGSDKMgr.getInstance().isOldGame = EGUtil.getMetaDataBool( mActivity, "isOldGame" );

        // Starts the install-referrer setup only while the first_install entry of the save_order
        // store is empty, and delays it by 2000 ms. new Handler() binds to the calling thread's
        // Looper, so init must run on a thread that has one.
        if (TextUtils.isEmpty(EGPreference.getStrByPref( mActivity, "first_install", "", "save_order" )) ){

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InstallReferrerUtils.getInstance().init( mActivity );
                }
            }, 2000);

        }


    }


    /**
     * Expects yyyyMMdd text and returns whole years, or -1 when the text cannot be parsed or is in
     * the future. Example: a year difference of 20, with a birthday on 1 August and today on 1
     * June, gives 19.
     */
    public Integer getAge(String birthday) {


        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        Date birthdata;

        try {

            // The catch returns -1, which the login hook's age test treats as not over 18.
            birthdata = format.parse(birthday);

        } catch (ParseException e) {

            e.printStackTrace();

            return -1;

        }

        Calendar cal = Calendar.getInstance();

        Calendar cal2 = Calendar.getInstance();

        cal.setTime(new Date());

        cal2.setTime(birthdata);

        if (cal2.after(cal)) {

            return -1;

        }

        int yearNow = cal.get(Calendar.YEAR);

        int yearBirth = cal2.get(Calendar.YEAR);

        // These hold month * 100 + day of month, so the birthday test compares dates within the
        // year whether or not either year is a leap year.
        int monthNow = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

        int monthBirth = cal2.get(Calendar.MONTH) * 100 + cal2.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Example: a birthday of 15 March 2005 (month index 2, so 215) and today 10 March 2024
        // (210). 2024 minus 2005 is 19, and 210 < 215 lowers it to 18, which the login hook
        // rejects.
        if (monthNow < monthBirth) {

            age--;

        }

        return age;

    }



    /**
     * Sets the third-party nickname, shows the welcome, converts the user into the game-facing
     * EGSDK.UserInfo with the current bind info, and calls the game's callback. Nothing happens,
     * not even the welcome, when no game callback is set. For type "2" the nickname comes from
     * Fb's mLastUser and for "4" from Gp's; if that last user is null, the nickname is set to
     * null.
     */
    private void notifyCpLoginCallback(int resultCode, EGUserInfo userInfo) {
        if (mCPLoginCallback != null) {
            if (userInfo != null && userInfo.thirdAccountType != null) {
                if (userInfo.thirdAccountType.contentEquals("2")) {
                    String fbNickname = null;
                    if (Fb.getInstance().mLastUser != null) {
                        fbNickname = Fb.getInstance().mLastUser.Name;
                    }
                    userInfo.thirdNickName = fbNickname;
                } else if (userInfo.thirdAccountType.contentEquals("4")) {
                    String gpNickname = null;
                    if (Gp.getInstance().mLastUser != null) {
                        gpNickname = Gp.getInstance().mLastUser.Name;
                    }
                    userInfo.thirdNickName = gpNickname;
                }
            }


            EGSDKMgr.getInstance().showWelcome(resultCode, userInfo);


            EGSDK.UserInfo cpuserinfo = getCPUserInfo(userInfo, EGLoginBindMgr.getInstance().mBindInfo);
            // Success also logs the login-success event and uploads the referrer list for longUid,
            // so userInfo must be non-null when the code is 0.
            if ( resultCode == 0 )
            {
                EGSDK.getInstance().logEvent("1_2_2_sdk_login_success");

                NetWorkMgr.getInstance().upload_referrer_list( mActivity, userInfo.longUid );
            }

            mCPLoginCallback.onLoginResult(resultCode, cpuserinfo);

        }
    }


    /**
     * Requests through EGSDKMgr only when at least one entry of pms is not yet granted; when all
     * are granted, nothing happens and no callback is made.
     */
    void requestPermission(Activity activity, String[] pms) {
        boolean isAllOk = PermissionUtils.hasSelfPermissions(activity, pms);
        if (!isAllOk) {
            egRequestPermission(activity, pms);
        }
    }


    private void egRequestPermission(Activity activity, String[] pms) {
        EGSDKMgr.getInstance().requestPermission(activity, pms);
    }


    void onRequestPermissionsResult(Activity activity, int requestCode, String[] pms, int[] grantResults, EGSDK.PermissionResultCallback callback) {
        EGSDKMgr.getInstance().onRequestPermissionsResult(activity, requestCode, pms, grantResults, callback);
    }


    /**
     * Acts only while EGSDKMgr.showPerDialog is 1. If every permission is now granted, it
     * dismisses the dialog, sets the flag to -1 so this branch runs once, runs init again and
     * reports EG_CODE_SUCCESS. If some are still missing, it replaces the dialog with a fresh
     * resume dialog.
     */
    void onPermissionResume(String[] pms) {
        boolean isAllOk = PermissionUtils.hasSelfPermissions(mActivity, pms);
        if (isAllOk && EGSDKMgr.showPerDialog == 1) {
            if (EGSDKMgr.cpResumeDialog != null) {
                EGSDKMgr.cpResumeDialog.dismiss();
            }
            EGSDKMgr.showPerDialog = -1;
            // Runs init again with the stored APPID and CHANNEL_ID, which rebuilds the login hook
            // and resends the startup requests.
            init(mActivity, APPID, CHANNEL_ID);
            if (EGSDKMgr.getInstance().permissionResultCallback != null) {
                EGSDKMgr.getInstance().permissionResultCallback.onPermissionResult(EGSDK.EG_CODE_SUCCESS);
            }

        } else if (!isAllOk && EGSDKMgr.showPerDialog == 1) {
            if (EGSDKMgr.cpResumeDialog != null) {
                EGSDKMgr.cpResumeDialog.dismiss();
            }
            EGSDKMgr.cpResumeDialog = PermissionUtils.showResumeDialog(mActivity);
            EGSDKMgr.cpResumeDialog.show();

        }
    }


    /**
     * Game-supplied login listener; every report to the game in this class goes through it, and
     * while it is null those reports are dropped.
     */
    private EGSDK.LoginCallback mCPLoginCallback;

    /**
     * Per-instance and set by init; unlike APPID, it is lost when destroy drops the instance.
     */
    public String CHANNEL_ID;

    void setLoginCallback(EGSDK.LoginCallback callback) {
        mCPLoginCallback = callback;

    }

    //for cp
    public void setUserCancelCallback() {
        // Reports EG_CODE_CANCEL with a null user straight to the game, without the nickname,
        // welcome or conversion steps of notifyCpLoginCallback.
        if (mCPLoginCallback != null) {
            mCPLoginCallback.onLoginResult(EGSDK.EG_CODE_CANCEL, null);
        }
    }


    /**
     * Built in init; login and the loginFast methods pass it on as it is, so before init they hand
     * over null.
     */
    private EGCallback.LoginCallback mLoginCallbackHook;


    public void loginFastDevice() {
        NetWorkMgr.getInstance().loginFastDeviceInternal(mLoginCallbackHook);

    }

    public void loginFastFb() {
        NetWorkMgr.getInstance().loginFastFbInternal(mLoginCallbackHook);
    }

    public void loginFastGoogle() {
        NetWorkMgr.getInstance().loginFastGoogle(mLoginCallbackHook);
    }

    /**
     * Without an Activity from init, this only logs and returns. Otherwise it starts the login
     * flow with the hook and logs the start event. The hook's failure branch calls this again.
     */
    public void login() {
        if (mActivity == null) {
            Log.d("initError", "初始化失败-------------activity是空值");
            return;
        }
        EGLoginMgr.getInstance().login(mLoginCallbackHook);
        EGSDK.getInstance().logEvent("1_2_1_sdk_start");

    }


    /**
     * Logs out in EGLoginMgr first, so the following login starts with no user signed in.
     */
    void switchAccount() {
        EGLoginMgr.getInstance().logOut();
        login();
    }

    /**
     * Does nothing, and makes no callback, when no user is logged in. For thirdAccountType "2" or
     * "4" with a non-null callback, it reports EG_CODE_FAIL at once without a server call; with a
     * null callback, those accounts go on to the delete request. On success, the logout and the
     * callback run on the UI thread, while a failure calls back on the thread NetWorkMgr uses.
     */
    void deleteUser(EGSDK.DeleteCallback callback) {
        if (!EGLoginMgr.getInstance().isLogined()) {
            return;
        }
        if (!TextUtils.isEmpty(EGLoginMgr.getInstance().mUserInfo.thirdAccountType) && (EGLoginMgr.getInstance().mUserInfo.thirdAccountType.contentEquals("4") || EGLoginMgr.getInstance().mUserInfo.thirdAccountType.contentEquals("2")) && callback != null) {
            callback.onResult( EGSDK.EG_CODE_FAIL );
            return;
        }

        NetWorkMgr.getInstance().dodeleteUser(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int resultCode, NetWorkMgr.NetworkResult result) {
                if (resultCode == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EGLoginMgr.getInstance().logOut();
                            if ( callback != null ) {
                                callback.onResult(EGSDK.EG_CODE_SUCCESS);
                            }

                        }
                    });
                } else {
                    if ( callback != null ) {
                        callback.onResult(EGSDK.EG_CODE_FAIL);
                    }
                }
            }
        });

    }

    void getGameUrl(EGSDK.GameUrlCallback callback) {
        NetWorkMgr.getInstance().getGameUrl(callback);
    }

    /**
     * check_param must be non-null. Any of the five keys missing gives EG_CODE_FAIL without a
     * request; only key presence is tested, so a key mapped to null passes. The server result is
     * reduced to success or fail and delivered on the UI thread. The three methods below follow
     * the same pattern with their own required keys.
     */
    void cdnCheck(HashMap<String, Object> check_param, EGSDK.UploadCdnCallback callback) {

        if (!check_param.containsKey("file_url")
                || !check_param.containsKey("cdn_url")
                || !check_param.containsKey("start_time")
                || !check_param.containsKey("file_size")
                || !check_param.containsKey("check_code")
                ) {
            if (callback != null) {
                callback.onResult(EGSDK.EG_CODE_FAIL);
            }
            return;
        }


        NetWorkMgr.getInstance().cdnCheck(check_param, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int resultCode, NetWorkMgr.NetworkResult result) {
                if (resultCode == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(EGSDK.EG_CODE_SUCCESS);
                            }
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(EGSDK.EG_CODE_FAIL);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requires request_url, start_time and check_code; checkGameRequest below uses the same three
     * keys.
     */
    void checkLoginRequest(HashMap<String, Object> check_param, EGSDK.UploadCdnCallback callback) {

        if (!check_param.containsKey("request_url")
                || !check_param.containsKey("start_time")
                || !check_param.containsKey("check_code")
                ) {
            if (callback != null) {
                callback.onResult(EGSDK.EG_CODE_FAIL);
            }
            return;
        }

        NetWorkMgr.getInstance().checkLoginRequest(check_param, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int resultCode, NetWorkMgr.NetworkResult result) {
                if (resultCode == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(EGSDK.EG_CODE_SUCCESS);
                            }
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(EGSDK.EG_CODE_FAIL);
                            }
                        }
                    });
                }
            }
        });
    }

    void checkGameRequest(HashMap<String, Object> check_param, EGSDK.UploadCdnCallback callback) {

        if (!check_param.containsKey("request_url")
                || !check_param.containsKey("start_time")
                || !check_param.containsKey("check_code")
                ) {
            if (callback != null) {
                callback.onResult(EGSDK.EG_CODE_FAIL);
            }
            return;
        }

        NetWorkMgr.getInstance().checkGameRequest(check_param, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int resultCode, NetWorkMgr.NetworkResult result) {
                if (resultCode == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(EGSDK.EG_CODE_SUCCESS);
                            }
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(EGSDK.EG_CODE_FAIL);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requires file_size in place of a request URL, along with start_time and check_code.
     */
    void checkHeartRequest(HashMap<String, Object> check_param, EGSDK.UploadCdnCallback callback) {


        if (!check_param.containsKey("file_size")
                || !check_param.containsKey("start_time")
                || !check_param.containsKey("check_code")
                ) {
            if (callback != null) {
                callback.onResult(EGSDK.EG_CODE_FAIL);
            }
            return;
        }

        NetWorkMgr.getInstance().checkHeartRequest(check_param, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int resultCode, NetWorkMgr.NetworkResult result) {
                if (resultCode == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(EGSDK.EG_CODE_SUCCESS);
                            }
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(EGSDK.EG_CODE_FAIL);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * With no logged-in user, this only shows the eg_string_check_no_login toast. Otherwise it
     * logs out and then disables auto-login.
     */
    void logOut() {
        if (!EGLoginMgr.getInstance().isLogined()) {
            UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_check_no_login", "string", mActivity.getPackageName())));
            return;
        }
        EGLoginMgr.getInstance().doLogout();
        EGLoginMgr.getInstance().setAutoLogin( false );
    }

    /**
     * Uses the same logged-in guard as logOut, looking up the string through RUtils; the bind
     * check and the callback are left to EGSDKMgr.
     */
    void bindingUser(String bindType, EGSDK.BindindCallback callback) {
        if (!EGLoginMgr.getInstance().isLogined()) {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_check_no_login"));
            return;
        }

        EGSDKMgr.getInstance().checkIsBind(bindType, callback);
    }


    /**
     * A non-zero preparePay result stops here, and whether the game hears about it is up to
     * EGPayMgr. The three pay methods share this guard and differ only in the next step: the
     * pay-way chooser, payGoogle, or the official third-party pay config.
     */
    public void pay(Map<String, String> orderInfo, EGSDK.PayCallback callback) {
        int prepareFlag = EGPayMgr.getInstance().preparePay(orderInfo, callback);
        if (prepareFlag != 0) {
            return;
        }

        EGPayMgr.getInstance().showChoosePayway(orderInfo, callback);

    }




    public void cpGooglepay(Map<String, String> orderInfo, EGSDK.PayCallback callback) {

        int prepareFlag = EGPayMgr.getInstance().preparePay(orderInfo, callback);
        if (prepareFlag != 0) {
            return;
        }

        EGPayMgr.getInstance().payGoogle();
    }

    public void cpOfficialpay(Map<String, String> orderInfo, EGSDK.PayCallback callback) {
        int prepareFlag = EGPayMgr.getInstance().preparePay(orderInfo, callback);
        if (prepareFlag != 0) {
            return;
        }
        EGPayMgr.getInstance().getThirdPayConfigOfficialPay(mActivity);
    }


    /**
     * Forwards every result to both Fb and Gp, whatever the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fb.getInstance().onActivityResult(requestCode, resultCode, data);
        Gp.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public void onStart() {


    }

    public void onStop() {

    }

    /**
     * Passes the Activity only to Fb and Gp; mActivity here is unchanged, so UI posting still uses
     * the Activity from init.
     */
    public void setActivity(Activity activity) {

        Fb.getInstance().setActivity(activity);
        Gp.getInstance().setActivity(activity);

    }

    /**
     * AudienceNetworkAds receives mActivity, so init must have run before this for a non-null
     * Activity to be passed.
     */
    public void onCreate(Bundle savedInsState) {
         Fb.getInstance().onCreate(savedInsState);
        AudienceNetworkAds.initialize(mActivity); // to init facebook ads sdk, if integrate facebook ads sdk
    }

    void onSaveInstanceState(Bundle savedInsState) {

        Fb.getInstance().onSaveInstanceState(savedInsState);

    }

    public Activity getContext() {
        return mActivity;
    }

    public String getAppId() {
        return APPID;
    }


    /**
     * Screen-capture watchers started by onResume and stopped by destroy: manager below Android
     * 10, listeners 1 and 4 from Android 10 on.
     */
    ScreenShotListenManager manager;
    ScreenshotsListener screenshotsListener1, screenshotsListener2, screenshotsListener3, screenshotsListener4;

    /**
     * Tears down EGSDKMgr, Fb, EgAdMgr and GGPay and stops whichever watchers exist. Clearing
     * mInstance first does not affect this object's fields, so the watchers are still reachable in
     * the rest of the method.
     */
    void destroy() {
        EGSDKMgr.getInstance().destroy();
        mInstance = null;
        Fb.getInstance().onDestroy();
        EgAdMgr.getInstance().onDestroy();
        GGPay.getInstance().destroy();
        if (manager != null) {
            manager.stopListen();
        }
        if (screenshotsListener1 != null) {
            screenshotsListener1.stopWatching();
        }
        if (screenshotsListener2 != null) {
            screenshotsListener2.stopWatching();
        }
        if (screenshotsListener3 != null) {
            screenshotsListener3.stopWatching();
        }
        if (screenshotsListener4 != null) {
            screenshotsListener4.stopWatching();
        }
    }


    public void onResume() {

        EGUtil.log(mActivity, TAG, "now Build.VERSION.SDK_INT---" + Build.VERSION.SDK_INT);
        // Below Android 10 a listen manager reports screenshots. From Android 10 on, two
        // screenshot folders are watched directly, and only listeners 1 and 4 are assigned here.
        // The ones an earlier resume started are stopped first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (manager != null) {
                manager.stopListen();
            }
            manager = ScreenShotListenManager.newInstance(mActivity);
            manager.setListener(
                    new ScreenShotListenManager.OnScreenShotListener() {
                        public void onShot(String imagePath) {
                            EGUtil.log(mActivity, TAG, "print Screen---------");

                            NetWorkMgr.getInstance().uploadPrintScreen("sdk now", null);

                        }
                    }
            );
            manager.startListen();

        } else {
            // Path under external storage ending in DCIM/Screenshots with a trailing separator.
            String sdCard = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Screenshots" + File.separator;
            // Listeners 1 and 4 are always assigned together, so a non-null first listener means
            // the fourth exists too; stopping both keeps watchers from piling up across resumes.
            if (screenshotsListener1 != null) {
                screenshotsListener1.stopWatching();
                screenshotsListener4.stopWatching();
            }
            screenshotsListener1 = new ScreenshotsListener(new File(sdCard));
            screenshotsListener1.startWatching();
            screenshotsListener4 = new ScreenshotsListener(new File("/storage/sdcard0/Pictures/Screenshots/"));
            screenshotsListener4.startWatching();
        }
    }




    /**
     * The callback is stored in GGPay before connecting with the "subs" type, so that connection's
     * results can reach it.
     */
    public void getGoogleSubs(EGSDK.GoogleSubsCallback callback) {
        GGPay.getInstance().setmGoogleSubsCallback( callback );
        GGPay.getInstance().initializeAndConncection(mActivity, "subs");

    }



    /**
     * Either argument may be null. bound_type_list stays unset when bind info is null or its map
     * is empty. Otherwise the keys "0", "2" and "4" become EG, FB and GP, and any other key is
     * skipped; for example, keys {"2","7"} give ["FB"]. The list order follows the map's key
     * iteration.
     */
    public EGSDK.UserInfo getCPUserInfo(EGUserInfo userInfo, BindInfo bindInfo) {

        EGSDK.UserInfo results = new EGSDK.UserInfo();
        if (userInfo != null) {
            results.cp_uid = userInfo.uid;
            results.cp_token = userInfo.token;
            results.is_email_bound = userInfo.emailBound;
            results.is_account_bound = userInfo.accountBound;
        }
        if (bindInfo != null) {
            Map<String, String> map = bindInfo.getBindInfoMap();
            Set<String> keys = map.keySet();
            int size = map.size();
            if (size > 0) {
                results.bound_type_list = new ArrayList<String>();
                for (String val : keys) {
                    if (val.equals("0")) {
                        results.bound_type_list.add("EG");
                    } else if (val.equals("2")) {
                        results.bound_type_list.add("FB");
                    } else if (val.equals("4")) {
                        results.bound_type_list.add("GP");
                    }
                }
            }

        }
        return results;

    }

    /**
     * Posts to the UI thread to hand the role data to GGPay and connect with the "inapp" type;
     * when init never stored an Activity, nothing happens.
     */
    public void setRoleMessage( final Map<String, String> roleMessage,boolean consum) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GGPay.getInstance().setRoleMessage( roleMessage );

                GGPay.getInstance().initializeAndConncection(mActivity, "inapp");

            }
        });

    }


    /**
     * Runs the same steps as the overload above: the role data goes to GGPay, then an "inapp"
     * connection on the UI thread.
     */
    public void setRoleMessage( final Map<String, String> roleMessage ) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GGPay.getInstance().setRoleMessage( roleMessage );

                GGPay.getInstance().initializeAndConncection(mActivity, "inapp");

            }
        });

    }


}
