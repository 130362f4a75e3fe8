/*
 * Checks, under Robolectric with the stub server, three things: an activity-page call opens a
 * PageActivity with the URL the server built, a server refusal only shows a toast, and each
 * openAdvertise call opens at most one ad page. Each test starts the game activity, makes EGSDK
 * calls and reads the intents that activity started through its shadow. results gathers the
 * advertise callback's codes in the order they arrive. setUp and tearDown wrap every test in
 * SdkRun.begin and stopHero.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdero.gameimpl.hero.Hero;
import com.rensara.sdk.activity.PageActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.RUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** Server pages opened for the game: activity pages and ads, each ad once. */
@RunWith(RobolectricTestRunner.class)
public class AdvPagesTest {
    /**
     * Codes from every openAdvertise callback, in arrival order; openAdvertise waits on its size,
     * so a fresh, empty list per test instance keeps the counts right.
     */
    private final List<Integer> results = new ArrayList<Integer>();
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
    public void activityPageOpensTheUrlTheServerBuilt() {
        hero = SdkRun.startHero();
        EGSDK.getInstance().openActivityPage(Collections.<String, Object>singletonMap("act_id", 3));
        assertTrue(nextPage().startsWith("https://center.gamestudio.example/index.php/activity?params="));
        // The map the game passed reaches /activity/gene_url as JSON text under the "params" key.
        assertEquals("{\"act_id\":3}", StubServer.lastParams("/activity/gene_url").get("params"));
    }

    @Test
    public void activityPageRefusedByTheServerIsToldAndNotOpened() {
        hero = SdkRun.startHero();
        SdkRun.loginAsSavedGuest();
        // Replacing the logged-in token makes the server refuse the URL request, which is what
        // leads to the access-token toast below.
        EGLoginMgr.getInstance().mUserInfo.token = "expired";
        EGSDK.getInstance().openActivityPage(Collections.<String, Object>singletonMap("act_id", 3));
        String told = RUtils.getString(hero, "eg_new_string_access_token_error");
        SdkRun.waitFor(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        // Drains every intent the game activity started, so no PageActivity may appear anywhere in
        // the queue, not only first.
        for (Intent i; (i = shadowOf(hero).getNextStartedActivity()) != null; ) {
            assertNotEquals(PageActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void eachAdIsShownOnce() {
        hero = SdkRun.startHero();
        // Waits for the first param/confirm request so the config it returns is in place before
        // any ad is asked for.
        SdkRun.await("/param/confirm", 1);
        openAdvertise(1);
        assertTrue(nextPage().endsWith("/ad?id=1"));
        openAdvertise(2);
        assertTrue(nextPage().endsWith("/ad?id=2"));
        openAdvertise(3);
        // Trace: the first two calls open pages and report 0, and the third reports 1 and starts
        // nothing, giving [0, 0, 1].
        assertEquals(Arrays.asList(0, 0, 1), results);
        assertNull(shadowOf(hero).getNextStartedActivity());
    }

    @Test
    public void noAdIsAskedForInReview() {
        StubServer.set("param.in_review", "yes");
        hero = SdkRun.startHero();
        SdkRun.await("/param/confirm", 1);
        // Waits until the stored in-review flag is no longer "no", so the review config is saved
        // before an ad is asked for.
        SdkRun.waitFor(() -> !"no".equals(EGPreference.getAdisInReview(hero)));
        openAdvertise(1);
        assertEquals(Integer.valueOf(1), results.get(0));
        assertTrue(StubServer.requests("/ad/get").isEmpty());
        assertNull(shadowOf(hero).getNextStartedActivity());
    }

    /**
     * count is the total number of results expected after this call, not the number of new ones;
     * the second call passes 2.
     */
    private void openAdvertise(int count) {
        EGSDK.getInstance().openAdvertise(hero, code -> results.add(code));
        SdkRun.waitFor(() -> results.size() == count);
    }

    private String nextPage() {
        // A one-element array lets the lambda keep the intent it found, because captured locals
        // must be effectively final.
        final Intent[] page = new Intent[1];
        // Each call consumes one started intent, so consecutive calls return pages in the order
        // they were opened.
        SdkRun.waitFor(() -> (page[0] = shadowOf(hero).getNextStartedActivity()) != null);
        assertEquals(PageActivity.class.getName(), page[0].getComponent().getClassName());
        return page[0].getStringExtra("url");
    }
}
