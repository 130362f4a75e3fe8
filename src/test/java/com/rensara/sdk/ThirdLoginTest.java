/*
 * Logs in through Facebook and Google from the SDK's entry dialog, which the game's User Login
 * call opens. Each test first tries without an account and expects the dialog to stay open. It
 * then logs in with one, expecting a login request carrying the third-party id, the real-name
 * screen, a welcome toast and the dialog closing. Finally it relaunches and expects the SDK to log
 * in again by itself with the same id.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.RUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import stubserver.StubServer;

/** Facebook and Google login from the entry screen, and their auto-login at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    /**
     * Replaced by relaunch, so it always refers to the current launch's activity.
     */
    private Hero hero;
    private NewMainDialogActivity entry;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
        PlatformMgr.call("User", "Login", "");
        // The entry dialog is matched by its "Action" extra among the intents Hero started.
        entry = SdkRun.dialog(hero, "Loginentry");
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void facebookLogsInOnlyWithAnAccountAndThenByItself() {
        SdkRun.view(entry, "eg_new_login_entry_facebook").performClick();
        // No access token is set at this point, so the click must only toast the error and leave
        // the dialog open. The toast may come after looper work, hence the polling.
        SdkRun.waitFor(() -> RUtils.getString(entry, "eg_new_error_get_fb_login_tips").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(entry.isFinishing());

        // With a current token for fb-7, the next click has an account; the server must get the id
        // both raw and with a tfb_ prefix.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-7", Collections.singleton("public_profile"), null));
        SdkRun.view(entry, "linear_lgoin_fb").performClick();
        Map<String, String> login = SdkRun.await("/login/fb", 1);
        assertEquals("fb-7", login.get("fb_id"));
        assertEquals("tfb_fb-7", login.get("third_id"));
        SdkRun.passRealName(hero);
        SdkRun.waitFor(() -> "FB User fb-7,welcome back!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(entry.isFinishing());
        int[] deleted = {-1};
        // The callback runs before deleteUser returns, since its code is asserted with no wait.
        // The end of the test also checks that no /user/delete_user request was sent.
        EGSDK.getInstance().deleteUser(code -> deleted[0] = code);
        assertEquals(2, deleted[0]);

        relaunch();
        // The relaunch alone, with no click, must send a second /login/fb with the same third_id.
        assertEquals("tfb_fb-7", SdkRun.await("/login/fb", 2).get("third_id"));
        SdkRun.await("/user/uid_is_true_china", 2);
        SdkRun.waitFor(() -> EGLoginMgr.getInstance().isLogined());
        assertTrue(StubServer.requests("/user/delete_user").isEmpty());
    }

    @Test
    public void googleLogsInOnlyWithAnAccountAndThenByItself() {
        SdkRun.view(entry, "eg_new_login_entry_google").performClick();
        // The first sign-in is answered as cancelled; after idling, the dialog must still be open.
        signIn(entry, null);
        SdkRun.idle();
        assertFalse(entry.isFinishing());

        SdkRun.view(entry, "eg_new_login_entry_google").performClick();
        signIn(entry, "gp-42");
        Map<String, String> login = SdkRun.await("/login/third", 1);
        assertEquals("gp-42", login.get("third_id"));
        assertEquals("4", login.get("third_type"));
        SdkRun.passRealName(hero);
        SdkRun.waitFor(() -> "Gina,welcome back!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(entry.isFinishing());

        relaunch();
        // At relaunch the sign-in is started from the game activity rather than the entry dialog,
        // so it is answered there.
        signIn(hero, "gp-42");
        SdkRun.await("/login/third", 2);
        SdkRun.await("/user/uid_is_true_china", 2);
        SdkRun.waitFor(() -> EGLoginMgr.getInstance().isLogined());
    }

    private void relaunch() {
        SdkRun.stopHero();
        hero = SdkRun.startHero();
        PlatformMgr.call("User", "Login", "");
        SdkRun.idle();
    }

    /** Google's sign-in screen answers with the account, or with none. */
    private static void signIn(Activity from, String id) {
        // Takes the next activity started for a result from that activity and checks its request
        // code before answering it.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(9002, asked.requestCode);
        // A null id answers RESULT_CANCELED with an empty intent. Otherwise it answers RESULT_OK
        // with id and displayName extras, and the display name then shows in the expected welcome
        // toast.
        Intent account = id == null ? new Intent() : new Intent().putExtra("id", id).putExtra("displayName", "Gina");
        shadowOf(from).receiveResult(asked.intent, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
    }
}
