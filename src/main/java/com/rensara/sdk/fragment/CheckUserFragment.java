/*
 * Real-name check screen: onCreateView inflates the layout and finds the fields, and
 * onActivityCreated wires the buttons, so the views exist before any listener uses them. Submit
 * requires both fields, then a background task posts uid, name, ID number and an MD5 sign, reads
 * code and result from the JSON reply and, on code 0, stores birthday and pi on the current user
 * and closes the host. The age from getAge picks between success and fail; the close button
 * reports a cancel with no user.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证: the player enters real name and ID number. The login result goes to the game through
 * EGSDKImpl.realNameCallback: 0 when verified and of age, 2 when under age, 1 when closed.
 */
public class CheckUserFragment extends BaseFragment {

    private static final String TAG = "CheckUserFragment";

    private View view;
    /**
     * Taken from getActivity in onCreateView and used only to resolve view ids and for logging.
     */
    private Activity mActivity;
    private EditText nameEt;
    private EditText idCardEt;
    private Button checkBtn;
    private ImageButton closeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_check_user_fragment_layout"), null);
        nameEt = (EditText) getView("eg_new_check_user_name_et");
        idCardEt = (EditText) getView("eg_new_check_user_idcard_et");
        checkBtn = (Button) getView("eg_new_check_user_btn");
        closeBtn = (ImageButton) getView("eg_new_check_user_close_btn");
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = nameEt.getText().toString().trim();
                String idCard = idCardEt.getText().toString().trim();
                if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
                    UiUtil.showToast(context, RUtils.getString(context, "eg_new_string_check_user_empty"));
                    return;
                }
                UiUtil.showLoading(context);
                postRealName(realName, idCard);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
                notifyRealName(EGSDK.EG_CODE_CANCEL, null);
            }
        });
    }

    private void postRealName(final String realName, final String idCard) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGUserInfo user = EGLoginMgr.getInstance().getUserInfo();
                Map<String, String> map = new HashMap<>();
                map.put("uid", user.longUid);
                map.put("real_name", realName);
                map.put("id_card", idCard);
                // The sign is computed over the three fields already in the map, so it must be
                // added last; any field put in after it would not be covered.
                map.put("sign", EGUtil.getMd5Sign(map));
                String text = EGHttpUtil.doPost("https://api.gamesdk.example/gameusersdk/user/real_name", map);
                EGUtil.log(mActivity, TAG, "real_name " + text);
                UiUtil.dissmissLoading(context);
                // code starts as the server-error code, so a reply that is not JSON or lacks code
                // reports that, unless the raw text is "Disconnet", which maps to the no-network
                // code.
                int code = StateCodeUtil.SERVER_ERROR;
                JSONObject result = null;
                try {
                    JSONObject json = new JSONObject(text);
                    code = json.getInt("code");
                    // Takes the nested result object when present and otherwise reads birthday and
                    // pi from the top level of the reply.
                    result = json.has("result") ? json.getJSONObject("result") : json;
                } catch (Exception e) {
                    if ("Disconnet".equals(text)) {
                        code = StateCodeUtil.NO_NETWORK;
                    }
                }
                // A nonzero code only shows a toast; the dialog stays open and the game hears
                // nothing until another try or the close button.
                if (code != 0) {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    return;
                }
                // getAge reads yyyyMMdd.
                user.birthday = result.optString("birthday").replace("-", "");
                user.pi = result.optString("pi");
                context.finish();
                // An age of 19 or more reports success; 18 or less shows the under-age toast,
                // turns auto-login off and reports fail, still passing the user with birthday and
                // pi filled in.
                if (EGSDKImpl.getInstance().getAge(user.birthday) > 18) {
                    notifyRealName(EGSDK.EG_CODE_SUCCESS, user);
                } else {
                    UiUtil.showToast(context, RUtils.getString(context, "eg_new_string_check_user_under_age"));
                    EGLoginMgr.getInstance().setAutoLogin(false);
                    notifyRealName(EGSDK.EG_CODE_FAIL, user);
                }
            }
        });
    }

    /**
     * The callback is read at call time and may be null, in which case the result is dropped.
     */
    private void notifyRealName(int code, EGUserInfo user) {
        EGSDK.RealNameCallback callback = EGSDKImpl.getInstance().realNameCallback;
        if (callback != null) {
            callback.onRealNameResult(code, user);
        }
    }
}
