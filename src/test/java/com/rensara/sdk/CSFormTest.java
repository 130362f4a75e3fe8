/*
 * Checks the customer-service form from end to end. The game's openCSForm or an engine command
 * starts CSForm, and the test creates that started activity, fills in subject and content and taps
 * submit. The stub server's /feedback records what was posted. setUp logs in as a saved guest, so
 * the uid comes from that session. Results are read from the latest toast and from whether the
 * form is finishing.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.PlatformHero;
import com.rensara.sdk.activity.CSForm;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.RUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The customer-service form: opened by the game, sent to the server's feedback with the game's values. */
@RunWith(RobolectricTestRunner.class)
public class CSFormTest {
    private Hero hero;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
        SdkRun.loginAsSavedGuest();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void sentFormPostsFeedbackWithTheGamesValuesAndCloses() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("server_id", "s7");
        info.put("role_name", "Ria");
        EGSDK.getInstance().openCSForm(info);
        // The game's map values are posted together with the logged-in uid and the typed fields.
        CSForm form = send(openedForm(), "Lost gems", "My gems are gone.");
        Map<String, String> sent = SdkRun.await("/feedback", 1);
        assertEquals("s7", sent.get("server_id"));
        assertEquals("Ria", sent.get("role_name"));
        assertEquals(EGLoginMgr.getInstance().mUserInfo.uid, sent.get("uid"));
        assertEquals("Lost gems", sent.get("subject"));
        assertEquals("My gems are gone.", sent.get("content"));
        // The form closes only after the server accepts, so the test waits instead of checking at
        // once.
        SdkRun.waitFor(form::isFinishing);
        assertEquals(RUtils.getString(hero, "eg_new_string_cs_form_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void engineOpensTheFormWithTheNameItGave() {
        // Engine commands are pipe-separated key=value pairs; the first gives the user id that the
        // form later sends as "name".
        PlatformHero.jniCall("Cmd=PLATFORM_GAME_CMD_QCS_INIT_USER|UserId=role42");
        PlatformHero.jniCall("Cmd=PLATFORM_GAME_CMD_QCS_OPEN_CS");
        send(openedForm(), "Hi", "Hello");
        assertEquals("role42", SdkRun.await("/feedback", 1).get("name"));
    }

    @Test
    public void emptyFieldsAreRefusedOnThePhone() {
        EGSDK.getInstance().openCSForm(Collections.singletonMap("server_id", "s7"));
        // A content of a single space is treated as empty: a toast appears, the form stays open
        // and no /feedback request is made.
        CSForm form = send(openedForm(), "Lost gems", " ");
        assertEquals(RUtils.getString(hero, "eg_new_string_cs_form_empty"), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(StubServer.requests("/feedback").isEmpty());
    }

    @Test
    public void serverRefusalIsToldAndTheFormStays() {
        EGSDK.getInstance().openCSForm(new HashMap<String, String>());
        // A uid the stub server does not know makes it answer with the user-does-not-exist error.
        EGLoginMgr.getInstance().mUserInfo.uid = "999999";
        CSForm form = send(openedForm(), "Hi", "Hello");
        // The toast count is checked first, so the latest toast text is only compared once some
        // toast has been shown.
        SdkRun.waitFor(() -> ShadowToast.shownToastCount() > 0
                && ShadowToast.getTextOfLatestToast().equals(RUtils.getString(hero, "eg_new_string_user_unexist_error")));
        assertFalse(form.isFinishing());
    }

    private CSForm openedForm() {
        // Builds the form from the intent the game activity started, so extras set by openCSForm
        // reach it.
        return Robolectric.buildActivity(CSForm.class, SdkRun.started(hero, CSForm.class)).setup().get();
    }

    private CSForm send(CSForm form, String subject, String content) {
        ((EditText) form.findViewById(RUtils.getViewId(form, "eg_new_cs_form_subject_et"))).setText(subject);
        ((EditText) form.findViewById(RUtils.getViewId(form, "eg_new_cs_form_content_et"))).setText(content);
        form.findViewById(RUtils.getViewId(form, "eg_new_cs_form_submit_btn")).performClick();
        return form;
    }
}
