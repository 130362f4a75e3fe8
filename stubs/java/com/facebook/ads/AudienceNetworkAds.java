// Stands in for Audience Network's initialiser: nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing, unlike Audience Network, which starts its SDK here.
     */
    public static void initialize(Context context) {
    }
}
