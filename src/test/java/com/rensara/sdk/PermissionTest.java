/*
 * Tests the SDK's permission flow. requestPermission shows an AlertDialog, and its positive button
 * asks the system with request code 200. onRequestPermissionsResult with a grant calls back 0, and
 * /user/app_oncreate is sent a second time. A denial shows EGSDKMgr.cpResumeDialog and holds back
 * the callback until onPermissionResume finds the permission granted. setUp waits for the first
 * app_oncreate, so a second one marks the restart.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.obdero.gameimpl.hero.Hero;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGSDKMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The game asks for a permission through the SDK; a grant starts the SDK again, a refusal sends the player to Settings. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by the callback; -1 means it has not been called.
     */
    private final int[] result = {-1};
    private Hero hero;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
        SdkRun.await("/user/app_oncreate", 1);
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void grantedPermissionStartsTheSdkAgain() {
        EGSDK.getInstance().requestPermission(hero, STORAGE);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkRun.idle();
        // The system request carries code 200, the code passed back to onRequestPermissionsResult.
        assertEquals(200, shadowOf(hero).getLastRequestedPermission().requestCode);

        EGSDK.getInstance().onRequestPermissionsResult(hero, 200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED},
                code -> result[0] = code);
        assertEquals(0, result[0]);
        SdkRun.await("/user/app_oncreate", 2);
    }

    @Test
    public void refusalShowsTheSettingsDialogUntilThePlayerGrantsIt() {
        EGSDK.getInstance().onRequestPermissionsResult(hero, 200, STORAGE, new int[]{PackageManager.PERMISSION_DENIED},
                code -> result[0] = code);
        assertTrue(EGSDKMgr.cpResumeDialog.isShowing());
        // A refusal leaves the callback uncalled and shows the settings dialog instead.
        assertEquals(-1, result[0]);

        EGSDK.getInstance().onPermissionResume(STORAGE);
        // Resuming while still refused keeps the dialog up.
        assertTrue(EGSDKMgr.cpResumeDialog.isShowing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Holds the dialog shown so far, whose hiding is checked after the grant.
        AlertDialog shown = EGSDKMgr.cpResumeDialog;
        EGSDK.getInstance().onPermissionResume(STORAGE);
        assertFalse(shown.isShowing());
        assertEquals(0, result[0]);
        SdkRun.await("/user/app_oncreate", 2);
    }
}
