/*
 * Checks how PlatformMgr routes calls. A call goes to a module by name or alias, to an
 * onCall<Action> method when the module has one and to onCall otherwise, and to the listeners of
 * an action whichever module is named. callAll reaches every module, and calls to Native go to the
 * engine. setUp starts Hero through Device.hero and adds a Probe named Probe with aliases P1 and
 * P2 that listens to nothing.
 */
package com.obdero.platform.api;

import static org.junit.Assert.assertEquals;

import com.obdero.Device;
import com.obdero.platform.Probe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlatformMgrTest {
    private Probe probe;

    @Before
    public void setUp() {
        Device.hero();
        probe = new Probe("Probe:P1,P2");
        PlatformMgr.getInstance().addModule(probe);
    }

    @Test
    public void callsReachTheModuleByNameAliasAndOnCallAction() {
        assertEquals("Echo=1", PlatformMgr.call("Probe", "Echo", "v=1"));
        assertEquals("Result=Probe", PlatformMgr.call("P2", "Other", "x=2"));
        // No module named Umeng is registered, so the call returns CALL_RESULT_FAIL and the probe
        // records nothing.
        assertEquals(PlatformMgr.CALL_RESULT_FAIL, PlatformMgr.call("Umeng", "Event", "Id=1"));
        assertEquals(Arrays.asList("Other:x=2"), probe.calls);
    }

    @Test
    public void listenersHearActionsFirstAndCallAllReachesEveryModule() {
        probe.listenAction("Spy");
        assertEquals("Result=Probe", PlatformMgr.call("AppsFlyer", "Spy", "k=v"));
        assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.callAll("Ping", "n=1"));
        assertEquals(Arrays.asList("Spy:k=v", "Ping:n=1"), probe.calls);
    }

    @Test
    public void nativeCallsReachTheEngine() {
        probe.listenAction("LoginResult");
        // Native calls return success without reaching the probe. callLoginResult wraps the id as
        // Uid=42 for the LoginResult listener, and after unListenAction the pay event reaches no
        // probe.
        assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.call("Native", "NativePauseMusic", null));
        assertEquals("Result=Probe", PlatformMgr.callLoginResult("42"));
        probe.unListenAction("LoginResult");
        assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.callPayEvent("Result=0|ProductId=gold"));
        assertEquals(Arrays.asList("LoginResult:Uid=42"), probe.calls);
    }
}
