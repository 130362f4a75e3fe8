/*
 * Tests how EGPayMgr.checkWhichPay routes a pay. The route depends on the thirdpay config that the
 * stub server returns from param/confirm, on the role level and on the EG-point balance. start
 * sets the config, starts the game, waits until the value is stored and logs in. pay then calls
 * checkWhichPay and creates the dialog activity it started, and view reads from that dialog.
 * accountHolder turns the guest into an EG account holder directly through NetWorkMgr, so tests
 * can skip the bind screens. The tests expect code 0 after a pay and 1 when a guest closes the
 * bind screen or Google pay ends unpaid. They expect 2 after three wrong passwords.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** EG-point pay through EGPayMgr.checkWhichPay, routed by the "thirdpay" config of param/confirm. */
@RunWith(RobolectricTestRunner.class)
public class EGPointPayTest {
    /**
     * Synchronized so the callback's additions and the test's reads stay consistent whatever
     * thread the callback runs on.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    private NewMainDialogActivity dialog;

    @Before
    public void setUp() {
        SdkRun.begin();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void guestBindsAnAccountThenPaysWithEnoughPoints() {
        // Gives the account 1000 points so the password screen appears; without it the balance is
        // "0" and the recharge screen is shown instead.
        StubServer.set("egpoint", "1000");
        start("only");
        pay();
        ((EditText) view("eg_new_pay_reg_banding_account_et")).setText("gina01");
        ((EditText) view("eg_new_pay_reg_banding_input_pwd_et")).setText("secret1");
        // A guest sees the register-or-bind screen first; binding gina01 leads to a success screen
        // and then to the password screen.
        view("eg_new_pay_reg_or_banding_btn").performClick();
        SdkRun.waitFor(() -> view("eg_new_pay_banding_success_btn") != null);
        view("eg_new_pay_banding_success_btn").performClick();
        SdkRun.waitFor(() -> view("eg_new_pay_egpoint_input_pwd_et") != null);
        ((EditText) view("eg_new_pay_egpoint_input_pwd_et")).setText("secret1");
        view("eg_new_pay_input_ensure_buy_btn").performClick();
        SdkRun.waitFor(() -> codes.size() > 0);
        assertEquals(Arrays.asList(0), codes);
        assertTrue(dialog.isFinishing());
        // The password is sent as its MD5 hex, not as typed.
        assertEquals(EGUtil.md5("secret1"), StubServer.lastParams("/purchase_order/eg_pay").get("password"));
    }

    @Test
    public void wrongPasswordIsToldAndTheThirdEndsThePay() {
        StubServer.set("egpoint", "1000");
        start("only");
        accountHolder();
        pay();
        // Each wrong password sends one eg_pay request and shows the 2007 message; resetting the
        // toasts stops the next round's wait from matching the previous toast.
        for (int i = 1; i <= 3; i++) {
            ((EditText) view("eg_new_pay_egpoint_input_pwd_et")).setText("secret9");
            view("eg_new_pay_input_ensure_buy_btn").performClick();
            SdkRun.await("/purchase_order/eg_pay", i);
            SdkRun.waitFor(() -> StateCodeUtil.getStringByCode(dialog, 2007).equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        // Only the third failure ends the pay, so exactly one code, 2, reaches the game.
        assertEquals(Arrays.asList(2), codes);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void tooFewPointsOpenTheRechargePage() {
        start("only");
        accountHolder();
        pay();
        // No egpoint was set, so the balance is "0", below the order's price, and the recharge
        // screen shows that price.
        assertEquals("0", NetWorkMgr.egpoint);
        assertTrue(((TextView) view("eg_new_pay_recharge_price_tv")).getText().toString().contains("99"));
        view("eg_new_pay_recharge_btn").performClick();
        H5PayActivity page = SdkRun.open(H5PayActivity.class);
        // The recharge page is opened without a pay_type extra.
        assertNull(page.getIntent().getStringExtra("pay_type"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void guestClosingTheBindScreenCancels() {
        start("only");
        pay();
        view("eg_new_pay_reg_bind_close_btn").performClick();
        assertEquals(Arrays.asList(1), codes);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void higherRolesChooseAndComeBackToTheChoiceFromThePassword() {
        StubServer.set("egpoint", "1000");
        StubServer.set("third_pay", "yes");
        // With thirdpay "yes" and third_pay on, a payment choice is shown; closing the EG-pay
        // screen returns to that choice without ending the pay, so no code is sent.
        start("yes");
        accountHolder();
        pay();
        view("eg_new_choose_payment_egpay_btn").performClick();
        SdkRun.waitFor(() -> view("eg_new_egpay_close_img") != null);
        view("eg_new_egpay_close_img").performClick();
        SdkRun.waitFor(() -> view("eg_new_choose_payment_egpay_btn") != null);
        assertFalse(dialog.isFinishing());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void lowerRolesPayWithGoogle() {
        // With a role level of 30 from param/confirm, the test order goes to Google pay; with no
        // test purchase it ends with 1 after one Google order is created.
        StubServer.set("param.rolelevel", "30");
        start("yes");
        EGPayMgr.getInstance().checkWhichPay(PayTest.order(), codes::add);
        SdkRun.waitFor(() -> codes.size() > 0);
        assertEquals(Arrays.asList(1), codes);
        assertEquals(1, StubServer.requests("/google/purchase_order/create").size());
    }

    @Test
    public void otherConfigsAskPrePay() {
        StubServer.set("third_pay", "yes");
        start("no");
        EGPayMgr.getInstance().checkWhichPay(PayTest.order(), codes::add);
        // Any other thirdpay value with third_pay on first asks /purchase_order/pre_pay_v4 for the
        // order's goods and then shows the payment choice.
        dialog = SdkRun.open(NewMainDialogActivity.class);
        assertEquals("month_card", StubServer.lastParams("/purchase_order/pre_pay_v4").get("goods_id"));
        assertTrue(view("eg_new_choose_payment_egpay_btn").isShown());
    }

    /** The game starts, with the given thirdpay config, and logs in. */
    private void start(String thirdPay) {
        StubServer.set("param.thirdpay", thirdPay);
        SdkRun.startHero();
        // Waits until the thirdpay value under test has been saved, so pay only runs once it is in
        // place.
        SdkRun.waitFor(() -> thirdPay.equals(EGPreference.getCfgThirdPay(SdkRun.hero.get())));
        SdkRun.loginGame();
    }

    private void pay() {
        EGPayMgr.getInstance().checkWhichPay(PayTest.order(), codes::add);
        dialog = SdkRun.open(NewMainDialogActivity.class);
    }

    /** The game's guest gets an EG account (gina01/secret1) and is logged in with it. */
    private void accountHolder() {
        // One slot per step; each starts at -1 and must reach 0 before the next step.
        final int[] done = {-1, -1};
        // Registers gina01 to the current guest and then logs in with it, using the MD5 password
        // both times.
        NetWorkMgr.getInstance().doBindingRegister("gina01", EGUtil.md5("secret1"), (code, out) -> done[0] = code);
        SdkRun.waitFor(() -> done[0] == 0);
        NetWorkMgr.getInstance().doLogin("gina01", EGUtil.md5("secret1"), (code, user) -> done[1] = code);
        SdkRun.waitFor(() -> done[1] == 0);
    }

    private android.view.View view(String id) {
        return SdkRun.view(dialog, id);
    }

    @Test
    public void passwordScreenWithoutAPriceFetchesIt() {
        StubServer.set("egpoint", "1000");
        start("only");
        accountHolder();
        // preparePay sets up the order and showEGPointEnoughPayway jumps straight to the password
        // screen, which must then fetch the price itself; the test waits for "0.99" in the order
        // line.
        EGPayMgr.getInstance().preparePay(PayTest.order(), codes::add);
        EGSDKMgr.getInstance().showEGPointEnoughPayway();
        dialog = SdkRun.open(NewMainDialogActivity.class);
        SdkRun.waitFor(() -> ((TextView) view("eg_new_pay_input_orderid_number_tv")).getText().toString().contains("0.99"));
    }
}
