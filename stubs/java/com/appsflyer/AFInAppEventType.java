// Stand-in for AppsFlyer's com.appsflyer.AFInAppEventType (event name constants).
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
