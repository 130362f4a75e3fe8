/*
 * Decides at login time whether to resume the previous session silently or send the user to the
 * login entry screen, based on two persisted ints: the auto-login flag and the last login type.
 * When auto-login applies, autoLoginByType dispatches on the stored type. For EG accounts, the
 * saved default credentials go to NetWorkMgr, and the result returns through autoLoginCallback,
 * which updates the flag and forwards to notifyLoginDone. The caller's LoginCallback is stored by
 * login() and reused for later results, including logout. The shared instance also holds the
 * current user, the bind flags and the customer-service form data that other managers read.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rensara.sdk.activity.CSForm;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class EGLoginMgr {

    // 登录信息
    public EGUserInfo mUserInfo;
    // 登录回调函数
    private EGCallback.LoginCallback mLoginCallback;
    private EGCallback.ActCallBack mActCallBack;
    // 定义登录类型
    public static final int NO_LOGIN_TYPE = -1;
    public static final int EG_LOGIN_TYPE = 0;
    public static final int DEVICE_LOGIN_TYPE = 1;
    public static final int FB_LOGIN_TYPE = 2;
    public static final int GP_LOGIN_TYPE = 4;
    private static final String TAG = "EGLoginMgr";

    public boolean isGameBind = false;
    public boolean isGameBindEG = false;
    public Map<String, String> mCSFormInfo;

    /*
     * EG帐号类型
     */
    public static final String EG_ITEM_TYPE_ACC   = "0";
    public static final String EG_ITEM_TYPE_PHONE = "1";
    public static final String EG_ITEM_TYPE_EMAIL = "2";


    private static EGLoginMgr mInstance;

    /**
     * Created lazily on first call and then shared, so every manager that calls getInstance sees
     * the same user, flags and callback.
     */
    public static EGLoginMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGLoginMgr();
        }
        return mInstance;
    }

    public EGUserInfo getUserInfo() {
        return mUserInfo;
    }

    /*
     * 提供登录功能
     */

    public void login(EGCallback.LoginCallback egLoginCallBack) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(),TAG, "login");
        // Stored before any branch so that results from the auto-login path, the entry screen or a
        // later logout all reach this caller.
        mLoginCallback = egLoginCallBack;
        Activity mContext = EGSDKImpl.getInstance().getContext();
        // Old games also need the storage permission in PermissionUtils.perForSdStore before
        // auto-login. Without it, the entry screen is shown even when the auto-login flag is on.
        if (EGSDKMgr.getInstance().getIsOldGame()){
            if(PermissionUtils.hasSelfPermissions(mContext,PermissionUtils.perForSdStore) && isAutoLogin()){
                UiUtil.showLoading(mContext);
                autoLoginByType(mContext);
            }else {
                EGSDKMgr.getInstance().showLoginEntryView();
            }
        }else {
            if (isAutoLogin()) {
                UiUtil.showLoading(mContext);
                autoLoginByType(mContext);
            } else {
                EGSDKMgr.getInstance().showLoginEntryView();
            }
        }
    }

    private void autoLoginByType(Activity mContext) {
        // The loading indicator shown by login() is dismissed here for every route except EG
        // account and guest, which leave it to their own result paths. For example, a stored type
        // of 2 dismisses it and then calls loginFastFb.
        switch (getLastLoginType()) {
            case EG_LOGIN_TYPE:
                loginEgAcc(mContext);
                break;
            case DEVICE_LOGIN_TYPE:
                EGLoginBindMgr.getInstance().loginGuest();
                break;
            case FB_LOGIN_TYPE:
                UiUtil.dissmissLoading(mContext);
                EGSDKImpl.getInstance().loginFastFb();
                break;
            case GP_LOGIN_TYPE:
                UiUtil.dissmissLoading(mContext);
                EGSDKImpl.getInstance().loginFastGoogle();
                break;
            // Any other stored value, including NO_LOGIN_TYPE (-1), falls back to the entry
            // screen.
            default:
                UiUtil.dissmissLoading(mContext);
                EGSDKMgr.getInstance().showLoginEntryView();
                break;
        }
    }

    /**
     * Returns null when there is no context, when the stored id is empty, or when it contains the
     * "CannotGetDeviceId" marker. Otherwise the saved id is returned unchanged.
     */
    String getExistSaveDeviseId(Context context) {
        if (context == null) {
            return null;
        }
        String deviceId = EGFileUtils.readString(context, EGFileUtils.EG_SDK_DEVICEID);
        if (deviceId.equals("") || deviceId.contains("CannotGetDeviceId")) {
            return null;
        } else {
            return deviceId;
        }
    }

    /**
     * A result of 0 keeps auto-login on. PWD_ERROR turns it off and deletes the saved default
     * password, so the rejected password is not replayed at the next launch. Any other failure
     * only turns auto-login off.
     */
    private EGCallback.LoginCallback autoLoginCallback = new EGCallback.LoginCallback() {
        @Override
        public void onLoginResult(int state, EGUserInfo egUser) {
            // 返回结果校验
            switch (state) {
                case 0:
                    setAutoLogin(true);
                    break;
                case StateCodeUtil.PWD_ERROR:
                    setAutoLogin(false);
                    AccountMgr.getInstance().delDefaultPwd();
                    break;
                default:
                    setAutoLogin(false);
                    break;
            }
            notifyLoginDone(state, egUser);
        }
    };

    // 登录EG帐户
    private void loginEgAcc(Activity mContext) {
        // 从数据库中获取默认帐号
        AccountMgr.Account accInfo = AccountMgr.getInstance().getDefault();
        // With no saved default account there is nothing to replay, so the flag is cleared and the
        // next login() goes straight to the entry screen.
        if (accInfo == null) {
            setAutoLogin(false);
            UiUtil.dissmissLoading(mContext);
            EGSDKMgr.getInstance().showLoginEntryView();
        } else {
            NetWorkMgr.getInstance().doLogin(
                    accInfo.account, accInfo.new_pwd, autoLoginCallback);
        }
    }

    public void notifyLoginDone(int state, EGUserInfo egUser) {
        // On any non-zero state the manual login flow is started again before the failure is
        // reported to the stored callback.
        if (state != 0) {
            EGSDKImpl.getInstance().login();
        }
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(state, egUser);
        }

    }


    public boolean isLogined() {
        // Logged in only when user info exists and both longUid and uid are set.
        return mUserInfo != null && mUserInfo.longUid != null && mUserInfo.uid != null;
    }

    public boolean isGuest() {
        EGUserInfo egUser = getUserInfo();
        // isLogined runs first, so egUser is known to be non-null before accountBound is read.
        return isLogined() && !egUser.accountBound;
    }

    public void logOut()  {
        // Unlike doLogout alone, this also clears auto-login, so the next login() shows the entry
        // screen instead of replaying the account.
        doLogout();
        this.setAutoLogin(false);
    }

    public void doLogout()  {
        // The user is cleared before the callback runs, so isLogined() already returns false
        // inside the EG_CODE_USER_LOGOUT handler.
        this.mUserInfo = null;
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(EGSDK.EG_CODE_USER_LOGOUT, null);
        }
    }

    /*
     * 自动登录的功能
     */
    public boolean isAutoLogin() {
        int value = EGFileUtils.readInt(EGSDKImpl.getInstance().getContext(), EGFileUtils.EG_LOGIN_DIRECTLY, 0);
        // Only a stored 1 means on. A missing key reads as 0, so auto-login is off until
        // setAutoLogin(true) is called.
        return value == 1;
    }

    public void setAutoLogin(boolean isAuto) {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        EGUtil.log(mContext,TAG, "setAutoLogin " + isAuto);
        // Without a current Activity nothing is written, and the previously stored flag stays in
        // effect.
        if (mContext == null){
            EGUtil.log(EGSDKImpl.getInstance().getContext(),TAG, "---------------context为空值");
            return;
        }else {
            EGUtil.log(EGSDKImpl.getInstance().getContext(),TAG, "---------------context不为空值");
        }
        EGFileUtils.saveInt(mContext,EGFileUtils.EG_LOGIN_DIRECTLY,(isAuto ? 1 : 0));
    }


    /*
     * 保存与读取用户最后一次登陆方式的函数
     */
    public int getLastLoginType() {
        // A missing key reads as 0, which is EG_LOGIN_TYPE.
        return EGFileUtils.readInt(EGSDKImpl.getInstance().getContext(), EGFileUtils.EG_SDK_LOGIN_TYPE, 0);
    }

    public void setLastLoginType(int type) {
        // Values from -1 to 4 are stored, including 3, which has no constant here. Values outside
        // that range are dropped without notice.
        if (type < NO_LOGIN_TYPE || type > GP_LOGIN_TYPE)
            return;
        EGFileUtils.saveInt(EGSDKImpl.getInstance().getContext(), EGFileUtils.EG_SDK_LOGIN_TYPE, type);
    }


    public void floatOpenItemUCenter() {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        // Both floating-menu entries show the same not-logged-in toast instead of opening their
        // screen.
        if (!isLogined()) {
            UiUtil.showToast(mContext, RUtils.getString(mContext, "eg_string_check_no_login"));
        } else {
            Intent intent = new Intent(mContext, Center.class);
            mContext.startActivity(intent);
        }
    }

    public void openURL() {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, DisclaimersNewActivity.class);
        mContext.startActivity(intent);
    }

    public void floatOpenCSForm(Map<String, String> csFormInfo) {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        // A null map keeps the previous form info. A non-null map is stored before the login
        // check, so it is kept even when the form does not open.
        if (csFormInfo != null) {
            mCSFormInfo = csFormInfo;
        }
        if (!isLogined()) {
            UiUtil.showToast(mContext, RUtils.getString(mContext, "eg_string_check_no_login"));
        } else {
            Intent intent = new Intent(mContext, CSForm.class);
            mContext.startActivity(intent);
        }
    }
}
