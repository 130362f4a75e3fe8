package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rensara.sdk.activity.PayActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类功能说明 支付宝支付及谷歌支付的工具类
 */
public class AliPay {
    public static final int RC_REQUEST = 10086;    // (arbitrary) request code for the purchase flow
    private static final String TAG = "==AliPay==";    //用于故障排除的标记
    /**
     * Created on the first getInstance call; checkGoodsIdToGoogle stores SKU results through this
     * reference, so the instance must exist before those results arrive.
     */
    private static AliPay mAliPay = null;
    /**
     * Passed to every server verification; when it is null, handlePurchase drops purchases that
     * have no saved order id instead of sending them with "0".
     */
    Map<String, String> mroleMessage;       //请求服务前，用于上传服务器的角色的信息
    private static String base64EncodedPublicKey;
    BillingClient billingClient;
    Activity mActivity;
    private String goods_type;          //商品类型
    private String goods_id;           //商品的id
    private String mIsPay;              //操作类型：inapp、subs 表示查询未处理的购买，pay 表示支付
    private List<SkuDetails> skuDetailsList;    //商品的具体信息都在里面，包括价格等等
    private boolean needRemovePerfence = false; //如果一次谷歌支付的次数这么多，比如10次，也就是回调10次，前9次是删除了本地的，但是用来保险，需要给他一个字段判断，不让他再删除本地的数据
    /**
     * The purchase most recently handed to handlePaid; the consume and acknowledge listeners read
     * its order id to pick the preference key to remove, so a newer handlePaid call before a
     * listener fires changes which key gets removed.
     */
    public Purchase mLastPurchase;
    /**
     * Set only in onBillingSetupFinished, whatever response code it receives; pay shows the
     * no-environment toast and stops while this is false.
     */
    private boolean mIsSetup = false;
    private boolean mIsDestroyed = false;
    /**
     * Read by destroy, which skips endConnection while this is true.
     */
    private boolean mIsProcessing = false;
    /**
     * Written by the worker thread in handlePaid and returned by handlePaid.
     */
    private boolean egServerHandled;
    private EGSDK.GoogleSubsCallback mGoogleSubsCallback;

    /**
     * Time of the last payGoogleGetOrder call, ignored calls included. Example: taps at 1000, 1800
     * and 2600 ms after a first accepted tap at 1000: 1800-1000=800 and 2600-1800=800 are both
     * under 1000, so only the first tap runs.
     */
    long beforeTime = 0;

    /**
     * Lazily creates the single instance that every caller shares.
     */
    public static AliPay getInstance() {
        if (mAliPay == null) {
            mAliPay = new AliPay();
        }
        return mAliPay;
    }


    public void setRoleMessage(Map<String, String> message) {
        this.mroleMessage = message;
    }

    public void setmGoogleSubsCallback(EGSDK.GoogleSubsCallback callback) {
        this.mGoogleSubsCallback = callback;
    }

    //支付 获取orderid的网络请求 ,AliPay支付代码的开头，请求获取订单号
    public void payGoogleGetOrder(Activity activity) {
        // The server's answer arrives in callback, which dismisses this loading dialog and, on
        // success, starts Alipay.
        long currentTime = System.currentTimeMillis();
        // 两次点击间隔不足1秒时忽略
        if (currentTime - beforeTime >= 1000L) {
            this.mActivity = activity;
            UiUtil.showLoading(activity, activity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_user_login_loading", "string", mActivity.getPackageName())));
            NetWorkMgr.getInstance().doGetPurchaseOrderId("6", callback);
        }
        beforeTime = currentTime;
    }
    /**
     * Every call builds a fresh BillingClient; a client that has not been connected yet reports
     * not ready, so work normally continues in billingClientStateListener once setup finishes.
     */
    public void initializeAndConncection(Activity activitycontext, final String isPay) {
        //初始化，并且和google连接起来
        mActivity = activitycontext;
        // The mode drives the dispatch below and handlePurchase's "pay" check; isPay must not be
        // null, because switching on a null String throws.
        mIsPay = isPay;
        // 创建 BillingClient 的实例, 检查该客户端是否已经连接成功, 如果还没有连接成功就调用startConnection()
        billingClient = BillingClient.newBuilder(activitycontext)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)//一定要有监听
                .build();
        if (!billingClient.isReady()) {
            EGUtil.log(mActivity, TAG, "建立链接");
            billingClient.startConnection(billingClientStateListener);
        } else {     //不管是购买物品还是订阅物品，都可以调用这里，加个类型判断就行
            EGUtil.log(mActivity, TAG, "已经链接过了");
            // Any mode other than the three cases does nothing after connecting.
            switch (mIsPay) {
                case "inapp":
                    checkInappPurchases();
                    break;
                case "subs":
                    checkSubsPurchases();
                    break;
                case "pay":
                    checkGoodsIdToGoogle();
                    break;
            }
        }
    }

    //Google联接的等待的两个方法
    public BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            //billingClient是否连接谷歌服务器，链接好准备继续进行操作的时候：
            EGUtil.log(mActivity, TAG, "链接成功" + "Setup finished.");
            mIsSetup = true;

            switch (mIsPay) {
                case "inapp":
                    checkInappPurchases();
                    break;
                case "subs":
                    checkSubsPurchases();
                    break;
                case "pay":
                    checkGoodsIdToGoogle();
                    break;
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            //当billingClient和谷歌服务断开联系的时候
            EGUtil.log(mActivity, TAG, "Problem setting up In-app Billing: ");
        }
    };

    /**
     * Returns silently when the client is not ready; otherwise it queries owned in-app purchases
     * on the activity's UI thread and sends each unconsumed one through handlePurchase, so
     * unfinished payments get verified again.
     */
    public void checkInappPurchases() {
        //购买物品的查询没买的
        // First check user has valid google play account or not 先检查用户是否具有有效的Google Play帐户
        if (!billingClient.isReady()) {
            return;
        }
        EGUtil.log(mActivity, TAG, "链接成功 开始拉取.");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //查询已拥有的商品
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult == null) {
                    Log.i(TAG, "queryPurchases: null purchase result");
                } else {
                    if (purchasesResult.getPurchasesList() == null) {
                        Log.i(TAG, "queryPurchases: null purchase list");
                    } else {
                        Log.d(TAG, "没被消耗的物品的长度：" + purchasesResult.getPurchasesList().size() + "-------" + purchasesResult.getPurchasesList().toString());
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            //把未处理的购买交给服务器验证
                            goods_type = BillingClient.SkuType.INAPP;
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread, unlike checkInappPurchases. The callback gets 2 when the result
     * or its list is null, and 0 when a list exists, even an empty one; 0 is reported before any
     * server verification starts.
     */
    public void checkSubsPurchases() {
        if (!billingClient.isReady()) {
            return;
        }
        //查询拥有的订阅商品
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult == null) {
            Log.i(TAG, "queryPurchases: null subs purchase result");
            if (mGoogleSubsCallback != null) {
                mGoogleSubsCallback.onGoogleSubsCallback(2);
            }
        } else {
            if (purchasesResult.getPurchasesList() == null) {
                Log.i(TAG, "queryPurchases: null subs purchase list");
                if (mGoogleSubsCallback != null) {
                    mGoogleSubsCallback.onGoogleSubsCallback(2);
                }
            } else {
                Log.d(TAG, "没被消耗的订阅的物品的长度：" + purchasesResult.getPurchasesList().size() + "-------" + purchasesResult.getPurchasesList().toString());
                if (mGoogleSubsCallback != null) {
                    mGoogleSubsCallback.onGoogleSubsCallback(0);
                }
                //每次查询都把所有订阅再交给服务器验证
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    // Forces the acknowledge branch in handlePaid for every subscription found.
                    goods_type = BillingClient.SkuType.SUBS;
                    handlePurchase(purchase);
                }
            }
        }
    }

    //查询已拥有的商品和购买都可以调用的方法
    public void handlePurchase(Purchase purchase) {
        // Picks the server order id in one of three ways. Example: in mode "pay" with mPayInfo
        // order_id "A1", the Google order id is saved as key for "A1", removal is armed and
        // handlePaid gets "A1". Otherwise the saved value for the Google order id is used and
        // removal is armed. If nothing is saved, the purchase is sent with "0" and no removal, or
        // is dropped when role info is null.
        EGUtil.log(mActivity, TAG, "purchases----" + purchase.toString());
        EGUtil.log(mActivity, TAG, "purchasesjson----" + purchase.getOriginalJson());
        EGUtil.log(mActivity, TAG, "id------" + purchase.getOrderId());
        EGUtil.log(mActivity, TAG, "sku------" + purchase.getSkus());
        EGUtil.log(mActivity, TAG, "DeveloperPayload------" + purchase.getDeveloperPayload());
        EGUtil.log(mActivity, TAG, "packagename------" + purchase.getPackageName());
        EGUtil.log(mActivity, TAG, "token------" + purchase.getPurchaseToken());
        EGUtil.log(mActivity, TAG, "Signature------" + purchase.getSignature());
        Map mapPayInfo = EGPayMgr.getInstance().mPayInfo;
        if (mapPayInfo != null) {
            EGUtil.log(mActivity, TAG, "支付结果处理：mPayInfo的数据:---" + mapPayInfo.toString());
        }
        // "0" is what the server receives when no order id can be matched to the purchase.
        String orderid = "0";
        // mIsPay must already be set by initializeAndConncection, since equals is called on it
        // here.
        if (mapPayInfo != null && mapPayInfo.containsKey("order_id") && !TextUtils.isEmpty((String) mapPayInfo.get("order_id")) &&
                mIsPay.equals("pay")) {
            //是点击的购买进来的，而且mPayInfo里有订单号
            orderid = EGPayMgr.getInstance().mPayInfo.get("order_id");
            //保存到本地，支付中途中断时，下次打开app可以继续拿到订单号去服务器验证
            EGPreference.saveByPref(mActivity, purchase.getOrderId(), orderid, "save_order");  //保存订单和psp单号到本地
            needRemovePerfence = true;              //每次成功支付后把订单号删除
            handlePaid(purchase, orderid);
        } else {
            // The key is the Google order id and the default is "", so a missing entry shows up as
            // empty.
            String orederinfo = EGPreference.getStrByPref(mActivity, purchase.getOrderId(),"", "save_order");
            if (TextUtils.isEmpty(orederinfo)) {
                //没有查到KEY的数据，那么就判定为没有订单号的异常订单，没有角色信息时不处理
                if (mroleMessage == null) {
                   return;
                } else {
                    needRemovePerfence = false;  //本地没有对应的数据，不需要删除
                    // Nothing was saved locally, so the listeners must not try to remove a key.
                    handlePaid(purchase, "0");
                }
            } else {
                needRemovePerfence = true;  //验证成功后删除本地保存的订单号
                handlePaid(purchase, orederinfo);
            }
        }
    }

    /**
     * 把购买交给EGSDK服务器验证，验证成功后消耗或确认购买
     *
     * @return the last verification result of the EGSDK servers
     */
    private boolean handlePaid(Purchase p, String eg_order_id) {
        // A null purchase returns false at once and leaves the shared fields untouched.
        if (p == null) {
            return false;
        }
        // The flag is cleared again right after the thread starts and once more when the thread
        // ends.
        mIsProcessing = true;
        mLastPurchase = p;

        Log.d(TAG, "开始消耗");
        Log.d(TAG, "Acknowledged的值：--" + p.isAcknowledged());
        // Server verification runs on a new thread, and consume or acknowledge follows only after
        // it succeeds, so a purchase is never finished before the server accepts it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                egServerHandled = NetWorkMgr.getInstance().handleGGPayByServer(p, mroleMessage, eg_order_id, mActivity);
                if (egServerHandled) {
                    // goods_type was left by checkGoodsIdToGoogle or one of the check methods;
                    // subscriptions are acknowledged so they stay owned, while in-app items are
                    // consumed, and each path reports through its own listener.
                    if (goods_type.equals(BillingClient.SkuType.SUBS)) {
                        //订阅的物品需要确认购买
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, macknowledgePurchaseResponseListener);
                    } else {
                        //购买的物品，可以不断购买，所以每次必须消耗掉，不然下次购买还是不行
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build();
                        billingClient.consumeAsync(consumeParams, consumeResponseListener);
                    }
                } else {
                    // Looks like something went wrong here.如果我们的服务器验证失败就会执行
                    EGUtil.log(mActivity, TAG, "我们的验单告诉我们验单失败！");
                    // On failure the "save_order" entry stays in place and the purchase stays
                    // unconsumed or unacknowledged, so a later check can send it again with the
                    // same order id.
                    EGPayMgr.getInstance().notifyPayFinalResult(2);
                }
                mIsProcessing = false;
                Log.d(TAG, "开始消耗--------同步后");
            }
        }).start();
        mIsProcessing = false;
        return egServerHandled;
    }

    //购买结果的监听，在链接初始化的时候设置
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            String msg = billingResult.getDebugMessage();
            int code = billingResult.getResponseCode();
            EGUtil.log(mActivity, TAG, "支付回调返回数据code--和msg:" + code + "---------" + msg);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && purchases.size() > 0) {
                    EGUtil.log(mActivity, TAG, "purchases的长度----" + purchases.size());
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            //向服务器验证
                            handlePurchase(purchase);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            //未确认的购买，保存本地待服务器验证
                            Map mapPayInfo = EGPayMgr.getInstance().mPayInfo;
                            if (mapPayInfo != null && mapPayInfo.containsKey("order_id")) {
                                String order_id = (String) EGPayMgr.getInstance().mPayInfo.get("order_id");
                                EGPreference.saveByPref(mActivity, purchase.getOrderId(), order_id, "save_order");
                            }
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                //已拥有该商品
                UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed_own", "string", mActivity.getPackageName())));
                EGPayMgr.getInstance().notifyPayFinalResult(2);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                EGPayMgr.getInstance().notifyPayFinalResult(1);
            } else {
                UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed", "string", mActivity.getPackageName())));
                EGPayMgr.getInstance().notifyPayFinalResult(2);
            }
        }
    };

    //商品的数据加载，在支付前，加载完成后才能支付
    //点击购买的方法
    public void checkGoodsIdToGoogle() {
        // Needs mPayInfo with non-null goods_id and goods_type. Exactly one SKU is queried; any
        // goods_type other than subs is queried as INAPP.
        List<String> skuList = new ArrayList<>();
        String goodsId = (String) EGPayMgr.getInstance().mPayInfo.get("goods_id");
        goods_type = EGPayMgr.getInstance().mPayInfo.get("goods_type");
        skuList.add(goodsId);   //商品id
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if (goods_type.equals(BillingClient.SkuType.SUBS)) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }
        UiUtil.showLoading(mActivity);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        UiUtil.dissmissLoading(mActivity);
                        // Process the result.
                        EGUtil.log(mActivity, TAG, "获取商品返回码和数据:" + billingResult.getResponseCode() + "--------" + billingResult.getDebugMessage());
                        // On success the list is stored on the shared instance and pay is called.
                        // An error code or an empty list shows a toast and reports 2.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                            EGUtil.log(mActivity, TAG, "checkOwnedProducts请求数据长度:----" + skuDetailsList.size());
                            EGUtil.log(mActivity, TAG, "checkOwnedProducts请求数据:-----" + skuDetailsList.toString());
                            AliPay.mAliPay.skuDetailsList = skuDetailsList;
                            pay((String) EGPayMgr.getInstance().mPayInfo.get("order_id"));
                        } else {
                            UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed", "string", mActivity.getPackageName())));
                            EGPayMgr.getInstance().notifyPayFinalResult(2);
                        }
                    }
                });
    }

    /**
     * Three guards come first: setup not finished shows a toast, no SKU details returns silently,
     * and a client that is not ready shows the no-account toast. Any exception from the launch is
     * swallowed, and no result is reported for it.
     */
    public void pay(String orderId) {
        if (!mIsSetup) {
            UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_no_env", "string", mActivity.getPackageName())));
            return;
        }
        if (skuDetailsList == null || skuDetailsList.size() < 1) {
            return;
        }
        if (!billingClient.isReady()) {
            UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("eg_string_gp_no_account_tip_message", "string", mActivity.getPackageName())));
            return;
        }
        try {
            //调用商店
            if (skuDetailsList != null && skuDetailsList.size() <= 1) {
                SkuDetails skuDetails = skuDetailsList.get(0);
                if (skuDetails.getType().equals(BillingClient.SkuType.SUBS)) {
                    // Subscriptions are launched only when the device reports subscription
                    // support; otherwise the flow ends with a toast and 2.
                    BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {    //手机不支持订阅
                        UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("eg_phone_not_support_subscriptions", "string", mActivity.getPackageName())));
                        EGPayMgr.getInstance().notifyPayFinalResult(2);
                        return;
                    }
                }
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // Launch the billing flow
                BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                String msg = billingResult.getDebugMessage();
                int code = billingResult.getResponseCode();
                EGUtil.log(mActivity, TAG, "调起支付的网络返回数据code--和msg:" + code + "---------" + msg);
                // OK only means the purchase screen was shown; the real outcome arrives later in
                // purchasesUpdatedListener.
                if (code != BillingClient.BillingResponseCode.OK) {
                    EGPayMgr.getInstance().notifyPayFinalResult(2);
                }
            }
        } catch (Exception ignore) {

        }
    }

    //消耗物品的监听-内购商品
    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            String msg = billingResult.getDebugMessage();
            int code = billingResult.getResponseCode();
            EGUtil.log(mActivity, TAG, "onConsumeResponse返回数据code--和msg:" + code + "---------" + msg);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "---->  Consumption success");
                if (needRemovePerfence) {
                    EGPreference.removeKeyByPref(mActivity, "save_order", mLastPurchase.getOrderId());  //消耗成功后删除本地文件里的数据
                }
                EGPayMgr.getInstance().notifyPayFinalResult(0);
            } else {
                Log.d(TAG, "Consumption fail");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    //确认购买的监听-订阅商品
    AcknowledgePurchaseResponseListener macknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            String msg = billingResult.getDebugMessage();
            int code = billingResult.getResponseCode();
            EGUtil.log(mActivity, TAG, "onAcknowledgePurchaseResponse返回数据code--和msg:" + code + "---------" + msg);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "---->  AcknowledgePurchaseResponseListener success");
                if (needRemovePerfence) {
                    EGPreference.removeKeyByPref(mActivity, "save_order", mLastPurchase.getOrderId());  //确认成功后删除本地文件里的数据
                }
                EGPayMgr.getInstance().notifyPayFinalResult(0);
            } else {
                Log.d(TAG, "AcknowledgePurchaseResponseListener fail");
            }
            Log.d(TAG, "End AcknowledgePurchaseResponseListener flow.");
        }
    };

    public void destroy() {
        // billingClient must have been built by initializeAndConncection first. Ending the
        // connection is skipped while mIsProcessing is set.
        mIsDestroyed = true;
        if (mIsProcessing) {
            Log.d(TAG, "skip destroy when processing pay result");
            return;
        }
        billingClient.endConnection();
    }

    //不处理Activity回调
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false, so callers treat every activity result as not handled here.
        return false;
    }

    //服务器返回订单号后调起支付宝支付
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            EGUtil.log(mActivity, TAG, "请求订单返回数据：" + result.result);
            UiUtil.dissmissLoading(mActivity);
            if (code == 0) {
                Map mapPayInfo = EGPayMgr.getInstance().mPayInfo;
                // result.result返回了订单信息
                mapPayInfo.put("order_id", result.result);
                Log.d(TAG, "order_id的数据：" + (String) mapPayInfo.get("order_id"));
                Log.d(TAG, "goods_id的数据：" + (String) mapPayInfo.get("goods_id"));
                // The order string for Alipay must already be in mPayInfo under "alipay_msg"; this
                // callback does not build it.
                final String orderInfo = (String) mapPayInfo.get("alipay_msg");   // 订单信息
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // payV2 returns Alipay's result map, which goes to PayActivity's handler
                        // as a Message with what 101, so the result is handled on the handler's
                        // own thread.
                        PayTask alipay = new PayTask(PayActivity.getInstance());
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = result;
                        PayActivity.getInstance().mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                EGPayMgr.getInstance().notifyPayFinalResult(2);
                UiUtil.showToast(mActivity, result.result);
                if (!PayActivity.getInstance().isFinishing()) {
                    PayActivity.getInstance().finish();
                }
            }

        }
    };

}
