/*
 * Shows the screen that asks a guest to bind an account, using a layout and view ids looked up by
 * name at run time. onCreateView inflates the layout and finds both buttons. onActivityCreated
 * then clears the game-bind flags in EGLoginMgr, records the prompt for the current guest login
 * count, and wires the buttons. "Bind" switches the shared dialog to its "BindAll" screen, and
 * "Later" reports the current user as a successful login.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

/**
 * Shown after a guest login: asks the guest to bind an account. "Later" finishes the guest login.
 */
public class LoginBandTipsFragment extends BaseFragment {

    private static final String TAG = "LoginBandTipsFragment";

    private View view;
    private Activity mActivity;
    private Button bindBtn;
    private Button laterBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_bind_tips_fragment_layout"), null);
        bindBtn = (Button) getView("eg_new_bind_tips_bind_btn");
        laterBtn = (Button) getView("eg_new_bind_tips_later_btn");
        return view;
    }

    /**
     * Resolves the id name through RUtils, so it works only after onCreateView has set view.
     */
    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding from here belongs to the login flow, not to a bind the game asked for.
        EGLoginMgr.getInstance().isGameBind = false;
        EGLoginMgr.getInstance().isGameBindEG = false;
        // Records the prompt against the current guest login count, which
        // EGLoginBindMgr.isShowBindTips checks, so the same count does not prompt twice.
        EGPreference.saveBindTimes(context, EGPreference.getGuestLoginCount(context));
        initListeners();
    }

    private void initListeners() {
        EGUtil.log(mActivity, TAG, "initListeners...");
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("BindAll");
            }
        });
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the guest login without binding, passing on the user the login already
                // stored.
                notifyFastLoginByFragment(EGSDK.EG_CODE_SUCCESS, EGLoginMgr.getInstance().getUserInfo());
            }
        });
    }
}
