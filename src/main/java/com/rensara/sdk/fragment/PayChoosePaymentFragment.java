/*
 * Shows the payment method picker and starts the chosen payment. onActivityCreated first attaches
 * the click handlers and then runs initViews, which reads the payment list held by EGPayMgr.
 * Entries with id 1 and 110 control the Google Pay and EG point buttons, and each is removed from
 * that shared list once found. When there is no usable list, initViews reports EG_CODE_FAIL to
 * EGPayMgr's pay callback and finishes the host activity. Each button hands off to EGPointPay,
 * PayPalPay, EGPayMgr or the dialog activity, and the Stripe and Google handlers finish the
 * activity right after starting payment.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.PayPal.PayPalPay;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

/**
 * 支付选择界面。目前支付方式分为两种，一种是EG点，另外一种是第三方支付。
 */
public class PayChoosePaymentFragment extends BaseFragment {
    private static String TAG = "PayChoosePaymentFragment";
    private Activity mActivity;
    private Button egPay;
    private Button paypalPay;
    private Button googlePay;
    private Button stripePay;
    private Button stripePaywechat;
    private ImageButton backBtn;

    private View view;
    private ImageButton eg_new_imgbtn_paytype;
    private LinearLayout eg_new_googlepay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_choose_fragment_layout"), null);
        mActivity = getActivity();
        egPay = (Button) getView("eg_new_choose_payment_egpay_btn"); //eg点支付
        googlePay = (Button) getView("eg_new_choose_payment_google_pay_btn"); //google支付
        paypalPay = (Button) getView("eg_new_choose_payment_paypal_btn"); //paypal支付
        stripePay = (Button) getView("eg_new_choose_payment_stripe_btn"); //stripe支付
        stripePaywechat = (Button) getView("eg_new_choose_payment_stripewechat_btn"); //stripe微信支付
        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");
        eg_new_imgbtn_paytype = (ImageButton) getView("eg_new_imgbtn_paytype");
        eg_new_googlepay = (LinearLayout) getView("eg_new_googlepay");
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        initViews();
    }

    private void initViews() {
        // The buttons are set up only when payliststr is present and is not the string not, and
        // paylist has at least one entry. Every other case falls through to the failure path
        // below.
        if (EGPayMgr.getInstance().mPayInfo.get("payliststr") != null
                && !EGPayMgr.getInstance().mPayInfo.get("payliststr").equals("not")
                && EGPayMgr.getInstance().paylist != null && EGPayMgr.getInstance().paylist.size() != 0) {
            // EGUtil.isContainsId gives the index of the entry with the given id, or -1 when there
            // is none.
            int googleIndex = EGUtil.isContainsId(EGPayMgr.getInstance().paylist, 1);
            if (googleIndex == -1) {
                // The button is made INVISIBLE, so it keeps its space, while its container
                // eg_new_googlepay is taken out of the layout with GONE.
                googlePay.setVisibility(View.INVISIBLE);
                eg_new_googlepay.setVisibility(View.GONE);
            } else {
                //使用后台的图片
                NetWorkMgr.getInstance().dogetImageforUrl(EGPayMgr.getInstance().paylist.get(googleIndex).icon, new NetWorkMgr.EGImageCallBack() {
                    @Override
                    public void onResult(final Bitmap result) {
                        // The icon bitmap arrives through a callback, and runOnUiThread makes sure
                        // the background is set on the UI thread whatever thread that callback
                        // runs on.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FragmentActivity activity = getActivity();
                                // The fragment may be detached by the time the bitmap arrives, and
                                // getResources throws on a detached fragment. The drawable is
                                // therefore built only while isAdded is true and an activity
                                // exists.
                                if (isAdded() && activity != null) {
                                    Drawable drawable = new BitmapDrawable(getResources(), result);
                                    eg_new_imgbtn_paytype.setBackground(drawable);
                                }
                            }
                        });
                    }
                });
                googlePay.setVisibility(View.VISIBLE);
                // Removing by index changes the shared list, so the EG point lookup below runs on
                // the shorter list. For example, with ids [110, 1] the Google entry is found at
                // index 1 and removed, leaving [110], and id 110 is then found at index 0.
                EGPayMgr.getInstance().paylist.remove(googleIndex);
            }

            int egPointIndex = EGUtil.isContainsId(EGPayMgr.getInstance().paylist, 110);
            if (egPointIndex == -1) {
                egPay.setVisibility(View.INVISIBLE);
            } else {
                egPay.setVisibility(View.VISIBLE);
                EGPayMgr.getInstance().paylist.remove(egPointIndex);
            }
            // Returning here skips the failure path, which runs only when the list check above
            // fails.
            return;
        }
        //没有第三方支付列表时结束支付界面
        EGUtil.log(mActivity, TAG, "not thirdpay list");
        // The pay callback is told the payment failed before the activity is closed.
        EGPayMgr.getInstance().mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
        context.finish();
    }

    /**
     * 初始化点击事件
     */
    private void initListeners() {
        egPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付界面点击eg点支付的回调
                EGUtil.log(mActivity, TAG, TAG + "thirdpay ----> eg pay");
                // EG point payment starts without closing this screen.
                EGPointPay.payEGPoint("yes");
            }
        });
        paypalPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PayPal is not started here; the dialog activity switches to its paythirdone
                // fragment.
                NewMainDialogActivity.getInstance().createFragmentForDialog("paythirdone");
            }
        });
        stripePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(mActivity, TAG, TAG + "thirdpay ----> stripe pay");
                // Stripe gets the method string alipay, and the wechat button below sends wechat.
                PayPalPay.getInstance().payforStripe("alipay");
                //支付界面消失 可能存在问题为支付订单还在，但是弹出框消失。
                context.finish();
            }
        });
        stripePaywechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(mActivity, TAG, TAG + "thirdpay ----> stripe pay");
                PayPalPay.getInstance().payforStripe("wechat");
                //支付界面消失 可能存在问题为支付订单还在，但是弹出框消失。
                context.finish();
            }
        });
        googlePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(mActivity, TAG, TAG + "thirdpay ----> google pay");
                EGPayMgr.getInstance().payGoogle();
                //支付界面消失 可能存在问题为支付订单还在，但是弹出框消失。
                context.finish();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity without reporting any result to the pay
                // callback.
                context.finish();
            }
        });
    }

}
