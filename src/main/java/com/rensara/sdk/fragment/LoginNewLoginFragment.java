/*
 * Runs the account-and-password login screen of the SDK dialog, with shortcut buttons for guest,
 * Facebook and Google sign-in and a drop-down of saved accounts. onCreateView inflates the layout
 * and finds views by resource name, onActivityCreated wires the listeners, and onResume fills the
 * inputs from the default saved account. Account login builds or reuses an AccountMgr.Account in
 * item_login and sends it through NetWorkMgr.doLogin; mLoginCallback then saves the account on
 * success or clears the password on failure. The shortcut buttons set loginType and, for old
 * games, pass through a storage-permission request before dispatch.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;
import java.util.regex.Matcher;

public class LoginNewLoginFragment extends BaseFragment {

  private static final String TAG = "LoginNewLoginFragment";

  private View view;
  private Activity mActivity;

  private EditText account_username;
  private EditText account_pwd;
  /**
   * Login path picked by the last shortcut click: "fast", "fb" or "gp"; the default "eg" makes
   * doLoginByType do nothing, because password login goes through loginOperator instead.
   */
  private String loginType = "eg";

  private Button egLogin;
  private Button eg_login_other;
  private Button forgetPwd;

  private LinearLayout list_ll;
  private RelativeLayout popList;
  private PopupWindow popupWindow;

  private ImageButton backBtn;
  private LinearLayout fastLogin;
  private ImageButton fbLogin;
  private ImageButton gpLogin;

  /**
   * Account being logged in with: set by loginOperator, read by mLoginCallback to save it on
   * success or to resend it, and set back to null after a success.
   */
  private AccountMgr.Account item_login;

  /**
   * Time of the last accepted login click in milliseconds; it starts at 0, so the first click
   * always passes clickLimit.
   */
  private long lastClick;

  private Matcher matter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mActivity = getActivity();
    // The view field must be assigned before any getView(String) call below, because that helper
    // searches inside it.
    view = View.inflate(context,
        RUtils.getLayoutId(context, "eg_new_account_login_fragment_layout"), null);
    account_username = (EditText) getView("eg_new_account_login_username");
    account_pwd = (EditText) getView("eg_new_account_login_pwd");

    account_pwd.setTypeface(Typeface.DEFAULT);
    account_pwd.setTransformationMethod(new PasswordTransformationMethod());

    egLogin = (Button) getView("eg_new_account_login_eglogin");
    eg_login_other = (Button) getView("eg_login_other");
    forgetPwd = (Button) getView("eg_new_account_login_forgetpwd");
    list_ll = (LinearLayout) getView("eg_new_login_list_ll");
    popList = (RelativeLayout) getView("eg_new_egaccount_list_image_btn");

    backBtn = (ImageButton) getView("eg_new_login_eg_back_btn");
    fastLogin = (LinearLayout) getView("eg_new_login_entry_firstlogin");
    fbLogin = (ImageButton) getView("eg_new_login_entry_facebook");
    gpLogin = (ImageButton) getView("eg_new_login_entry_google");

    return view;
  }

  /**
   * Resolves the id from its resource name through RUtils, then looks it up inside the inflated
   * layout; this String overload sits beside the framework's getView().
   */
  private View getView(String name) {
    return view.findViewById(RUtils.getViewId(mActivity, name));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case PermissionUtils.PERMISSION_MULTIPLE: {
        if (PermissionUtils.getRequestPermissionsResult(this, mActivity, permissions, grantResults)) {
          doLoginByType();
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * Old games must pass the storage permission check first; all other games dispatch right away.
   */
  private void loginType() {
    if (EGSDKMgr.getInstance().getIsOldGame()) {
      loginByOldGame();
    } else {
      doLoginByType();
    }
  }

  /**
   * 登录
   */
  private void loginByOldGame() {
    // A true return lets login go on at once; otherwise it goes on later in
    // onRequestPermissionsResult.
    if (PermissionUtils.requestPermission(this, mActivity, PermissionUtils.perForSdStore,
            PermissionUtils.PERMISSION_MULTIPLE)) {
      doLoginByType();
    }
  }

  private void doLoginByType() {
    if (!"eg".equals(loginType)) {
      fastDoLoginByType();
    }
  }

  /**
   * 登录
   */
  private void fastDoLoginByType() {
    // Any value other than the three listed falls through with no action.
    if ("fast".equals(loginType)) {
      fastLogin();
    } else if ("fb".equals(loginType)) {
      fbLogin();
    } else if ("gp".equals(loginType)) {
      gpLogin();
    }
  }

  private void fastLogin() {
    loginGuest();
  }

  /**
   * 游客登录
   */
  private void loginGuest() {
    // The spinner is dismissed in the failure branch below, or in showBindTipsByFragment for
    // visitor accounts.
    UiUtil.showLoading(context);
    NetWorkMgr.getInstance().loginFastDeviceInternal(new EGCallback.LoginCallback() {
      @Override
      public void onLoginResult(int resultCode, EGUserInfo userInfo) {
        if (resultCode == 0) {
          // On success the returned thirdUid is stored as the device id under EG_SDK_DEVICEID,
          // through both saveString and updateFileByKey.
          String deviceId = userInfo.thirdUid;
          EGFileUtils.saveString(context, EGFileUtils.EG_SDK_DEVICEID, deviceId);
          EGFileUtils.updateFileByKey(EGFileUtils.EG_SDK_DEVICEID, deviceId);
          witchShowIsVisitor(userInfo);
        } else {
          UiUtil.dissmissLoading(context);
          // On failure auto login is turned off and the SDK login flow is started again through
          // EGSDKImpl.
          EGLoginMgr.getInstance().setAutoLogin(false);
          EGSDKImpl.getInstance().login();
          // The callback can arrive after the fragment has left its activity, so the toast text,
          // which needs the activity, is only fetched while one is attached.
          if (getActivity() != null) {
            UiUtil.showToast(context,
                StateCodeUtil.getStringByCode(getActivity(), resultCode));
          }
        }
      }
    });
  }

  /**
   * 从登陆界面显示绑定框
   */
  private void witchShowIsVisitor(EGUserInfo userInfo) {
    // Visitor accounts go to the bind-tips check; other accounts clear isGameGuestLogin and open
    // the guest-bound dialog.
    if (userInfo.isVisitor()) {
      showBindTipsByFragment(context, userInfo);
    } else {
      EGLoginBindMgr.getInstance().isGameGuestLogin = false;
      EGLoginBindMgr.getInstance().showGuestBoundDialog(context);
    }
  }

  private void showBindTipsByFragment(Activity activity, EGUserInfo userInfo) {
    UiUtil.dissmissLoading(activity);
    // When the tips should be shown, the dialog switches to the "BindTips" fragment and success is
    // not reported here; otherwise success goes straight out through notifyFastLoginByFragment.
    if (EGLoginBindMgr.getInstance().isShowBindTips(activity)) {
      NewMainDialogActivity.getInstance().createFragmentForDialog("BindTips");
      return;
    }
    notifyFastLoginByFragment(EGSDK.EG_CODE_SUCCESS, userInfo);
  }

  /**
   * 账号登录
   */
  private void loginOperator() {
    String username = account_username.getText().toString().trim();
    String password = account_pwd.getText().toString().trim();
    // The mask plus a tag means the saved account picked from storage is still selected, so its
    // stored hashes are used in place of the field text. A typed password equal to the mask but
    // with no tag is checked like any other input.
    if ("********".equals(password) && account_username.getTag() != null) {
      item_login = (AccountMgr.Account) account_username.getTag();
      EGUtil.log(mActivity, TAG, "item_login " + item_login);
    } else {
      // A null message means the username and password passed the check; anything else is shown
      // and login stops.
      String checkMsg = EGUtil.checkLoginNamePwd(mActivity, username, password);
      if (checkMsg != null) {
        UiUtil.showToast(mActivity, checkMsg);
        return;
      }
      item_login = new AccountMgr.Account();
      item_login.account = username;
      // new_pwd is the MD5 of the password alone and is what doLogin sends; old_pwd hashes the
      // password followed by the username, so password "abc" with user "tom" hashes "abctom".
      item_login.new_pwd = EGUtil.md5(password);
      item_login.old_pwd = EGUtil.md5(password + username);
      item_login.type = EGLoginMgr.EG_ITEM_TYPE_ACC;

    }
    UiUtil.showLoading(mActivity);
    NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd,
        mLoginCallback);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Listeners are wired here because the views exist once onCreateView has returned; the back
    // image is set after the superclass call.
    initListeners();
    changeHeaderListeners();
    super.onActivityCreated(savedInstanceState);
    setBackImage(backBtn);
  }

  private void initLoginInput() {
    // The order matters: setting the username fires the TextWatcher, which empties the password
    // and drops the tag, so the mask and then the tag have to be set after it.
    AccountMgr.Account account = AccountMgr.getInstance().getDefault();
    if (account != null && !TextUtils.isEmpty(account.account)) {
      account_username.setText(account.account);
      if (!TextUtils.isEmpty(account.new_pwd)) {
        account_pwd.setText("********");
      } else {
        account_pwd.setText(null);
      }
      account_username.setTag(account);
    }
  }

  @Override
  public void onResume() {
    // This runs on every resume, so coming back to this screen reloads whatever account is the
    // default at that moment.
    initLoginInput();
    super.onResume();
  }

  private void initListeners() {
    EGUtil.log(mActivity, TAG, TAG
        + "--------->initListeners");
    // Auto login is off while this screen is shown; mLoginCallback turns it back on after a
    // successful login.
    EGLoginMgr.getInstance().setAutoLogin(false);

    fastLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EGUtil.log(mActivity, TAG, TAG + "---- fastLogin");
        loginType = "fast";
        loginType();
      }
    });

    fbLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EGUtil.log(mActivity, TAG, TAG + "---- facebookLogin");
        loginType = "fb";
        loginType();
      }
    });

    gpLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loginType = "gp";
        loginType();
      }
    });

    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
      }
    });

    forgetPwd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EGUtil.log(mActivity, TAG,
            TAG + "----> forget password btn");
        NewMainDialogActivity.getInstance().createFragmentForDialog("Email");
      }
    });
    egLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 防止快速点击叠加
        if (clickLimit()) {
          return;
        }
        EGUtil.log(mActivity, TAG, "eg login");
        loginOperator();
      }
    });
    eg_login_other.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EGUtil.log(mActivity, TAG,
            TAG + "----> eg_login_other btn");
        NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
      }
    });

    account_username.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to the username clears the password and the tag, so a stored hash can never be
        // sent for a different username.
        account_pwd.setText("");
        account_username.setTag(null);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    popList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ListView listView = new ListView(context);
        listView
            .setBackgroundResource(RUtils.getDrawId(context, "eg_new_account_list_unselected"));
        listView.setVerticalScrollBarEnabled(false);
        // The adapter is given AccountMgr's own mAccounts list, so rows removed in the adapter
        // also leave the manager's list before save() runs.
        listView.setAdapter(new AccountAdapter(AccountMgr.getInstance().mAccounts));
        // The popup is as wide as the input row and three and a half rows tall; a 40 px row gives
        // (int)(40*3.5) = 140 px.
        popupWindow =
            new PopupWindow(listView, list_ll.getWidth(), (int) (list_ll.getHeight() * 3.5));
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(list_ll, 0, 0);
      }
    });
  }

  private boolean clickLimit() {
    // 1s尚未過期, return
    if (System.currentTimeMillis() - lastClick <= 1000) {
      return true;
    }
    lastClick = System.currentTimeMillis();
    return false;
  }

  /**
   * Wires the two header tabs: each one swaps the logo drawables and text colours to mark itself
   * selected, then switches the dialog to the "Login" or "Reg" fragment.
   */
  private void changeHeaderListeners() {
    LinearLayout leftBtn = (LinearLayout) getView("eg_new_fragment_header_left_btn");
    final ImageView left_image = (ImageView) getView("eg_new_fragment_header_left_image");
    final TextView left_tv = (TextView) getView("eg_new_fragment_header_left_tv");

    LinearLayout rightBtn = (LinearLayout) getView("eg_new_fragment_header_right_btn");
    final ImageView right_image = (ImageView) getView("eg_new_fragment_header_right_image");
    final TextView right_tv = (TextView) getView("eg_new_fragment_header_right_tv");

    final Drawable drawable_blue = RUtils.getDrawable(context, "eg_new_login_unselected_logo");
    final Drawable drawable_write = RUtils.getDrawable(context, "eg_new_login_selected_logo");

    final int selected = RUtils.getColor(context, "eg_color_title_login_bule");
    final int unSelected = RUtils.getColor(context, "eg_edit_color_title_main_white");

    Drawable header_selected = RUtils.getDrawable(context, "eg_new_login_header_selected");

    leftBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        left_image.setBackground(drawable_write);
        left_tv.setTextColor(selected);

        right_image.setBackground(drawable_blue);
        right_tv.setTextColor(unSelected);

        NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
      }
    });

    rightBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        right_image.setBackground(drawable_write);
        right_tv.setTextColor(selected);

        left_image.setBackground(drawable_blue);
        left_tv.setTextColor(unSelected);

        NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
      }
    });
  }

  /**
   * Result handler shared by loginOperator and by its own resend branch; it handles success, the
   * wrong-entrance code and every other failure.
   */
  private EGCallback.LoginCallback mLoginCallback = new EGCallback.LoginCallback() {
    @Override
    public void onLoginResult(int resultCode, EGUserInfo userInfo) {
      EGUtil.log(mActivity, TAG,
          "loginInUI:code=" + resultCode);
      if (resultCode == 0) {
        UiUtil.dissmissLoading(context);
        EGLoginMgr.getInstance().setLastLoginType(EGLoginMgr.EG_LOGIN_TYPE);
        EGLoginMgr.getInstance().setAutoLogin(true);

        // A successful account becomes the saved default, then item_login is cleared.
        if (item_login != null) {
          AccountMgr.getInstance().addDefault(item_login);
        }
        item_login = null;

        // Non-empty "fb_login" or "google_login" values in the "save_order" preferences add the
        // matching success events before the general one.
        String eg_fb_login_success = EGPreference.getStrByPref(context,
            "fb_login", "", "save_order");
        String eg_google_login_success = EGPreference.getStrByPref(context,
            "google_login", "", "save_order");

        if (!TextUtils.isEmpty(eg_fb_login_success)) {
          EGSDK.getInstance().logEvent("2_2_egFbLoginSuccess");
        }
        if (!TextUtils.isEmpty(eg_google_login_success)) {
          EGSDK.getInstance().logEvent("2_2_egGoogleLoginSuccess");
        }

        EGSDK.getInstance().logEvent("2_2_egLoginSuccess");
        // The host activity is finished before the login result is passed to EGLoginMgr listeners.
        context.finish();
        EGLoginMgr.getInstance().notifyLoginDone(resultCode, userInfo);
      } else if (resultCode == StateCodeUtil.WRONG_LOGIN_ENTRANCE) {
        // On WRONG_LOGIN_ENTRANCE the same account and hash are sent again with this callback, and
        // the loading spinner stays up.
        EGLoginMgr.getInstance().setLastLoginType(EGLoginMgr.EG_LOGIN_TYPE);
        NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd,
            mLoginCallback);
      } else {
        EGLoginMgr.getInstance().setAutoLogin(false);
        UiUtil.dissmissLoading(context);
        AccountMgr.Account account = AccountMgr.getInstance().getDefault();
        // 如果密碼錯誤, 清空密碼
        if (resultCode == StateCodeUtil.PWD_ERROR) {
          if (account != null && item_login != null && item_login.account.equals(account.account)) {
            AccountMgr.getInstance().delDefaultPwd();
          }
          context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              account_pwd.setText(null);
            }
          });
        }
        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, resultCode));
      }
    }
  };

  /**
   * Feeds the saved-account drop-down: picking a row fills both inputs, and the close button
   * deletes that account from storage.
   */
  class AccountAdapter extends BaseAdapter {

    private List<AccountMgr.Account> listDatas = null;

    public AccountAdapter(List<AccountMgr.Account> listDatas) {
      this.listDatas = listDatas;
    }

    @Override
    public int getCount() {
      return listDatas.size();
    }

    @Override
    public AccountMgr.Account getItem(int position) {
      return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = null;
      ViewHolder holder;
      // Standard holder reuse: a new row is inflated only when no view can be recycled, and each
      // new row is sized to match the input row.
      if (convertView == null) {
        holder = new ViewHolder();
        view = View
            .inflate(context,
                RUtils.getLayoutId(context, "eg_new_login_list_app_item"), null);

        LinearLayout list_ll = (LinearLayout) view
            .findViewById(RUtils.getViewId(context, "eg_new_login_list_account_ll"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LoginNewLoginFragment.this.list_ll.getWidth(),
            LoginNewLoginFragment.this.list_ll.getHeight());
        list_ll.setLayoutParams(layoutParams);
        holder.accountTV = (TextView) view
            .findViewById(RUtils.getViewId(context, "eg_new_login_list_account_tv"));
        holder.closeBtn = (RelativeLayout) view
            .findViewById(RUtils.getViewId(context, "eg_new_login_list_close_ib"));
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }

      final AccountMgr.Account item = getItem(position);

      holder.accountTV.setText(item.account);

      holder.accountTV.setTag(item);
      holder.accountTV.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Follows the same order as initLoginInput, so that the TextWatcher clearing runs before
          // the mask and the tag are set.
          account_username.setText(item.account);

          // 判断密码是否为空
          account_username.setTag(item);
          if (!TextUtils.isEmpty(item.new_pwd)) {
            account_pwd.setText("********");
          } else {
            account_pwd.setText(null);
          }

          // Making the chosen row the default means the next onResume shows it again.
          AccountMgr.getInstance().setDefault(position);

          popupWindow.dismiss();
        }
      });

      holder.closeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Removes the row at the position captured when the row was bound, saves the list and
          // refreshes it; the popup closes once the list is empty.
          listDatas.remove(position);
          AccountMgr.getInstance().save();
          AccountAdapter.this.notifyDataSetChanged();
          if (listDatas.size() == 0) {
            popupWindow.dismiss();
          }
        }
      });
      return view;
    }

    class ViewHolder {

      TextView accountTV;
      RelativeLayout closeBtn;
    }
  }
}
