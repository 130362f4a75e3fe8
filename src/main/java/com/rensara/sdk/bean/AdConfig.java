/*
 * Fixed after construction: the constructor sets all six fields, only ad_id, ad_type and priority
 * have getters, and app_id, phone_type and loaded are seen only through toString.
 */
package com.rensara.sdk.bean;

/**
 * One rewarded-video source of the ad waterfall.
 */
public class AdConfig {
    private String ad_id;
    private String ad_type;
    private int app_id;
    private int priority;
    private int phone_type;
    /**
     * Nothing here changes loaded after the constructor sets it.
     */
    private boolean loaded;

    public AdConfig(String ad_id, String ad_type, int app_id, int priority, int phone_type, boolean loaded) {
        this.ad_id = ad_id;
        this.ad_type = ad_type;
        this.app_id = app_id;
        this.priority = priority;
        this.phone_type = phone_type;
        this.loaded = loaded;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getAd_type() {
        return ad_type;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "AdConfig{ad_id=" + ad_id + ", ad_type=" + ad_type + ", app_id=" + app_id + ", priority=" + priority
                + ", phone_type=" + phone_type + ", loaded=" + loaded + '}';
    }
}
