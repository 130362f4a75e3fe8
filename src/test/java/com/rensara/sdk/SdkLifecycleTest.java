/*
 * Drives the game activity through lifecycle steps with Robolectric and checks what reaches the
 * SDK. Saved state must hold the SDK's pending-action entry, and destroying the activity must
 * clear EGSDKImpl's context. A new file in the device's screenshots folder is reported once to
 * /user/print_screen_logs with the logged-in user's uid. The folder is created before launch so
 * the SDK's file watcher has something to watch.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Environment;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGLoginMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import stubserver.StubServer;

/** The game activity's lifecycle reaches EGSDK: screenshot watching on resume, teardown. */
@RunWith(RobolectricTestRunner.class)
public class SdkLifecycleTest {

    @Before
    public void setUp() {
        SdkRun.begin();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void pauseResumeStopSaveAndDestroyReachTheSdk() {
        SdkRun.startHero();
        // Runs every callback of a pause, stop, restart and resume in order before the state is
        // saved.
        SdkRun.hero.pause().resume().pause().stop().restart().resume();
        Bundle saved = new Bundle();
        SdkRun.hero.saveInstanceState(saved);
        assertNotNull(saved.getString("com.rensara.sdk.third.fb.any:PendingAction"));
        SdkRun.stopHero();
        // stopHero pauses, stops and destroys the activity; after that the SDK must hold no
        // context.
        assertNull(EGSDKImpl.getInstance().getContext());
    }

    @Test
    public void newScreenshotIsReportedForTheLoggedInUser() throws Exception {
        File shots = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Screenshots");
        // Created before startHero, because a watch started on a missing folder watches nothing.
        shots.mkdirs();
        SdkRun.startHero();
        SdkRun.loginAsSavedGuest();
        new File(shots, "Screenshot_1.png").createNewFile();
        Map<String, String> p = SdkRun.await("/user/print_screen_logs", 1);
        assertEquals(EGLoginMgr.getInstance().getUserInfo().longUid, p.get("uid"));
        assertEquals("sdk now", p.get("printscreen_msg"));
    }

    @Test
    public void screenshotAfterAPauseAndResumeIsReportedOnce() throws Exception {
        File shots = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Screenshots");
        shots.mkdirs();
        SdkRun.startHero();
        SdkRun.loginAsSavedGuest();
        // A pause and resume must not leave two watchers behind. The one-second sleep gives a
        // duplicate report time to arrive before the count is checked.
        SdkRun.hero.pause().resume();
        new File(shots, "Screenshot_2.png").createNewFile();
        SdkRun.await("/user/print_screen_logs", 1);
        Thread.sleep(1000);
        assertEquals(1, StubServer.requests("/user/print_screen_logs").size());
    }
}
