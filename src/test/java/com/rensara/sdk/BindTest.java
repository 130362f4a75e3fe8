/*
 * Drives the game's bindingUser call through the SDK dialog activity and checks three things:
 * which fragment each bind type shows, what each button sends to the stub server, and the code and
 * user info returned to the game. Each test first calls login, which saves an auto-login flag and
 * login type and calls the platform Login. bindingUser then registers the callback before
 * openDialog builds NewMainDialogActivity, so dialog is only usable after that. result starts at
 * -1 and is what tests wait on, and bound holds the latest UserInfo. Screens are identified by
 * shown, which names the fragment in the dialog's login frame.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

/** The game's bindingUser and the bind screens: EG account, Facebook, Google and e-mail binds of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    private Hero hero;
    private NewMainDialogActivity dialog;
    /**
     * An array so the callback lambdas can write it; -1 means no answer yet, and tests set it back
     * to -1 before a second call.
     */
    private final int[] result = {-1};
    /**
     * UserInfo from the latest callback, read to check which binds the game was told about.
     */
    private EGSDK.UserInfo bound;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void guestBindsAnEGAccountFromTheBindList() {
        // Puts taken01 on the stub server beforehand, so the first bind attempt below is refused
        // with the user-exists toast.
        SdkRun.account("taken01", "secret1");
        login(EGLoginMgr.DEVICE_LOGIN_TYPE);
        bindingUser("bindAccount");
        assertEquals("LoginBandAllFragment", shown());
        // Waits until /bind/info has been asked twice, after which the EG row is expected to read
        // "not bound".
        SdkRun.await("/bind/info", 2);
        assertEquals(RUtils.getString(dialog, "eg_new_bind_all_not_bound"), text("eg_new_bind_all_eg_tv"));

        click("eg_new_bind_all_eg_btn");
        assertEquals("LoginBandingEGAccountFragment", shown());
        fillIn("eg_new_bind_eg_account_et", "taken01");
        fillIn("eg_new_bind_eg_pwd_et", "secret1");
        click("eg_new_bind_eg_btn");
        // The bind screen stays open after a refusal, so only the account field is changed before
        // retrying and the password stays filled.
        SdkRun.waitFor(() -> RUtils.getString(dialog, "eg_new_string_user_exist_error").equals(ShadowToast.getTextOfLatestToast()));
        fillIn("eg_new_bind_eg_account_et", "gina01");
        click("eg_new_bind_eg_btn");
        SdkRun.waitFor(() -> result[0] != -1);
        assertEquals(0, result[0]);
        assertTrue(bound.is_account_bound);
        assertTrue(dialog.isFinishing());
        // The newly bound account is then used to log in, so /login/eg carries the new name.
        assertEquals("gina01", StubServer.lastParams("/login/eg").get("login_name"));
    }

    @Test
    public void facebookAndGoogleBindAndUnbindFromTheList() {
        login(EGLoginMgr.DEVICE_LOGIN_TYPE);
        bindingUser("bindAccount");
        // The Facebook bind reads this current token; its id fb77 is expected to show as tfb_fb77
        // on the row once bound.
        AccessToken.setCurrentAccessToken(new AccessToken("fb77", Arrays.asList("public_profile"), null));
        click("eg_new_bind_all_fb_btn");
        // third_type "2" marks Facebook in /bind/third, while Google is sent as "4" below.
        assertEquals("2", SdkRun.await("/bind/third", 1).get("third_type"));
        SdkRun.waitFor(() -> "tfb_fb77".equals(text("eg_new_bind_all_fb_tv")));

        click("eg_new_bind_all_gp_btn");
        // Cancelling the Google sign-in result gives a toast and sends no second /bind/third, so
        // the count stays at 1.
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        SdkRun.waitFor(() -> RUtils.getString(dialog, "eg_new_error_get_fb_login_tips").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.requests("/bind/third").size());
        click("eg_new_bind_all_gp_btn");
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "gp88").putExtra("displayName", "Gina").putExtra("idToken", "tok"));
        assertEquals("4", SdkRun.await("/bind/third", 2).get("third_type"));
        SdkRun.waitFor(() -> "gp88".equals(text("eg_new_bind_all_gp_tv")));

        // Clicking the button of a bound row removes that bind through /bind/rm and shows an alert
        // with the remove tips.
        click("eg_new_bind_all_fb_btn");
        assertEquals("2", SdkRun.await("/bind/rm", 1).get("third_type"));
        SdkRun.waitFor(() -> RUtils.getString(dialog, "eg_new_bind_all_not_bound").equals(text("eg_new_bind_all_fb_tv")));
        assertEquals(RUtils.getString(dialog, "eg_new_string_remove_bind_dialog_tips"), alertMessage());

        click("eg_new_bind_all_back_btn");
        assertEquals(0, result[0]);
        // With Facebook removed only Google is left, so the list handed to the game is ["GP"].
        assertEquals(Arrays.asList("GP"), bound.bound_type_list);
    }

    @Test
    public void theOnlyWayLeftToLogInIsNotRemoved() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb77", Arrays.asList("public_profile"), null));
        // The user logged in through Facebook and nothing else is bound, so Facebook is the only
        // way left to log in.
        login(EGLoginMgr.FB_LOGIN_TYPE);
        bindingUser("bindAccount");
        SdkRun.waitFor(() -> "tfb_fb77".equals(text("eg_new_bind_all_fb_tv")));
        click("eg_new_bind_all_fb_btn");
        SdkRun.waitFor(() -> RUtils.getString(dialog, "eg_new_string_just_one_third_left").equals(ShadowToast.getTextOfLatestToast()));
        // The row still shows the Facebook id, which proves nothing was removed.
        assertEquals("tfb_fb77", text("eg_new_bind_all_fb_tv"));
    }

    @Test
    public void guestAskedForAnEmailBindsAnAccountFirst() {
        login(EGLoginMgr.DEVICE_LOGIN_TYPE);
        bindingUser("bindEmail");
        // A guest has no EG account to attach an e-mail to, so the SDK toasts, opens the account
        // bind screen first and moves to the e-mail screen once the account is bound.
        assertEquals(RUtils.getString(hero, "eg_new_account_binding_email_no_acc"), ShadowToast.getTextOfLatestToast());
        assertEquals("LoginBandingEGAccountFragment", shown());
        fillIn("eg_new_bind_eg_account_et", "gina01");
        fillIn("eg_new_bind_eg_pwd_et", "secret1");
        click("eg_new_bind_eg_btn");
        SdkRun.waitFor(() -> "LoginBandingEmailFragment".equals(shown()));
        fillIn("eg_new_account_bind_et_email_add", "gina@mail.example");
        click("eg_new_account_bind_email_btn");
        SdkRun.waitFor(() -> result[0] != -1);
        assertEquals(EGSDK.EG_BIND_EMAIL_SUCESS, result[0]);
        assertTrue(bound.is_account_bound);
        assertTrue(bound.is_email_bound);
    }

    @Test
    public void accountUserBindsAnEmailOnce() {
        SdkRun.account("gina01", "secret1");
        // Saves gina01 with its MD5 password as the default account, so the EG auto-login below
        // logs in as it.
        AccountMgr.Account acc = new AccountMgr.Account();
        acc.account = "gina01";
        acc.new_pwd = EGUtil.md5("secret1");
        acc.type = EGLoginMgr.EG_ITEM_TYPE_ACC;
        AccountMgr.getInstance().addDefault(acc);
        login(EGLoginMgr.EG_LOGIN_TYPE);

        bindingUser("bindEmail");
        assertEquals("LoginBandingEmailFragment", shown());
        // gina@mail is refused on the phone; the later count of one /email/bind request shows it
        // never reached the server.
        fillIn("eg_new_account_bind_et_email_add", "gina@mail");
        click("eg_new_account_bind_email_btn");
        assertEquals(RUtils.getString(dialog, "eg_new_string_email_error"), ShadowToast.getTextOfLatestToast());
        fillIn("eg_new_account_bind_et_email_add", "gina@mail.example");
        click("eg_new_account_bind_email_btn");
        SdkRun.waitFor(() -> result[0] != -1);
        assertEquals(EGSDK.EG_BIND_EMAIL_SUCESS, result[0]);
        assertEquals(1, StubServer.requests("/email/bind").size());

        result[0] = -1;
        // A second bindEmail from a user whose e-mail is already bound answers success at once,
        // and the null next activity shows no dialog was started.
        EGSDK.getInstance().bindingUser("bindEmail", (code, info) -> result[0] = code);
        SdkRun.waitFor(() -> result[0] != -1);
        assertEquals(EGSDK.EG_BIND_EMAIL_SUCESS, result[0]);
        assertNull(shadowOf(hero).getNextStartedActivity());
    }

    @Test
    public void bindTipsLeadToBindingOrBackToTheGame() {
        // Three earlier guest logins plus this auto-login bring up the bind tips on opening;
        // choosing "later" then raises the count to 4.
        EGPreference.setGuestLoginCount(hero, 3);
        EGFileUtils.saveInt(hero, EGFileUtils.EG_LOGIN_DIRECTLY, 1);
        EGFileUtils.saveInt(hero, EGFileUtils.EG_SDK_LOGIN_TYPE, EGLoginMgr.DEVICE_LOGIN_TYPE);
        PlatformMgr.call("Login", "");
        openDialog();
        assertEquals("LoginBandTipsFragment", shown());
        click("eg_new_bind_tips_bind_btn");
        assertEquals("LoginBandAllFragment", shown());
        // Going back from a bind list that was reached from the tips returns to the tips instead
        // of closing the dialog.
        click("eg_new_bind_all_back_btn");
        assertEquals("LoginBandTipsFragment", shown());
        click("eg_new_bind_tips_later_btn");
        assertTrue(dialog.isFinishing());
        SdkRun.waitFor(() -> EGPreference.getGuestLoginCount(hero) == 4);
    }

    @Test
    public void closingTheBindScreensTellsTheGameItWasCancelled() {
        login(EGLoginMgr.DEVICE_LOGIN_TYPE);
        bindingUser("bindAccount");
        click("eg_new_bind_all_back_btn");
        assertEquals(EGSDK.EG_CODE_CANCEL, result[0]);
        assertTrue(dialog.isFinishing());

        result[0] = -1;
        bindingUser("bindEmail");
        click("eg_new_bind_eg_back_btn");
        assertEquals(EGSDK.EG_CODE_CANCEL, result[0]);
        // Cancelling also leaves isGameBind cleared.
        assertFalse(EGLoginMgr.getInstance().isGameBind);
    }

    /** Auto-login as the saved user of an earlier launch, up to the real-name screen the server asks for on a first login. */
    private void login(int type) {
        EGFileUtils.saveInt(hero, EGFileUtils.EG_LOGIN_DIRECTLY, 1);
        EGFileUtils.saveInt(hero, EGFileUtils.EG_SDK_LOGIN_TYPE, type);
        PlatformMgr.call("Login", "");
        // Login counts as done once the intent with Action "checkuser" has been started; that
        // screen itself is never created.
        SdkRun.next(hero, i -> "checkuser".equals(i.getStringExtra("Action")));
    }

    /** The game's call; the SDK's dialog it starts is then created as the device would. */
    private void bindingUser(String type) {
        // The callback runs on every answer, success or cancel, so both fields always hold the
        // last one.
        EGSDK.getInstance().bindingUser(type, (code, info) -> {
            bound = info;
            result[0] = code;
        });
        openDialog();
    }

    private void openDialog() {
        dialog = SdkRun.open(NewMainDialogActivity.class);
    }

    private String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String shown() {
        // The dialog hosts one fragment at a time in its login frame, and that fragment's simple
        // class name identifies the screen.
        Fragment f = dialog.getSupportFragmentManager().findFragmentById(RUtils.getViewId(dialog, "eg_new_account_login_frame"));
        return f.getClass().getSimpleName();
    }

    private View view(String name) {
        return SdkRun.view(dialog, name);
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void fillIn(String name, String value) {
        SdkRun.type(dialog, name, value);
    }

    private void click(String name) {
        view(name).performClick();
        // Runs the main looper's pending work from the click before the next assertion.
        SdkRun.idle();
    }
}
