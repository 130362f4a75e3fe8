/*
 * Holds the endpoint to which the SDK posts its app-creation event.
 */
package com.rensara.utils;

public class EGConfig {
    public static final String PUT_EVENT_ONCREATE = "https://safeapi.gamehost.example/gameusersdk/user/app_oncreate";
}
