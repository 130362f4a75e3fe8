/*
 * Tests guest login under Robolectric. Each test starts the host activity through SdkRun and
 * drives login through PlatformMgr calls or SdkRun helpers. It then reads the outcome from
 * EGPreference counters, the device-id file, EGLoginMgr and the requests StubServer recorded.
 * dialogActions drains the activities the hero has started, so each call sees only those started
 * since the previous drain. The tests place their drains on purpose so that an assertion sees only
 * what the step under test started. setUp and tearDown bracket every test with SdkRun.begin and
 * stopHero.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Guest login: the device id kept for the next launch, the bind prompt every "bind_times" logins, and a guest that got bound. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    /**
     * Reassigned when a test stops and starts the hero again, so helpers like dialogActions always
     * read the current launch.
     */
    private Hero hero;

    @Before
    public void setUp() {
        SdkRun.begin();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void guestIsAskedToBindEveryBindTimesLogins() {
        // Set before startHero, so the value fetched at start is 2: logins one and two are only
        // counted, and the third shows BindTips.
        StubServer.set("param.bind_times", "2");
        hero = SdkRun.startHero();
        // Waits until the fetched value is stored, so the logins below are counted against 2.
        SdkRun.waitFor(() -> "2".equals(EGPreference.getGuestServerTimes(hero)));
        for (int i = 1; i <= 2; i++) {
            SdkRun.loginAsSavedGuest();
            // Copy of the loop counter, because the lambda can capture only an effectively final
            // value.
            final int count = i;
            SdkRun.waitFor(() -> EGPreference.getGuestLoginCount(hero) == count);
            // Logging out lets the next loginAsSavedGuest run a full login, which counts again.
            EGSDK.getInstance().egLogout();
        }
        // This drain also empties the queue, so the check after the third login sees only what
        // that login started.
        assertFalse(dialogActions().contains("BindTips"));
        SdkRun.loginAsSavedGuest();
        SdkRun.waitFor(() -> dialogActions().contains("BindTips"));
        // The third login shows the prompt and leaves the count at 2 instead of raising it to 3.
        assertEquals(2, EGPreference.getGuestLoginCount(hero));
    }

    @Test
    public void guestFromTheEntryScreenGetsADeviceIdOnceAndLogsInWithItNextLaunch() {
        hero = SdkRun.startHero();
        PlatformMgr.call("User", "Login", "");
        SdkRun.view(SdkRun.dialog(hero, "Loginentry"), "eg_new_login_entry_firstlogin").performClick();
        // The first device request carries the id issued for this new guest.
        String deviceId = SdkRun.await("/login/android/device/v2", 1).get("new_device_id");
        SdkRun.passRealName(hero);
        SdkRun.waitFor(() -> EGLoginMgr.getInstance().isLogined() && "Guest,welcome back!".equals(ShadowToast.getTextOfLatestToast()));
        String uid = EGLoginMgr.getInstance().getUserInfo().uid;
        // The id is written to the device-id file, which is what the next launch reads.
        assertEquals(deviceId, EGFileUtils.readString(hero, EGFileUtils.EG_SDK_DEVICEID));

        SdkRun.stopHero();
        hero = SdkRun.startHero();
        PlatformMgr.call("User", "Login", "");
        // On the second launch the saved id goes out as old_device_id, and the same uid comes
        // back.
        assertEquals(deviceId, SdkRun.await("/login/android/device/v2", 2).get("old_device_id"));
        SdkRun.await("/user/uid_is_true_china", 2);
        SdkRun.waitFor(() -> EGLoginMgr.getInstance().isLogined());
        assertEquals(uid, EGLoginMgr.getInstance().getUserInfo().uid);
        // Across both launches, the id-generation call is made just once.
        assertEquals(1, StubServer.requests("/login/id/gene").size());
        assertTrue(dialogActions().isEmpty());
    }

    @Test
    public void boundGuestIsToldToLogInWithItsAccount() {
        hero = SdkRun.startHero();
        SdkRun.loginAsSavedGuest();
        // A one-element array, so the callback lambda can write the code; -1 means the callback
        // has not run yet.
        final int[] bound = {-1};
        NetWorkMgr.getInstance().doBindingRegister("gina01", EGUtil.md5("secret1"), (code, out) -> bound[0] = code);
        SdkRun.waitFor(() -> bound[0] == 0);
        EGSDK.getInstance().egLogout();
        // Drops the activities started so far, so the final check sees only what the refused login
        // opens.
        shadowOf(hero).clearNextStartedActivities();

        EGFileUtils.saveInt(hero, EGFileUtils.EG_LOGIN_DIRECTLY, 1);
        PlatformMgr.call("Login", "");
        SdkRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !EGLoginMgr.getInstance().isLogined());
        assertFalse(EGLoginMgr.getInstance().isAutoLogin());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's pending work so the entry screen's start is queued.
        SdkRun.idle();
        assertTrue(dialogActions().contains("Loginentry"));
    }

    private List<String> dialogActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent i; (i = shadowOf(hero).getNextStartedActivity()) != null; ) {
            actions.add(i.getStringExtra("Action"));
        }
        return actions;
    }
}
