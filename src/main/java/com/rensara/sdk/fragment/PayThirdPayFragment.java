/*
 * Shows a single featured third-party payment option before the full list. It first removes pay
 * types with ids 1 and 110 from the shared EGPayMgr.paylist, then presents the first remaining
 * entry with its goods name, icon and discounted price. Because the removal changes the shared
 * list in place, PayThirdAllPayFragment later sees the pruned list. "More" pays straight away with
 * the second entry when exactly two remain, and otherwise opens the "paythirdAll" fragment. Back
 * reports EG_CODE_CANCEL and finishes.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.PayPal.PayPalPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.math.BigDecimal;

/**
 * Function: choose pay type<br>
 */
public class PayThirdPayFragment extends BaseFragment {
	private View view;
	private static String TAG = "PayChoosePaymentFragment";
	private ImageButton eg_new_imgbtn_paytype;

	private Button eg_new_more_third_pay;

	private Button eg_new_pre_price;

	private Button eg_new_pre_price_sale;

	private Button eg_new_pay_third_goodname;

	private Activity mActivity;

	private ImageButton backBtn;

	private TextView eg_new_btn_one_pay;

	private Button eg_new_pre__sale;

	private RelativeLayout eg_new_one_pay;

	private View eg_new_line;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(context,
				RUtils.getLayoutId(context, "eg_new_pay_third_fragment_layout"),
				null);

		mActivity = getActivity();
		backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
		eg_new_imgbtn_paytype = (ImageButton) getView("eg_new_imgbtn_paytype");
		eg_new_more_third_pay = (Button)getView("eg_new_more_third_pay");
		eg_new_pre_price = (Button ) getView("eg_new_pre_price");
		eg_new_pre_price_sale = (Button) getView("eg_new_pre_price_sale");
		eg_new_pay_third_goodname = (Button) getView("eg_new_pay_third_goodname");
		eg_new_btn_one_pay = (TextView) getView("eg_new_btn_one_pay");
		eg_new_pre__sale = (Button) getView("eg_new_pre__sale");
		eg_new_one_pay = (RelativeLayout) getView("eg_new_one_pay");
		eg_new_line = getView("eg_new_line");

		return view;
	}

	private View getView(String resName) {
		return view.findViewById(RUtils.getViewId(mActivity, resName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		
		initviews();

	}

	private void initviews() {
		//移除不需要的支付渠道
		int index = EGUtil.isContainsId(EGPayMgr.getInstance().paylist, 1);
		if (index != -1) {
			EGPayMgr.getInstance().paylist.remove(index);
		}

		index = EGUtil.isContainsId(EGPayMgr.getInstance().paylist, 110);
		if (index != -1) {
			EGPayMgr.getInstance().paylist.remove(index);
		}
		// Runs after the pruning, so a list that held only ids 1 or 110 also ends here with
		// EG_CODE_FAIL.
		if (EGPayMgr.getInstance().mPayInfo.get("payliststr") == null
				|| EGPayMgr.getInstance().mPayInfo.get("payliststr").equals("not")
				||EGPayMgr.getInstance().paylist == null||EGPayMgr.getInstance().paylist.size() == 0) {
			EGUtil.log(mActivity, TAG, "not thirdpay list");
			EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
			context.finish();
			return ;
		}
		
		String pre_goods_price = EGPayMgr.getInstance().mPayInfo.get("pre_goods_price");
		ThirdPayTypeName payType = EGPayMgr.getInstance().paylist.get(0);
		// A sale factor of 1 hides the original price, the strike line and the OFF label, and
		// shows the full price as the final one.
		if(payType.getSale()==1)
		{
			eg_new_pre_price.setVisibility(View.INVISIBLE);
			eg_new_pre__sale.setVisibility(View.INVISIBLE);
			eg_new_line.setVisibility(View.INVISIBLE);
			eg_new_pre_price_sale.setText("$"+pre_goods_price);
		}
		else {
			
			BigDecimal bg = new BigDecimal(pre_goods_price);
			BigDecimal bg2 = BigDecimal.valueOf(payType.getSale());
			// Multiplies the price by the sale factor and truncates it to cents. For example,
			// "9.99" × 0.8 = 7.992, which becomes "7.99". A non-numeric pre_goods_price throws
			// here.
			String  price_final_s = bg.multiply(bg2).setScale(2,BigDecimal.ROUND_DOWN).toString();
			// For a sale of 0.8, round(80.0) = 80, so the label reads "(20% OFF )".
			int salei = (int) Math.round(payType.getSale()*100);
			eg_new_pre_price.setVisibility(View.VISIBLE);
			eg_new_pre__sale.setVisibility(View.VISIBLE);
			eg_new_line.setVisibility(View.VISIBLE);
			eg_new_pre__sale.setText("(" + (100 - salei) + "% OFF )");
			eg_new_pre_price.setText("$"+pre_goods_price);
			eg_new_pre_price_sale.setText("$" + price_final_s);
		}
		eg_new_pay_third_goodname.setText(EGPayMgr.getInstance().mPayInfo.get("pre_goods_name"));
		
		// The icon arrives asynchronously and is applied on the UI thread, while the name is set
		// right away below.
		NetWorkMgr.getInstance().dogetImageforUrl(payType.icon,
				new NetWorkMgr.EGImageCallBack() {
					@Override
					public void onResult(final Bitmap result) {
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								eg_new_imgbtn_paytype.setBackground(new BitmapDrawable(getResources(),result));
							}
						});
					}
				});
			
		eg_new_btn_one_pay.setText(payType.getName());
	}

	private void initListeners() {
		eg_new_more_third_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly two entries means one alternative besides the featured one, so it is
				// paid directly instead of showing a one-item list.
				if (EGPayMgr.getInstance().paylist.size()==2)
				{
					PayPalPay.getInstance().payforPaypal(EGPayMgr.getInstance().paylist.get(1).getPaytype_id()+"");
					context.finish();
				}else {
					NewMainDialogActivity.getInstance()
					.createFragmentForDialog("paythirdAll");
				}
			}
		});

		eg_new_one_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 is the featured entry shown by initviews after pruning.
				PayPalPay.getInstance().payforPaypal(EGPayMgr.getInstance().paylist.get(0).getPaytype_id()+"");
				context.finish();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is null-checked only here, unlike the failure path in initviews.
				if (EGPayMgr.getInstance().mPayCallback!=null) {
					EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_CANCEL);
				}
				context.finish();
			}
		});
	}

}
