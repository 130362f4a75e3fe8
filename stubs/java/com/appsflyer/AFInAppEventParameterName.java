// Stand-in for AppsFlyer's com.appsflyer.AFInAppEventParameterName (event value key constants).
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String CURRENCY = "af_currency";
    String QUANTITY = "af_quantity";
    String CONTENT_ID = "af_content_id";
}
