/*
 * Checks that PlatformMgr calls to the AppsFlyer module reach AppsFlyerLib with the parsed values.
 * Device.hero starts the game, which leaves the library started with a conversion listener. Each
 * call's params are split on | into key=value pairs, and the test reads the last event name and
 * value map the library recorded. ReportEvent passes the pairs through as they are and names the
 * event from EventName, while ReportPurchasEvent renames the keys to af_ names under af_purchase.
 */
package com.obdero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.obdero.Device;
import com.obdero.platform.api.PlatformMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {

    @Test
    public void reportsReachAppsFlyerWithTheParsedValues() {
        Device.hero();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertTrue(af.started);
        assertNotNull(af.conversionListener);

        PlatformMgr.call("AppsFlyer", "ReportEvent", "EventName=Lv38|Level=38");
        assertEquals("Lv38", lastName(af));
        assertEquals(map("EventName", "Lv38", "Level", "38"), lastValues(af));

        PlatformMgr.call("AppsFlyer", "ReportPurchasEvent", "Revenue=5.99|Currency=USD|Quantity=1|ContentId=month_card");
        assertEquals("af_purchase", lastName(af));
        assertEquals(map("af_revenue", "5.99", "af_currency", "USD", "af_quantity", "1", "af_content_id", "month_card"), lastValues(af));

        PlatformMgr.call("AppsFlyer", "ReportPurchasEvent", "Revenue=0.99|Currency=USD");
        // Without Quantity and ContentId, their af_ keys are left out rather than set to empty
        // values.
        assertEquals(map("af_revenue", "0.99", "af_currency", "USD"), lastValues(af));
    }

    private static String lastName(AppsFlyerLib af) {
        return af.eventNames.get(af.eventNames.size() - 1);
    }

    private static Map<String, Object> lastValues(AppsFlyerLib af) {
        return af.eventValues.get(af.eventValues.size() - 1);
    }

    /**
     * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * at the last key.
     */
    private static Map<String, Object> map(String... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
