/*
 * Tests payments. The game's PlatformMgr "Pay" call takes the pipe-separated ORDER, and
 * EGSDK.cpOfficialpay takes the map built by order(). Payment results reach the game's Probe, from
 * SdkRun.loginGame, as PayEvent lines: Result 0 means paid, 1 cancelled and 2 failed.
 * cpOfficialpay reports its codes to codes instead. StubServer.set("third_pay", "yes") makes
 * official pay show third-party pages, and without it the Google order is created.
 * PayTask.setTestResult chooses the Alipay outcome, and the AppsFlyerLib instance records the
 * purchase events.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.alipay.sdk.app.PayTask;
import com.obdero.platform.Probe;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.activity.PayActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.pay.PayPal.PayPalPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** The game's Pay call (refused before login, order fields checked, PayActivity's Alipay and WeChat) and cpOfficialpay's pay pages. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * FloatPrice 5.99 is the price that later shows as af_revenue "5.990000".
     */
    static final String ORDER = "ProductId=month_card|GoodsName=Month card|RoleId=r7|RoleLv=30|ServerId=s1|PayDescription=Month card|FloatPrice=5.99";
    /**
     * Collects every code passed to a cpOfficialpay or checkWhichPay callback, in order.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Set by loginGame, and still null in tests that never log in through choose.
     */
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
        // Before login no pay screen is started, only the toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void missingOrderFieldsAnswerFailureAtOnce() {
        game = SdkRun.loginGame();
        // Without ServerId the call answers Result=2 at once, before any activity starts.
        PlatformMgr.call("Pay", "Pay", ORDER.replace("ServerId=s1|", ""));
        assertEquals(Arrays.asList("PayEvent:ProductId=month_card|Result=2"), game.calls);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unpaidAlipayFailsAndCloses() {
        PayActivity pay = choose();
        SdkRun.view(pay, "eg_new_choose_payment_alipay_pay_btn").performClick();
        // With no result set on PayTask, the payment ends as failed (2) after the Alipay order was
        // created.
        SdkRun.waitFor(() -> game.calls.size() > 0);
        assertEquals("month_card", StubServer.lastParams("/purchase_order/create_alipay").get("goods_id"));
        assertEquals(Arrays.asList("PayEvent:ProductId=month_card|Result=2"), game.calls);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidAlipayReportsSuccessAndPurchaseEvents() {
        // resultStatus 9000 is the outcome the SDK reports as paid.
        PayTask.setTestResult(Collections.singletonMap("resultStatus", "9000"));
        PayActivity pay = choose();
        SdkRun.view(pay, "eg_new_choose_payment_alipay_pay_btn").performClick();
        SdkRun.waitFor(() -> game.calls.size() > 0);
        assertEquals(Arrays.asList("PayEvent:ProductId=month_card|Result=0"), game.calls);
        assertTrue(pay.isFinishing());
        // A paid month card also logs a MonthCard event.
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("MonthCard"));
    }

    @Test
    public void wechatOpensTheStripePage() {
        PayActivity pay = choose();
        SdkRun.view(pay, "eg_new_choose_payment_wechat_btn").performClick();
        H5PayActivity page = SdkRun.open(H5PayActivity.class);
        // The page URL is built from the order id the server received, with the amount and the
        // wechat type.
        String orderId = StubServer.lastParams("/stripewechat/pay").get("cpOrderId");
        assertEquals("https://pay.example/stripe/checkout?orderId=" + orderId + "&amount=0.99&type=wechat",
                page.getIntent().getStringExtra("pay_url"));
    }

    @Test
    public void backReportsCancel() {
        PayActivity pay = choose();
        // Back on the chooser reports a cancel (1) and closes it.
        pay.onBackPressed();
        assertEquals(Arrays.asList("PayEvent:ProductId=month_card|Result=1"), game.calls);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void officialPayOffersThirdPartyPayAndPayPalOpensItsPage() {
        StubServer.set("third_pay", "yes");
        NewMainDialogActivity dialog = official();
        assertEquals("PayPal", ((TextView) SdkRun.view(dialog, "eg_new_btn_one_pay")).getText().toString());
        SdkRun.view(dialog, "eg_new_one_pay").performClick();
        H5PayActivity page = SdkRun.open(H5PayActivity.class);
        String url = page.getIntent().getStringExtra("pay_url");
        // PayPal pages use the fixed host, channel 6 and the order id held in EGPayMgr.mPayInfo.
        assertTrue(url, url.startsWith(PayPalPay.EG_PAY_HOST_URL + "?"));
        assertTrue(url, url.contains("&channel=6&") && url.contains("&cpOrderId=" + EGPayMgr.getInstance().mPayInfo.get("order_id") + "&"));
        // Back on the pay page reports 1 to cpOfficialpay's callback and closes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(1), codes);
        assertTrue(page.isFinishing());
    }

    @Test
    public void officialPayListsAllPayTypesBehindMore() {
        StubServer.set("third_pay", "yes");
        NewMainDialogActivity dialog = official();
        // Waits until the pay-type image has loaded before opening the More list.
        SdkRun.waitFor(() -> SdkRun.view(dialog, "eg_new_imgbtn_paytype").getBackground() instanceof BitmapDrawable);
        SdkRun.view(dialog, "eg_new_more_third_pay").performClick();
        SdkRun.idle();
        ListView list = (ListView) SdkRun.view(dialog, "eg_lv_list_all_third_pay");
        shadowOf(list).populateItems();
        // All three pay types are listed, and item 2 pays through channel 7.
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(2);
        H5PayActivity page = SdkRun.open(H5PayActivity.class);
        assertTrue(page.getIntent().getStringExtra("pay_url").contains("channel=7&"));
    }

    @Test
    public void officialPayWithoutThirdPartyUsesGoogle() {
        SdkRun.loginGame();
        EGSDK.getInstance().cpOfficialpay(order(), codes::add);
        SdkRun.waitFor(() -> codes.size() > 0);
        // Without third_pay, the Google order is created and code 1 comes back.
        assertEquals(Arrays.asList(1), codes);
        assertEquals(1, StubServer.requests("/google/purchase_order/create").size());
    }

    /**
     * Logs in, starts official pay and returns the dialog it opened.
     */
    private NewMainDialogActivity official() {
        SdkRun.loginGame();
        EGSDK.getInstance().cpOfficialpay(order(), codes::add);
        return SdkRun.open(NewMainDialogActivity.class);
    }

    /** The order EnjoySDK makes of ORDER. */
    static Map<String, String> order() {
        Map<String, String> order = new HashMap<String, String>();
        order.put("goods_id", "month_card");
        order.put("goods_name", "Month card");
        order.put("role_id", "r7");
        order.put("role_level", "30");
        order.put("server_id", "s1");
        order.put("pay_description", "Month card");
        order.put("goods_type", "inapp");
        return order;
    }

    /** The logged-in game buys; PayActivity shows the ways to pay. */
    private PayActivity choose() {
        game = SdkRun.loginGame();
        PlatformMgr.call("Pay", "Pay", ORDER);
        return SdkRun.open(PayActivity.class);
    }

    @Test
    public void paidRevenueKeepsItsDecimalPointWhereTheLocaleWritesAComma() {
        Locale was = Locale.getDefault();
        // The German locale writes 5.99 with a comma; af_revenue must still read "5.990000". The
        // finally block restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            PayTask.setTestResult(Collections.singletonMap("resultStatus", "9000"));
            SdkRun.view(choose(), "eg_new_choose_payment_alipay_pay_btn").performClick();
            AppsFlyerLib af = AppsFlyerLib.getInstance();
            SdkRun.waitFor(() -> af.eventNames.contains("MonthCard"));
            // eventNames and eventValues line up by index, so af_purchase's values are found
            // through its name's position.
            assertEquals("5.990000", af.eventValues.get(af.eventNames.indexOf("af_purchase")).get("af_revenue"));
        } finally {
            Locale.setDefault(was);
        }
    }

    @Test
    public void payWaysAreOfferedWithoutARoleLevelOrGoodsType() {
        StubServer.set("third_pay", "yes");
        SdkRun.loginGame();
        Map<String, String> order = order();
        order.remove("role_level");
        order.remove("goods_type");
        EGPayMgr.getInstance().checkWhichPay(order, codes::add);
        // The GooglePay screen still opens when role_level and goods_type are missing.
        SdkRun.dialog(SdkRun.hero.get(), "GooglePay");
    }

    @Test
    public void officialPayPaysTheChannelItShows() {
        StubServer.set("third_pay", "yes");
        SdkRun.loginGame();
        EGSDK.getInstance().cpOfficialpay(order(), codes::add);
        SdkRun.waitFor(() -> EGPayMgr.getInstance().paylist != null);
        // After the swap PayPal is first, and both the channel paid (6) and the button label must
        // match it.
        Collections.swap(EGPayMgr.getInstance().paylist, 0, 1); // the server ranks Google Play first
        NewMainDialogActivity dialog = SdkRun.open(NewMainDialogActivity.class);
        SdkRun.view(dialog, "eg_new_one_pay").performClick();
        String url = SdkRun.open(H5PayActivity.class).getIntent().getStringExtra("pay_url");
        assertTrue(url, url.contains("&channel=6&"));
        assertEquals("PayPal", ((TextView) SdkRun.view(dialog, "eg_new_btn_one_pay")).getText().toString());
    }
}
