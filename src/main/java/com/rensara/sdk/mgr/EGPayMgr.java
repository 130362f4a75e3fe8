/*
 * Holds the current payment request and its callback, and routes the request to a payment channel.
 * preparePay validates the info map and reports a failure through the callback at once.
 * checkWhichPay then picks the route: subscriptions go to Google. Otherwise, the configured
 * third-pay mode and the role level choose between EG points, Google, or a server query. That
 * query either opens a pay-way screen or falls back to Google on the UI thread. Results reach the
 * game through mPayCallback, which other managers also read and call.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.PayActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * SDK支付类
 */
public class EGPayMgr {

    // 支付信息
    public Map<String, String> mPayInfo;
    // 支付结果回调
    public EGSDK.PayCallback mPayCallback;

    public Activity mActivity;

    public Purchase mPurchase;

    private static final String TAG = "EGPayMgr";

    /**
     * 支付渠道码
     */
    public static final String PAY_GOOGLE_TYPE = "1";
    public static final String PAY_PAYPAL_TYPE = "6";
    public static final String PAY_STRIPE_TYPE = "7";
    public static final String PAY_EGPOINT_TYPE = "110";
    public static final String PAY_ONESTORE_TYPE = "4";

    public static final String THIRDPAY_GP_NO = "no";
    public static final String THIRDPAY_EG_ONLY = "only";
    public static final String THIRDPAY_ALL_YES = "yes";
    private static EGPayMgr mInstance;

    public ArrayList<ThirdPayTypeName> paylist;

    public static EGPayMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGPayMgr();
        }
        return mInstance;
    }

    public static final String CP_TOKEN = "test";

    /**
     * Info and callback are stored before validation so that notifyPayFinalResult can reach the
     * callback. The code (0 or 2) is both returned and, when non-zero, delivered through the
     * callback.
     */
    public int preparePay(Map<String, String> payInfo, EGSDK.PayCallback payCallback) {
        mPayInfo = payInfo;
        mPayCallback=payCallback;
        int prepareFlag = checkAndEnsurePayInfo(payInfo);
        if(prepareFlag!=0){
            notifyPayFinalResult(prepareFlag);
        }
        return prepareFlag;
    }

    /*
     * 判断支付方式
     */
    public void showChoosePayway(final Map<String, String> info, final EGSDK.PayCallback payCallback) {
        // Neither parameter is passed on; only the PayActivity class is started, with no extras.
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent=new Intent(mContext, PayActivity.class);
        mContext.startActivity(intent);
    }

    // 0:校验成功 2:参数错误
    private int checkAndEnsurePayInfo(Map<String, String> info) {
        // The map must be non-null. A missing or empty value for any of these five keys returns 2.
        // role_level and goods_type are not checked here.
        String goodsId = info.get("goods_id");
        String goodsName = info.get("goods_name");
        String roleId = info.get("role_id");
        String serverId = info.get("server_id");
        String orderInfo = info.get("pay_description");
        if (TextUtils.isEmpty(orderInfo) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId) || TextUtils.isEmpty(goodsName)
                || TextUtils.isEmpty(goodsId)) {
            return 2;
        }
        return 0;
    }

    /*
     * 通知SDK外层结果
     */
    public void notifyPayFinalResult(int state) {
        // mActivity serves only as the logging context in this method.
        EGUtil.log(mActivity,TAG, "notifyPayFinalResult:" + state);
        if (mPayCallback != null) {
            mPayCallback.onPayResult(state);
        }
    }

    public void checkWhichPay(Map<String, String> payInfo, EGSDK.PayCallback egPayCallback) {
        mPayInfo = payInfo;
        mPayCallback = egPayCallback;
        checkPayGpOrEGPoint();
    }

    private void checkPayGpOrEGPoint() {
        Activity context =EGSDKImpl.getInstance().getContext();
        String thirdPay = EGPreference.getCfgThirdPay(context);
        // The threshold comes from the "rolelevel" config, with "0" as the default, and is parsed
        // with Integer.valueOf. The paying role's level defaults to 0 when absent. For example, a
        // threshold of 10 and a role_level of "15" make roleLevelHigher true.
        int selfRoleLevel=Integer.valueOf(EGPreference.getCfgParams(context,"rolelevel","0"));
        int payRoleLevel=EGUtil.str2Int(mPayInfo.get("role_level"), 0);// 当前购买角色等级
        boolean roleLevelHigher=payRoleLevel > selfRoleLevel;
        // Subscriptions always go to Google, whatever the third-pay config says.
        if ("subs".equals(getInstance().mPayInfo.get("goods_type"))) {
            payGoogle();
        } else {
            switch (thirdPay) {
                case THIRDPAY_EG_ONLY://"only"
                    payEGPoint(THIRDPAY_EG_ONLY);
                    break;
                case THIRDPAY_ALL_YES://"yes"
                    // In "yes" mode, only roles above the threshold ask the server. With a
                    // threshold of 10, a level-10 role pays through Google directly.
                    if (roleLevelHigher) {
                        getThirdPayConfig(context);
                    } else {
                        payGoogle();
                    }
                    break;
                // Every other mode, including "no", always asks the server.
                default:
                    getThirdPayConfig(context);
                    break;
            }
        }
    }

    private void getThirdPayConfig(final Activity context) {
        // A server result of "yes" opens the pay-way screen, and any other result posts payGoogle
        // to the current Activity's UI thread. A non-zero code shows the mapped message and
        // reports EG_CODE_FAIL.
        NetWorkMgr.getInstance().getThirdpayUser(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult data) {
                if (code == 0) {
                    if (data.result.equals(THIRDPAY_ALL_YES)) {
                        EGSDKMgr.getInstance().showChoosePayway();
                    } else {
                        EGSDKImpl.getInstance().getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payGoogle();
                            }
                        });
                    }
                } else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
                }
            }
        });
    }

    /**
     * Same query as getThirdPayConfig, but it returns early on a null context, and a "yes" result
     * opens the "paythirdone" page instead.
     */
    public void getThirdPayConfigOfficialPay(final Activity context) {
        if (context == null)return;
        NetWorkMgr.getInstance().getThirdpayUser(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult data) {
                if (code == 0) {
                    if (data.result.equals(THIRDPAY_ALL_YES)) {
                        EGSDKMgr.getInstance().showUIByAction("paythirdone");
                    } else {
                        EGSDKImpl.getInstance().getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payGoogle();
                            }
                        });
                    }
                } else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    mPayCallback.onPayResult(EGSDK.EG_CODE_FAIL);
                }
            }
        });
    }

    private void payEGPoint(String thirdPay) {
        EGPointPay.payEGPoint(thirdPay);
    }

    public void payGoogle() {
        Activity context=EGSDKImpl.getInstance().getContext();
        // The Google flow starts by requesting an order through GGPay with the current Activity.
        GGPay.getInstance().payGoogleGetOrder(context);
    }

    private void payPaypal() {
    }


    private void payStripe(String type) {

    }

    /**
     * Mutable order holder. code starts at 2, and clear() resets it to 2 along with the ids and
     * name, but leaves mEGGoodsId as it was.
     */
    public static class Purchase {
        // 订单ID
        public String mOrderId;
        // 商品ID
        public String mPID;
        // 商品名称
        public String mPName;
        // 订单状态
        public int code = 2;
        // 商家订单号
        public String mEGGoodsId;

        public void clear() {
            mOrderId = null;
            mPID = null;
            mPName = null;
            code = 2;
        }
    }

    //购买消息通知
    public static interface PurchaseCallback {
        void onPurchaseResult(int state, Purchase purchase);
    }
}
