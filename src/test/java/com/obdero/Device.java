/*
 * Robolectric test helper that prepares the shadow device before a Hero activity is built. It sets
 * the GL configuration on the ActivityManager shadow, registers external storage and sets its
 * state, and clears ObbManager's static instance. hero uses mounted storage, and clearAppDir
 * removes the files that tests left on the host disk.
 */
package com.obdero;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import com.obdero.gameimpl.hero.Hero;
import com.obdero.gameimpl.hero.ObbManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Test helper: the device the game runs on (OpenGL ES 2.0, an sd card) and the game's data folder. */
public class Device {
    public static final File APP_DIR = new File("/data/data/com.rensara.hero2d");

    public static void setUp(String storageState) {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        ShadowEnvironment.setExternalStorageState(storageState);
        // Clears ObbManager's static mInstance so that an instance from an earlier test is not
        // carried into this one.
        ReflectionHelpers.setStaticField(ObbManager.class, "mInstance", null);
    }

    /** A created game activity, as SplashActivity starts it. */
    public static ActivityController<Hero> hero() {
        setUp(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(Hero.class).create();
    }

    /** Removes what the game wrote under /data/data on this host (and /data/data, /data when they are left empty). */
    public static void clearAppDir() {
        delete(APP_DIR);
        // File.delete removes only empty directories, so these calls do nothing while other
        // content remains.
        new File("/data/data").delete();
        new File("/data").delete();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles answers null for a plain file or a missing path, so the recursion stops there.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
