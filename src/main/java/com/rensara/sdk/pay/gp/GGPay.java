/*
 * Runs a Google Play Billing purchase from start to finish and re-delivers purchases left
 * unfinished. A purchase begins in payGoogleGetOrder. The server's order-id callback stores the
 * order id in the shared EGPayMgr pay info and a local PurchaseOrder, then connects the
 * BillingClient in "pay" mode. That path queries the SKU and launches the billing flow.
 * purchasesUpdatedListener receives the result and passes each purchase to handlePurchase and then
 * handlePaid. handlePaid verifies the purchase with the server on a worker thread, then consumes
 * it or acknowledges it. The "inapp" and "subs" modes run the same handlePurchase path on
 * purchases that queryPurchases still returns. The static handler resubmits role info on a timer
 * while a purchase is open.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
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
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.PurchaseOrder;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance, and its fields carry state from one
 * billing step to the next. These include the current mode (mIsPay), the goods type, the last
 * purchase and the local order record. The asynchronous callbacks read these fields later, so each
 * step relies on the fields the step before it wrote.
 */
public class GGPay {
	/**
	 * Activity used for UI-thread posting, toasts, preferences and launching the billing flow.
	 * payGoogleGetOrder replaces it, and so does initializeAndConncection.
	 */
	Activity mActivity;

	private static final String TAG = "==GGPay==";

	/**
	 * 将订单id和谷歌订单id存入到自己的服务器中-----用于校验
	 * */
	public static final String PUT_EGORDER_GOOGLE_ORDER ="https://gserver.game-sdk.example/api/order/get";
	
	/**
	 * Tells the consume and acknowledge listeners whether to delete the "save_order" preference
	 * entry for mLastPurchase once they succeed. handlePurchase sets it to false only when no
	 * saved mapping exists and the order id sent is "0".
	 */
	private boolean needRemovePerfence = false;

	/**
	 * Instance that getInstance creates on its first call. checkGoodsIdToGoogle also writes
	 * skuDetailsList through this reference.
	 */
	private static GGPay mGGPay;
	/**
	 * Receives 2 when the subscription query returns no result or no list, and 0 when a list comes
	 * back, even an empty one. It is called only when it has been set.
	 */
	private EGSDK.GoogleSubsCallback mGoogleSubsCallback;

	// 下单时
	Map<String, String> mroleMessage;
	/**
	 * Built once, on the first initializeAndConncection call, with pending purchases enabled and
	 * purchasesUpdatedListener attached. After that it is reused across modes and only reconnected
	 * when it is not ready.
	 */
	BillingClient billingClient;
	/**
	 * SKU details from the last successful query in checkGoodsIdToGoogle. pay launches the flow
	 * only when this list holds exactly one entry.
	 */
	private List<SkuDetails> skuDetailsList;
	/**
	 * Server order id for the purchase in progress. It is stored here and in the pay info under
	 * "order_id", and included in every tracking event.
	 */
	public String eg_order_id = "";
	/**
	 * Google order id of the last purchase processed as PURCHASED. onPurchasesUpdated compares
	 * against it so that a repeated callback for the same order is handled only once.
	 */
	private String google_order_id = "";
	/**
	 * Static so the static handler can read it. pay sets it to true after launching the flow, and
	 * a PURCHASED result sets it back to false, which stops the repeating message 100.
	 */
	private static boolean beginflag;
	/**
	 * Local record created in the order callback, marked 30 when Google reports the purchase and
	 * 50 after server verification succeeds.
	 */
	PurchaseOrder purchaseOrder;

	/***
	 * 获取单例对象(将对象暴露出来)
	 *
	 * @return
	 */
	public static GGPay getInstance() {
		// Creates the instance lazily on the first call and returns the same object on every later
		// call.
		if (mGGPay == null) {
			mGGPay = new GGPay();
		}
		return mGGPay;
	}

	public void setRoleMessage(Map<String, String> role) {
		this.mroleMessage = role;
	}

	public void setmGoogleSubsCallback(EGSDK.GoogleSubsCallback googleSubsCallback) {
		this.mGoogleSubsCallback = googleSubsCallback;
	}

	/**
	 * The public key of the google play.
	 */
	private static String base64EncodedPublicKey;

	/**
	 * 去到服务获取订单id
	 *
	 * @param activity
	 */
	long beforeTime = 0;

	/**
	 * Entry point for a new purchase. A call is acted on only when at least 1000 ms have passed
	 * since the previous call.
	 */
	public void payGoogleGetOrder(Activity activity) {

		long now_time = System.currentTimeMillis();
		// beforeTime starts at 0, so the first call always passes. For example, with calls at
		// t=5000, 5600 and 6300 ms, the first creates an order. The second is 600 ms after the
		// first and is skipped. The third is 700 ms after the second and is also skipped.
		if(now_time - beforeTime >= 1000) {
			mActivity = activity;
			createPurchaseOrder();
		}
		// Updated even when the call is skipped, so a steady run of calls less than one second
		// apart keeps every call after the first from going through.
		beforeTime = now_time;

	}


	/**
	 * Shows the loading indicator and asks the server for an order id. The answer arrives in
	 * callback, which hides the indicator again.
	 */
	private void createPurchaseOrder() {
		UiUtil.showLoading(mActivity);//显示开始加载圈圈
		NetWorkMgr.getInstance().doGetPurchaseOrderId("1", callback);//请求自己的服务器
	}

	/***
	 * 请求下单的回调
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int stateCode, NetWorkMgr.NetworkResult networkResult) {
			EGUtil.log(mActivity, TAG, "请求订单返回数据：" + networkResult.result);
			// The indicator is hidden on the UI thread whatever the state code, because onResult
			// may be called off the UI thread.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UiUtil.dissmissLoading(mActivity);//隐藏关闭 加载圈圈
				}
			});
			// A state code of 0 means networkResult.result holds the new server order id. Any
			// other code only shows the matching message and logs a failure event.
			if (stateCode == 0) {
				Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
				// Written into the shared pay info so that later steps (handlePurchase, the
				// pending branch and the server update) read the same order id.
				eg_order_id = networkResult.result;
				payInfo.put("order_id", eg_order_id);
				Log.d(TAG, "order_id的数据：" + payInfo.get("order_id"));
				Log.d(TAG, "goods_id的数据：" + payInfo.get("goods_id"));
				//存到自己的本地 订单为下单的状态
				try {
					// Inserts the local order with the app id parsed as an integer. Any exception,
					// such as a non-numeric app id, is swallowed. purchaseOrder may then be null
					// or not stored.
					purchaseOrder = new PurchaseOrder(payInfo.get("order_id"), "0", 0, Integer.parseInt(EGSDKImpl.getInstance().getAppId()), (System.currentTimeMillis()) / 1000, 0);
					purchaseOrder.insert();
				} catch (Exception e) {

				}
				// The tracking event and the billing connection in "pay" mode both run on the UI
				// thread once the order exists.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						JSONObject json = new JSONObject();
						try {
							json.put("eg_order_id", eg_order_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NetWorkMgr.getInstance().SendEventTrue(mActivity, "keGetPayRequest", json.toString());
						//拉活完成并成功
						initializeAndConncection(mActivity,"pay");
					}
				});
				Bundle gpay_cancel = new Bundle();
				gpay_cancel.putString("pay_description", EGPayMgr.getInstance().mPayInfo.get("pay_description"));
				Fb.getInstance().logEvent("platform_createorder_success", gpay_cancel);

			} else {
				// Uses the state code to pick the toast text. No billing connection is attempted.
				UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, stateCode));
				Bundle gpay_cancel = new Bundle();
				gpay_cancel.putString("pay_description", EGPayMgr.getInstance().mPayInfo.get("pay_description"));
				Fb.getInstance().logEvent("platform_createorder_fail", gpay_cancel);
			}
		}
	};

	/**
	 * Sets the mode ("pay", "inapp" or "subs") and makes sure the client is connected. If it is
	 * already ready, the mode's work runs at once. Otherwise it runs from onBillingSetupFinished
	 * once the connection is set up.
	 */
	public void initializeAndConncection(final Activity activity, String key) {

		mActivity = activity;
		// Must be set before startConnection, because the setup listener and handlePaid switch on
		// it later. A mode string other than the three known values makes both switches do
		// nothing.
		mIsPay = key;

		//初始化
		if(billingClient == null) {
			//creat client
            billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        }

		// Only a client that is not ready is connected. A ready client goes straight to the mode
		// switch below, so the same mode work runs on both paths.
		if (!billingClient.isReady()) {
			EGUtil.log(mActivity, TAG, "建立链接");
			billingClient.startConnection(billingClientStateListener);
		} else {
			EGUtil.log(mActivity, TAG, "已经链接过了");
			switch (mIsPay){
				case "pay":
					checkGoodsIdToGoogle();
					break;
				case "inapp":
					checkInappPurchases();
					break;
				case "subs":
					checkSubsPurchases();
					break;
			}
		}
	}

    /**
     * Runs the mode's work once setup finishes, dispatching on mIsPay whatever the response code
     * in billingResult.
     */
    public BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            EGUtil.log(mActivity, TAG, "链接成功" + "Setup finished.");

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("egOrderId", eg_order_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        NetWorkMgr.getInstance().SendEventTrue(mActivity, "onBillingSetup", json.toString());
                    }
                });
            }
            // Same dispatch as in initializeAndConncection: "pay" queries the SKU, "inapp"
            // re-delivers unconsumed one-time purchases, and "subs" re-delivers subscriptions.
            switch (mIsPay) {
                case "pay":
                    checkGoodsIdToGoogle();
                    break;
                case "inapp":
                    checkInappPurchases();
                    break;
                case "subs":
                    checkSubsPurchases();
                    break;
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            EGUtil.log(mActivity, TAG, "Problem setting up In-app Billing: ");
            // The connection-failure dialog appears only in "pay" mode. Restore modes fail
            // silently, and any exception from the dialog is ignored.
            if (mIsPay.equals("pay")) {
                try {
                    UiUtil.showGpConnetFail(mActivity);
                } catch (Exception exception) {

                }
            }
        }
    };

    /**
     * Re-delivers one-time purchases that Google still reports as owned, which means they were
     * never consumed. It returns at once if the client is not ready.
     */
    public void checkInappPurchases() {
        if (!billingClient.isReady()) {
            return;
        }
        EGUtil.log(mActivity, TAG, "链接成功" + " 开始拉取.");
		// The query and the loop run on the UI thread. Each purchase goes through handlePurchase
		// with goods_type set to INAPP, so handlePaid consumes it instead of acknowledging it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Purchase.PurchasesResult result =  billingClient.queryPurchases(BillingClient.SkuType.INAPP);

				if (result == null) {
					Log.i(TAG, "queryPurchases: null purchase result");
				} else {
					if (result.getPurchasesList() == null) {
						Log.i(TAG, "queryPurchases: null purchase list");
					} else {
						Log.d(TAG, "没被消耗的物品的长度：" + result.getPurchasesList().size() + "-------" + result.getPurchasesList().toString());
						for (Purchase purchase : result.getPurchasesList()) {
							goods_type = BillingClient.SkuType.INAPP;
							handlePurchase(purchase);//开始消耗商品
						}
					}
				}
			}
		});
    }

    /**
     * Unlike the in-app restore, this query runs on the calling thread. It reports the outcome to
     * mGoogleSubsCallback before any purchase is re-delivered.
     */
    public void checkSubsPurchases() {
        if (!billingClient.isReady()) {
            return;
        }
        Purchase.PurchasesResult result =  billingClient.queryPurchases(BillingClient.SkuType.SUBS);

        // A null result and a null list are both reported as 2, and nothing is re-delivered.
        if (result == null) {
            Log.i(TAG, "queryPurchases: null subs purchase result");
            if (mGoogleSubsCallback != null) {
                mGoogleSubsCallback.onGoogleSubsCallback(2);
            }
        } else {
            if (result.getPurchasesList() == null) {
                Log.i(TAG, "queryPurchases: null subs purchase list");
                if (mGoogleSubsCallback != null) {
                    mGoogleSubsCallback.onGoogleSubsCallback(2);
                }
            } else {
                Log.d(TAG, "没被消耗的订阅的物品的长度：" + result.getPurchasesList().size() + "-------" + result.getPurchasesList().toString());
                // Reports 0 as soon as a list exists, before the loop, so an empty list also
                // reports 0.
                if (mGoogleSubsCallback != null) {
                    mGoogleSubsCallback.onGoogleSubsCallback(0);
                }
                for (Purchase purchase : result.getPurchasesList()) {
                    // Setting goods_type to SUBS makes handlePaid acknowledge these purchases
                    // instead of consuming them.
                    goods_type = BillingClient.SkuType.SUBS;
                    handlePurchase(purchase);//开始补单
                }
            }
        }
    }

	/***
	 * 处理购买结果：本地以谷歌订单id保存我们的订单id，再交给服务器验单
	 */
	public void handlePurchase(Purchase purchase) {
		// Chooses which server order id to pair with a Google purchase, then hands both to
		// handlePaid. The choice uses the "save_order" preference, keyed by the Google order id,
		// and whether a fresh order exists in "pay" mode.
		EGUtil.log(mActivity, TAG, "purchases----" + purchase.toString());
		EGUtil.log(mActivity, TAG, "purchasesjson----" + purchase.getOriginalJson());
		EGUtil.log(mActivity, TAG, "id------" + purchase.getOrderId());
		EGUtil.log(mActivity, TAG, "sku------" + purchase.getSkus());
		EGUtil.log(mActivity, TAG, "DeveloperPayload------" + purchase.getDeveloperPayload());
		EGUtil.log(mActivity, TAG, "packagename------" + purchase.getPackageName());
		EGUtil.log(mActivity, TAG, "token------" + purchase.getPurchaseToken());
		EGUtil.log(mActivity, TAG, "Signature------" + purchase.getSignature());
		Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
		if (payInfo != null) {
			EGUtil.log(mActivity, TAG, "支付结果处理：mPayInfo的数据:---" + payInfo.toString());
		}
		// An empty string means no server order id has been saved for this Google order yet.
		String savedOrderId = EGPreference.getStrByPref(mActivity, purchase.getOrderId(), "", "save_order");
		// Fresh purchase: the pay info has a non-empty order_id and the mode is "pay". The current
		// order id is saved under the Google order id the first time, and an existing saved id
		// wins over the current one.
		if (payInfo != null && payInfo.containsKey("order_id")
				&& !TextUtils.isEmpty(payInfo.get("order_id")) && mIsPay.equals("pay")) {
			if (TextUtils.isEmpty(savedOrderId)) {
				String orderId = EGPayMgr.getInstance().mPayInfo.get("order_id");
				EGPreference.saveByPref(mActivity, purchase.getOrderId(), orderId, "save_order");
				needRemovePerfence = true;
				handlePaid(purchase, orderId);
			} else {
				needRemovePerfence = true;
				handlePaid(purchase, savedOrderId);
			}
		} else if (TextUtils.isEmpty(savedOrderId)) {
			// No fresh order and no saved mapping: the purchase is dropped unless role info has
			// been set.
			if (mroleMessage == null) {
				return;
			}
			// Sends "0" as the order id and keeps any preference entry, because none was saved for
			// this Google order.
			needRemovePerfence = false;
			handlePaid(purchase, "0");
		} else {
			// Restore with a saved mapping, for example from a purchase that was pending earlier.
			// The saved order id is used, and the entry is removed after a successful consume or
			// acknowledge.
			needRemovePerfence = true;
			handlePaid(purchase, savedOrderId);
		}
	}

	/**
	 * Receives results from launchBillingFlow. Loading is hidden first. OK with PURCHASED
	 * purchases goes on to verification, PENDING saves the order mapping, and cancellation,
	 * already-owned and other codes report 1 or 2 to EGPayMgr.
	 */
	public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            String responseMsg = billingResult.getDebugMessage();
            int responseCode = billingResult.getResponseCode();
            EGUtil.log(mActivity, TAG, "支付回调返回数据code--和msg:" + responseCode + "---------" + responseMsg);
			UiUtil.dissmissLoading(mActivity);//隐藏关闭 加载圈圈
            // A null or empty purchase list under OK does nothing beyond hiding the loading
            // indicator.
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (purchases != null && purchases.size() > 0) {
                    EGUtil.log(mActivity, TAG, "purchases的长度----" + purchases.size());
                    for (final Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							// Skips a purchase whose Google order id matches the last one
							// processed, so a duplicate callback does not verify or update twice.
							if (!purchase.getOrderId().equals(google_order_id)) {
								google_order_id = purchase.getOrderId();
								Bundle gpay_cancel = new Bundle();
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										JSONObject json = new JSONObject();
										try {
											json.put("eg_order_id", eg_order_id);
											json.put("googleOrderId", purchase.getOrderId());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										NetWorkMgr.getInstance().SendEventTrue(mActivity, "keUserPaySuccess", json.toString());
									}
								});
								gpay_cancel.putString("pay_description", EGPayMgr.getInstance().mPayInfo.get("pay_description"));
								// Clearing beginflag ends the timed role-info resubmission started
								// by pay at its next message 100.
								beginflag = false;
								//修改订单的支付成功---需要将谷歌订单id传到后端

								purchaseOrder.setGoogle_order_id(google_order_id);
								purchaseOrder.setPaysuccess_time(System.currentTimeMillis() / 1000);
								purchaseOrder.setStatus(30);
								// The local order must exist here; it is created in the order
								// callback, so purchaseOrder is set before this point only on that
								// path.
								purchaseOrder.update();
								handlePurchase(purchase);

								//更新订单(将订单id和谷歌订单id存入到自己的服务器中-----用于校验)
								EGTurAsyncTask.runAsyncParallel(new Runnable() {
									@Override
									public void run() {
										EGSDKImpl.getInstance().getContext();
										EGSDKImpl.getInstance().getUserInfo();
										Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
										Map<String, String> params = new HashMap<>();
										// Sends the server order id from the pay info together
										// with the Google order id to the server, on a parallel
										// background task. The response is only logged.
										params.put("eg_order_id", payInfo.get("order_id"));
										params.put("google_order_id", google_order_id);
										params.put("app_id", EGSDKImpl.getInstance().getAppId());
										String ret = EGHttpUtil.doGet(EGHttpUtil.pingGetUrl(PUT_EGORDER_GOOGLE_ORDER, params));
										EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "PUT_EGORDER_GOOGLE_ORDER---" + " " + PUT_EGORDER_GOOGLE_ORDER + "--- " + ret);
									}
								});
							}
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            // A pending purchase is not verified now. Its Google-to-server order
                            // mapping is saved so that a later restore can pair it through
                            // handlePurchase.
                            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_ggpay_is_pending_toast"));
							Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
							if (payInfo != null && payInfo.containsKey("order_id")) {
								String orderId = EGPayMgr.getInstance().mPayInfo.get("order_id");
								EGPreference.saveByPref(mActivity, purchase.getOrderId(), orderId, "save_order");
							}
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									long now_time = System.currentTimeMillis();
									// Throttles the pending event to at most one per 3000 ms. For
									// example, callbacks at 0, 2000 and 3500 ms after the first
									// log the event twice: the first and the third.
									if (pending_now_time == 0 || now_time - pending_now_time > 3000) {
										JSONObject json = new JSONObject();
										try {
											json.put("eg_order_id", eg_order_id);
											json.put("googleOrderId", purchase.getOrderId());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										NetWorkMgr.getInstance().SendEventTrue(mActivity, "purchase_pending", json.toString());
										pending_now_time = now_time;
									}
								}
							});
						}
                    }
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Cancels the pending role-info timer, message 102, and reports 2. The failure
                // event shares pay_fail_now_time with the generic failure branch.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeMessages(102);
                    }
                });
                Bundle gpay_failed = new Bundle();
                gpay_failed.putString("responsecode", "" + billingResult.getResponseCode());
                gpay_failed.putString("pay_description", EGPayMgr.getInstance().mPayInfo.get("pay_description"));
                UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed_own"));
                EGPayMgr.getInstance().notifyPayFinalResult(2);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long now_time = System.currentTimeMillis();
						// At most one failure event per 1000 ms across both failure branches,
						// since they share pay_fail_now_time.
						if (pay_fail_now_time == 0 || now_time - pay_fail_now_time > 1000) {
							JSONObject json = new JSONObject();
							try {
								json.put("eg_order_id", eg_order_id);
								json.put("error", "ITEM_ALREADY_OWNED");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							NetWorkMgr.getInstance().SendEventTrue(mActivity, "keUserPayfail", json.toString());
							pay_fail_now_time = now_time;
						}
					}
				});
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                // Cancellation also removes message 102 and reports 1, the only place this class
                // reports that value.
                Bundle gpay_cancel = new Bundle();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handler.removeMessages(102);
					}
				});
                gpay_cancel.putString("responsecode", "" + billingResult.getResponseCode());
                gpay_cancel.putString("pay_description", EGPayMgr.getInstance().mPayInfo.get("pay_description"));
                EGPayMgr.getInstance().notifyPayFinalResult(1);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long now_time = System.currentTimeMillis();
                        if (cancel_now_time == 0 || now_time - cancel_now_time > 1000) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("eg_order_id", eg_order_id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            NetWorkMgr.getInstance().SendEventTrue(mActivity, "keUserCancelPay", json.toString());
                            cancel_now_time = now_time;
                        }
                    }
                });
            } else {
                // Any other response code reports 2 and logs the numeric code in the failure
                // event.
                Bundle gpay_failed = new Bundle();
                gpay_failed.putString("responsecode", "" + billingResult.getResponseCode());
                final int code = billingResult.getResponseCode();
                gpay_failed.putString("pay_description", EGPayMgr.getInstance().mPayInfo.get("pay_description"));
                UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
                EGPayMgr.getInstance().notifyPayFinalResult(2);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long now_time = System.currentTimeMillis();
						if (pay_fail_now_time == 0 || now_time - pay_fail_now_time > 1000) {
							JSONObject json = new JSONObject();
							try {
								json.put("eg_order_id", eg_order_id);
								json.put("errorcode", code);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							NetWorkMgr.getInstance().SendEventTrue(mActivity, "keUserPayfail", json.toString());
							pay_fail_now_time = now_time;
						}
					}
				});
            }
        }
    };
	/**
	 * Set by the worker thread in handlePaid to the server's verification result.
	 */
	private boolean egServerHandled;
	/**
	 * Current mode, "pay", "inapp" or "subs". It controls the dispatch after connection, the
	 * branch in handlePurchase and the event names in handlePaid.
	 */
	private String mIsPay;
	/**
	 * Counts message-100 runs since the last message 102 reset it to 0. The chain stops when it
	 * reaches 5.
	 */
	private static int flag;
	/**
	 * Timestamps of the last cancel, failure, pending and SKU-query events, used to throttle each
	 * event type. A value of 0 means none has been sent yet.
	 */
	long cancel_now_time = 0;
	long pay_fail_now_time = 0;
	long pending_now_time = 0;
	long keget__now_time = 0;

	/**
	 * handleActivityResult compares against this, but both of its branches return the same value.
	 */
	public static final int RC_REQUEST = 10086;
	/**
	 * Queries Google for the one SKU named by goods_id in the pay info, using the SUBS or INAPP
	 * type, and launches pay on success.
	 */
	public void checkGoodsIdToGoogle(){
		EGUtil.log(mActivity, TAG, "checkGoodsIdToGoogle---");
		List<String> skuList = new ArrayList<> ();
		String goods_id = EGPayMgr.getInstance().mPayInfo.get("goods_id");
		// Stored in the field because handlePaid later uses it to choose between acknowledge and
		// consume.
		goods_type = EGPayMgr.getInstance().mPayInfo.get("goods_type");
		skuList.add(goods_id);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		// Only the exact value "subs" selects subscriptions. Any other value, including an empty
		// one, queries in-app products.
		if (goods_type.equals("subs")) {
			params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		} else {
			params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		}
		UiUtil.showLoading(mActivity);
		// Loading is shown before the call and hidden in the response on the UI thread. The
		// response may arrive off the UI thread, hence the posting.
		billingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {

						// Process the result.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UiUtil.dissmissLoading(mActivity);
							}
						});
						final int code = responseCode.getResponseCode();
						final String errormsg = responseCode.getDebugMessage();
						EGUtil.log(mActivity, TAG, "获取商品返回码和数据:" + code + "--------" + errormsg);
						// On OK the list is stored and pay is called with the pay info's order_id.
						// pay itself rejects an empty list or one with more than one entry.
						if (responseCode.getResponseCode() == BillingResponseCode.OK) {
							EGUtil.log(mActivity, TAG, "checkOwnedProducts请求数据长度:----" + skuDetailsList.size());
							EGUtil.log(mActivity, TAG, "checkOwnedProducts请求数据:-----" + skuDetailsList.toString());
							mGGPay.skuDetailsList = skuDetailsList;
							pay(EGPayMgr.getInstance().mPayInfo.get("order_id"));
							Bundle gpay_cancel = new Bundle();
							gpay_cancel.putString("pay_description", EGPayMgr.getInstance().mPayInfo.get("pay_description"));

							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									long now_time = System.currentTimeMillis();
									// SKU success and failure events share keget__now_time, so
									// together they send at most one event per 1000 ms.
									if (keget__now_time == 0 || now_time - keget__now_time > 1000) {
										JSONObject json = new JSONObject();
										try {
											json.put("eg_order_id", eg_order_id);
											if (skuDetailsList != null && skuDetailsList.size() > 0) {
												json.put("skus", "sku get ok");
											} else {
												json.put("skus", "sku get null");
											}
											json.put("code", code);
											if (TextUtils.isEmpty(errormsg)) {
												json.put("errormsg", "");
											} else {
												json.put("errormsg", errormsg);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										NetWorkMgr.getInstance().SendEventTrue(mActivity, "kePullPaySuccess", json.toString());
										keget__now_time = now_time;
									}
								}
							});
						} else {
							// A failed query shows a toast, logs the code and message, and reports
							// 2.
							UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
							final String errormsg1 = responseCode.getDebugMessage();
							Bundle gpay_failed = new Bundle();
							gpay_failed.putString("responsecode", "" + responseCode.getResponseCode());
							gpay_failed.putString("responsemsg", errormsg1);
							gpay_failed.putString("pay_description", EGPayMgr.getInstance().mPayInfo.get("pay_description"));

							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									long now_time = System.currentTimeMillis();
									if (keget__now_time == 0 || now_time - keget__now_time > 1000) {
										JSONObject json = new JSONObject();
										try {
											json.put("eg_order_id", eg_order_id);
											json.put("errorcode", code);
											if (TextUtils.isEmpty(errormsg)) {
												json.put("errormsg", "");
											} else {
												json.put("errormsg", errormsg);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										NetWorkMgr.getInstance().SendEventTrue(mActivity, "kePullPayFail", json.toString());
										keget__now_time = now_time;
									}
								}
							});

							EGPayMgr.getInstance().notifyPayFinalResult(2);
						}
					}
				});
	}

	/***
	 * 用拉取到的商品信息调起谷歌支付
	 */
	public void pay(String order_id) {
		// Launches the billing flow for the single queried SKU. Every early return skips the timer
		// scheduling at the end.
		if (!billingClient.isReady()) {
			UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_gp_no_account_tip_message"));
			return;
		}
		// An empty list sends a tracking event and returns without reporting a result to EGPayMgr.
		if (skuDetailsList == null || skuDetailsList.size() < 1) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("eg_order_id", eg_order_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					NetWorkMgr.getInstance().SendEventTrue(mActivity, "sku list null or sku list <1", json.toString());
				}
			});
			return;
		}
		try {
			// More than one SKU is also refused, so exactly one SKU is needed to continue.
			if (skuDetailsList== null || skuDetailsList.size() > 1) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json = new JSONObject();
						try {
							json.put("eg_order_id", eg_order_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NetWorkMgr.getInstance().SendEventTrue(mActivity, "sku list null or sku list >1", json.toString());
					}
				});
				return;
			}
			SkuDetails skuDetails = skuDetailsList.get(0);
			// A subscription first checks that the device supports subscriptions. If not, it
			// reports 2 and returns.
			if (skuDetails.getType().equals("subs")) {
				if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() != BillingResponseCode.OK) {
					UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_phone_not_support_subscriptions"));
					EGPayMgr.getInstance().notifyPayFinalResult(2);
					return;
				}
			}
			// launchBillingFlow only starts the UI. The real purchase result arrives later in
			// purchasesUpdatedListener.
			BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
			BillingResult responseCode = billingClient.launchBillingFlow(mActivity, flowParams);
			String responseMsg = responseCode.getDebugMessage();
			int responseC = responseCode.getResponseCode();
			EGUtil.log(mActivity, TAG, "调起支付的网络返回数据code--和msg:" + responseC + "---------" + responseMsg);
			// A non-OK launch code reports 2 right away. The timer below is still scheduled,
			// because only the early returns skip it.
			if (responseC != BillingResponseCode.OK) {
				UiUtil.dissmissLoading(mActivity);//隐藏关闭 加载圈圈
				EGPayMgr.getInstance().notifyPayFinalResult(2);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json = new JSONObject();
						try {
							json.put("eg_order_id", eg_order_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NetWorkMgr.getInstance().SendEventTrue(mActivity, "keUserPayFail", json.toString());
					}
				});
			}
		} catch (Exception e) {

		}
		// Message 102 is scheduled 120000 ms after launch. The cancel and already-owned branches
		// remove it. When it fires, it starts the role-info resubmission handled by handler.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessageDelayed(102,120000);//2分钟后开始定时提交角色信息
			}
		});
		// Read by handler's message 100. While it stays true, role info keeps being resubmitted
		// every 30 s, up to the count limit.
		beginflag = true;
	}

	/***
	 * 同步自己的服务器，拿到结果和谷歌的支付对比回调
	 */
	private boolean handlePaid(final Purchase p, final String eg_order_id) {
        // Verifies the purchase with the server on a new thread, then consumes an in-app purchase
        // or acknowledges a subscription. The result reaches EGPayMgr through the listeners: 0 on
        // success, or 2 here when verification fails.
        if (p == null) {
            return false;
        }
        // mLastPurchase must be set before consume or acknowledge, because their listeners read it
        // to remove the saved preference entry.
        mIsProcessing = true;
        this.mLastPurchase = p;
        Log.d(TAG, "开始消耗");
        Log.d(TAG, "Acknowledged的值：--"+p.isAcknowledged());
        // The server call blocks, so it runs on a worker thread. The tracking events are posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("eg_order_id", eg_order_id);
                            json.put("googleOrderId", p.getOrderId());
                            // "pay" is logged as type "pay", and both restore modes as "repaire".
                            // Any other mode falls back to "pay".
                            switch (mIsPay) {
								case "pay":
									json.put("type", "pay");
									break;
								case "inapp":
									json.put("type", "repaire");
									break;
								case "subs":
									json.put("type", "repaire");
									break;
								default:
									json.put("type", "pay");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
						switch (mIsPay) {
							case "pay":
								NetWorkMgr.getInstance().SendEventTrue(mActivity, "keSendMsgToSdk", json.toString());
								break;
							case "inapp":
								NetWorkMgr.getInstance().SendEventTrue(mActivity, "keSendRepairMsgToSdk", json.toString());
								break;
							case "subs":
								NetWorkMgr.getInstance().SendEventTrue(mActivity, "keSendRepairMsgToSdk", json.toString());
								break;
							default:
								NetWorkMgr.getInstance().SendEventTrue(mActivity, "keSendMsgToSdk", json.toString());
						}
                    }
                });
                // handleGGPayByServer is called synchronously on this thread with the role info
                // and chosen order id. Its boolean decides whether Google is told the purchase is
                // complete.
                egServerHandled = NetWorkMgr.getInstance().handleGGPayByServer(p,mroleMessage, eg_order_id, mActivity);
                if (egServerHandled) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("eg_order_id", eg_order_id);
								json.put("googleOrderId", p.getOrderId());
								switch (mIsPay) {
									case "pay":
										json.put("type", "pay");
										break;
									case "inapp":
										json.put("type", "repaire");
										break;
									case "subs":
										json.put("type", "repaire");
										break;
									default:
										json.put("type", "pay");
								}
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
							switch (mIsPay) {
								case "pay":
									NetWorkMgr.getInstance().SendEventTrue(mActivity, "keGetSdkMsg", json.toString());
									break;
								case "inapp":
									NetWorkMgr.getInstance().SendEventTrue(mActivity, "keGetSdkRepairMsg", json.toString());
									break;
								case "subs":
									NetWorkMgr.getInstance().SendEventTrue(mActivity, "keGetSdkRepairMsg", json.toString());
									break;
								default:
									NetWorkMgr.getInstance().SendEventTrue(mActivity, "keGetSdkMsg", json.toString());
							}
                        }
                    });
                    // purchaseOrder may be null during a restore, since no local order was created
                    // on that path, so the status update is guarded.
                    EGUtil.log(mActivity, TAG, "开始消耗-----！");
					// 补单时可能还没有本地订单
					if (purchaseOrder != null) {
						purchaseOrder.setStatus(50);
						purchaseOrder.update();
					}
					// goods_type is the value last written by checkGoodsIdToGoogle or by a restore
					// loop. Subscriptions are acknowledged; everything else is consumed so it can
					// be bought again.
					if (goods_type.equals("subs")) {
						AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(p.getPurchaseToken()).build();
						billingClient.acknowledgePurchase(params, macknowledgePurchaseResponseListener);
					} else {
						ConsumeParams consumeParams = ConsumeParams.newBuilder()
								.setPurchaseToken(p.getPurchaseToken())
								.build();
						billingClient.consumeAsync(consumeParams, consumeResponseListener);
					}
                } else {
                    EGUtil.log(mActivity, TAG, "我们的验单告诉我们验单失败！");
                    // On a failed verification nothing is consumed or acknowledged, so Google
                    // keeps the purchase and a later restore can try again.
                    EGPayMgr.getInstance().notifyPayFinalResult(2);
                }
                mIsProcessing = false;
                Log.d(TAG, "开始消耗--------同步后");
            }
        }).start();
        mIsProcessing = false;
		return egServerHandled;
	}

	/**
	 * Returns false for every request code, so callers never treat an activity result as handled
	 * here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_REQUEST) {
			return false;
		} else {
			return false;
		}
	}

    private String goods_id;
    private String goods_type;
    private boolean mIsDestroyed = false;
    /**
     * destroy checks this flag. handlePaid sets it and clears it.
     */
    private boolean mIsProcessing = false;

    /**
     * Ends the billing connection unless mIsProcessing is set. mIsDestroyed is set in both cases.
     */
    public void destroy() {
        mIsDestroyed = true;
        if(mIsProcessing) {
            Log.d(TAG, "skip destroy when processing pay result");
            return;
        }
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

	/**
	 * Purchase most recently passed to handlePaid. The consume and acknowledge listeners use its
	 * order id as the preference key to remove.
	 */
	public Purchase mLastPurchase;

	/**
	 * On a successful consume, removes the saved order mapping when needRemovePerfence is set and
	 * reports 0. On failure it only logs, so no final result is reported.
	 */
	ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
		@Override
		public void onConsumeResponse(BillingResult billingResult, String s) {
            String responseMsg = billingResult.getDebugMessage();
            int responseCode = billingResult.getResponseCode();
            EGUtil.log(mActivity, TAG, "onConsumeResponse返回数据code--和msg:" + responseCode + "---------" + responseMsg);

            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                Log.d(TAG, "---->  Consumption success");
				if (needRemovePerfence) {
					EGPreference.removeKeyByPref(mActivity, "save_order", mLastPurchase.getOrderId());
				}
				// Reported only after Google confirms the consume. A purchase that was verified
				// but not consumed is never reported as a success.
				EGPayMgr.getInstance().notifyPayFinalResult(0);
            } else {
				Log.d(TAG, "Consumption fail");
            }
			Log.d(TAG, "End consumption flow.");
		}

	};

	/***
	 * 订阅商品确认(acknowledge)的回调
	 */
	AcknowledgePurchaseResponseListener macknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
		// Mirrors the consume listener for subscriptions: on OK it removes the saved mapping if
		// needed and reports 0, and otherwise it only logs.
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            String responseMsg = billingResult.getDebugMessage();
            int responseCode = billingResult.getResponseCode();
            EGUtil.log(mActivity, TAG, "onAcknowledgePurchaseResponse返回数据code--和msg:" + responseCode + "---------" + responseMsg);

            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                Log.d(TAG, "---->  AcknowledgePurchaseResponseListener success");
				if (needRemovePerfence) {
					EGPreference.removeKeyByPref(mActivity, "save_order", mLastPurchase.getOrderId());
				}
				EGPayMgr.getInstance().notifyPayFinalResult(0);
            } else {
				Log.d(TAG, "AcknowledgePurchaseResponseListener fail");
            }
			Log.d(TAG, "End AcknowledgePurchaseResponseListener flow.");
		}
	};


	/**
	 * Static timer for role-info resubmission. Message 102 resets the counter, submits once and
	 * starts message 100, which repeats every 30000 ms while beginflag is true.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fires 120000 ms after pay. It resets flag to 0, queues the first message 100 for 30
			// s later, and submits role info once.
			if (msg.what == 102) {
				flag = 0;
				handler.sendEmptyMessageDelayed(100, 30000);
				TreeMap roleProperties= new TreeMap<>();
				// Uses role_id and server_id from the pay info when it has entries. Otherwise it
				// falls back to fixed values. Name and level are always fixed.
				if( EGPayMgr.getInstance().mPayInfo!= null && EGPayMgr.getInstance().mPayInfo.size() > 0) {
					roleProperties.put("role_id", EGPayMgr.getInstance().mPayInfo.get("role_id"));//Role ID
					roleProperties.put("server_id", EGPayMgr.getInstance().mPayInfo.get("server_id"));//服务器id
				}else{
					roleProperties.put("role_id", "11111");//Role ID
					roleProperties.put("server_id", "0");//服务器id
				}
				roleProperties.put("role_name", "damu");//角色名
				roleProperties.put("role_level", "2");//角色等级
				EGSDKImpl.getInstance().setRoleMessage(roleProperties,true);//提交角色信息给平台
			}
			// If beginflag is false the message does nothing and does not reschedule, so the chain
			// stops. Otherwise each run submits role info and schedules the next.
			if (msg.what == 100) {
				if (beginflag) {
					// flag runs 0 through 4 with a submission each time, then stops at 5. Together
					// with the message-102 submission, that is at most six submissions per
					// purchase.
					if (flag >= 5) {
						handler.removeMessages(100);
					} else {
						TreeMap roleProperties= new TreeMap<>();
						if( EGPayMgr.getInstance().mPayInfo!= null && EGPayMgr.getInstance().mPayInfo.size() > 0) {
							roleProperties.put("role_id", EGPayMgr.getInstance().mPayInfo.get("role_id"));//Role ID
							roleProperties.put("server_id", EGPayMgr.getInstance().mPayInfo.get("server_id"));//服务器id
						}else{
							roleProperties.put("role_id", "11111");//Role ID
							roleProperties.put("server_id", "0");//服务器id
						}
						roleProperties.put("role_name", "damu");//角色名
						roleProperties.put("role_level", "2");//角色等级
						EGSDKImpl.getInstance().setRoleMessage(roleProperties,true);//提交角色信息给平台
						handler.sendEmptyMessageDelayed(100, 30000);
					}
					flag++;
				}
			}
		}
	};
}
