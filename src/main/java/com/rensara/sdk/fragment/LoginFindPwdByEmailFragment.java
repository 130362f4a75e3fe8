/*
 * Lets a user request a password reset by entering an account name and an email address. The pair
 * is checked locally, sent with doChgPwdByEmail, and the shared callback either returns the dialog
 * to the login fragment or shows the error. onCreateView inflates the layout, finds the fields and
 * fills in the version text. onActivityCreated then wires the back button, which steps back
 * through NewMainDialogActivity, and the submit button.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class LoginFindPwdByEmailFragment extends BaseFragment {

    private static String TAG = "LoginFindPwdByEmailFragment";

    private EditText egAccount;
    private EditText emailAddr;
    private ImageButton backBtn;
    private Button findPwdBtn;

    private Activity mActivity;
    private View view;

    /**
     * A state code of 0 shows a success toast and opens "Login" with the extra true flag. Any
     * other code shows its message and leaves the form in place. Loading is dismissed first in
     * both cases.
     */
    private NetWorkMgr.EGNetCallBack findPwdByEmailCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (stateCode == 0) {
                UiUtil.showToast(context, RUtils.getString(context, "eg_new_string_find_pwd_success"));
                NewMainDialogActivity.getInstance().createFragmentForDialog("Login", true);
            }else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before mActivity is set, but getView is first called after both are
        // assigned, so the id lookup has what it needs.
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_email_findpwd_fragment_layout"), null);
        mActivity = getActivity();
        egAccount = (EditText) getView("eg_new_email_change_pwd_et_account");
        emailAddr = (EditText) getView("eg_new_email_change_pwd_et_email_add");
        backBtn = (ImageButton) getView("eg_new_change_pwd_email_back_btn");
        findPwdBtn = (Button) getView("eg_new_email_findpwd_btn");
        ((TextView) getView("eg_new_version")).setText(EGUtil.getVersionCode());
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(this.mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        setBackImage(backBtn);
    }

    private void initListeners() {
        EGUtil.log(mActivity, TAG, "initListeners...");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().goBack();
            }
        });

        findPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = egAccount.getText().toString().trim();
                String email = emailAddr.getText().toString().trim();
                // checkFindPwdAccEmail returns null only when both trimmed inputs pass. Any
                // returned message is shown, and the request is skipped.
                String errStr = EGUtil.checkFindPwdAccEmail(context, account, email);
                if (errStr != null) {
                    UiUtil.showToast(context, errStr);
                    return;
                }
                // The indicator shown here is dismissed by findPwdByEmailCallback whichever way
                // the request ends.
                UiUtil.showLoading(context);
                NetWorkMgr.getInstance().doChgPwdByEmail(account, email, findPwdByEmailCallback);
            }
        });
    }
}
