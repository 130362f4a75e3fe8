/*
 * Runs the account registration screen. onCreateView inflates a layout looked up by name through
 * RUtils and caches its widgets, and onActivityCreated attaches the click handlers. A tap on the
 * register button goes to doReg, which checks the input and the terms toggle, hashes the password
 * and sends the register request. regNetCallback then logs in with the same username and hashed
 * password and, on success, closes the host activity and hands the result to regAccDone. The
 * username, pwd and md5Pwd fields carry the input from doReg into that callback, so they must be
 * set before the request is sent.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 注册fragment
 */
public class LoginRegNewFragment extends BaseFragment {
    private static final String TAG = "LoginRegNewFragment";
    private ImageButton mBackBtn;
    private View view;
    private Button reg_btn;
    private Button reg_service;
    private ImageButton reg_image;
    private EditText et_username;
    private EditText et_pwd;
    private Activity mActivity;
    /**
     * pwd keeps the plain trimmed password, which is passed to regAccDone after login, while
     * md5Pwd holds its hash, the only form sent to the server.
     */
    private String pwd;
    private String md5Pwd;
    private String username;
    /**
     * True while the password is masked. The eye handler flips it on each tap, so the first tap
     * reveals the password and the next one hides it.
     */
    private boolean isHideFirst = true;
    private RelativeLayout eg_new_image_eye;
    private ImageView eg_new_image_eye_now;

    /**
     * stateCode 0 means registration succeeded; any other code is turned into toast text by
     * StateCodeUtil. The loading spinner shown in doReg is dismissed on every path through here
     * and through the nested login callback.
     */
    private NetWorkMgr.EGNetCallBack regNetCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
            if (stateCode == 0) {
                // Logs in straight away with the credentials kept in the fields, so the hash sent
                // here is the same one that was just registered.
                NetWorkMgr.getInstance().doLogin(username, md5Pwd, new EGCallback.LoginCallback() {
                    @Override
                    public void onLoginResult(int loginResultStateCode, EGUserInfo userInfo) {
                        //关闭登录加载圈
                        UiUtil.dissmissLoading(context);
                        if (loginResultStateCode != 0) {  //用户登录失败
                            UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, loginResultStateCode));
                            return;
                        }
                        // The host activity is finished before regAccDone receives the username,
                        // the plain password, the login code (always 0 at this point) and the user
                        // info.
                        context.finish();
                        regAccDone(username, pwd, loginResultStateCode, userInfo);

                    }
                });

            } else {
                //关闭登录加载圈
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // The layout and every view id are resolved by name at run time through RUtils, so a
        // renamed resource shows up as a null lookup rather than a build error.
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_reg_fragment_layout"), null);
        reg_btn = (Button) getView("eg_reg_btn_register");
        reg_service = (Button) getView("eg_reg_btn_service_text");
        reg_image = (ImageButton) getView("eg_reg_btn_service_image");
        et_username = (EditText) getView("eg_reg_et_input_username");
        et_pwd = (EditText) getView("eg_reg_et_input_pwd");
        // The password starts masked, which matches isHideFirst starting as true.
        et_pwd.setTransformationMethod(new PasswordTransformationMethod());  //隐藏密码
        mBackBtn = (ImageButton) getView("eg_new_reg_back_btn");
        eg_new_image_eye = (RelativeLayout) getView("eg_new_image_eye");
        eg_new_image_eye_now = (ImageView) getView("eg_new_image_eye_now");
        return view;
    }

    /**
     * Finds a child of the inflated view by its resource name. It needs both view and mActivity
     * from onCreateView, so it can only be used after that method has run.
     */
    private View getView(String view_id) {
        return view.findViewById(RUtils.getViewId(mActivity, view_id));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listeners are attached and the header is painted before super.onActivityCreated
        // runs; setBackImage then gets the back button.
        initListeners();
        changeHeaderListeners();
        super.onActivityCreated(savedInstanceState);
        setBackImage(mBackBtn);
    }

    private void initListeners() {
        // Auto-login is switched off as soon as the screen is set up, and doReg switches it off
        // again before each attempt.
        EGLoginMgr.getInstance().setAutoLogin(false);  //设置默认不自动登录，注册时候默认是不自动登录的
        final Drawable drawable_selected = RUtils.getDrawable(context, "eg_new_reg_fuwu_selected_gb");
        final Drawable drawable_unSelected = RUtils.getDrawable(context, "eg_new_reg_fuwu_unselected_gb");
        reg_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's state lives in the view tag as the string yes or no. Any tag other
                // than yes, including no tag at all, counts as off here, so the first tap on an
                // untagged button selects it.
                String tag = (String) reg_image.getTag();
                if ("yes".equals(tag)) {  //背景变成未选中
                    reg_image.setTag("no");
                    reg_image.setBackground(drawable_unSelected);
                } else {                  //背景变成选中
                    reg_image.setTag("yes");
                    reg_image.setBackground(drawable_selected);
                }
            }
        });
        reg_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "LoginRegNewFragment" + "----> open DisclaimersNewActivity.class");
                Intent intent = new Intent(context, DisclaimersNewActivity.class);
                // Opens the terms screen on top of the current one without finishing it.
                context.startActivity(intent);
            }
        });
        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册逻辑
                doReg();
            }
        });
        // Going back asks the shared dialog activity to swap in its Loginentry fragment.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转回上一级
                NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
            }
        });
        //监听小眼睛的点击事件
        eg_new_image_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isHideFirst) {  //第一次点击了图片，显示密码
                    eg_new_image_eye_now.setBackground(RUtils.getDrawable(context, "eg_new_eye_open"));
                    HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
                    et_pwd.setTransformationMethod(method);
                    isHideFirst = false;

                } else {  //第二次点击图片，隐藏密码
                    eg_new_image_eye_now.setBackground(RUtils.getDrawable(context, "eg_new_eye_close"));
                    PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
                    et_pwd.setTransformationMethod(method);
                    isHideFirst = true;
                }
                // Moves the cursor to the end after the transformation swap, so typing carries on
                // after the last character. For example, with eight characters typed the selection
                // is set to 8.
                int posi = et_pwd.getText().toString().length();
                et_pwd.setSelection(posi);  //设置光标在文字的最后

            }
        });
    }

    private void doReg() {
        EGLoginMgr.getInstance().setAutoLogin(false);  //默认不自动登录玩家
        // Both fields are trimmed, so leading or trailing spaces never reach the check or the
        // server.
        username = et_username.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();

        // EGUtil.checkRegisterPwd returns null when the pair passes and otherwise a message to
        // show. Nothing is sent when the check fails.
        String errStr = EGUtil.checkRegisterPwd(context, username, pwd);
        if (errStr != null) {  //校验不通过时提示返回的内容
            UiUtil.showToast(context, errStr);
            return;
        }
        String tag = (String) reg_image.getTag();
        // Only the exact tag no blocks the request, so a toggle that has never been tapped and
        // carries no tag still lets registration go ahead.
        if ("no".equals(tag)) {
            UiUtil.showToast(context, RUtils.getString(context, "eg_string_user_reg_not_checked_hint"));
            return;
        }
        //转成MD5上传
        UiUtil.showLoading(context); //显示加载圈
        // The hash is stored in the md5Pwd field rather than a local variable because
        // regNetCallback reuses it for the follow-up login.
        md5Pwd = EGUtil.md5(pwd);
        //执行注册的网络请求
        NetWorkMgr.getInstance().doRegister(username, md5Pwd, regNetCallback);
    }

    //改变header中的小图片
    private void changeHeaderListeners() {
        // The header tabs are looked up in this fragment's own inflated view.
        LinearLayout left_btn = (LinearLayout) getView("eg_new_fragment_header_left_btn");
        final ImageView left_image = (ImageView) getView("eg_new_fragment_header_left_image");
        final TextView left_tv = (TextView) getView("eg_new_fragment_header_left_tv");
        LinearLayout right_btn = (LinearLayout) getView("eg_new_fragment_header_right_btn");
        final ImageView right_image = (ImageView) getView("eg_new_fragment_header_right_image");
        final TextView right_tv = (TextView) getView("eg_new_fragment_header_right_tv");

        final Drawable drawable_blue = RUtils.getDrawable(context, "eg_new_login_unselected_logo");  //蓝色
        final Drawable drawable_write = RUtils.getDrawable(context, "eg_new_login_selected_logo");   //白色
        final int selected = RUtils.getColor(context, "eg_color_title_login_bule");  //获取蓝色
        final int unSelected = RUtils.getColor(context, "eg_edit_color_title_main_white");
        RUtils.getDrawable(context, "eg_new_login_header_selected");
        //切换到登录
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left tab repaints both tabs and then switches the shared dialog activity to
                // its Login fragment.
                left_image.setBackground(drawable_write);
                left_tv.setTextColor(selected);  //设置左侧文字显示选中的颜色
                right_image.setBackground(drawable_blue);
                right_tv.setTextColor(unSelected);  //设置右侧文字显示未选中的颜色
                NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
            }
        });
        //切换到注册
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right tab repaints the same way and then asks for the Reg fragment.
                right_image.setBackground(drawable_write);
                right_tv.setTextColor(selected);  //设置右侧文字显示选中的颜色
                left_image.setBackground(drawable_blue);
                left_tv.setTextColor(unSelected);  //设置左侧文字显示未选中的颜色
                NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
            }
        });
        //需要手动选中注册
        right_image.setBackground(drawable_write);
        // Paints the right tab as selected without a click, which is the same state its click
        // handler sets.
        right_tv.setTextColor(selected);  //设置右侧文字显示选中的颜色
        left_image.setBackground(drawable_blue);
        left_tv.setTextColor(unSelected);  //设置左侧文字显示未选中的颜色
    }
}
