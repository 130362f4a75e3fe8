/*
 * Registers a new account and links it from within the payment flow, then sends the player
 * straight into payment. onCreateView inflates the layout and caches its widgets by resource name,
 * and onActivityCreated attaches the listeners. The bind button checks the input and the terms
 * toggle, hashes the password into md5pwd and calls doBindingRegister. callback then logs in with
 * account and md5pwd and, if that succeeds, passes the result to regAccDone and opens the EG point
 * payment view. The close button hands control back to the payment screen through EGSDKMgr.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 充值版 EG账号注册关联账号界面
 */
public class PayBandingEGAccountFragment extends BaseFragment {
    private static final String TAG = "PayBandingEGAccountFragment";
    private View view;
    private Activity mActivity;
    private Button bandingBtn;
    private ImageButton closeBtn;
    private Button serviceBtn;
    private ImageView selectIb;
    private EditText pwdEt;
    private EditText accountEt;

    /**
     * 账户
     */
    private String account;
    /**
     * 密码
     */
    private String pwd;
    /**
     * 通过MD5加密后的密码
     */
    private String md5pwd;
    /**
     * 注册并关联网络请求回调
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
            // stateCode 0 means the account was created and linked, and only then is a login tried
            // with the credentials kept in the fields. The spinner from the bind click is
            // dismissed on every path, and non-zero codes become toast text through StateCodeUtil.
            if (stateCode == 0) { //关联成功去登录
                NetWorkMgr.getInstance().doLogin(account, md5pwd, new EGCallback.LoginCallback() {

                    @Override
                    public void onLoginResult(int loginResultStateCode, EGUserInfo userInfo) {
                        //关闭登录加载圈
                        UiUtil.dissmissLoading(context);
                        // Payment opens only when the login code is 0, and only after regAccDone
                        // has the result. A failed login leaves this fragment showing, with a
                        // toast.
                        if (loginResultStateCode == 0) {
                            regAccDone(account, pwd, loginResultStateCode, userInfo);
                            //sdk自动跳转支付
                            EGPointPay.showView(EGPreference.getCfgThirdPay(context), 4);
                        } else { //登录失败
                            UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, loginResultStateCode));
                        }
                    }
                });

            } else {
                //关闭加载圈
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_reg_or_banding_fragment_layout"), null);
        // view is inflated before mActivity is set, but both are in place before the first getView
        // call, which needs mActivity to resolve ids.
        mActivity = getActivity();
        bandingBtn = (Button) getView("eg_new_pay_reg_or_banding_btn");  //注册并关联按钮
        serviceBtn = (Button) getView("eg_new_pay_reg_banding_service_btn");  //服务条款
        selectIb = (ImageView) getView("eg_new_pay_reg_banding_select_ib");
        pwdEt = (EditText) getView("eg_new_pay_reg_banding_input_pwd_et");
        accountEt = (EditText) getView("eg_new_pay_reg_banding_account_et");

        closeBtn = (ImageButton) getView("eg_new_pay_reg_bind_close_btn");
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Here super runs first and the listeners are attached afterwards.
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    private void initListeners() {
        EGUtil.log(mActivity, TAG, "initListeners...");
        bandingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关联注册到eg账号 - 成功并且登录
                pwd = pwdEt.getText().toString();
                // The account and password are read as typed, without trimming, so surrounding
                // spaces go into the check and into the hash.
                account = accountEt.getText().toString();
                //进行用户名密码本地数据校验
                String resuletMessage = EGUtil.checkRegisterPwd(context, account, pwd);
                // checkRegisterPwd returns null for input that passes and otherwise the message to
                // show. Nothing is sent when it returns a message.
                if (resuletMessage != null) {
                    UiUtil.showToast(context, resuletMessage);
                    return;
                }
                // Only the tag no stops the request, so an untagged toggle lets it through.
                String tag = (String) selectIb.getTag();
                if ("no".equals(tag)) {  //未选择协议
                    UiUtil.showToast(context, RUtils.getString(context, "eg_string_user_reg_not_checked_hint"));
                    return;
                }
                //使用加密之后的密码去上传
                md5pwd = EGUtil.md5(pwd);
                //显示loading
                UiUtil.showLoading(context);
                //注册并关联网络请求
                NetWorkMgr.getInstance().doBindingRegister(account, md5pwd, callback);
            }
        });
        final Drawable drawable_selected = RUtils.getDrawable(context, "eg_new_reg_fuwu_selected_gb");
        final Drawable drawable_unSelected = RUtils.getDrawable(context, "eg_new_reg_fuwu_unselected_gb");
        selectIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read as an Object, so a missing tag fails the yes test and the tap
                // selects the toggle.
                Object tag = selectIb.getTag();
                if ("yes".equals(tag)) {
                    selectIb.setTag("no");
                    selectIb.setBackground(drawable_unSelected);

                } else {
                    selectIb.setTag("yes");
                    selectIb.setBackground(drawable_selected);
                }
            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到服务条款界面
                Intent intent = new Intent(context, DisclaimersNewActivity.class);
                context.startActivity(intent);
            }
        });
        // Close does not finish the activity itself; it calls EGSDKMgr.showPayviewByBack with the
        // host activity.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用close支付界面方法
                EGSDKMgr.getInstance().showPayviewByBack(mActivity);
            }
        });
    }
}
