/*
 * Checks SplashActivity under Robolectric. With storage unmounted it asks for storage permissions;
 * once they are granted it unpacks the ZIP found as the game's OBB into Device.APP_DIR off the
 * main thread, shows a loading text, then opens Hero and finishes. launch prepares storage with
 * Device.setUp, writes the OBB bytes into the app's OBB folder, builds the splash and runs the
 * main looper. nextScreen then reads the shadow's queue of started activities. Other tests cover a
 * refused permission, which exits the process, and a truncated OBB, which shows an error dialog
 * instead of opening Hero.
 */
package com.obdero.gameimpl.hero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.obdero.Device;
import com.rensara.sdk.SdkRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The two permissions the splash is expected to request, in this order.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @After
    public void tearDown() {
        // Empties the app folder, so a file unpacked by one test does not change what the next
        // test's splash does.
        Device.clearAppDir();
    }

    @Test
    public void splashAsksForStorageUnpacksTheObbOnceAndOpensHero() throws Exception {
        SplashActivity splash = launch(Environment.MEDIA_UNMOUNTED, zip("res/a.txt", "level data".getBytes()));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Request code 1 is the code the tests pass back to onRequestPermissionsResult.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // Nothing is opened while the permission request is pending.
        assertNull(nextScreen(splash));

        // Zeros are PackageManager.PERMISSION_GRANTED for both permissions.
        splash.onRequestPermissionsResult(1, STORAGE, new int[] {0, 0});
        // Unpacking finishes off the main thread, so the test polls until the splash finishes
        // instead of idling once.
        SdkRun.waitFor(splash::isFinishing);
        File unpacked = new File(Device.APP_DIR, "res/a.txt");
        assertEquals("level data", new String(Files.readAllBytes(unpacked.toPath())));
        // The fourth child of the splash's current view carries the loading text.
        assertEquals("file loading...", ((TextView) splash.mCurView.getChildAt(3)).getText().toString());
        assertEquals(Hero.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        // With the unpacked file gone and no OBB written this time, a second splash on mounted
        // storage opens Hero without asking for permissions and without unpacking anything.
        unpacked.delete();
        SplashActivity again = launch(Environment.MEDIA_MOUNTED, null);
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(Hero.class.getName(), nextScreen(again));
        assertFalse(unpacked.exists());
    }

    @Test
    public void refusedStorageClosesTheGame() throws Exception {
        final SplashActivity splash = launch(Environment.MEDIA_UNMOUNTED, null);
        // checkExit throws, so System.exit cannot end the test JVM and its status shows up in the
        // exception message; checkPermission allows everything else, so installing and removing
        // the manager still works.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // -1 is PackageManager.PERMISSION_DENIED for both permissions; the refusal ends in
            // System.exit(0), seen here as the thrown message.
            SecurityException exit = assertThrows(SecurityException.class, () -> splash.onRequestPermissionsResult(1, STORAGE, new int[] {-1, -1}));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The manager is always removed, or later tests would keep having System.exit turned
            // into exceptions.
            System.setSecurityManager(null);
        }
        assertTrue(splash.isFinishing());
        assertEquals("Get permission failed", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(splash));
    }

    @Test
    public void brokenObbShowsObbError() throws Exception {
        // Random(1) gives the same 64 KiB every run. Random bytes compress poorly, so the ZIP
        // stays large, and cutting it in half drops part of the entry data and the whole central
        // directory at its end.
        byte[] data = new byte[64 * 1024];
        new Random(1).nextBytes(data);
        byte[] obb = zip("res/big.bin", data);
        SplashActivity splash = launch(Environment.MEDIA_MOUNTED, Arrays.copyOf(obb, obb.length / 2));
        // The error dialog appears asynchronously, so the test polls for it.
        SdkRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("obb error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextScreen(splash));
        // The splash stays open while it shows the error.
        assertFalse(splash.isFinishing());
    }

    /** Plays the splash to the end of its animation, with the OBB (when given) in the game's OBB folder. */
    private SplashActivity launch(String storageState, byte[] obb) throws Exception {
        Device.setUp(storageState);
        if (obb != null) {
            // The name follows the OBB pattern main.<version>.<package>.obb under the app's OBB
            // folder.
            Files.write(new File(RuntimeEnvironment.getApplication().getObbDir(), "main.426.com.rensara.hero2d.obb").toPath(), obb);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the work the splash posted after setup, so its animation has ended and the
        // permission request or unpacking has begun when the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** The next activity the game started, past the system's permission dialog. */
    private static String nextScreen(Activity activity) {
        // Skips intents without a component, such as the system permission request, and consumes
        // each one it reads, so a later call sees only later starts.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    /**
     * Builds an in-memory ZIP with a single entry; closing the stream before toByteArray writes
     * the central directory, without which the archive cannot be read.
     */
    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return bytes.toByteArray();
    }

    @Test
    public void unpackLeavesTheUiThreadFreeForTheLoadingView() throws Exception {
        SplashActivity splash = launch(Environment.MEDIA_UNMOUNTED, zip("res/a.txt", "level data".getBytes()));
        splash.onRequestPermissionsResult(1, STORAGE, new int[] {0, 0});
        // Right after the grant nothing has been started yet, showing that the unpacking did not
        // run to completion on the main thread.
        assertNull(nextScreen(splash));
        SdkRun.waitFor(splash::isFinishing);
        assertEquals(Hero.class.getName(), nextScreen(splash));
    }
}
