/*
 * Checks Hero, the activity that hosts the Cocos2d-x views, under Robolectric: its view layout,
 * how each lifecycle step reaches modules added to PlatformMgr, when music is resumed, and how the
 * back key is offered to a module first. Each test builds Hero with Device.hero and registers a
 * Probe, whose calls list records in order the lifecycle callbacks and the listened actions it
 * handles.
 */
package com.obdero.gameimpl.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.obdero.Device;
import com.obdero.platform.Probe;
import com.obdero.platform.api.PlatformMgr;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeroTest {

    @Test
    public void heroHostsTheEngineViewAndHandsItsLifecycleToTheModules() {
        ActivityController<Hero> controller = Device.hero();
        Hero hero = controller.get();
        // The first child of the content view is the frame that holds the engine views; the edit
        // text is expected at index 0 and the GL surface at index 1.
        ViewGroup frame = (ViewGroup) ((ViewGroup) hero.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
        assertTrue(frame.getChildAt(1) instanceof Cocos2dxGLSurfaceView);

        Probe probe = new Probe("Probe", "NativePauseMusic", "NativeResumeMusic");
        PlatformMgr.getInstance().addModule(probe);
        // During resume, NativeResumeMusic reaches the probe before its onResume, and during
        // pause, NativePauseMusic follows onPause; the trailing colon is the empty params string.
        // After restart only onStart is recorded, because the chain does not resume again.
        controller.start().resume().pause().saveInstanceState(new Bundle()).stop().restart().newIntent(new Intent());
        Intent asked = new Intent(hero, Activity.class);
        // Request code 7 is expected to reach the modules through onActivityResult.
        hero.startActivityForResult(asked, 7);
        shadowOf(hero).receiveResult(asked, Activity.RESULT_OK, null);
        controller.destroy();
        assertEquals(Arrays.asList("onStart", "NativeResumeMusic:", "onResume", "onPause", "NativePauseMusic:", "onSaveInstanceState",
                "onStop", "onRestart", "onStart", "onNewIntent", "onActivityResult 7", "onDestroy"), probe.calls);
    }

    @Test
    public void lockedScreenLeavesMusicPausedUntilTheGameHasFocus() {
        ActivityController<Hero> controller = Device.hero();
        // Restricted input mode makes the keyguard report the screen as locked, so resume alone
        // sends no NativeResumeMusic; only the later window focus does, as the third recorded
        // call.
        shadowOf((KeyguardManager) controller.get().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Probe probe = new Probe("Probe", "NativeResumeMusic");
        PlatformMgr.getInstance().addModule(probe);
        controller.start().resume();
        assertEquals(Arrays.asList("onStart", "onResume"), probe.calls);
        controller.get().onWindowFocusChanged(true);
        assertEquals("NativeResumeMusic:", probe.calls.get(2));
    }

    @Test
    public void backGoesToHookBackFirst() {
        Hero hero = Device.hero().start().resume().get();
        Probe probe = new Probe("Probe", "HookBack");
        PlatformMgr.getInstance().addModule(probe);
        // With this answer from the HookBack listener, dispatchKeyEvent returns false and Hero
        // does not finish.
        probe.answer = "Handled=1";
        assertFalse(hero.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("HookBack:"), probe.calls);
        assertFalse(hero.isFinishing());
    }
}
