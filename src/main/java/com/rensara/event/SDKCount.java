/*
 * Increments a per-key counter stored as text: a stored "4" becomes "5", and an absent key reads
 * as "0" and becomes "1". A null context skips counting.
 */
package com.rensara.event;

import android.content.Context;

import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

/**
 * Local per-key counters of the events the SDK has sent, kept in EGPreference's "eg_sdk_count" file.
 */
public class SDKCount {

    private static final String EG_PREF_SDK_COUNT = "eg_sdk_count";

    public static void saveSdkCount(Context context, String key) {
        if (context == null) {
            return;
        }
        int count = EGUtil.str2Int(EGPreference.getStrByPref(context, key, "0", EG_PREF_SDK_COUNT), 0);
        EGPreference.saveByPref(context, key, "" + (count + 1), EG_PREF_SDK_COUNT);
    }
}
