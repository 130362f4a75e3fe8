/*
 * Shows the screen a guest sees after binding an account while paying. onCreateView inflates the
 * layout and finds the pay and close buttons by name, and onActivityCreated wires them. Pay starts
 * EG point payment again with the third-pay config saved in preferences. Close returns to the pay
 * method view through EGSDKMgr.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGPreference;
import com.rensara.utils.RUtils;

/**
 * 充值版 绑定成功界面: the guest now has an EG account and goes on to pay with EG points.
 */
public class PayBandingSucceseFragment extends BaseFragment {

    private View view;
    private Activity mActivity;
    private Button payBtn;
    private ImageButton closeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_banding_success_fragment_layout"), null);
        payBtn = (Button) getView("eg_new_pay_banding_success_btn");
        closeBtn = (ImageButton) getView("eg_new_pay_banding_success_close_btn");
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While this dialog is still showing, payEGPoint switches it to the next screen
                // rather than opening a new one.
                EGPointPay.payEGPoint(EGPreference.getCfgThirdPay(context));
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(context);
            }
        });
    }
}
