/*
 * Tests Google Play billing through the SDK. cpGooglepay creates a server order, runs billing and
 * records the order in the local PurchaseOrder table. setRoleMessage and getGoogleSubs recover
 * purchases that are still owned. BillingClient.setTestPurchase decides what billing returns, and
 * tearDown clears it so no purchase carries into the next test. Server verification shows up as
 * /google/v3/google_pay requests, and events as /user/event_up_true requests.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.PurchaseOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Google Play billing: the game's cpGooglepay, and the recovery of purchases left unconsumed. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void setUp() throws Exception {
        SdkRun.begin();
        SdkRun.startHero();
        SdkRun.loginGame();
    }

    @After
    public void tearDown() throws Exception {
        BillingClient.setTestPurchase(null);
        SdkRun.stopHero();
    }

    @Test
    public void unpaidGooglePayReportsCancel() {
        // Without a test purchase billing ends unpaid: the game gets 1, a keUserCancelPay event is
        // posted and the stored row keeps status 0.
        EGSDK.getInstance().cpGooglepay(PayTest.order(), codes::add);
        SdkRun.waitFor(() -> codes.size() > 0);
        assertEquals(Arrays.asList(1), codes);
        assertEquals("month_card", StubServer.lastParams("/google/purchase_order/create").get("goods_id"));
        SdkRun.waitFor(() -> events().contains("keUserCancelPay"));
        PurchaseOrder row = SQLite.select().from(PurchaseOrder.class).queryList().get(0);
        assertEquals(0, row.status);
    }

    @Test
    public void paidGooglePayIsVerifiedAndConsumed() throws Exception {
        BillingClient.setTestPurchase(purchase("GPA.3301", false));
        EGSDK.getInstance().cpGooglepay(PayTest.order(), codes::add);
        SdkRun.waitFor(() -> codes.size() > 0);
        assertEquals(Arrays.asList(0), codes);
        Map<String, String> verified = StubServer.lastParams("/google/v3/google_pay");
        PurchaseOrder row = SQLite.select().from(PurchaseOrder.class).queryList().get(0);
        // The verify request carries the SDK's own order id, the same one stored in the row.
        assertEquals(row.order_id, verified.get("eg_order_id"));
        assertEquals("GPA.3301", row.google_order_id);
        assertTrue(row.paysuccess_time > 0);
        // Status 50 and a pay time mark the row as paid, and the purchase is consumed, so nothing
        // stays owned.
        assertEquals(50, row.status);
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void nothingOwnedIsNothingToRecover() {
        // setRoleMessage supplies the role; idle lets the work it starts finish before
        // getGoogleSubs is called.
        EGSDK.getInstance().setRoleMessage(PayTest.order());
        SdkRun.idle();
        EGSDK.getInstance().getGoogleSubs(codes::add);
        SdkRun.waitFor(() -> codes.size() > 0);
        SdkRun.idle();
        assertEquals(Arrays.asList(0), codes);
        assertTrue(StubServer.requests("/google/v3/google_pay").isEmpty());
    }

    @Test
    public void setRoleMessageRecoversAnUnconsumedPurchase() throws Exception {
        BillingClient.setTestPurchase(purchase("GPA.3302", false));
        EGSDK.getInstance().setRoleMessage(PayTest.order());
        Map<String, String> verified = SdkRun.await("/google/v3/google_pay", 1);
        // A recovered purchase has no SDK order behind it, so eg_order_id is "0", and the role id
        // r7 comes from the order passed to setRoleMessage.
        assertEquals("0", verified.get("eg_order_id"));
        assertEquals("r7", verified.get("player_role_id"));
        SdkRun.waitFor(() -> owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void getGoogleSubsRecoversAnOwnedSubscription() throws Exception {
        EGSDK.getInstance().setRoleMessage(PayTest.order());
        SdkRun.idle();
        // Set only after setRoleMessage's work has run, so getGoogleSubs is the one that finds the
        // subscription.
        BillingClient.setTestPurchase(purchase("GPA.3303", true));
        EGSDK.getInstance().getGoogleSubs(codes::add);
        Map<String, String> verified = SdkRun.await("/google/v3/google_pay", 1);
        assertTrue(verified.get("signed_data").contains("GPA.3303"));
        SdkRun.waitFor(() -> owned(BillingClient.SkuType.SUBS).isEmpty());
        assertEquals(Arrays.asList(0), codes);
    }

    private static Purchase purchase(String orderId, boolean subscription) throws Exception {
        // Purchase JSON with the fields billing reads; a subscription also gets autoRenewing true,
        // and the signature is a fixed text.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.rensara.hero2d\",\"productId\":\"month_card\","
                + "\"purchaseToken\":\"token-" + orderId + "\",\"purchaseState\":0" + (subscription ? ",\"autoRenewing\":true}" : "}"), "sig");
    }

    private static List<Purchase> owned(String type) {
        // A new client lists the purchases of this type that are still owned, showing whether
        // consumption happened.
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchases(type).getPurchasesList();
    }

    private static List<String> events() {
        List<String> names = new ArrayList<String>();
        // Collects the event_name of every event posted so far.
        for (Map<String, String> p : StubServer.requests("/user/event_up_true")) {
            names.add(p.get("event_name"));
        }
        return names;
    }
}
