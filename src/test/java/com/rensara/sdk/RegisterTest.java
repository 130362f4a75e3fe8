/*
 * Tests the register form and the forgotten-password form. Both are reached from the account login
 * form, which setUp opens through the entry screen's eglogin button. Registration sends the name
 * and an MD5 password to /user/regist, and the new account logs in by itself on the next launch.
 * Bad input is checked row by row against the toast it must show. The password reset needs a name
 * with a bound email, which the test binds first through NetWorkMgr calls chained in callbacks.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** New accounts from the register screen (103), and the forgotten-password screen (1103). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Hero hero;
    /**
     * The dialog setUp opened; every test types into its forms.
     */
    private NewMainDialogActivity dialog;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
        PlatformMgr.call("User", "Login", "");
        dialog = SdkRun.dialog(hero, "Loginentry");
        SdkRun.view(dialog, "eg_new_login_entry_eglogin").performClick();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void newNameRegistersLogsInAndLogsInByItselfNextLaunch() {
        // The header's right button opens the register form.
        SdkRun.view(dialog, "eg_new_fragment_header_right_btn").performClick();
        SdkRun.type(dialog, "eg_reg_et_input_username", "newbie_1");
        SdkRun.type(dialog, "eg_reg_et_input_pwd", "secret1");
        SdkRun.view(dialog, "eg_reg_btn_register").performClick();
        Map<String, String> reg = SdkRun.await("/user/regist", 1);
        assertEquals("newbie_1", reg.get("username"));
        // The password is sent as the MD5 of what was typed.
        assertEquals(EGUtil.md5("secret1"), reg.get("password"));
        SdkRun.passRealName(hero);
        SdkRun.waitFor(() -> EGLoginMgr.getInstance().isLogined() && "newbie_1,welcome back!".equals(ShadowToast.getTextOfLatestToast()));

        SdkRun.stopHero();
        hero = SdkRun.startHero();
        PlatformMgr.call("User", "Login", "");
        // The next launch logs in with the saved name as the second /login/eg request.
        assertEquals("newbie_1", SdkRun.await("/login/eg", 2).get("login_name"));
        SdkRun.await("/user/uid_is_true_china", 2);
        SdkRun.waitFor(() -> "newbie_1,welcome back!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void takenNameShortOrMalformedInputAndRefusedTermsAreRefused() {
        SdkRun.account("gina01", "secret1");
        SdkRun.view(dialog, "eg_new_fragment_header_right_btn").performClick();
        // Each row holds a name, a password and the toast id expected; a taken name needs the
        // server, while a spaced name and a five-character password fail the local rules.
        String[][] refused = {{"gina01", "secret9", "eg_new_string_user_exist_error"}, {"gi na", "secret1", "eg_string_check_acc_rule"},
                {"newbie_1", "12345", "eg_string_check_pwd_rule"}, {"newbie_1", "secret1", "eg_string_user_reg_not_checked_hint"}};
        for (String[] input : refused) {
            if (input[2].contains("not_checked")) {
                // Clicking the terms image before the last row makes registration stop at the
                // not-checked hint.
                SdkRun.view(dialog, "eg_reg_btn_service_image").performClick();
            }
            SdkRun.type(dialog, "eg_reg_et_input_username", input[0]);
            SdkRun.type(dialog, "eg_reg_et_input_pwd", input[1]);
            SdkRun.view(dialog, "eg_reg_btn_register").performClick();
            SdkRun.waitFor(() -> RUtils.getString(dialog, input[2]).equals(ShadowToast.getTextOfLatestToast()));
        }
        // Two of the four attempts reach /user/regist.
        assertEquals(2, StubServer.requests("/user/regist").size());
    }

    @Test
    public void forgottenPasswordIsMailedForANameAndItsEmail() {
        SdkRun.account("gina01", "secret1");
        int[] bound = {-1};
        NetWorkMgr.getInstance().doLogin("gina01", EGUtil.md5("secret1"),
                (code, user) -> NetWorkMgr.getInstance().doBindingEmail("gina@mail.example", (c, out) -> bound[0] = c));
        SdkRun.waitFor(() -> bound[0] == 0);

        SdkRun.view(dialog, "eg_new_account_login_forgetpwd").performClick();
        SdkRun.type(dialog, "eg_new_email_change_pwd_et_account", "gina01");
        SdkRun.type(dialog, "eg_new_email_change_pwd_et_email_add", "gina@mail");
        SdkRun.view(dialog, "eg_new_email_findpwd_btn").performClick();
        assertEquals(RUtils.getString(dialog, "eg_new_string_email_error"), ShadowToast.getTextOfLatestToast());
        // An email without a full domain is refused locally, before any reset request.
        assertTrue(StubServer.requests("/user/email_reset_password").isEmpty());

        SdkRun.type(dialog, "eg_new_email_change_pwd_et_email_add", "gina@mail.example");
        SdkRun.view(dialog, "eg_new_email_findpwd_btn").performClick();
        assertEquals("gina01", SdkRun.await("/user/email_reset_password", 1).get("username"));
        SdkRun.waitFor(() -> RUtils.getString(dialog, "eg_new_string_find_pwd_success").equals(ShadowToast.getTextOfLatestToast()));
        Fragment shown = dialog.getSupportFragmentManager().findFragmentById(RUtils.getViewId(dialog, "eg_new_account_login_frame"));
        // After a successful reset, the frame shows the account login form again.
        assertTrue(shown instanceof LoginNewLoginFragment);
    }
}
