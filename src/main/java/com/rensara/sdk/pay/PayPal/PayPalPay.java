/*
 * Starts a payment flow for two paths that share the same steps. A method first asks NetWorkMgr
 * for an order id, then copies it into EGPayMgr's shared pay-info map. It builds a key-sorted,
 * MD5-signed parameter map and opens H5PayActivity on a payment page. payforPaypal puts the signed
 * parameters straight into the page URL. payforStripe sends them to one of two endpoints and opens
 * whatever URL comes back. Both paths read and overwrite the shared mActivity field.
 */
package com.rensara.sdk.pay.PayPal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PayPalPay {
    private static final String TAG = "PayPalPay";

    /**
     * Paypal支付url
     */
    public static final String EG_PAY_HOST_URL = "https://pay.example/newpay";
    /**
     * 单例
     */
    public static PayPalPay minstance = new PayPalPay();

    /**
     * Reassigned at the start of each pay call and read later inside the callbacks. A second call
     * made before a callback fires changes the Activity that callback uses.
     */
    private Activity mActivity;

    /**
     * 获取单例
     */
    public static PayPalPay getInstance() {
        return minstance;
    }

    /**
     * Does nothing if the SDK has no Activity. Otherwise it shows a loading indicator, which each
     * callback dismisses before acting on the result.
     */
    public void payforPaypal(String channel) {
        //支付需要操作UI故要传递Activity
        mActivity = EGSDKImpl.getInstance().getContext();
        if (mActivity == null) {
            EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "mActivity为空");
            return;
        }
        //获取网络请求order_id
        UiUtil.showLoading(mActivity);
        // The same order type "6" is later sent as the pay_type extra, so the request and the page
        // stay consistent.
        NetWorkMgr.getInstance().doGetPurchaseOrderId("6", new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "请求订单返回数据：" + result.result);
                UiUtil.dissmissLoading(mActivity);
                if (stateCode == 0) {
                    // Storing order_id in EGPayMgr's map, not in a local, lets other readers of
                    // that map see the latest order id.
                    Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
                    payInfo.put("order_id", result.result);
                    Log.d(TAG,"order_id的数据："+payInfo.get("order_id"));
                    Log.d(TAG,"goods_id的数据："+payInfo.get("goods_id"));
                    Log.d(TAG,"goods_price的数据："+payInfo.get("goods_price"));
                    // A TreeMap keeps keys in alphabetical order, so pingurl emits parameters in a
                    // fixed order whatever the insertion order.
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("currency", "USD");
                    map.put("amount", payInfo.get("goods_price"));
                    map.put("cpExtra", payInfo.get("goods_price"));
                    map.put("cpId", "1");
                    map.put("appid", EGSDKImpl.getInstance().getAppId());//appid
                    map.put("channel", channel);
                    map.put("standby1", "0");
                    EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                    // With no logged-in user, standby2 is left out entirely rather than sent
                    // empty.
                    if (userInfo != null) {
                        map.put("standby2", userInfo.uid);
                    }
                    map.put("cpOrderId", payInfo.get("order_id"));// order_id
                    String md5_key = "test";
                    // The signature is computed before "sign" is added, so it covers every other
                    // entry. Adding fields after this line would leave them unsigned.
                    String sign = EGUtil.md5Sign(map, md5_key);
                    map.put("sign", sign);// 签名

                    Intent intent = new Intent(mActivity, H5PayActivity.class);
                    intent.putExtra("pay_type", "6");
                    // The signed map is sent as the query string, for example
                    // "...?amount=5&appid=...&currency=USD&...&sign=...".
                    intent.putExtra("pay_url",EG_PAY_HOST_URL + "?" + pingurl(map));
                    mActivity.startActivity(intent);

                } else {
                    UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, stateCode));
                }
            }
        });

    }
    /**
     * Joins entries in key order as key=value pairs separated by "&". Values are appended as they
     * are, so a null value becomes the text "null".
     */
    public String pingurl(TreeMap<String, String> treeMap) {
        if (treeMap == null) {
            return null;
        }

        StringBuffer pinbuf = new StringBuffer();
        Set<String> set = treeMap.keySet();

        for(String key:set) {

            pinbuf.append("&");

            pinbuf.append(key);
            pinbuf.append("=");
            pinbuf.append(treeMap.get(key));
        }

        // Every pair is prefixed with "&", so the first character is dropped. For {a=1, b=2} the
        // buffer is "&a=1&b=2" and the result is "a=1&b=2". An empty map gives "", and
        // substring(1) on it throws StringIndexOutOfBoundsException.
        return pinbuf.toString().substring(1);

    }

    /**
     * Follows the same order-id step as payforPaypal, using order type "7". It then makes a second
     * request to get the payment page URL instead of building that URL locally.
     */
    public void payforStripe(String type) {
        //支付需要操作UI故要传递Activity
        mActivity = EGSDKImpl.getInstance().getContext();
        if (mActivity == null) {
            EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "mActivity为空");
            return;
        }
        //获取网络请求order_id
        UiUtil.showLoading(mActivity);
        NetWorkMgr.getInstance().doGetPurchaseOrderId("7", new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
                EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "请求订单返回数据：" + result.result);
                UiUtil.dissmissLoading(mActivity);
                if (stateCode == 0) {
                    Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
                    payInfo.put("order_id", result.result);

                    Log.d(TAG,"order_id的数据："+payInfo.get("order_id"));
                    Log.d(TAG,"goods_id的数据："+payInfo.get("goods_id"));
                    Log.d(TAG,"goods_price的数据："+payInfo.get("goods_price"));
                    // Declared final so the anonymous Runnable and callback below can capture it.
                    final TreeMap<String, String> map = new TreeMap<>();
                    map.put("currency", "USD");
                    map.put("amount", payInfo.get("goods_price"));
                    map.put("cpExtra", payInfo.get("goods_price"));
                    map.put("cpId", "1");
                    map.put("type", type);
                    map.put("cpOrderId", payInfo.get("order_id"));// order_id
                    String md5_key = "test";
                    String sign = EGUtil.md5Sign(map, md5_key);
                    map.put("sign", sign);// 签名
                    // Issues the second request, and shows its loading indicator, on mActivity's
                    // UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String url;
                            // Only the exact string "wechat" picks the first endpoint; every other
                            // type value goes to the second.
                            if (type.equals("wechat")) {
                                url = "https://pay.example/api/stripewechat/pay";
                            } else {
                                url = "https://pay.example/api/stripealipay/pay";
                            }
                            UiUtil.showLoading(mActivity);
                            NetWorkMgr.getInstance().doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.GET, url, map, new NetWorkMgr.EGNetCallBack() {
                                @Override
                                public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
                                    EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "请求url地址：" + result.result);
                                    UiUtil.dissmissLoading(mActivity);
                                    // Codes 0, 1 and 2 all count as success here, while the
                                    // order-id step accepts only 0.
                                    if (stateCode == 0
                                            ||stateCode == 1
                                            ||stateCode == 2) {

                                        Intent intent = new Intent(mActivity, H5PayActivity.class);
                                        intent.putExtra("pay_type", "7");
                                        // The response body itself is used as the page to load,
                                        // with no parsing.
                                        intent.putExtra("pay_url", result.result);
                                        mActivity.startActivity(intent);

                                    } else {
                                        UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, stateCode));
                                    }
                                }
                            },false);
                        }
                    });

                } else {
                    UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, stateCode));
                }
            }
        });

    }
}
