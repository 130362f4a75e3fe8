/*
 * Registers an account bound to the current guest and then logs in with it. The bind click checks
 * the input and the terms box, stores account, pwd and md5pwd in fields, shows loading and starts
 * the bind request. bindCallback starts the login with the same hash when the bind succeeds.
 * loginCallback then picks the next step from the isGameBind and isGameBindEG flags in EGLoginMgr.
 * Loading stays up from the click until either callback fails or the login returns. The back
 * button either cancels the game's email bind or steps back in the dialog.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * Registers an EG account bound to the current guest, then logs in with it. Where it goes next
 * depends on who asked: the game's email bind (isGameBindEG), the game's account bind
 * (isGameBind), or the guest login flow.
 */
public class LoginBandingEGAccountFragment extends BaseFragment {

    private static final String TAG = "LoginBandingEGAccountFragment";

    private View view;
    private Activity mActivity;
    private ImageButton backBtn;
    private EditText accountEt;
    private EditText pwdEt;
    private ImageButton selectIb;
    private Button serviceBtn;
    private Button bindBtn;

    /**
     * These fields are set on each bind click and read later by both callbacks, after the click
     * handler has returned.
     */
    private String account;
    private String pwd;
    private String md5pwd;

    /**
     * Any failure hides loading and shows the text for the code. After that, the flags choose one
     * of three paths: the login flow closes the dialog and hands the plain password to regAccDone;
     * the game's email bind goes on to "BindEmail"; any other game bind closes the dialog and
     * reports bind success.
     */
    private EGCallback.LoginCallback loginCallback = new EGCallback.LoginCallback() {
        @Override
        public void onLoginResult(int code, EGUserInfo userInfo) {
            UiUtil.dissmissLoading(context);
            if (code != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                return;
            }
            EGLoginMgr loginMgr = EGLoginMgr.getInstance();
            if (!loginMgr.isGameBind) {
                // The dialog is finished before regAccDone passes on the result.
                context.finish();
                regAccDone(account, pwd, code, userInfo);
                return;
            }
            saveAccount(account, pwd);
            // The flag is cleared here so that a later bind started from the login flow is not
            // taken for a game bind.
            loginMgr.isGameBind = false;
            if (loginMgr.isGameBindEG) {
                loginMgr.isGameBindEG = false;
                // The dialog's screen is switched on the UI thread because this callback need not
                // run there.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewMainDialogActivity.getInstance().createFragmentForDialog("BindEmail");
                    }
                });
            } else {
                context.finish();
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_CODE_SUCCESS, userInfo);
            }
        }
    };

    /**
     * When the bind succeeds, loading stays shown and the login with the same hash takes over.
     * loginCallback hides it when the login returns.
     */
    private NetWorkMgr.EGNetCallBack bindCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            if (code == 0) {
                NetWorkMgr.getInstance().doLogin(account, md5pwd, loginCallback);
            } else {
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_bind_eg_account_fragment_layout"), null);
        backBtn = (ImageButton) getView("eg_new_bind_eg_back_btn");
        accountEt = (EditText) getView("eg_new_bind_eg_account_et");
        pwdEt = (EditText) getView("eg_new_bind_eg_pwd_et");
        selectIb = (ImageButton) getView("eg_new_bind_eg_service_ib");
        serviceBtn = (Button) getView("eg_new_bind_eg_service_btn");
        bindBtn = (Button) getView("eg_new_bind_eg_btn");
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        setBackImage(backBtn);
    }

    private void initListeners() {
        EGUtil.log(mActivity, TAG, "initListeners...");
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so spaces around the password are dropped before the
                // check, the hash and the later save.
                account = accountEt.getText().toString().trim();
                pwd = pwdEt.getText().toString().trim();
                // checkRegisterPwd returns null for valid input and otherwise the message to show.
                String errStr = EGUtil.checkRegisterPwd(context, account, pwd);
                if (errStr != null) {
                    UiUtil.showToast(context, errStr);
                    return;
                }
                // The terms state is kept in the tag, and only "no" blocks the bind. A tag with
                // any other value, including none, lets it through.
                if ("no".equals(selectIb.getTag())) {
                    UiUtil.showToast(context, RUtils.getString(context, "eg_string_user_reg_not_checked_hint"));
                    return;
                }
                // Only the hash goes to the bind and login requests. The plain pwd is kept for
                // saveAccount and regAccDone.
                md5pwd = EGUtil.md5(pwd);
                UiUtil.showLoading(context);
                NetWorkMgr.getInstance().doBindingRegister(account, md5pwd, bindCallback);
            }
        });
        // Both drawables are loaded once here and captured by the toggle listener.
        final Drawable drawableSelected = RUtils.getDrawable(context, "eg_new_reg_fuwu_selected_gb");
        final Drawable drawableUnSelected = RUtils.getDrawable(context, "eg_new_reg_fuwu_unselected_gb");
        selectIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than "yes", including an unset one, toggles to "yes".
                if ("yes".equals(selectIb.getTag())) {
                    selectIb.setTag("no");
                    selectIb.setBackground(drawableUnSelected);
                } else {
                    selectIb.setTag("yes");
                    selectIb.setBackground(drawableSelected);
                }
            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DisclaimersNewActivity.class));
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGLoginMgr loginMgr = EGLoginMgr.getInstance();
                if (loginMgr.isGameBindEG) {
                    // Opened straight from the game's email bind: nothing to go back to.
                    loginMgr.isGameBindEG = false;
                    loginMgr.isGameBind = false;
                    context.finish();
                    EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_CODE_CANCEL, null);
                } else {
                    // In every other case this steps back to the previous screen of the dialog.
                    NewMainDialogActivity.getInstance().goBack();
                }
            }
        });
    }
}
