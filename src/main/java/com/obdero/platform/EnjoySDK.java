/*
 * Adapts the EGSDK account and payment SDK to the platform's User and Pay interfaces and forwards
 * activity lifecycle calls to it. The logged-in uid in mUid is the shared state. The login
 * callback sets or clears it and reports results through PlatformMgr. onLogin replays a cached uid
 * or opens the SDK login, and onBuy refuses to pay without one. init must run before onCreate,
 * which passes mActivity to EGSDK and EnjoyEvent.
 */
package com.obdero.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.api.EGSDK;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.Pay;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;
import com.obdero.platform.api.User;
import com.obdero.platform.api.Util;

import java.util.HashMap;

public class EnjoySDK extends Module implements User, Pay {

    public static final String APPID = "1001";
    public static final String CHANNELID = "104";
    public static final String TAG = "EnjoySDK";

    protected Activity mActivity;
    /**
     * Null means nobody is logged in; it decides whether login, logout and buy calls reach the SDK
     * or are answered directly.
     */
    private String mUid;

    public static Module getModule() {
        return new EnjoySDK();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        EGSDK.getInstance().init(mActivity, APPID, CHANNELID, bundle);
        EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                Log.d(TAG, "handleLoginResult code=" + code);

                // A logout result is reported only if a uid was held, so an SDK logout while
                // logged out sends nothing.
                if (code == EGSDK.EG_CODE_USER_LOGOUT) {
                    Log.i(TAG, "Logout successful");
                    if (mUid != null) {
                        mUid = null;
                        PlatformMgr.getInstance().callLogoutResult();
                    }
                } else if (code == EGSDK.EG_CODE_SUCCESS) {
                    mUid = userInfo.cp_uid;
                    PlatformMgr.getInstance().callLoginResult(mUid);
                    Log.d(TAG, "Login uid=" + mUid);
                } else if (code == EGSDK.EG_CODE_FAIL) {
                    Log.i(TAG, "Login failed!");
                    mUid = null;
                    onLogin();
                } else if (mUid == null) {
                    Log.i(TAG, "Login cancel!");
                    PlatformMgr.getInstance().callLogoutResult();
                }
            }
        });

        // Relies on init having set mActivity; EnjoyEvent.init reports Firstopen on the first
        // launch only.
        EnjoyEvent.getInstance().init(mActivity);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        EGSDK.getInstance().onResume();
    }

    @Override
    public void onPause() {
        EGSDK.getInstance().onPause();
    }

    @Override
    public void onStart() {
        EGSDK.getInstance().onStart();
    }

    @Override
    public void onStop() {
        EGSDK.getInstance().onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        EGSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        EGSDK.getInstance().destroy();
    }

    @Override
    public void onBuy(final Request req) {
        Log.d(TAG, "Onbuy------------------------");

        // Without a uid the player gets a toast, and no payment starts and no pay event is sent.
        if (mUid == null) {
            Util.showToast(mActivity, "请先登录");
            return;
        }

        // Request fields are read and the SDK pay call is made on the UI thread; the final locals
        // are kept for the pay callback.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final String FloatPrice = req.get("FloatPrice");
                final String GoodsId = req.get("ProductId");
                String GoodsName = req.get("GoodsName");
                String RoleId = req.get("RoleId");
                String RoleLv= req.get("RoleLv");
                String ServerId = req.get("ServerId");
                final String PayDescription = req.get("PayDescription");
                HashMap<String, String> exInfoMap = new HashMap<String, String>();
                exInfoMap.put("goods_id", GoodsId);
                exInfoMap.put("goods_name", GoodsName);
                exInfoMap.put("role_id", RoleId); // 角色id
                exInfoMap.put("role_level", RoleLv);
                exInfoMap.put("server_id", ServerId); // 区服id
                exInfoMap.put("pay_description", PayDescription);
                exInfoMap.put("goods_type", "inapp");
                // The notify URL goes to the SDK only when the request sets a non-empty one.
                if(!TextUtils.isEmpty(req.get("NotifyUrl"))){//如果设置了回调地址就用设置的
                    exInfoMap.put("notify_cp_url", req.get("NotifyUrl")); // 通知CP 的url
                }

                EGSDK.getInstance().pay(exInfoMap, new EGSDK.PayCallback() {
                    @Override
                    public void onPayResult(int code) {
                        Log.i(TAG, "pay result:" + code);
                        // Every result, success or not, is reported to the game with the code and
                        // product id, e.g. KEY_RESULT=0|ProductId=… on success.
                        PlatformMgr.getInstance().callPayEvent(PlatformMgr.KEY_RESULT + "=" + code + "|ProductId=" + GoodsId);
                        // Code 0 is the only case that feeds analytics; FloatPrice is parsed as a
                        // float and passed on as the purchase amount.
                        if (code == 0) {//支付成功
                            EnjoyEvent.getInstance().eventPurchase(Float.parseFloat(FloatPrice), GoodsId, PayDescription);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLogin() {
        Log.d(TAG, "onLogin mUid=" + mUid);
        // With a uid cached, the result is answered at once and the SDK login is not opened.
        if (mUid != null) {
            PlatformMgr.getInstance().callLoginResult(mUid);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUid = null;
                    EGSDK.getInstance().login();
                }
            });
        }
    }

    @Override
    public void onLogout() {
        Log.d(TAG, "onLogout");
        // Clears the uid and reports the logout at once, without calling the SDK.
        mUid = null;
        PlatformMgr.getInstance().callLogoutResult();
    }

    @Override
    public void onSwitchAccount() {
        // Clearing the uid first means that until the login callback reports success, onBuy
        // refuses payments and onLogin opens the SDK login.
        mUid = null;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().switchAccount();
            }
        });
    }

    @Override
    public void onUserCenter() {
        Log.d(TAG, "onUserCenter");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().openUCenter();
            }
        });
    }

    @Override
    public int onExit() {
        Log.d(TAG, "onExit");
        return 0;
    }

    /**
     * Each report request is passed unchanged to the EnjoyEvent singleton, which onCreate has
     * initialised.
     */
    public void onCallReportEvent(Request req) {
        EnjoyEvent.getInstance().onCallReportEvent(req);
    }

    public void onCallReportLevelUp(Request req) {
        EnjoyEvent.getInstance().onCallReportLevelUp(req);
    }

    public void onCallReportLogin(Request req) {
        EnjoyEvent.getInstance().onCallReportLogin(req);
    }
}
