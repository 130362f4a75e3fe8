/*
 * Checks the failure codes of the Fb bridge on a Robolectric device that has no Facebook app. A
 * feed with a valid or an expired token gives -1. A request after a failed sign-in gives -1,
 * recorded as 99. A screenshot share gives -3, and -4 once the game activity has finished. The
 * current AccessToken is static state, so tearDown clears it before stopping the game.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;

import com.facebook.AccessToken;
import com.obdero.gameimpl.hero.Hero;
import com.rensara.sdk.third.facebook.Fb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Facebook sharing from the SDK's Fb bridge; this device has no Facebook app to share with. */
@RunWith(RobolectricTestRunner.class)
public class FbShareTest {
    /**
     * Copy-on-write so codes added from the callback's thread can be read by the test without
     * locking.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
    private Hero hero;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        SdkRun.stopHero();
    }

    @Test
    public void feedOfASignedInUserFailsWithoutAShareDialog() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-77", Collections.singleton("public_profile"), null));
        Fb.getInstance().feed(Collections.singletonMap("Url", "https://center.gamestudio.example/share"), results::add);
        SdkRun.waitFor(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(-1), results);
        // feed stores the signed-in user's id in FbUserInfo even though the share itself fails.
        assertEquals("fb-77", Fb.FbUserInfo.FbId);
    }

    @Test
    public void requestWithoutASignInIsToldAsAFailedInvite() {
        // With no current token the sign-in reports -1, the first entry.
        Fb.getInstance().login(true, (user, code) -> results.add(code));
        SdkRun.waitFor(() -> results.size() == 1);
        // Adds 100 to tell the request's code apart from the login's: its -1 becomes 99, the
        // second entry.
        Fb.getInstance().request("Help me", "1001", code -> results.add(100 + code));
        SdkRun.waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList(-1, 99), results);
    }

    @Test
    public void screenshotShareNeedsTheFacebookAppAndAShowingGame() {
        // Both calls answer before returning, since no wait follows: -3 while the game is showing,
        // and -4 after it has finished.
        Fb.getInstance().sceenShotToShare(results::add);
        hero.finish();
        Fb.getInstance().sceenShotToShare(results::add);
        assertEquals(Arrays.asList(-3, -4), results);
    }

    @Test
    public void feedWithAnExpiredSignInThatIsNotRenewedFails() {
        // Date(0) puts the expiry in the past; feed does not renew the token and fails with -1.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-77", Collections.singleton("public_profile"), new Date(0)));
        Fb.getInstance().feed(Collections.singletonMap("Url", "https://center.gamestudio.example/share"), results::add);
        SdkRun.waitFor(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(-1), results);
    }
}
