/*
 * Shows a form for binding an email address to the logged-in account and reports the outcome
 * through EGSDKMgr.notifyBindFinalResult. onCreateView inflates the layout and finds the views by
 * resource-name strings, and onActivityCreated then attaches the listeners to those views. The
 * commit button checks the address, shows a loading indicator and sends the bind request, whose
 * answer reaches the shared BindEmailCallback field. The back button finishes the host activity
 * and reports a cancel.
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

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class LoginBandingEmailFragment extends BaseFragment {

    private static String TAG = "LoginBandingEmailFragment";

    private ImageButton backBtn;
    private EditText emailAddr;
    private Button commitBtn;
    private Activity mActivity;
    private View view;

    /**
     * Handles the bind request's answer. The loading indicator shown by the commit button is
     * dismissed in both branches. A state code of 0 means success, and any other code is turned
     * into a message toast while the form stays open for another try.
     */
    private NetWorkMgr.EGNetCallBack BindEmailCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (stateCode != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(
                        context, stateCode));
            } else {
                UiUtil.showToast(context, RUtils.getString(mActivity, "eg_new_account_binding_email_success"));
                // The activity is finished before the result is sent. The listener still receives
                // the stored user object, with emailBound already set to true.
                mActivity.finish();
                EGUserInfo user = EGLoginMgr.getInstance().getUserInfo();
                user.emailBound = true;
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_BIND_EMAIL_SUCESS, user);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();

        // The layout is inflated with no parent, and its id is resolved from a name at runtime.
        // The name must match a layout resource, or the inflate fails.
        view = View.inflate(context,  RUtils.getLayoutId(context, "eg_new_account_bind_email_fragment_layout"), null);
        emailAddr = (EditText) getView("eg_new_account_bind_et_email_add");
        backBtn = (ImageButton) getView("eg_new_account_bind_email_back_btn");
        commitBtn = (Button) getView("eg_new_account_bind_email_btn");
        return view;
    }

    /**
     * Resolves the id name against mActivity and searches the inflated view. Both fields are set
     * at the start of onCreateView, so this works only after that point.
     */
    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(this.mActivity, idStr));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners need the buttons found in onCreateView, which runs before
        // onActivityCreated.
        initListeners();
        setBackImage(backBtn);
    }


    private void initListeners() {
        EGUtil.log(mActivity, TAG, "initListeners...");


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity and reports a cancel with null data.
                mActivity.finish();
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_CODE_CANCEL, null);
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailAddr.getText().toString().trim();
                // checkEmail returns null when the trimmed address is acceptable, or an error
                // message otherwise. Any message is shown, and no request is sent.
                String errStr = EGUtil.checkEmail(mActivity, email);
                if (errStr != null) {
                    UiUtil.showToast(context, errStr);
                    return;
                }
                // This indicator stays up until BindEmailCallback dismisses it.
                UiUtil.showLoading(context);
                NetWorkMgr.getInstance().doBindingEmail(email, BindEmailCallback);
            }
        });
    }
}
