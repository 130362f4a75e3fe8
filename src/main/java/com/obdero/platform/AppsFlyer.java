/*
 * Bridges platform requests to the AppsFlyer SDK. init starts the SDK with a listener that only
 * logs conversion and attribution results. The two onCall methods turn a Request into logEvent
 * calls. Generic events send every key=value pair of the request's parameter string as event
 * values, parsed by getReqMap. Purchase events build a fixed map with revenue, currency, and an
 * optional quantity and content id. EnjoyEvent addresses this module through PlatformMgr.call with
 * the module name "AppsFlyer" and the actions "ReportEvent" and "ReportPurchasEvent".
 */
package com.obdero.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer extends Module {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String TAG = "AppsFlyerModule---";

    public static Module getModule() {
        return new AppsFlyer();
    }

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init");
        super.init(activity);
        // Each callback only writes to the log; none of them passes data back to the game.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        // The SDK gets the application rather than the activity and is started right after init,
        // so tracking begins as soon as this method runs.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, activity.getApplication());
        AppsFlyerLib.getInstance().start(activity.getApplication());
    }

    public void onCallReportEvent(Request req) {
        Log.d(TAG, "onCallReportEvent:" + req.getParamsStr());
        String EventName = req.get("EventName");
        // The value map is built from the whole parameter string, so the EventName pair is also
        // sent as an event value: "EventName=Lv38" gives the name Lv38 and the map
        // {EventName=Lv38}.
        AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), EventName, getReqMap(req.getParamsStr()));
    }

    public void onCallReportPurchasEvent(Request req) {
        Log.d(TAG, "onCallReportPurchasEvent:" + req.getParamsStr());
        String Revenue = req.get("Revenue");
        String Currency = req.get("Currency");
        String Quantity = req.get("Quantity");
        String ContentId = req.get("ContentId");
        // Revenue and currency are always put, even when the request lacks them. Quantity and
        // content id are added only when non-empty. Values stay as the strings received, e.g.
        // Revenue "5.990000".
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REVENUE, Revenue);
        eventValue.put(AFInAppEventParameterName.CURRENCY, Currency);
        if (!TextUtils.isEmpty(Quantity)) {
            eventValue.put(AFInAppEventParameterName.QUANTITY, Quantity);
        }
        if (!TextUtils.isEmpty(ContentId)) {
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, ContentId);
        }
        AppsFlyerLib.getInstance().logEvent(
                mActivity.getApplicationContext(),
                AFInAppEventType.PURCHASE,
                eventValue);
    }

    /*
     * 把 "key=value|key=value" 格式的参数解析成事件参数表
     */
    private Map<String, Object> getReqMap(String str) {
        // Splits on the literal pipe, then looks at the first '='. Null input gives an empty map.
        // A pair with nothing before '=' is skipped. So is "a=", because split drops the trailing
        // empty string and leaves one part.
        Map<String, Object> retmap = new HashMap<String, Object>();
        if (str != null) {
            String[] strparams = str.split("\\|");
            for (int i = 0; i < strparams.length; i++) {
                int idx = strparams[i].indexOf("=");
                if (idx > 0) {
                    String[] params = strparams[i].split("=");
                    if (params.length >= 2) {
                        if (null != params[0]) {
                            try {
                                // The value is taken after the first '=' rather than from
                                // params[1], so "a=b=c" stores key "a" with value "b=c". A
                                // repeated key keeps the later value.
                                retmap.put(params[0], strparams[i].substring(idx + 1));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return retmap;
    }
}
