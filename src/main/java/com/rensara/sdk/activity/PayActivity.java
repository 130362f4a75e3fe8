/*
 * Shows a square payment chooser with two buttons and reports the outcome to EGPayMgr. One button
 * calls PayPalPay.payforStripe with "wechat", and the other calls AliPay.payGoogleGetOrder with
 * this activity. A result arrives at mHandler as a message whose what is SDK_PAY_FLAG; mHandler
 * maps its status to a success or fail code and finishes the activity. Backing out reports a
 * cancel instead.
 */
package com.rensara.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.pay.PayPal.PayPalPay;
import com.rensara.sdk.pay.gp.AliPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayResult;

import java.util.Map;

public class PayActivity extends FragmentActivity {

    protected static final String TAG = "PayActivity";
    /**
     * Set in onCreate; getInstance returns the most recently created activity.
     */
    private static PayActivity mInstance = null;
    public static PayActivity getInstance() {
        return mInstance;
    }
    private Button WechatPayBtn;
    private Button AlipayBtn;
    /**
     * The message what that mHandler acts on; it ignores messages with any other what.
     */
    public static final int SDK_PAY_FLAG = 101;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        // getIdentifier returns 0 for a missing name, and findViewById then returns null, so these
        // names must match the packaged resources.
        setContentView(getResources().getIdentifier("activity_pay", "layout", getPackageName()));
        WechatPayBtn = (Button) findViewById(getResources().getIdentifier("eg_new_choose_payment_wechat_btn", "id", getPackageName()));
        AlipayBtn = (Button) findViewById(getResources().getIdentifier("eg_new_choose_payment_alipay_pay_btn", "id", getPackageName()));
        mInstance = this;
        changeDialogSize();
        initListener();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A cancel is reported only while a pay callback is registered.
        if(EGPayMgr.getInstance().mPayCallback!=null){
            EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_CANCEL);
        }
        finish();
    }

    private void initListener() {
        WechatPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayPalPay.getInstance().payforStripe("wechat");
            }
        });
        AlipayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliPay.getInstance().payGoogleGetOrder(PayActivity.this);
            }
        });
    }

    private void changeDialogSize() {
        LinearLayout llAccountlogin = (LinearLayout) findViewById(getResources()
                .getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llAccountlogin.getLayoutParams();
        // Same sizing as the login dialog, 320 dp on each side: at density 3.0, 320 * 3.0 + 0.5 =
        // 960.5 truncates to 960 px.
        lp.width = (int) (320 * getDensity() + 0.5f);
        lp.height = (int) (320 * getDensity() + 0.5f);
        llAccountlogin.setLayoutParams(lp);
    }

    private float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on that thread's Looper, the main thread.
     */
    public Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj must hold a Map<String, String> of result fields, or the unchecked
                    // cast fails with ClassCastException.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    EGUtil.log(PayActivity.this, TAG, "--------ALIPAY---" + resultStatus+"-------------"+resultInfo);
                    // Any status other than "9000", null included, is reported as a failure, and
                    // both outcomes finish the activity.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //用户支付成功
                        EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_SUCCESS);
                        PayActivity.this.finish();
                    }else{
                        EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_FAIL);
                        PayActivity.this.finish();
                    }
                    break;
                }
            }
        };
    };
}
