/*
 * Shared helpers for the dialog fragments: onAttach caches the host as an Activity, and the login
 * helpers save a flag in EGPreference, start a Facebook or Google login through NetWorkMgr and, on
 * code 0, store the login type, close the host and pass the user to EGLoginMgr.notifyLoginDone.
 * regAccDone and saveAccount keep a newly registered account and log the registration to Firebase
 * and Facebook.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * Base of the dialog screens hosted by NewMainDialogActivity. context is the host activity, set
 * before onCreateView.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected Activity context;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The cast fails for a host that is not an Activity, so these fragments can only be
        // attached to an activity.
        context = (Activity) ctx;
    }

    protected void setBackImage(ImageButton back) {
        back.setImageDrawable(RUtils.getDrawable(context, "eg_new_back_icon"));
        back.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog stays open until Facebook answers through NewMainDialogActivity.onActivityResult.
     */
    protected void fbLogin() {
        EGPreference.saveByPref(context, "fb_login", "fb_login", EGPreference.SAVE_ORDER);
        NetWorkMgr.getInstance().loginFastFbInternal(thirdLoginCallback(EGLoginMgr.FB_LOGIN_TYPE));
    }

    protected void gpLogin() {
        EGPreference.saveByPref(context, "google_login", "google_login", EGPreference.SAVE_ORDER);
        NetWorkMgr.getInstance().loginFastGoogle(thirdLoginCallback(EGLoginMgr.GP_LOGIN_TYPE));
    }

    private EGCallback.LoginCallback thirdLoginCallback(final int loginType) {
        return new EGCallback.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGUserInfo userInfo) {
                EGUtil.log(context, TAG, "third login type " + loginType + " code " + code);
                UiUtil.dissmissLoading(context);
                // Only code 0 closes the host; any other code leaves the dialog open with the
                // mapped error toast, so the user can try another way in.
                if (code == 0) {
                    EGLoginMgr.getInstance().setLastLoginType(loginType);
                    context.finish();
                    EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
                } else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                }
            }
        };
    }

    /**
     * Ends a guest (device) login started from the dialog.
     */
    protected void notifyFastLoginByFragment(int code, EGUserInfo userInfo) {
        UiUtil.dissmissLoading(context);
        // Unlike the third-party path, this closes the host and reports to the game for every
        // code, success or not.
        EGLoginMgr.getInstance().setLastLoginType(EGLoginMgr.DEVICE_LOGIN_TYPE);
        context.finish();
        EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
    }

    /**
     * A new EG account was registered (or registered and bound) and logged in.
     */
    protected void regAccDone(String account, String pwd, int code, EGUserInfo userInfo) {
        // saveAccount runs first, so the account is stored and the last login type set before the
        // game hears of the login.
        saveAccount(account, pwd);
        FirebaseEvent.getInstance().firelogRegEventByAcc();
        FbAppEvent.logRegEventWithParams(context, "EGAccount");
        EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
    }

    /**
     * Keeps the account for the login list and auto-login, as LoginNewLoginFragment does.
     */
    protected void saveAccount(String account, String pwd) {
        AccountMgr.Account item = new AccountMgr.Account();
        item.account = account;
        // Two hashes are kept: md5 of the password, and md5 of the password followed by the
        // account, so password "abc" with account "user1" hashes "abcuser1".
        item.new_pwd = EGUtil.md5(pwd);
        item.old_pwd = EGUtil.md5(pwd + account);
        item.type = EGLoginMgr.EG_ITEM_TYPE_ACC;
        AccountMgr.getInstance().addDefault(item);
        EGLoginMgr.getInstance().setLastLoginType(EGLoginMgr.EG_LOGIN_TYPE);
    }
}
