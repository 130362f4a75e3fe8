/*
 * Hosts the SDK's dialog-styled account and payment screens as fragments in one fixed-size
 * container. The "Action" intent extra picks the first screen through createFragmentForDialog,
 * which maps an action name to a FragmentFactory id and an order for switchDialog. switchDialog
 * may record screens on stack, and updateAllFragment swaps the shown fragment, which it tracks in
 * mLastFrag. goBack walks that stack backwards. The static mInstance lets other SDK code reach the
 * activity, and Fb and Gp are bound to it while it lives and handed back to the SDK context in
 * onDestroy.
 */
package com.rensara.sdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.Stack;

public class NewMainDialogActivity  extends FragmentActivity {
    protected static final String TAG = "NewMainLoginActivity";
    /**
     * Set in onCreate and not cleared in onDestroy, so getInstance returns the most recently
     * created activity.
     */
    private static NewMainDialogActivity mInstance = null;
    private FragmentManager fragmentManager;
    /**
     * Fragment now in the container; updateAllFragment removes it before showing the next one, and
     * switchDialog pushes it for order 2.
     */
    private BaseFragment mLastFrag;
    /**
     * History for goBack, where the top entry is the screen shown when it was pushed; it is
     * created in onCreate and set to null in onDestroy.
     */
    private Stack<BaseFragment> stack = null;
    public static NewMainDialogActivity getInstance() {
        return mInstance;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or Android throws; the layout is
        // looked up by name through RUtils.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(RUtils.getLayoutId(NewMainDialogActivity.this, "eg_new_account_fragment_layout"));

        mInstance = this;
        EGSDKMgr.getInstance().addActivity(mInstance);

        // The stack and fragment manager must exist before parseIntent, which reaches switchDialog
        // and updateAllFragment.
        stack = new Stack<BaseFragment>();
        fragmentManager = getSupportFragmentManager();
        // Runs after setContentView because it finds the container view inside this layout.
        changeDialogSize();
        EGUtil.log(this, TAG, "NewMainLoginActivity--------->fb和google初始化");
        Fb.getInstance().setActivity(this);
        Gp.getInstance().setActivity(this);
        Gp.getInstance().init(mInstance);
        FirebaseEvent.getInstance().initFirebase(mInstance);
        EGUtil.log(this, TAG, "NewMainLoginActivity--------->结束");
        // Only a fresh launch reads the intent; on recreation no screen is chosen here and the new
        // stack starts empty.
        if (savedInstanceState == null) {
            parseIntent(getIntent());
        }
    }
    private void parseIntent(Intent intent) {
      createFragmentForDialog(intent.getStringExtra("Action"));
    }

    public void goBack() {
        // With fewer than two entries there is nothing behind the current screen, so nothing
        // happens. Example: stack [A, B] pops B and shows A, while stack [A] is left as it is.
        if (stack.size() < 2) {
            return;
        }
        stack.pop();
        // peek, not pop, so the screen shown again stays on the stack as its new top.
        updateAllFragment(stack.peek());
    }

    @Override
    public void onBackPressed() {
        // updateAllFragment never adds to the fragment back stack, so super finishes the activity;
        // the user-cancel callback is raised after that.
        super.onBackPressed();
        EGSDKImpl.getInstance().setUserCancelCallback();
    }
    /**
     * order 0 shows the screen without recording it. order 1 pushes the new screen. order 2 first
     * pushes the screen currently shown, if any, then the new one, so goBack can return to it.
     */
    public void switchDialog(int whichFragment, int order) {
        // Each call builds a fresh fragment, so reaching a screen through switchDialog gives a new
        // instance rather than the one already on the stack.
        BaseFragment newFragment = FragmentFactory.createNewFragment(whichFragment);

        // Example for order 2: while X is shown, switchDialog(id, 2) for Y leaves the stack ending
        // X, Y, so goBack pops Y and shows X.
        if (order > 1 && mLastFrag != null) {
            stack.add(mLastFrag);
        }
        if (order > 0) {
            stack.add(newFragment);
        }
        updateAllFragment(newFragment);
    }
    public void createFragmentForDialog(String switchFrom) {
        EGUtil.log(this, TAG, "NewMainLoginActivity--------->" +switchFrom);
        // A missing action falls back to the "Login" screen through a recursive call.
        if (switchFrom == null) {
            createFragmentForDialog("Login");
            return;
        }
        // A name that matches no branch leaves the current screen and stack untouched. For a
        // String argument, contentEquals and equals give the same result.
        if (switchFrom.contentEquals("Loginentry")) {
            switchDialog(101, 0);
        }else if (switchFrom.contentEquals("Login")) {
            switchDialog(102, 0);
        } else if (switchFrom.contentEquals("Reg")) {
            switchDialog(103, 0);
        }
        else if (switchFrom.equals("Email")) {
            switchDialog(1103, 2);
        }else if (switchFrom.equals("GooglePay")) {
            switchDialog(2101, 0);
        }else if (switchFrom.equals("EGPointEnoughPay")) {
            switchDialog(2102, 0);
        }else if (switchFrom.equals("BandingSuccess")) {
            switchDialog(2103, 0);
        }else if (switchFrom.equals("Recharge")) {
            switchDialog(2104, 0);
        }else if (switchFrom.equals("PayBanding")) {
            switchDialog(2105, 0);
        }else if (switchFrom.equals("BindAccount")) {
            switchDialog(2106, 1);
        }else if (switchFrom.equals("BindEmail")) {
            switchDialog(2107, 0);
        }else if (switchFrom.equals("BindTips")) {
            switchDialog(1104, 1);
        }else if (switchFrom.equals("BindAll")) {
            switchDialog(1105, 2);
        }else if(switchFrom.equals("paythirdone")){
            switchDialog(2108, 2);
        } else if (switchFrom.equals("paythirdAll")){
            switchDialog(2109, 2);
        }
        else if(switchFrom.equals("checkuser")){
            switchDialog(21011, 0);
        }
    }

    private void changePaymentDialogHeader() {
        Drawable drawable = RUtils.getDrawable(mInstance, "eg_new_pay_bg");
        LinearLayout llAccountlogin = (LinearLayout) findViewById(RUtils.getViewId(mInstance, "eg_new_account_login_ll"));
        llAccountlogin.setBackground(drawable);
    }

    private void updateAllFragment(BaseFragment frag) {
        // One transaction both removes the previous fragment and places the new one, so the two
        // changes apply together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mLastFrag != null) {
            transaction.remove(mLastFrag);
        }
        // mLastFrag is updated before the commit so the next call removes this fragment; a null
        // frag just empties the container.
        mLastFrag = frag;
        if (frag != null) {
            transaction.replace(RUtils.getViewId(mInstance, "eg_new_account_login_frame"), frag);
        }
        // commitAllowingStateLoss does not throw when the state has already been saved, at the
        // cost that this change may not be restored.
        transaction.commitAllowingStateLoss();
    }

    private void changeDialogSize() {
        LinearLayout llAccountlogin = (LinearLayout) findViewById(RUtils.getViewId(mInstance, "eg_new_account_login_ll"));
        EGUtil.log(this, TAG, "NewMainLoginActivity--------->changeDialogSize");
        // The cast requires the container's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llAccountlogin.getLayoutParams();
        if (isPortrait()) {
            // Both orientations use a 320 dp square rounded to pixels: at density 2.0, 320 * 2.0 +
            // 0.5 = 640.5 truncates to 640 px, and at 1.5 it gives 480.5, so 480 px.
            lp.width = (int) (320 * getDensity() + 0.5f);
            lp.height = (int) (320 * getDensity() + 0.5f);
        } else {
            lp.width = (int) (320 * getDensity() + 0.5f);
            lp.height = (int) (320 * getDensity() + 0.5f);
        }
        llAccountlogin.setLayoutParams(lp);
    }

    private float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both Fb and Gp, whatever the request code.
        Fb.getInstance().onActivityResult(requestCode, resultCode, data);
        Gp.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onDestroy() {
        if (stack != null) {
            stack = null;
        }
        // Fb and Gp are pointed back at the SDK context so they stop holding this activity once it
        // is destroyed.
        Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
        Gp.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    public void createFragmentForDialog(String switchFrom, boolean isClear) {
        // Clearing drops all earlier history before the new screen is chosen; stack is null
        // outside the span from onCreate to onDestroy, so call this only while the activity is
        // alive.
        if (isClear){
            stack.clear();
        }
        createFragmentForDialog(switchFrom);
    }
}
