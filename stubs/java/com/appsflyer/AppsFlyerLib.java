// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (analytics): sends nothing, keeps the key,
// listener and start it was given and every logged event, in order, for a reader.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib mInstance;

    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public boolean started;
    public final List<String> eventNames = new ArrayList<String>();
    public final List<Map<String, Object>> eventValues = new ArrayList<Map<String, Object>>();

    public static AppsFlyerLib getInstance() {
        if (mInstance == null) {
            mInstance = new AppsFlyerLib();
        }
        return mInstance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    /**
     * Only appends the name and values to the public lists and sends nothing, unlike AppsFlyer,
     * which reports the event to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        this.eventNames.add(eventName);
        this.eventValues.add(eventValues);
    }
}
