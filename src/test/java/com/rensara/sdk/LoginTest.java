/*
 * Tests the SDK's login screens. The game calls PlatformMgr.call("User", ...), and the SDK answers
 * by showing NewMainDialogActivity screens picked by an Action name. Results reach a Probe added
 * as the "Engine" module, and toGame filters its recorded calls down to the LoginResult and
 * LogoutResult lines. Accounts are set up with SdkRun.account, and remember adds accounts saved on
 * this device. relaunch stops and starts the hero and adds the same probe again, so engine.calls
 * keeps collecting across both launches. The tests also cover input refused before any request,
 * the real-name age check, logout, deleting the user, and cancelling the loading dialog.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.Probe;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The game's login through the SDK's screens, the account login screen, the age check, and the account calls. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Hero hero;
    private Probe engine;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
        // Built with the names of the two results these tests read back through toGame.
        engine = new Probe("Engine", "LoginResult", "LogoutResult");
        PlatformMgr.getInstance().addModule(engine);
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void gameLogsInThenSwitchesOpensTheCentreLogsOutAndExits() {
        PlatformMgr.call("User", "Login", "");
        NewMainDialogActivity entry = SdkRun.dialog(hero, "Loginentry");
        SdkRun.view(entry, "eg_new_login_entry_firstlogin").performClick();
        SdkRun.passRealName(hero);
        SdkRun.waitFor(() -> !toGame().isEmpty());
        // Exactly one result has reached the game, and it carries the uid EGLoginMgr now holds.
        assertEquals(Arrays.asList("LoginResult:Uid=" + EGLoginMgr.getInstance().getUserInfo().uid), toGame());
        assertEquals("Guest,welcome back!", ShadowToast.getTextOfLatestToast());

        PlatformMgr.call("User", "UCenter", "");
        SdkRun.idle();
        // UCenter starts the Center activity rather than a NewMainDialogActivity screen.
        assertEquals(Center.class.getName(), shadowOf(hero).getNextStartedActivity().getComponent().getClassName());
        PlatformMgr.call("User", "SwitchAccount", "");
        SdkRun.dialog(hero, "Loginentry");
        // SwitchAccount ends the session and goes back to the entry screen.
        assertFalse(EGLoginMgr.getInstance().isLogined());
        PlatformMgr.call("User", "Logout", "");
        assertEquals("LogoutResult:", last());
        // Exit answers at once through the call's return value, not through the probe.
        assertEquals("Result=0", PlatformMgr.call("User", "Exit", ""));
    }

    @Test
    public void accountLogsInIsRememberedAndLogsInByItselfNextLaunch() {
        SdkRun.account("gina01", "secret1");
        PlatformMgr.call("User", "Login", "");
        NewMainDialogActivity dialog = SdkRun.dialog(hero, "Loginentry");
        SdkRun.view(dialog, "eg_new_login_entry_eglogin").performClick();
        SdkRun.type(dialog, "eg_new_account_login_username", "gina01");
        SdkRun.type(dialog, "eg_new_account_login_pwd", "secret1");
        SdkRun.view(dialog, "eg_new_account_login_eglogin").performClick();
        // The password goes to the server as the MD5 of what was typed.
        assertEquals(EGUtil.md5("secret1"), SdkRun.await("/login/eg", 1).get("password"));
        SdkRun.passRealName(hero);
        SdkRun.waitFor(() -> !toGame().isEmpty());
        String uid = EGLoginMgr.getInstance().getUserInfo().uid;
        assertEquals("gina01,welcome back!", ShadowToast.getTextOfLatestToast());

        relaunch();
        PlatformMgr.call("User", "Login", "");
        assertEquals("gina01", SdkRun.await("/login/eg", 2).get("login_name"));
        // Two results, one per launch; the second launch opens no screen, as the last assertion
        // checks.
        SdkRun.waitFor(() -> toGame().size() == 2);
        assertEquals("LoginResult:Uid=" + uid, last());
        assertNull(shadowOf(hero).getNextStartedActivity());
    }

    @Test
    public void savedAccountsListPicksOrDeletesAnAccount() {
        SdkRun.account("tom_02", "secret2");
        // gina01 is added last and shows up in the fields first; tom_02 is then at row 1 of the
        // popup list.
        remember("tom_02", "secret2");
        remember("gina01", "secret1");
        NewMainDialogActivity dialog = loginScreen();
        assertEquals("gina01", text(dialog, "eg_new_account_login_username"));
        // The field shows eight asterisks, not the saved hash.
        assertEquals("********", text(dialog, "eg_new_account_login_pwd"));

        ListView list = accountList(dialog);
        list.getAdapter().getView(1, null, list).findViewById(RUtils.getViewId(dialog, "eg_new_login_list_account_tv")).performClick();
        assertEquals("tom_02", text(dialog, "eg_new_account_login_username"));
        assertEquals("********", text(dialog, "eg_new_account_login_pwd"));
        // The popup is opened again to get its list view for the delete step.
        list = accountList(dialog);
        // The row's close button deletes that saved account, leaving one row.
        list.getAdapter().getView(1, null, list).findViewById(RUtils.getViewId(dialog, "eg_new_login_list_close_ib")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // With the singleton cleared, getInstance reads the accounts back, so a count of 1 shows
        // the deletion was saved.
        ReflectionHelpers.setStaticField(AccountMgr.class, "mInstance", null); // as the app's next process reads them
        assertEquals(1, AccountMgr.getInstance().mAccounts.size());

        SdkRun.view(dialog, "eg_new_account_login_eglogin").performClick();
        Map<String, String> login = SdkRun.await("/login/eg", 1);
        assertEquals("tom_02", login.get("login_name"));
        // The login sends the remembered account's stored hash, which remember set to md5 of the
        // plain password.
        assertEquals(EGUtil.md5("secret2"), login.get("password"));
    }

    @Test
    public void wrongPasswordIsClearedAndBadInputIsRefusedBeforeAnyRequest() throws Exception {
        SdkRun.account("gina01", "secret1");
        NewMainDialogActivity dialog = loginScreen();
        // Each row holds a name, a password and the id of the toast it must produce. Only the last
        // row passes the local checks: a wrong password for a real account. So just one request
        // reaches /login/eg.
        String[][] refused = {{"", "secret1", "eg_string_check_empty"}, {"gi na", "secret1", "eg_string_check_acc_rule"},
                {"gina01", "12345", "eg_string_check_pwd_rule"}, {"gina01", "wrong99", "eg_new_string_password_error"}};
        for (String[] input : refused) {
            SdkRun.type(dialog, "eg_new_account_login_username", input[0]);
            SdkRun.type(dialog, "eg_new_account_login_pwd", input[1]);
            Thread.sleep(1001); // the button takes one click a second
            SdkRun.view(dialog, "eg_new_account_login_eglogin").performClick();
            SdkRun.waitFor(() -> RUtils.getString(dialog, input[2]).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(1, StubServer.requests("/login/eg").size());
        // A wrong password clears the password field.
        assertEquals("", text(dialog, "eg_new_account_login_pwd"));
        assertFalse(EGLoginMgr.getInstance().isLogined());
    }

    @Test
    public void minorIsRefusedAtTheRealNameScreenAndAtItsNextLogin() {
        PlatformMgr.call("User", "Login", "");
        SdkRun.view(SdkRun.dialog(hero, "Loginentry"), "eg_new_login_entry_firstlogin").performClick();
        NewMainDialogActivity check = SdkRun.dialog(hero, "checkuser");
        SdkRun.view(check, "eg_new_check_user_btn").performClick();
        SdkRun.idle();
        assertEquals(RUtils.getString(check, "eg_new_string_check_user_empty"), ShadowToast.getTextOfLatestToast());
        // An empty form is refused locally, without any real-name request.
        assertTrue(StubServer.requests("/user/real_name").isEmpty());

        SdkRun.type(check, "eg_new_check_user_name_et", "Tim Li");
        SdkRun.type(check, "eg_new_check_user_idcard_et", "110101201501011234");
        SdkRun.view(check, "eg_new_check_user_btn").performClick();
        // A refused age check returns the player to the entry screen.
        NewMainDialogActivity entry = SdkRun.dialog(hero, "Loginentry");
        assertEquals(RUtils.getString(check, "eg_new_string_check_user_under_age"), ShadowToast.getTextOfLatestToast());

        SdkRun.view(entry, "eg_new_login_entry_firstlogin").performClick();
        // At the next guest login the uid is checked again (second request), the player is
        // refused, and nothing reaches the game.
        SdkRun.await("/user/uid_is_true_china", 2);
        SdkRun.dialog(hero, "Loginentry");
        assertEquals("玩家需大于18岁", ShadowToast.getTextOfLatestToast());
        assertTrue(toGame().isEmpty());
    }

    @Test
    public void sdkLogoutAndDeletingTheUser() {
        SdkRun.loginAsSavedGuest();
        SdkRun.passRealName(hero);
        SdkRun.waitFor(() -> !toGame().isEmpty());
        EGSDK.getInstance().egLogout();
        assertEquals("LogoutResult:", last());
        // The SDK logout reports LogoutResult to the game and turns off auto login.
        assertFalse(EGLoginMgr.getInstance().isAutoLogin());
        // A second logout with no one logged in only shows the not-logged-in toast.
        EGSDK.getInstance().egLogout();
        SdkRun.idle();
        assertEquals(RUtils.getString(hero, "eg_string_check_no_login"), ShadowToast.getTextOfLatestToast());

        SdkRun.loginAsSavedGuest();
        // Three results so far: the first login, the logout and this second login.
        SdkRun.waitFor(() -> toGame().size() == 3);
        // longUid, not uid, is the value sent as uid to /user/delete_user.
        String uid = EGLoginMgr.getInstance().getUserInfo().longUid;
        int[] deleted = {-1};
        EGSDK.getInstance().deleteUser(code -> deleted[0] = code);
        SdkRun.waitFor(() -> deleted[0] == 0);
        assertEquals(uid, StubServer.lastParams("/user/delete_user").get("uid"));
        assertFalse(EGLoginMgr.getInstance().isLogined());
    }

    /**
     * Stops and starts the hero and re-adds the probe, so calls from both launches land in
     * engine.calls.
     */
    private void relaunch() {
        SdkRun.stopHero();
        hero = SdkRun.startHero();
        PlatformMgr.getInstance().addModule(engine);
    }

    /** An account logged in on this device before. */
    private void remember(String name, String pwd) {
        // new_pwd holds the MD5 of the password, and old_pwd the MD5 of the password joined to the
        // name. addDefault keeps the account on the device as one used before.
        AccountMgr.Account a = new AccountMgr.Account();
        a.account = name;
        a.new_pwd = EGUtil.md5(pwd);
        a.old_pwd = EGUtil.md5(pwd + name);
        a.type = EGLoginMgr.EG_ITEM_TYPE_ACC;
        AccountMgr.getInstance().addDefault(a);
    }

    /**
     * Opens the account login form from the entry screen; idle lets the form's views settle before
     * the test types.
     */
    private NewMainDialogActivity loginScreen() {
        PlatformMgr.call("User", "Login", "");
        NewMainDialogActivity dialog = SdkRun.dialog(hero, "Loginentry");
        SdkRun.view(dialog, "eg_new_login_entry_eglogin").performClick();
        SdkRun.idle();
        return dialog;
    }

    private ListView accountList(NewMainDialogActivity dialog) {
        SdkRun.view(dialog, "eg_new_egaccount_list_image_btn").performClick();
        // The list is the content of the latest popup the application showed.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(NewMainDialogActivity dialog, String id) {
        return ((TextView) SdkRun.view(dialog, id)).getText().toString();
    }

    /** What the game's engine was told. */
    private List<String> toGame() {
        List<String> told = new ArrayList<String>();
        for (String call : engine.calls) {
            if (call.contains("Result:")) {
                told.add(call);
            }
        }
        return told;
    }

    private String last() {
        // Throws if nothing has reached the game yet.
        return toGame().get(toGame().size() - 1);
    }

    @Test
    public void autoLoginWithoutASavedAccountShowsTheLoginEntry() {
        // Direct login of the account type is asked for, but no account is saved, so the entry
        // screen appears instead.
        EGFileUtils.saveInt(hero, EGFileUtils.EG_LOGIN_DIRECTLY, 1);
        EGFileUtils.saveInt(hero, EGFileUtils.EG_SDK_LOGIN_TYPE, EGLoginMgr.EG_LOGIN_TYPE);
        PlatformMgr.call("User", "Login", "");
        SdkRun.dialog(hero, "Loginentry");
    }

    @Test
    public void loadingCancelledByTheUserIsLetGo() {
        NewMainDialogActivity dialog = loginScreen();
        SdkRun.type(dialog, "eg_new_account_login_username", "gina01");
        SdkRun.type(dialog, "eg_new_account_login_pwd", "secret1");
        SdkRun.view(dialog, "eg_new_account_login_eglogin").performClick();
        // Right after the click, the latest dialog is the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.cancel();
        SdkRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the server knows no gina01
        // After the cancel, UiUtil's static dialog list no longer holds the loading dialog.
        assertFalse(((List<?>) ReflectionHelpers.getStaticField(UiUtil.class, "list")).contains(loading));
    }
}
