/*
 * Stores the SDK's keys in a private preferences file named by PREF_NAME, and can keep a second
 * copy in a properties file on external storage. Reads always go to preferences first, and
 * readString falls back to the file only for the device id key. Only updateFileByKey writes the
 * file, so the file holds only what callers pass to it explicitly.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The SDK's own saved values (device id, auto-login, last login type, ad id) in SharedPreferences.
 * The device id is also kept in a small key=value file on shared storage, so it outlives a reinstall.
 */
public class EGFileUtils {

    public static final String EG_SDK_DEVICEID = "eg_sdk_deviceid";
    public static final String EG_LOGIN_DIRECTLY = "eg_login_directly";
    public static final String EG_SDK_LOGIN_TYPE = "eg_sdk_login_type";
    public static final String EG_SDK_ADID = "eg_sdk_adid";

    private static final String PREF_NAME = "eg_sdk_file";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static File getSaveFile() {
        return new File(Environment.getExternalStorageDirectory(), ".egsdk/eg_sdk.properties");
    }

    /**
     * Never null: an absent key reads "". The device id falls back to the shared-storage file.
     */
    public static String readString(Context context, String key) {
        // A null context skips preferences but still reaches the file fallback for the device id.
        String value = context == null ? "" : getPref(context).getString(key, "");
        if (TextUtils.isEmpty(value) && EG_SDK_DEVICEID.equals(key)) {
            value = readFile().getProperty(key, "");
        }
        return value;
    }

    public static void saveString(Context context, String key, String value) {
        if (context == null) return;
        // commit writes synchronously, so the value is on disk when this returns, on whatever
        // thread called it.
        getPref(context).edit().putString(key, value).commit();
    }

    public static int readInt(Context context, String key, int defValue) {
        if (context == null) return defValue;
        return getPref(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        if (context == null) return;
        getPref(context).edit().putInt(key, value).commit();
    }

    /**
     * Fails silently where shared storage cannot be written.
     */
    public static void updateFileByKey(String key, String value) {
        try {
            Properties props = readFile();
            // A null value is stored as "", which readString then treats as missing. Properties
            // cannot hold null.
            props.setProperty(key, value == null ? "" : value);
            File file = getSaveFile();
            // mkdirs creates the hidden folder on the first write. Its result is not checked, so a
            // failure shows up as the FileOutputStream constructor throwing.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            props.store(out, null);
            out.close();
        } catch (Exception e) {
            EGUtil.log(null, "EGFileUtils", "updateFileByKey failed " + e);
        }
    }

    /**
     * Any failure, including a missing file on first run, gives an empty Properties, so every
     * lookup falls to its default.
     */
    private static Properties readFile() {
        Properties props = new Properties();
        try {
            FileInputStream in = new FileInputStream(getSaveFile());
            props.load(in);
            in.close();
        } catch (Exception e) {
        }
        return props;
    }
}
