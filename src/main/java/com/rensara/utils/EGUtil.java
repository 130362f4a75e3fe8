/*
 * Shared SDK helpers: debug logging, MD5 request signing, number parsing, device and network
 * facts, the ad id lookup, user-centre URL parameters and form validation. md5Sign sorts the
 * parameters, joins them and appends a key, and getMd5Sign always uses EGPayMgr.CP_TOKEN as that
 * key. The ad id calls read what EGFileUtils saved. The check methods chain, so each narrower rule
 * runs only after the wider one passes.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGPayMgr;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class EGUtil {

    private static final String SDK_VERSION = "2.6.4.1";
    /**
     * volatile because the worker thread in getDeviceAdidByInit sets it while other threads poll
     * isGetAdidDone.
     */
    private static volatile boolean isGetAdidDone = false;

    // ctx may be null (callers log before init), so it is never read.
    public static void log(Context ctx, String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log.d throws on a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending. Each byte becomes
                // exactly two lowercase hex digits, so the digest is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sorted keys, k=v joined with &, then the key appended; null values count as "" as in EGHttpUtil.
     */
    public static String md5Sign(Map<String, String> sortedParams, String key) {
        StringBuilder sb = new StringBuilder();
        // The map is copied into a TreeMap, so the caller's order never matters. For example,
        // {b:2, a:1} with key K signs "a=1&b=2K".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(sortedParams).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return md5(sb.append(key).toString());
    }

    public static String getMd5Sign(Map<String, String> params) {
        return md5Sign(params, EGPayMgr.CP_TOKEN);
    }

    public static int str2Int(String s, int def) {
        try {
            // trim lets " 42 " parse as 42. Null, blank or out-of-int-range text gives def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int getIntFromString(String s, int def) {
        return str2Int(s, def);
    }

    public static String getLocalInfo() {
        return Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    public static String isWifi(Context ctx) {
        if (ctx == null) return "0";
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Answers "1" only for a connected Wi-Fi network. A missing service, no network or mobile
        // data all give "0".
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
    }

    public static String getLanguage(Context ctx) {
        // ctx is not read. The answer is the language code of the JVM default locale, such as
        // "en".
        return Locale.getDefault().getLanguage();
    }

    public static String get_device_code(Context ctx) {
        String id = ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, so callers can put the result straight into request maps.
        return id == null ? "" : id;
    }

    /**
     * This build has no Google Play services, so the ad id is the one saved under EG_SDK_ADID (the
     * id the server generated for guest login, NetWorkMgr.loginFastDeviceInternal). The lookup
     * still runs off the main thread and marks itself done.
     */
    public static void getDeviceAdidByInit(final Activity activity) {
        // Reset before the thread starts, so a poller sees false until this run's lookup finishes.
        isGetAdidDone = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAdvertiseIdInThread(activity);
                isGetAdidDone = true;
            }
        }).start();
    }

    public static boolean isGetAdidDone() {
        return isGetAdidDone;
    }

    // null when no id was saved, so guest login falls back to getAdvertiseIdByFastLogin.
    public static String getAdvertiseIdBySave(Context ctx) {
        String id = EGFileUtils.readString(ctx, EGFileUtils.EG_SDK_ADID);
        return TextUtils.isEmpty(id) ? null : id;
    }

    public static String getAdvertiseIdInThread(Context ctx) {
        String id = getAdvertiseIdBySave(ctx);
        // Gives an empty string instead of null, for callers that put the id into request
        // parameters.
        return id == null ? "" : id;
    }

    public static String getAdvertiseIdByFastLogin(Context ctx) {
        // Reads the same saved value as getAdvertiseIdInThread, so guest login gets "" rather than
        // null when nothing is saved.
        return getAdvertiseIdInThread(ctx);
    }

    public static boolean getMetaDataBool(Context ctx, String name) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing key, a non-boolean value or a failed lookup all read as false.
            return metaData != null && metaData.getBoolean(name, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Signed query parameters of the user-centre ("yes") and recharge ("no") pages.
     */
    public static HashMap<String, String> getWebUrl(String isCenter, Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
        // A logged-out user gets no uid, cp_uid or token, and the sign then covers only the keys
        // that are present.
        if (user != null) {
            params.put("uid", user.longUid);
            params.put("cp_uid", user.uid);
            params.put("token", user.token);
        }
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        params.put("language", getLanguage(activity));
        params.put("sdk_ver", SDK_VERSION);
        params.put("is_center", isCenter);
        // sign must be the last put because it covers every other entry.
        params.put("sign", getMd5Sign(params));
        return params;
    }

    // The page url without its scheme, so http and https pages both match.
    public static String getsubString(String s) {
        int i = s.indexOf("://");
        return i < 0 ? s : s.substring(i + 3);
    }

    public static int isContainsId(List<ThirdPayTypeName> list, int paytypeId) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPaytype_id() == paytypeId) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isFbExist(Context ctx) {
        try {
            // Checks only that the named package is installed; the 0 flags ask for no extra
            // package info.
            ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getVersionCode() {
        return SDK_VERSION;
    }

    // The check* methods answer null when the input is valid, else the message to show.
    public static String checkEmail(Context ctx, String email) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return RUtils.getString(ctx, "eg_new_string_email_error");
        }
        return null;
    }

    public static String checkFindPwdAccEmail(Context ctx, String account, String email) {
        if (TextUtils.isEmpty(account)) {
            return RUtils.getString(ctx, "eg_string_check_empty");
        }
        return checkEmail(ctx, email);
    }

    public static String checkLoginNamePwd(Context ctx, String user, String pwd) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            return RUtils.getString(ctx, "eg_string_check_empty");
        }
        // Empty fields get the empty-field message first. Otherwise the login pair must also meet
        // the registration rules.
        return checkRegisterPwd(ctx, user, pwd);
    }

    public static String checkPwd(Context ctx, String pwd) {
        // Checks length only: 6 to 20 characters of any kind. "abc12" fails and "abc123" passes.
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
            return RUtils.getString(ctx, "eg_string_check_pwd_rule");
        }
        return null;
    }

    public static String checkRegisterPwd(Context ctx, String user, String pwd) {
        // The pattern must match the whole string: 4 to 20 letters, digits or underscores. "ab_1"
        // passes and "ab-1" fails.
        if (user == null || !user.matches("[A-Za-z0-9_]{4,20}")) {
            return RUtils.getString(ctx, "eg_string_check_acc_rule");
        }
        return checkPwd(ctx, pwd);
    }
}
