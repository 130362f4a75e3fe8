/*
 * Checks that events reach AppsFlyer, Facebook, Firebase and StubServer. The events come from
 * direct EGSDK calls, from game reports sent through PlatformMgr.call to EnjoySDK, and from the
 * billing event gated by the server's upload flag. Each test begins with SdkRun.begin and a fresh
 * game activity. Some tests relaunch midway to check what carries over between launches.
 * Assertions read the recorded event lists back in the order they were logged, so an index found
 * in one list is used to fetch that event's values or Bundle.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obdero.platform.EnjoyEvent;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.Firebase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Events: the SDK's own, the game's (EnjoyEvent) and the server-gated billing events. */
@RunWith(RobolectricTestRunner.class)
public class SdkEventsTest {
    /**
     * One day in milliseconds (86,400,000). The trailing L makes the product long, so the daysAgo
     * * DAY arithmetic in firstDayWas cannot overflow int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // begin must come before startHero, so the server and the SDK singletons are reset before
        // the new activity starts the SDK.
        SdkRun.begin();
        SdkRun.startHero();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void logEventAndPurchaseReachAppsFlyerAndFacebook() {
        EGSDK.getInstance().logEvent("boss_killed");
        EGSDK.getInstance().logPurchase(4.99, "USD");
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("boss_killed"));
        // eventValues runs parallel to eventNames, so the index of the first af_purchase also
        // locates its parameter map.
        int purchase = AppsFlyerLib.getInstance().eventNames.indexOf("af_purchase");
        assertEquals(4.99, AppsFlyerLib.getInstance().eventValues.get(purchase).get("af_revenue"));
        assertTrue(fbEvents().contains("boss_killed"));
        // fbEvents keeps the logger's order, so lastIndexOf gives the index of the newest purchase
        // Bundle in getLoggedEvents.
        Bundle fbPurchase = AppEventsLogger.getLoggedEvents().get(fbEvents().lastIndexOf("fb_mobile_purchase"));
        assertEquals(4.99, fbPurchase.getDouble("_valueToSum"), 0.001);

        // A second purchase in another currency shows that currency and amount are passed through
        // rather than fixed; lastIndexOf picks this one over the first.
        EGSDK.getInstance().logPurchase(3.49, "EUR");
        purchase = AppsFlyerLib.getInstance().eventNames.lastIndexOf("af_purchase");
        assertEquals("EUR", AppsFlyerLib.getInstance().eventValues.get(purchase).get("af_currency"));
        fbPurchase = AppEventsLogger.getLoggedEvents().get(fbEvents().lastIndexOf("fb_mobile_purchase"));
        assertEquals(3.49, fbPurchase.getDouble("_valueToSum"), 0.001);
        assertEquals("EUR", fbPurchase.getString("fb_currency"));
    }

    @Test
    public void gameEventsFollowTheirRules() {
        // ResFinish is reported twice and expected twice, so repeats are not collapsed. Of levels
        // 30, 38, 39 and 69, only Lv38 is expected at this point.
        PlatformMgr.call("EnjoySDK", "ReportEvent", "EventName=ResFinish");
        PlatformMgr.call("EnjoySDK", "ReportEvent", "EventName=ResFinish");
        PlatformMgr.call("EnjoySDK", "ReportEvent", "EventName=Tutorial_Complete");
        PlatformMgr.call("EnjoySDK", "ReportLevelUp", "RoleLv=30");
        PlatformMgr.call("EnjoySDK", "ReportLevelUp", "RoleLv=38");
        PlatformMgr.call("EnjoySDK", "ReportLevelUp", "RoleLv=39");
        PlatformMgr.call("EnjoySDK", "ReportLevelUp", "RoleLv=69");
        PlatformMgr.call("EnjoySDK", "ReportLogin", "");
        // The relaunch comes before the asserts, so Firstopen staying at 1 shows it is counted
        // once across two launches.
        SdkRun.stopHero();
        SdkRun.startHero();
        assertEquals(1, afCount("Firstopen"));
        assertEquals(2, afCount("ResFinish"));
        assertEquals(1, afCount("Tutorial_Complete"));
        assertEquals(1, afCount("Lv38"));
        assertEquals(0, afCount("Lv69"));
        assertEquals(0, Collections.frequency(fbEvents(), "D2"));

        // After the first login day is moved back one day, reaching level 70 brings Lv69. Two
        // logins give exactly one D2, on Facebook only and not on AppsFlyer.
        firstDayWas(1);
        PlatformMgr.call("EnjoySDK", "ReportLevelUp", "RoleLv=70");
        PlatformMgr.call("EnjoySDK", "ReportLogin", "");
        PlatformMgr.call("EnjoySDK", "ReportLogin", "");
        assertEquals(1, afCount("Lv69"));
        assertEquals(1, Collections.frequency(fbEvents(), "D2"));
        assertEquals(0, afCount("D2"));
        // Moving the first day back six days makes the next login log D7 once.
        firstDayWas(6);
        PlatformMgr.call("EnjoySDK", "ReportLogin", "");
        assertEquals(1, Collections.frequency(fbEvents(), "D7"));
    }

    @Test
    public void billingEventsFollowTheServersUploadFlag() {
        Map<String, String> role = new HashMap<String, String>();
        role.put("role_id", "7");
        EGSDK.getInstance().setRoleMessage(role);
        // Setting the role sends the first /user/event_up_true request, and its event_name must be
        // onBillingSetup.
        assertEquals("onBillingSetup", SdkRun.await("/user/event_up_true", 1).get("event_name"));

        // The flag is changed on the server, and a getGameUrl round trip finishing with code 0
        // makes the SDK fetch it before the relaunch.
        StubServer.set("upload_event_flag", "-1");
        final int[] code = {-1};
        EGSDK.getInstance().getGameUrl((c, url) -> code[0] = c);
        SdkRun.waitFor(() -> code[0] == 0);
        SdkRun.stopHero();
        SdkRun.startHero();
        EGSDK.getInstance().setRoleMessage(role);
        // A missing request cannot be awaited, so the test waits for the second /param/confirm,
        // drains the looper and sleeps 300 ms. Only then does it check that no second
        // event_up_true arrived.
        SdkRun.await("/param/confirm", 2);
        SdkRun.idle();
        sleep(300);
        assertEquals(1, StubServer.requests("/user/event_up_true").size());
    }

    @Test
    public void firebaseAndFacebookEventsAreCounted() {
        // Two level-ups must leave the counter at "2"; the counters are stored as strings.
        Firebase.getInstance().logLevelUpEvent("hero", 12);
        Firebase.getInstance().logLevelUpEvent("hero", 13);
        EGUserInfo guest = new EGUserInfo();
        // With thirdAccountType "1", the sign-up is counted under the Device keys. The last
        // Firebase event carries "Device" as its sign-up method.
        guest.thirdAccountType = "1";
        FbAppEvent.logRegEventByType(guest);
        assertEquals("2", count("firebase_level_up"));
        assertEquals("1", count("fb_sign_upDevice"));
        assertEquals("1", count("firebase_sign_upDevice"));
        assertTrue(fbEvents().contains("fb_mobile_complete_registration"));
        assertEquals("Device", FirebaseAnalytics.getLoggedEvents().get(FirebaseAnalytics.getLoggedEvents().size() - 1)
                .getString(FirebaseAnalytics.Param.SIGN_UP_METHOD));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    /**
     * Writes to the preferences file named after the package, back-dating the first login by
     * daysAgo days plus one minute so it lies past the day boundary. For daysAgo 6: now −
     * 518,400,000 − 60,000 ms. commit writes synchronously, so the next report already sees the
     * value.
     */
    private void firstDayWas(int daysAgo) {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong(EnjoyEvent.LocalKeyFirstLoginDay, System.currentTimeMillis() - daysAgo * DAY - 60000).commit();
    }

    private String count(String key) {
        // Reads the SDK's counter file and returns null for a key never counted.
        return app.getSharedPreferences("eg_sdk_count", Context.MODE_PRIVATE).getString(key, null);
    }

    private int afCount(String name) {
        return Collections.frequency(AppsFlyerLib.getInstance().eventNames, name);
    }

    /**
     * Builds the names in the logger's own order, so an index here also indexes
     * AppEventsLogger.getLoggedEvents.
     */
    private static List<String> fbEvents() {
        List<String> names = new ArrayList<String>();
        for (Bundle b : AppEventsLogger.getLoggedEvents()) {
            names.add(b.getString("_eventName"));
        }
        return names;
    }
}
