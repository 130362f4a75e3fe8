/*
 * Holds guest-login state shared with the login screens. loginGuest runs a device login and routes
 * the result: a failure turns auto-login off and reports the code, a device account that is
 * already bound shows the bound dialog, a guest due for a prompt sees the bind tips, and otherwise
 * success is reported. countGuestLogin raises the stored count that isShowBindTips reads.
 * chOldDeviceId2AdId stores the uid a device login returns.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

/**
 * Guest (device) accounts: their auto-login, the count of guest logins, and when to ask a guest
 * to bind an account.
 */
public class EGLoginBindMgr {

    private static final String TAG = "EGLoginBindMgr";
    private static EGLoginBindMgr mInstance;

    public BindInfo mBindInfo;
    // True while the guest login was started by auto-login rather than from the login dialog.
    public boolean isGameGuestLogin = false;

    public static EGLoginBindMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGLoginBindMgr();
        }
        return mInstance;
    }

    // 老设备id升级到新设备id: a device login keeps the id the server now knows.
    public void chOldDeviceId2AdId(EGUserInfo userInfo, Activity activity) {
        // Only account type "1" with a non-empty thirdUid is stored, and both EGFileUtils stores
        // receive the same value.
        if (userInfo != null && "1".equals(userInfo.thirdAccountType) && !TextUtils.isEmpty(userInfo.thirdUid)) {
            EGFileUtils.saveString(activity, EGFileUtils.EG_SDK_DEVICEID, userInfo.thirdUid);
            EGFileUtils.updateFileByKey(EGFileUtils.EG_SDK_DEVICEID, userInfo.thirdUid);
        }
    }

    public void countGuestLogin(EGUserInfo userInfo, Activity activity) {
        // Only visitor logins add to the count, and nothing here resets it.
        if (userInfo != null && userInfo.isVisitor()) {
            EGPreference.setGuestLoginCount(activity, EGPreference.getGuestLoginCount(activity) + 1);
        }
    }

    /**
     * A guest is asked to bind every "bind_times" guest logins, once for each such count
     * (LoginBandTipsFragment records the prompt with EGPreference.saveBindTimes).
     */
    public boolean isShowBindTips(Activity activity) {
        EGUserInfo userInfo = EGLoginMgr.getInstance().getUserInfo();
        int count = EGPreference.getGuestLoginCount(activity);
        // If the server value is missing or not a number, str2Int falls back to 3. With times 3,
        // counts 3, 6 and 9 prompt unless already recorded, and 7 does not. A value of 0 or less
        // turns prompts off.
        int times = EGUtil.str2Int(EGPreference.getGuestServerTimes(activity), 3);
        return userInfo != null && userInfo.isVisitor() && times > 0 && count > 0 && count % times == 0
                && EGPreference.getBindTime(activity, count) == 0;
    }

    public void loginGuest() {
        // The flag is set before the request and is not cleared here.
        isGameGuestLogin = true;
        final Activity activity = EGSDKImpl.getInstance().getContext();
        NetWorkMgr.getInstance().loginFastDeviceInternal(new EGCallback.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGUserInfo userInfo) {
                EGUtil.log(activity, TAG, "loginGuest " + code);
                // Loading is hidden before routing, so every outcome starts from a clear screen.
                UiUtil.dissmissLoading(activity);
                if (code != 0) {
                    EGLoginMgr.getInstance().setAutoLogin(false);
                    EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
                } else if (!userInfo.isVisitor()) {
                    showGuestBoundDialog(activity);
                } else if (isShowBindTips(activity)) {
                    EGSDKMgr.getInstance().showBindTips();
                } else {
                    EGLoginMgr.getInstance().notifyLoginDone(0, userInfo);
                }
            }
        });
    }

    /**
     * The device's guest account is already bound to an account, so the guest login is dropped
     * and the player is told to log in with that account.
     */
    public void showGuestBoundDialog(Activity activity) {
        UiUtil.dissmissLoading(activity);
        EGLoginMgr.getInstance().setAutoLogin(false);
        // The stored user is cleared, so the dropped guest login is not taken as the current user.
        EGLoginMgr.getInstance().mUserInfo = null;
        UiUtil.showTipsGuestBound(activity, RUtils.getString(activity, "eg_string_guest_bound_tips"));
    }
}
