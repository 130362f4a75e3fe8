/*
 * Shows the point-balance payment screen: it displays the user's balance and the order price,
 * checks the typed password, then submits an MD5 of it to pay through NetWorkMgr.doResumeEGPoint.
 * A click stores the password in pwd, which both network callbacks read later. If no order id is
 * cached in EGPreference, one is requested first and saved, so retries reuse it. The cached id is
 * cleared when the fragment is destroyed. payCallBack reports the outcome to EGPayMgr and closes
 * the host activity on success or after repeated 2007 results.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class PayEGPointInputPwdFragment extends BaseFragment {

	private View view;
	private static String TAG = "PayEGPointInputPwdFragment";
	private TextView amountMoney;
	private EditText pwdEt;
	private Button confirmBtn;
	private ImageButton closeBtn;
	private TextView egpointTv;
	private String pwd;

	private Activity mActivity;
	/**
	 * Counts 2007 results from payCallBack over this fragment's lifetime; it is never reset.
	 */
	private int numberFlag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up by resource name through RUtils, so getView below depends on view
		// and mActivity being set here before any lookup.
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_egpay_input_fragment_layout"), null);

		mActivity = getActivity();
		amountMoney = (TextView) getView("eg_new_pay_input_orderid_number_tv");
		pwdEt = (EditText) getView("eg_new_pay_egpoint_input_pwd_et");
		confirmBtn = (Button) getView("eg_new_pay_input_ensure_buy_btn");
		egpointTv = (TextView) getView("eg_new_pay_egpoint_remainder_tv");
		closeBtn = (ImageButton) getView("eg_new_egpay_close_img");

		return view;
	}

	private View getView(String resName) {
		return view.findViewById(RUtils.getViewId(mActivity, resName));
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDatas();
		initListeners();
	}

	private void initListeners() {

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd = pwdEt.getText().toString();
				// checkPwd returns a message to show when the password is rejected, or null when
				// it passes.
				String checkPwd = EGUtil.checkPwd(mActivity, pwd);
				if (checkPwd != null) {
					UiUtil.showToast(context, checkPwd);
					return;
				}

				UiUtil.showLoading(context);

				String orderId = EGPreference.getOrderid(context);
				EGUtil.log(mActivity, TAG, "orderId " + orderId);
				// The first attempt has no cached id, so callback fetches one and then pays; later
				// attempts go straight to payment with the saved id.
				if(TextUtils.isEmpty(orderId)){
					NetWorkMgr.getInstance().doGetPurchaseOrderId("110", callback);
				}else{
					NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
				}
				
				
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EGSDKMgr.getInstance().showPayviewByBack(getActivity());
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		pwdEt.setFocusable(true);
		pwdEt.setFocusableInTouchMode(true);
		pwdEt.requestFocus();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the cached id makes the next payment screen request a fresh order id instead of
		// reusing this one.
		EGPreference.saveOrderId(context, "");
	}

	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			if (code == 0) {
				String orderId = result.result;
				// Saved before paying so that a retry after a failed password takes the else
				// branch in the click handler and keeps the same order.
				EGPreference.saveOrderId(context, orderId);
				NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
			} else {
				// Only the failure path hides the loader here; on success the loader stays until
				// payCallBack hides it.
				UiUtil.dissmissLoading(context);
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	private NetWorkMgr.EGNetCallBack payCallBack = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				EGPayMgr.getInstance().notifyPayFinalResult(0);
				PayEGPointInputPwdFragment.this.context.finish();
				return;
			}else if (code == 2007) {
				numberFlag++;
				// The third 2007 result reports 2 and finishes the activity. The first two only
				// show the toast, so the user can try again.
				if (numberFlag > 2) {
					EGPayMgr.getInstance().notifyPayFinalResult(2);
					PayEGPointInputPwdFragment.this.context.finish();
				}
			}
			// Reached for every non-zero code, including the case that just finished the activity.
			UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));

		}
	};

	private void initDatas() {
		String egpointstr = RUtils.getString(context, "eg_new_pay_tv_eg_dian").replace("+++", NetWorkMgr.egpoint);
		egpointTv.setText(egpointstr);

		Map<String, String> mPayInfo = EGPayMgr.getInstance().mPayInfo;
		// With no usable server_price, the flow is handed to EGPointPay.payEGPoint and the amount
		// text is never filled in.
		if (!mPayInfo.containsKey("server_price") || mPayInfo.get("server_price").isEmpty()) {
			EGPointPay.payEGPoint("only");
			return;
		}
		String server_price = mPayInfo.get("server_price");
		String sOrderidNumber = RUtils.getString(context, "eg_new_pay_choose_orderId_number");
		BigDecimal b1 = new BigDecimal(server_price);
		DecimalFormat decimalFormat = new DecimalFormat("######");
		// "+++" gets the raw price and "---" gets the price times 100 as a whole number. For
		// example, "2.5" becomes 250.0 and is formatted as "250".
		sOrderidNumber = sOrderidNumber.replace("+++", server_price).replace("---", decimalFormat.format(b1.doubleValue()*100));
		amountMoney.setText(sOrderidNumber);
		EGUtil.log(mActivity, TAG, "sOrderIdNumber = " + sOrderidNumber);
	}

}
