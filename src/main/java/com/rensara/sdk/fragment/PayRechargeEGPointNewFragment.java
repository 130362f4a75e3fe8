/*
 * Shows the recharge screen used when the EG point balance is below the price. It fills two text
 * templates: the balance replaces "+++" in one, and the price in dollars ("+++") and in points
 * ("---") fill the other. Recharge opens H5PayActivity and closes this dialog. Close returns to
 * the pay method view.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.RUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 充值EG点界面: the balance is below the price. Recharge opens the H5 recharge page.
 */
public class PayRechargeEGPointNewFragment extends BaseFragment {

    private View view;
    private Activity mActivity;
    private TextView egpointTv;
    private TextView priceTv;
    private Button rechargeBtn;
    private ImageButton closeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_recharge_fragment_layout"), null);
        egpointTv = (TextView) getView("eg_new_pay_recharge_egpoint_tv");
        priceTv = (TextView) getView("eg_new_pay_recharge_price_tv");
        rechargeBtn = (Button) getView("eg_new_pay_recharge_btn");
        closeBtn = (ImageButton) getView("eg_new_pay_recharge_close_btn");
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // NetWorkMgr.egpoint is the balance that EGPointPay compared with the price before it
        // chose this screen.
        egpointTv.setText(RUtils.getString(context, "eg_new_pay_tv_eg_dian").replace("+++", NetWorkMgr.egpoint));
        String serverPrice = EGPayMgr.getInstance().mPayInfo.get("server_price");
        // Points are the price times 100, formatted with no decimals. For example, "4.99" gives
        // 499.00000000000006, which prints as "499". server_price must parse as a number;
        // EGPointPay opens this screen only after checking that it is not empty.
        String points = new DecimalFormat("######").format(new BigDecimal(serverPrice).doubleValue() * 100);
        priceTv.setText(RUtils.getString(context, "eg_new_pay_choose_orderId_number").replace("+++", serverPrice).replace("---", points));
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without pay_type H5PayActivity loads the recharge page.
                context.startActivity(new Intent(context, H5PayActivity.class));
                // The dialog is finished after the start, so the recharge page is not left under a
                // stale pay screen.
                context.finish();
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
