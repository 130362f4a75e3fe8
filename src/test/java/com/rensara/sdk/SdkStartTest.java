/*
 * Starts the SDK by launching Hero and checks what start-up sends to StubServer and keeps in
 * preferences. It also checks that install and referrer reports are sent only once across
 * relaunches. A first launch stores a PurchaseOrder row in the database. A later launch, with the
 * bind time back-dated two days, uploads that row to /purchase_order/upload_all and deletes it.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.rensara.sdk.bean.PurchaseOrder;
import com.rensara.utils.EGPreference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Start of the SDK: Hero → PlatformMgr → EnjoySDK → EGSDK.init. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SdkRun.begin();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
        InstallReferrerClient.setTestReferrerDetails(null);
    }

    @Test
    public void startReportsToTheServerAndKeepsItsConfig() {
        // Served before the launch, so the bind_times value must end up in the guest-server-times
        // preference.
        StubServer.set("param.bind_times", "5");
        // The install referrer is set before launch, and tearDown clears it so later tests start
        // without one.
        InstallReferrerClient.setTestReferrerDetails(new ReferrerDetails("utm_source=ads", 11, 22, false));
        SdkRun.startHero();
        assertEquals("1001", SdkRun.await("/user/app_oncreate", 1).get("app_id"));
        assertEquals("app_install", SdkRun.await("/user/event_insert", 1).get("event_name"));
        SdkRun.await("/google_key/get", 1);
        SdkRun.await("/param/confirm", 1);
        // Preferences are written after the responses are handled off the main thread, so the
        // check polls.
        SdkRun.waitFor(() -> "stub-play-licence-key".equals(EGPreference.getCfgGoogleKey(null))
                && "5".equals(EGPreference.getGuestServerTimes(null)));

        // Advances the main looper's clock by 2 s, so tasks delayed up to then run before the
        // referrer report is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("utm_source=ads", SdkRun.await("/user/install_referrer_list", 1).get("referrer_date"));
        SdkRun.waitFor(() -> "true".equals(EGPreference.getStrByPref(app, "first_install", "", "save_order")));

        SdkRun.stopHero();
        SdkRun.startHero();
        SdkRun.await("/user/app_oncreate", 2);
        SdkRun.await("/param/confirm", 2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the relaunch, the install event and the referrer report must still have been sent
        // only once each.
        assertEquals(1, StubServer.requests("/user/event_insert").size());
        assertEquals(1, StubServer.requests("/user/install_referrer_list").size());
    }

    @Test
    public void firstLaunchRecordsAnOrderAndALaunchADayLaterUploadsThem() throws Exception {
        SdkRun.startHero();
        // Ten seconds of looper time let the start-up's delayed work run, including writing the
        // order row.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        List<PurchaseOrder> rows = SQLite.select().from(PurchaseOrder.class).queryList();
        assertEquals(1, rows.size());
        assertEquals("100", rows.get(0).order_id);
        assertEquals(1001, rows.get(0).app_id);
        SdkRun.stopHero();

        // In seconds, not milliseconds: now/1000 − 172,800.
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 24 * 60 * 60;
        EGPreference.saveByPref(app, "Purchase_order_mobilebind_time", "" + twoDaysAgo, "eg_bind_time");
        SdkRun.startHero();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Map<String, String> upload = SdkRun.await("/purchase_order/upload_all", 1);
        assertEquals("1001", upload.get("app_id"));
        assertEquals("100", new JSONArray(upload.get("orders")).getJSONObject(0).getString("order_id"));
        SdkRun.waitFor(() -> SQLite.select().from(PurchaseOrder.class).queryList().isEmpty());
        // After the upload, the stored upload time must lie later than the back-dated time.
        assertTrue(EGPreference.getUploadTime(null, "Purchase_order_mobile") > twoDaysAgo);
    }
}
