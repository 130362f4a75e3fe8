/*
 * Chooses the EG point payment screen. payEGPoint sends guests straight to the bind screen. For
 * other users it requests balance and price. On an error or a missing price it fails the payment
 * and closes the dialog; otherwise it compares the balance with the price in points. showView then
 * either switches the showing NewMainDialogActivity to the matching screen or asks EGSDKMgr to
 * open a new one. thirdPay is only logged here.
 */
package com.rensara.sdk.pay.egpoint;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.math.BigDecimal;

/**
 * EG点支付: guests bind an EG account first; others get balance and price from the server and
 * then either pay (2102) or recharge (2104).
 */
public class EGPointPay {

    private static final String TAG = "EGPointPay";

    /** EG点足够, 输入支付密码 (2102) */
    private static final int VIEW_EGPOINT_ENOUGH = 1;
    /** EG点不足, 充值 (2104) */
    private static final int VIEW_RECHARGE = 2;
    /** 游客先注册关联EG账号 (2105) */
    private static final int VIEW_BANDING = 3;

    /** 商品价格未设置 */
    private static final int GOODS_PRICE_NOT_SET = 4017;

    /**
     * thirdPay is the "thirdpay" config ("yes", "only" or "no") of the caller.
     */
    public static void payEGPoint(final String thirdPay) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "payEGPoint " + thirdPay);
        if (EGLoginMgr.getInstance().isGuest()) {
            showView(thirdPay, VIEW_BANDING);
            return;
        }
        // The dialog is chosen once, before the request: the showing dialog if there is one,
        // otherwise the SDK's activity. It carries the loading and the error toast.
        final Activity activity = shownDialog() != null ? shownDialog() : EGSDKImpl.getInstance().getContext();
        UiUtil.showLoading(activity);
        NetWorkMgr.getInstance().doRequestEGPointAndPrice(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                UiUtil.dissmissLoading(activity);
                String price = EGPayMgr.getInstance().mPayInfo.get("server_price");
                // 2102 reads server_price, so it opens only once the server gave one.
                if (code == 0 && TextUtils.isEmpty(price)) {
                    code = GOODS_PRICE_NOT_SET;
                }
                if (code != 0) {
                    UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, code));
                    EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
                    // The dialog is checked again because it may have closed while the request
                    // ran.
                    if (shownDialog() != null) {
                        shownDialog().finish();
                    }
                    return;
                }
                // The price is in dollars and the balance in EG points, 100 to the dollar.
                BigDecimal needed = new BigDecimal(price).multiply(new BigDecimal(100));
                boolean enough = new BigDecimal(NetWorkMgr.egpoint).compareTo(needed) >= 0;
                showView(thirdPay, enough ? VIEW_EGPOINT_ENOUGH : VIEW_RECHARGE);
            }
        });
    }

    /**
     * Switches the dialog that is showing to the screen of type; with no dialog showing, opens one.
     */
    public static void showView(String thirdPay, int type) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, "showView " + thirdPay + " " + type);
        final NewMainDialogActivity dialog = shownDialog();
        if (dialog != null) {
            // Any type other than the three constants maps to "BandingSuccess".
            final String action = type == VIEW_EGPOINT_ENOUGH ? "EGPointEnoughPay"
                    : type == VIEW_RECHARGE ? "Recharge"
                    : type == VIEW_BANDING ? "PayBanding" : "BandingSuccess";
            // The screen is switched on the UI thread because payEGPoint calls this from the
            // request callback.
            dialog.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.createFragmentForDialog(action);
                }
            });
            return;
        }
        // With no dialog showing, each type has its own EGSDKMgr entry, and any other type opens
        // "BandingSuccess" by action.
        switch (type) {
            case VIEW_EGPOINT_ENOUGH:
                EGSDKMgr.getInstance().showEGPointEnoughPayway();
                break;
            case VIEW_RECHARGE:
                EGSDKMgr.getInstance().showRechargePayway();
                break;
            case VIEW_BANDING:
                EGSDKMgr.getInstance().showBandingPayway();
                break;
            default:
                EGSDKMgr.getInstance().showUIByAction("BandingSuccess");
                break;
        }
    }

    private static NewMainDialogActivity shownDialog() {
        NewMainDialogActivity dialog = NewMainDialogActivity.getInstance();
        // An instance that is finishing or destroyed counts as no dialog.
        if (dialog == null || dialog.isFinishing() || dialog.isDestroyed()) {
            return null;
        }
        return dialog;
    }
}
