/*
 * Opens NewMainDialogActivity under Robolectric once for each SCREENS entry, passing the Action
 * extra, and checks the fragment in the eg_new_account_login_frame container by its simple class
 * name and by whether it has a view. Pay screens read EGPayMgr's singleton fields, so those fields
 * are filled before each launch. A second test clicks the Email screen's back button and expects
 * the frame to still hold a fragment.
 */
package com.rensara.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.rensara.sdk.SdkRun;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.utils.RUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Every "Action" the SDK opens its dialog with shows its screen, with all the resources it looks up. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    /**
     * Each pair is an Action value and the simple name of the fragment expected for it. The Action
     * is also the message of both assertions, so a failure names its screen.
     */
    private static final String[][] SCREENS = {
            {"Loginentry", "LoginEntryNewFragment"}, {"Login", "LoginNewLoginFragment"}, {"Reg", "LoginRegNewFragment"},
            {"Email", "LoginFindPwdByEmailFragment"}, {"BindTips", "LoginBandTipsFragment"}, {"BindAll", "LoginBandAllFragment"},
            {"BindAccount", "LoginBandingEGAccountFragment"}, {"BindEmail", "LoginBandingEmailFragment"},
            {"GooglePay", "PayChoosePaymentFragment"}, {"EGPointEnoughPay", "PayEGPointInputPwdFragment"},
            {"BandingSuccess", "PayBandingSucceseFragment"}, {"Recharge", "PayRechargeEGPointNewFragment"},
            {"PayBanding", "PayBandingEGAccountFragment"}, {"paythirdone", "PayThirdPayFragment"},
            {"paythirdAll", "PayThirdAllPayFragment"}, {"checkuser", "CheckUserFragment"}};

    @Test
    public void everyDialogActionOpensItsScreen() {
        // The callback is set once for all screens, while mPayInfo and paylist are rebuilt every
        // round below.
        EGPayMgr payMgr = EGPayMgr.getInstance();
        payMgr.mPayCallback = new EGSDK.PayCallback() {
            @Override
            public void onPayResult(int code) {
            }
        };
        for (String[] screen : SCREENS) {
            // What the pay screens find after the game's order and the server's price and pay list.
            payMgr.mPayInfo = new HashMap<>();
            payMgr.mPayInfo.put("goods_id", "gem_1");
            payMgr.mPayInfo.put("server_price", "0.99");
            payMgr.mPayInfo.put("pre_goods_price", "0.99");
            payMgr.mPayInfo.put("payliststr", "[]");
            // Wrapped in an ArrayList because Arrays.asList is fixed-size, and rebuilt each round
            // so a screen that changes the list cannot affect the next one.
            payMgr.paylist = new ArrayList<>(Arrays.asList(new ThirdPayTypeName(6, "", "PayPal", 1, 1, 0.9),
                    new ThirdPayTypeName(1, "", "Google", 1, 2, 1), new ThirdPayTypeName(110, "", "EG", 1, 3, 1)));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainDialogActivity.class);
            intent.putExtra("Action", screen[0]);
            NewMainDialogActivity dialog = Robolectric.buildActivity(NewMainDialogActivity.class, intent).setup().get();
            Fragment shown = dialog.getSupportFragmentManager()
                    .findFragmentById(RUtils.getViewId(dialog, "eg_new_account_login_frame"));
            // A null from findFragmentById ends the loop here with a NullPointerException rather
            // than an assertion message.
            assertEquals(screen[0], screen[1], shown.getClass().getSimpleName());
            // A null view would mean the fragment never built its layout.
            assertNotNull(screen[0], shown.getView());
        }
    }

    @Test
    public void backOnTheFirstScreenLeavesItShowing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainDialogActivity.class);
        intent.putExtra("Action", "Email");
        NewMainDialogActivity dialog = Robolectric.buildActivity(NewMainDialogActivity.class, intent).setup().get();
        SdkRun.view(dialog, "eg_new_change_pwd_email_back_btn").performClick();
        SdkRun.idle();
        // Email was opened as the only screen, so back has nothing earlier to return to; the frame
        // must still hold a fragment afterwards.
        assertNotNull(dialog.getSupportFragmentManager().findFragmentById(RUtils.getViewId(dialog, "eg_new_account_login_frame")));
    }
}
