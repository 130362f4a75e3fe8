/*
 * Bind-management screen with one row per account kind, each pairing a state label and a button.
 * It wires listeners, draws from the cached EGLoginBindMgr.mBindInfo, then asks the server again
 * and redraws on the UI thread when the answer comes. Tapping a row opens the EG bind form,
 * unbinds a bound Facebook or Google account, or starts binding one; a successful bind or unbind
 * sets changed and refreshes. Back either answers the game's bind request or steps back within the
 * dialog.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * Lists the account kinds (EG account, Facebook, Google) with their bind state. Facebook and
 * Google can be bound or unbound here; the EG account opens its own bind form.
 */
public class LoginBandAllFragment extends BaseFragment {

    private static final String TAG = "LoginBandAllFragment";
    /** Bind info keys, one per row: EG account, Facebook, Google. */
    private static final String[] TYPES = {"0", "2", "4"};
    /**
     * ROWS and TYPES share indexes: row 1 reads key "2" and finds eg_new_bind_all_fb_tv and
     * eg_new_bind_all_fb_btn.
     */
    private static final String[] ROWS = {"eg", "fb", "gp"};

    private View view;
    private Activity mActivity;
    private ImageButton backBtn;
    private TextView[] stateTvs = new TextView[TYPES.length];
    private Button[] bindBtns = new Button[TYPES.length];
    /** Set once a bind or unbind succeeded, so the game hears 0 rather than a cancel. */
    private boolean changed = false;

    private NetWorkMgr.EGNetCallBack bindCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            // Shows the mapped message for every code, success included, and refreshes only on 0.
            UiUtil.dissmissLoading(context);
            UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            if (code == 0) {
                changed = true;
                refreshBindInfo();
            }
        }
    };

    private NetWorkMgr.EGNetCallBack removeCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (code == 0) {
                changed = true;
                // The tips dialog is posted to the UI thread here, while refreshBindInfo posts its
                // own redraw when the answer arrives.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showRmBindTips(context);
                    }
                });
                refreshBindInfo();
            } else if (code == StateCodeUtil.JUST_ONE_THIRD_LEFT) {
                // A removal the server refuses with JUST_ONE_THIRD_LEFT gets its own string rather
                // than the generic code text.
                UiUtil.showToast(context, RUtils.getString(context, "eg_new_string_just_one_third_left"));
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_bind_all_fragment_layout"), null);
        backBtn = (ImageButton) getView("eg_new_bind_all_back_btn");
        for (int i = 0; i < TYPES.length; i++) {
            stateTvs[i] = (TextView) getView("eg_new_bind_all_" + ROWS[i] + "_tv");
            bindBtns[i] = (Button) getView("eg_new_bind_all_" + ROWS[i] + "_btn");
        }
        return view;
    }

    private View getView(String idStr) {
        return view.findViewById(RUtils.getViewId(mActivity, idStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An EG account bound from this list is not part of the game's email bind.
        EGLoginMgr.getInstance().isGameBindEG = false;
        initListeners();
        // Drawing before the request shows the cached state at once; with no cache every row reads
        // as not bound.
        showBindInfo();
        refreshBindInfo();
    }

    private void refreshBindInfo() {
        // The callback ignores code and bindInfo and redraws from EGLoginBindMgr.mBindInfo, so a
        // new answer shows only if doGetBindInfo stored it there; otherwise the rows keep the
        // cached state.
        NetWorkMgr.getInstance().doGetBindInfo(new EGCallback.BindInfoCallback() {
            @Override
            public void onBindInfoResult(int code, BindInfo bindInfo) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBindInfo();
                    }
                });
            }
        });
    }

    private String boundName(int row) {
        BindInfo bindInfo = EGLoginBindMgr.getInstance().mBindInfo;
        // A null cache and a missing key both give null, which showBindInfo treats as not bound,
        // as it does an empty name.
        return bindInfo == null ? null : bindInfo.getBindInfoMap().get(TYPES[row]);
    }

    private void showBindInfo() {
        for (int i = 0; i < TYPES.length; i++) {
            String name = boundName(i);
            boolean bound = !TextUtils.isEmpty(name);
            stateTvs[i].setText(bound ? name : RUtils.getString(context, "eg_new_bind_all_not_bound"));
            // Not bound shows bind; a bound EG row shows bound; a bound Facebook or Google row
            // shows unbind and stays enabled.
            String btnText = !bound ? "eg_new_bind_all_bind" : (i == 0 ? "eg_new_bind_all_bound" : "eg_new_bind_all_unbind");
            bindBtns[i].setText(RUtils.getString(context, btnText));
            // A bound EG account cannot be unbound.
            bindBtns[i].setEnabled(!(bound && i == 0));
        }
    }

    private void onRowClick(int row) {
        EGUtil.log(mActivity, TAG, "row " + ROWS[row]);
        // Row 0 always opens the bind form; the other rows unbind when a name is cached and bind
        // otherwise, so the cache decides which request a tap sends.
        if (row == 0) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("BindAccount");
        } else if (!TextUtils.isEmpty(boundName(row))) {
            UiUtil.showLoading(context);
            NetWorkMgr.getInstance().doRemoveThirdBind(TYPES[row], removeCallback);
        } else if (row == 1) {
            NetWorkMgr.getInstance().doBindFb(bindCallback);
        } else {
            NetWorkMgr.getInstance().doBindGp(bindCallback);
        }
    }

    private void initListeners() {
        for (int i = 0; i < TYPES.length; i++) {
            final int row = i;
            bindBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(row);
                }
            });
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGLoginMgr loginMgr = EGLoginMgr.getInstance();
                // The flag is cleared before finishing, so a later visit to this list steps back
                // instead of answering the game again.
                if (loginMgr.isGameBind) {
                    // Opened by the game's bindingUser: it gets its answer here.
                    loginMgr.isGameBind = false;
                    context.finish();
                    // Any bind or unbind during this visit reports success with the current user,
                    // an unbind included; none reports a cancel without a user.
                    if (changed) {
                        EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_CODE_SUCCESS, loginMgr.getUserInfo());
                    } else {
                        EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_CODE_CANCEL, null);
                    }
                } else {
                    NewMainDialogActivity.getInstance().goBack();
                }
            }
        });
    }
}
