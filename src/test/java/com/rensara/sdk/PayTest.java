package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.appsflyer.AppsFlyerLib;
import com.alipay.sdk.app.PayTask;
import com.obdero.platform.Probe;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

/** The game's Pay call: refused before login, order fields checked, then PayActivity's Alipay and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    static final String ORDER = "ProductId=month_card|GoodsName=Month card|RoleId=r7|RoleLv=30|ServerId=s1|PayDescription=Month card|FloatPrice=5.99";
    private Probe game;

    @Before
    public void setUp() {
        SdkRun.begin();
        SdkRun.startHero();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void payIsRefusedBeforeLogin() {
        PlatformMgr.call("Pay", "Pay", ORDER);
        SdkRun.idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void missingOrderFieldsAnswerFailureAtOnce() {
        game = SdkRun.loginGame();
        PlatformMgr.call("Pay", "Pay", ORDER.replace("ServerId=s1|", ""));
        assertEquals(Arrays.asList("PayEvent:ProductId=month_card|Result=2"), game.calls);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unpaidAlipayFailsAndCloses() {
        PayActivity pay = choose();
        SdkRun.view(pay, "eg_new_choose_payment_alipay_pay_btn").performClick();
        SdkRun.waitFor(() -> game.calls.size() > 0);
        assertEquals("month_card", StubServer.lastParams("/purchase_order/create_alipay").get("goods_id"));
        assertEquals(Arrays.asList("PayEvent:ProductId=month_card|Result=2"), game.calls);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidAlipayReportsSuccessAndPurchaseEvents() {
        PayTask.setTestResult(Collections.singletonMap("resultStatus", "9000"));
        PayActivity pay = choose();
        SdkRun.view(pay, "eg_new_choose_payment_alipay_pay_btn").performClick();
        SdkRun.waitFor(() -> game.calls.size() > 0);
        assertEquals(Arrays.asList("PayEvent:ProductId=month_card|Result=0"), game.calls);
        assertTrue(pay.isFinishing());
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("MonthCard"));
    }

    @Test
    public void wechatOpensTheStripePage() {
        PayActivity pay = choose();
        SdkRun.view(pay, "eg_new_choose_payment_wechat_btn").performClick();
        H5PayActivity page = SdkRun.open(H5PayActivity.class);
        String orderId = StubServer.lastParams("/stripewechat/pay").get("cpOrderId");
        assertEquals("https://pay.example/stripe/checkout?orderId=" + orderId + "&amount=0.99&type=wechat",
                page.getIntent().getStringExtra("pay_url"));
    }

    @Test
    public void backReportsCancel() {
        PayActivity pay = choose();
        pay.onBackPressed();
        assertEquals(Arrays.asList("PayEvent:ProductId=month_card|Result=1"), game.calls);
        assertTrue(pay.isFinishing());
    }

    /** The logged-in game buys; PayActivity shows the ways to pay. */
    private PayActivity choose() {
        game = SdkRun.loginGame();
        PlatformMgr.call("Pay", "Pay", ORDER);
        return SdkRun.open(PayActivity.class);
    }
}
