/*
 * Builds the login entry screen and routes each tap to account login, quick guest login, or the
 * "fb" and "gp" paths. Every click stores its choice in loginType and calls loginType(). When the
 * SDK reports an old game, that method first asks for storage permissions and resumes from
 * onRequestPermissionsResult once they are granted. doLoginByType opens the account login fragment
 * for "eg" and passes the other choices to fastDoLoginByType. A successful guest login saves the
 * returned device id, then shows bind tips, reports success, or shows the guest-bound dialog; a
 * failed one calls the SDK login again and shows the error.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class LoginEntryNewFragment extends BaseFragment {

    private static String TAG = LoginEntryNewFragment.class.getSimpleName();

    private LinearLayout fastLogin;
    private TextView egLogin;
    private ImageButton fbLogin;
    /**
     * Holds the last tapped choice, which is one of "eg", "fast", "fb" or "gp". It lives in a
     * field because the permission callback replays it later without knowing which button was
     * pressed.
     */
    private String loginType = "eg";
    private View view;
    private Activity mActivity;
    private LinearLayout gpLogin;
    private LinearLayout linear_lgoin_fb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = getActivity();
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_first_login_fragment_layout"), null);
        fastLogin = (LinearLayout) getView("eg_new_login_entry_firstlogin");
        egLogin = (TextView) getView("eg_new_login_entry_eglogin");
        fbLogin = (ImageButton) getView("eg_new_login_entry_facebook");
        linear_lgoin_fb = (LinearLayout)getView("linear_lgoin_fb");
        gpLogin = (LinearLayout) getView("eg_new_login_entry_google");
        // This analytics event is logged every time the view is created, not on a tap.
        EGSDK.getInstance().logEvent("2_2_showFastLoginPage");
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(this.mActivity, idStr));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.PERMISSION_MULTIPLE:
                if (PermissionUtils.getRequestPermissionsResult(this, mActivity, permissions, grantResults)) {
                    doLoginByType();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void loginType() {
        // The old-game flag alone decides whether storage permission is needed before any login
        // path starts.
        if (EGSDKMgr.getInstance().getIsOldGame()) {
            loginByOldGame();
        } else {
            doLoginByType();
        }
    }

    private void loginByOldGame() {
        // If requestPermission returns true, login continues at once. Otherwise it continues only
        // from onRequestPermissionsResult.
        if (PermissionUtils.requestPermission( this, mActivity, PermissionUtils.perForSdStore, PermissionUtils.PERMISSION_MULTIPLE)) {
            doLoginByType();
        }
    }

    private void doLoginByType() {
        if ("eg".equals(loginType)) {
            egLogin();
        } else {
            fastDoLoginByType();
        }
    }

    /**
     * Only "fast", "fb" and "gp" are matched, so any other value falls through and does nothing.
     */
    private void fastDoLoginByType() {
        if ("fast".equals(loginType)) {
            fastLogin();
        } else if ("fb".equals(loginType)) {
            fbLogin();
        } else if ("gp".equals(loginType)) {
            gpLogin();
        }
    }

    private void egLogin() {
        // Replaces the dialog's content with the fragment registered under the name "Login".
        NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
    }

    private void fastLogin() {
        loginGuest();
        EGSDK.getInstance().logEvent("2_2_clickFastLogin");
    }

    /**
     * A visitor goes through the bind-tips check. Any other user has isGameGuestLogin cleared
     * before the guest-bound dialog is shown.
     */
    private void witchShowIsVisitor(EGUserInfo userInfo) {
        if (userInfo.isVisitor()) {
            showBindTipsByFragment(context, userInfo);
        } else {
            EGLoginBindMgr.getInstance().isGameGuestLogin = false;
            EGLoginBindMgr.getInstance().showGuestBoundDialog(context);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();

    }

    private void initListeners() {
        EGUtil.log(mActivity, TAG, TAG + "--------->initListeners");

        // Auto login is switched off each time this entry screen wires its listeners.
        EGLoginMgr.getInstance().setAutoLogin(false);


        egLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EGUtil.log(mActivity, TAG, TAG + "---- egLogin");
                loginType = "eg";
                loginType();

            }
        });


        fastLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EGUtil.log(mActivity, TAG, TAG + "---- fastLogin");
                loginType = "fast";
                loginType();
            }
        });

        fbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EGUtil.log(mActivity, TAG, TAG + "---- facebookLogin");
                loginType = "fb";
                loginType();
            }
        });
        // This row and the image button both set "fb", so either one starts the same flow.
        linear_lgoin_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EGUtil.log(mActivity, TAG, TAG + "---- facebookLogin");
                loginType = "fb";
                loginType();
            }
        });
        gpLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loginType = "gp";
                loginType();
            }
        });
    }

    /**
     * Dismisses the loading indicator shown by loginGuest. It opens "BindTips" when the bind
     * manager says tips should show. Otherwise it reports success with the user straight away.
     */
    private void showBindTipsByFragment(Activity activity, EGUserInfo userInfo) {
        UiUtil.dissmissLoading(activity);
        if (EGLoginBindMgr.getInstance().isShowBindTips(activity)) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("BindTips");
        } else {
            notifyFastLoginByFragment(EGSDK.EG_CODE_SUCCESS, userInfo);
        }
    }

    private void loginGuest() {
        UiUtil.showLoading(context);
        // Runs a device-based guest login. The loading indicator shown just above is dismissed on
        // every path, either in showBindTipsByFragment or in the failure branch.
        NetWorkMgr.getInstance().loginFastDeviceInternal(new EGCallback.LoginCallback() {
            @Override
            public void onLoginResult(final int stateCode, EGUserInfo userInfo) {
                if (stateCode == 0) {
                    // on success, save the device id for later logins
                    String deviceId = userInfo.thirdUid;
                    // The same id is written through both saveString and updateFileByKey under the
                    // EG_SDK_DEVICEID key.
                    EGFileUtils.saveString(context, EGFileUtils.EG_SDK_DEVICEID, deviceId);
                    EGFileUtils.updateFileByKey(EGFileUtils.EG_SDK_DEVICEID, deviceId);
                    witchShowIsVisitor(userInfo);
                } else {
                    UiUtil.dissmissLoading(context);
                    EGLoginMgr.getInstance().setAutoLogin(false);
                    // On failure, auto login is turned off and the SDK login entry is called
                    // again. The toast is shown only while getActivity() is non-null, because a
                    // detached fragment has no activity to resolve the message.
                    EGSDKImpl.getInstance().login();
                    if (getActivity() != null) {
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(getActivity(), stateCode));
                    }
                }
            }
        });
    }
}
