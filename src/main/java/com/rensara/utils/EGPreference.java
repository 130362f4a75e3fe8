/*
 * Wraps Android SharedPreferences for the SDK: generic helpers read, write, remove or clear string
 * entries in a named private file, and per-purpose accessors fix the file name and key for config,
 * orders, ad ids, counters and timestamps. Numbers are stored as decimal text and parsed back on
 * read. Every write goes through commit(), so it is on disk before the call returns. Reads given a
 * null context fall back to the SDK instance's context, while writes and removals with a null
 * context do nothing. Config values and fired-event records share one file, so their keys share
 * one namespace.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rensara.sdk.api.EGSDKImpl;

import java.util.Map;

public class EGPreference {

    private final static String TAG = "EGSDK.Save";

    /**
     * Logs through the SDK instance's context rather than the caller's, so it works even when a
     * method was handed some other context.
     */
    static void logDbg(String log) {
        EGUtil.log(EGSDKImpl.getInstance().getContext(), TAG, log);
    }

    /**
     * A null context drops the write silently. The file is private, and commit() writes
     * synchronously before the log line runs.
     */
    public static void saveByPref(Context context, String key, String value, String prefs) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value).commit();
        logDbg("savePref: " + key + ":" + value);
    }

    /**
     * A null context falls back to the SDK's stored context; if that is null too, defValue comes
     * back without any disk access. The value is fetched twice, once for the log line and once for
     * the result.
     */
    public static String getStrByPref(Context context, String key, String defValue, String prefs) {
        if (context == null) {
            context = EGSDKImpl.getInstance().getContext();
        }
        if (context == null) return defValue;
        SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        logDbg("getPref: " + key + ":" + pref.getString(key, defValue));
        return pref.getString(key, defValue);
    }

    public static int getIntByPref(Activity context, String key, int defValue, String prefs) {
        // The default travels as text, so a missing key yields e.g. "0" and parses back to 0; a
        // stored empty string skips parsing and returns defValue.
        String d = getStrByPref(context, key, defValue + "", prefs);
        if (d != null && d.length() > 0) {
            return EGUtil.getIntFromString(d, defValue);
        }

        return defValue;
    }

    /**
     * Needs a non-null context; returns every entry in the file, of whatever stored type.
     */
    public static Map<String, ?> getMapByPref(Context context, String prefs) {
        SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        return pref.getAll();
    }

    public static void clearFileByPref(Context context, String prefs) {
        SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        logDbg("clearPrefs sharedpref");
        // Empties the whole file, not one key.
        pref.edit().clear().commit();
    }

    public static void removeKeyByPref(Context context, String prefs, String key) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        logDbg("removePrefs sharedpref");
        pref.edit().remove(key).commit();
    }

    // 网络配置
    public static void saveCfg(Activity context, String key, String value) {
        // Config entries and fireEvent records both land in EG_PREF_CFG.
        saveByPref(context, key, value, EG_PREF_CFG);
    }

    private static String EG_PREF_CFG = "eg_ol_cfg";

    public static String getCfgParams(Activity context, String key, String defValue) {
        return getStrByPref(context, key, defValue, EG_PREF_CFG);
    }

    public static String getCfgGoogleKey(Activity context) {
        // Null when the key was never saved; thirdpay below defaults to "no".
        return getCfgParams(context, "googleKey", null);
    }

    public static String getCfgThirdPay(Activity context) {
        return getCfgParams(context, "thirdpay", "no");
    }

    // 保存订单ID
    public static void saveOrderId(Activity context, String orderid) {
        saveByPref(context, "order_id", orderid, EG_PREF_ORDER_ID);
    }

    public static String getOrderid(Activity context) {
        // Empty string when no order id was saved.
        return getStrByPref(context, "order_id", "", EG_PREF_ORDER_ID);
    }

    private static String EG_PREF_ORDER_ID = "eg_order_id";

    public static void fireEvent(Activity context, String event, String eventJson) {
        // The event name itself is the key and its JSON the value; isFireEvent returns that JSON,
        // or "" if it was never saved.
        saveByPref(context, event, eventJson, EG_PREF_CFG);
    }

    public static String isFireEvent(Activity context, String event) {
        return getStrByPref(context, event, "", EG_PREF_CFG);
    }

    private static String EG_PREF_ADV_ID = "eg_adv_id";

    public static void setAdvId(Activity context, String platformInfo, String advIdJson) {
        // One entry per platformInfo key. getAdvAllKey's unchecked cast holds only while every
        // value in this file is written as a String, as setAdvId does.
        saveByPref(context, platformInfo, advIdJson, EG_PREF_ADV_ID);
    }

    public static void removeAdvKey(Context context, String key) {
        removeKeyByPref(context, EG_PREF_ADV_ID, key);
    }

    public static Map<String, String> getAdvAllKey(Activity context) {
        return (Map<String, String>) getMapByPref(context, EG_PREF_ADV_ID);
    }

    // 广告请求打开
    private static String EG_PREF_SDK_COUNT = "eg_sdk_count";

    public static void setAdCount(Activity context, int count) {
        // Stored as text, e.g. 5 becomes "5", and getAdCount parses it back with 0 as the default.
        String data = "" + count;
        saveByPref(context, "sdk_ad_count", data, EG_PREF_SDK_COUNT);
    }

    public static int getAdCount(Activity context) {
        return getIntByPref(context, "sdk_ad_count", 0, EG_PREF_SDK_COUNT);
    }

    public static String getAdServerTimes(Activity context) {
        // Server limits come back as strings ("3" when unset); parsing is left to the caller.
        return getCfgParams(context, "ad_times", "3");
    }

    public static String getAdisInReview(Activity context) {
        return getCfgParams(context, "in_review", "no");
    }

    private static String EG_PREF_ISFIRST = "eg_isfirst";

    public static void saveStrFirst(Context context, String act_str) {
        saveByPref(context, "no_first_opend", act_str, EG_PREF_ISFIRST);
    }

    public static String readStrFirst(Context context) {
        // "nofirst" is returned until saveStrFirst writes the key.
        return getStrByPref(context, "no_first_opend", "nofirst", EG_PREF_ISFIRST);
    }

    public static void setGuestLoginCount(Activity context, int count) {
        String data = "" + count;
        saveByPref(context, "sdk_guest_login_count", data, EG_PREF_SDK_COUNT);
    }

    public static int getGuestLoginCount(Activity context) {
        return getIntByPref(context, "sdk_guest_login_count", 0, EG_PREF_SDK_COUNT);
    }

    public static String getGuestServerTimes(Activity context) {
        return getCfgParams(context, "bind_times", "3");
    }

    private static String EG_PREF_OS_ORDERID = "eg_ones_oderid";

    public static void SaveOsOderId(Activity context, String orderid, String androidStrJson) {
        // One entry per order id, holding its JSON string; removeOsOrderidKey drops a single
        // entry.
        saveByPref(context, orderid, androidStrJson, EG_PREF_OS_ORDERID);
    }

    public static void removeOsOrderidKey(Context context, String key) {
        removeKeyByPref(context, EG_PREF_OS_ORDERID, key);
    }

    public static Map<String, String> getOsOrderidAllKey(Activity context) {
        return (Map<String, String>) getMapByPref(context, EG_PREF_OS_ORDERID);
    }

    private static String EG_PREF_BIND_TIME = "eg_bind_time";

    public static void saveBindTimes(Activity context, int count) {
        String data = String.valueOf(DateTimeUtils.getCurrentUnixTimestamp());
        // Key is count plus "bind_time", e.g. count 2 gives "2bind_time", holding the current Unix
        // timestamp as text. saveUploadTimes uses the same suffix, so key "2" there addresses this
        // same entry.
        saveByPref(context, count + "bind_time", data, EG_PREF_BIND_TIME);
    }

    public static void saveUploadTimes(Activity context, String key) {
        String data = String.valueOf(DateTimeUtils.getCurrentUnixTimestamp());
        saveByPref(context, key + "bind_time", data, EG_PREF_BIND_TIME);
    }

    public static long getBindTime(Activity context, int count) {
        // A missing entry reads as "0", giving 0L; stored text that is not a number makes
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(getStrByPref(context, count + "bind_time", "0", EG_PREF_BIND_TIME));
    }

    public static long getUploadTime(Activity context, String key) {
        return Long.valueOf(getStrByPref(context, key + "bind_time", "0", EG_PREF_BIND_TIME));
    }

    public static final String SAVE_ORDER = "save_order";

}
