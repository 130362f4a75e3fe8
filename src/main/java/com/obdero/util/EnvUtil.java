/*
 * Decides whether the app runs on an emulator by matching Build strings against known emulator
 * markers and checking for emulator-only files; exitSimulatorIfNeeded finishes the given Activity
 * when that test holds.
 */
package com.obdero.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * Tells an emulator from a device by its build values and emulator files.
 */
public class EnvUtil {
    private static final String TAG = "EnvUtil";

    public static boolean isSimulator(Context ctx) {
        // String.valueOf turns a null Build field into the text "null", so the contains and
        // startsWith checks below never throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        // Any single match is enough; for example a hardware value of "ranchu" makes the result
        // true even when every other value looks like a real device.
        boolean simulator = fingerprint.startsWith("generic") || fingerprint.contains("vbox") || fingerprint.contains("test-keys")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for x86")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.equals("vbox86")
                || product.contains("sdk") || product.contains("emulator")
                || new File("/dev/qemu_pipe").exists() || new File("/system/lib/libc_malloc_debug_qemu.so").exists();
        Log.d(TAG, "isSimulator:" + simulator);
        return simulator;
    }

    public static void exitSimulatorIfNeeded(Activity activity) {
        if (isSimulator(activity)) {
            activity.finish();
        }
    }
}
