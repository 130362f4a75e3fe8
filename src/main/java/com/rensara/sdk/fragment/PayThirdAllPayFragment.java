/*
 * Lists every third-party payment type held in EGPayMgr.paylist, one row each with its name, a
 * remotely loaded icon and an optional discount label. Tapping a row starts PayPalPay.payforPaypal
 * with that type's id and closes the host activity. Back returns to the "paythirdone" fragment. If
 * the shared list is empty, or mPayInfo's "payliststr" is missing or "not", the SDK pay callback
 * gets EG_CODE_FAIL and the activity finishes. Listeners are attached before the adapter is set in
 * onActivityCreated.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.PayPal.PayPalPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.ArrayList;

/**
 * Function: choose pay type<br>
 */
public class PayThirdAllPayFragment extends BaseFragment {
	private View view;
	private static String TAG = "PayChoosePaymentFragment";

	private Activity mActivity;
	private ImageButton backBtn;
	private ListView eg_lv_list_all_third_pay;
	/**
	 * Points at the same list object as EGPayMgr.paylist, so adapter positions and click positions
	 * index the same items.
	 */
	ArrayList<ThirdPayTypeName> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_all_third_fragment_layout"), null);

		mActivity = getActivity();
		backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
		eg_lv_list_all_third_pay = (ListView) getView("eg_lv_list_all_third_pay");
		return view;
	}

	private View getView(String resName) {
		return view.findViewById(RUtils.getViewId(mActivity, resName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		initViews();

	}

	private void initViews() {
		list = EGPayMgr.getInstance().paylist;
		if (EGPayMgr.getInstance().mPayInfo.get("payliststr") == null
				|| EGPayMgr.getInstance().mPayInfo.get("payliststr").equals("not")
				|| list == null || list.size() == 0) {
			EGUtil.log(mActivity, TAG, "not thirdpay list");
			EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);

			context.finish();
		} else {
			eg_lv_list_all_third_pay.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Each call inflates a new row and does not reuse convertView, so every row
					// starts its own icon download.
					View view = View.inflate(context, RUtils.getLayoutId(
							context, "eg_new_item_pay_type"), null);
					 final ImageView eg_new_imgbtn_paytype = (ImageView) view.findViewById(RUtils
							.getViewId(context, "eg_new_imgbtn_paytype"));
					ImageView salepaytype = (ImageView) view.findViewById(RUtils
							.getViewId(context, "eg_new_imgbtn_paytype_sale"));
					TextView tv = (TextView) view.findViewById(RUtils
							.getViewId(context, "eg_new_btn_one_pay"));
					TextView tv_sale = (TextView) view.findViewById(RUtils
							.getViewId(context, "eg_new_sale"));
					ThirdPayTypeName payName = list.get(position);
					// A sale factor of exactly 1 means no discount, so the label and its badge are
					// hidden. INVISIBLE keeps the row layout the same width.
					if (payName.getSale() == 1) {
						tv_sale.setVisibility(View.INVISIBLE);
						salepaytype.setVisibility(View.INVISIBLE);
					} else {
						tv_sale.setVisibility(View.VISIBLE);
						salepaytype.setVisibility(View.VISIBLE);
						// The label shows the percentage removed. For example, a sale of 0.85
						// gives round(85.0) = 85, so the row reads "15% OFF".
						tv_sale.setText(100 - (int) Math.round(payName.getSale() * 100)
								+ "% OFF");
					}
					NetWorkMgr.getInstance().dogetImageforUrl(payName.icon,
							new NetWorkMgr.EGImageCallBack() {
								@Override
								public void onResult(final Bitmap result) {
									// The bitmap is posted through runOnUiThread, so setBackground
									// runs on the UI thread whichever thread delivers the
									// callback.
									context.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											eg_new_imgbtn_paytype.setBackground(new BitmapDrawable(getResources(),result));
										}
									});
								}
							});
					tv.setText(payName.getName());
					return view;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					// Item objects are not exposed; rows are built straight from list by position.
					return null;
				}

				@Override
				public int getCount() {
					return list.size();
				}
			});
			
		}
	}

	private void initListeners() {
		eg_lv_list_all_third_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				EGUtil.log(mActivity, TAG, "onItemClick-------------------------");
				// Reads paylist directly, which is the same object as list, so position matches
				// the row that was drawn.
				PayPalPay.getInstance().payforPaypal(EGPayMgr.getInstance().paylist.get(position).getPaytype_id() + "");
				context.finish();
			}

		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the dialog back to the single-option screen instead of closing, so no pay
				// result is reported here.
				NewMainDialogActivity.getInstance().createFragmentForDialog("paythirdone");
			}
		});
	}

}
